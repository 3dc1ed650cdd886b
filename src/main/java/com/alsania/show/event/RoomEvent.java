/*
 * Event for room changes such as entering or exiting a room, the floating player being shown or
 * closed, logout and an account switch, with varargs arguments.
 */
package com.alsania.show.event;

public class RoomEvent {

  public RoomEventType type;
  public Object[] args;

  public RoomEvent(RoomEventType type, Object... args) {
    this.type = type;
    this.args = args;
  }

  public enum RoomEventType {
    EXIT_ROOM, // 退出房间
    ENTER_ROOM,
    FLOATING_PLAYER_SHOWN,
    FLOATING_PLAYER_CLOSED,
    LOGOUT,
    SWITCH_ACCOUNT,
  }
}
