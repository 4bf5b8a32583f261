/*
 * Stand-in for Nokia's com.nokia.mid.sound.Sound, which no registry serves: the phone's tone
 * player with the members the game calls. It keeps the tune it is given; it has no
 * speaker to drive.
 */
package com.nokia.mid.sound;

public class Sound {
  private byte[] data;
  private int type;

  public Sound(byte[] data, int type) {
    init(data, type);
  }

  public void init(byte[] data, int type) {
    this.data = data;
    this.type = type;
  }

  /**
   * Returns at once; Nokia's Sound plays the tune.
   */
  public void play(int loops) {
  }
}
