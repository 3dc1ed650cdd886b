/*
 * Event carrying a chat event type and an optional int value.
 */
package com.alsania.show.event;

public class ChatEvent {

  private ChatEventType type;
  private int value;

  /**
   * This form leaves value at 0, so a receiver cannot tell it apart from an explicit 0.
   */
  public ChatEvent(ChatEventType type) {
    this.type = type;
  }

  public ChatEvent(ChatEventType type, int value) {
    this.type = type;
    this.value = value;
  }

  public ChatEventType getType() {
    return type;
  }

  public int getValue() {
    return value;
  }

  public enum ChatEventType {
    RECALLED_MESSAGE,
    SHOW_CHAT,
  }
}
