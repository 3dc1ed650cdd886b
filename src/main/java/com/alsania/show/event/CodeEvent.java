/*
 * Event carrying only an int code, which is set by the constructor.
 */
package com.alsania.show.event;

public class CodeEvent {
  public int code;

  public CodeEvent(int code) {
    this.code = code;
  }
}
