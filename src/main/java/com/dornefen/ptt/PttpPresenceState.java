package com.dornefen.ptt;

/**
 * A user's presence state as the server reports it: 0 none, 1 offline, 2 do not disturb, 3 online,
 * 4 emergency.
 */
public final class PttpPresenceState {
  private final int value;

  public PttpPresenceState(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }
}
