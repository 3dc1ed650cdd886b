/*
 * Event of an int code and its varargs arguments, stored as given.
 */
package com.alsania.show.event;

public class IndexArgsEvent {
  public int code;
  public Object[] args;

  public IndexArgsEvent(int code, Object... args) {
    this.code = code;
    this.args = args;
  }
}
