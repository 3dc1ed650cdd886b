/*
 * Event of an int code plus varargs arguments; passing no arguments gives an empty array, not
 * null.
 */
package com.alsania.show.event;

public class CountArgsEvent {
  public int code;
  public Object[] args;

  public CountArgsEvent(int code, Object... args) {
    this.code = code;
    this.args = args;
  }
}
