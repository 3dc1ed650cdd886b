/*
 * Event of an int code and its varargs arguments, held in public fields.
 */
package com.alsania.show.event;

public class TaggedArgsEvent {
  public int code;
  public Object[] args;

  public TaggedArgsEvent(int code, Object... args) {
    this.code = code;
    this.args = args;
  }
}
