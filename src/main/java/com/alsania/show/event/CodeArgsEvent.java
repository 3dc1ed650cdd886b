/*
 * Event of an int code plus varargs arguments; with no extra arguments, args is an empty array.
 */
package com.alsania.show.event;

public class CodeArgsEvent {
  public int code;
  public Object[] args;

  public CodeArgsEvent(int code, Object... args) {
    this.code = code;
    this.args = args;
  }
}
