/*
 * Event whose type says to start or to stop a PK; the only constructor sets nothing but the type.
 */
package com.alsania.show.event;

public class PkEvent {
  private PkEventType type;
  private Object[] args;

  public PkEvent(PkEventType type) {
    this.type = type;
  }

  public PkEventType getType() {
    return type;
  }

  public Object[] getArgs() {
    return args;
  }

  public enum PkEventType {
    START_PK,
    STOP_PK,
  }
}
