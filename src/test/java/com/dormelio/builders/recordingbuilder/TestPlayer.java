package com.dormelio.builders.recordingbuilder;

/**
 * The player that the bootstrap test packs into its recording: it prints what it was started with.
 */
public class TestPlayer {
  public static void main(String[] args) {
    for (String name : new String[] {"test.greeting", "test.vmarg", "test.unmatched"}) {
      System.out.println("TestPlayer: " + name + "=" + System.getProperty(name));
    }
    for (int i = 0; i < args.length; i++) {
      System.out.println("TestPlayer: arg " + i + ": " + args[i]);
    }
  }
}
