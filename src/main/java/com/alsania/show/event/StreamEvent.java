/*
 * Event that tells stream code what to do, carrying either an on/off flag or an argument array,
 * depending on the constructor used.
 */
package com.alsania.show.event;

public class StreamEvent {

  private StreamEventType type;
  private StreamFlag flag;
  private Object[] args;

  /**
   * This form leaves both flag and args null.
   */
  public StreamEvent(StreamEventType type) {
    this.type = type;
  }

  /**
   * Java picks this constructor over the varargs one when the second argument is a StreamFlag, so
   * the flag is stored here rather than in args.
   */
  public StreamEvent(StreamEventType type, StreamFlag flag) {
    this.type = type;
    this.flag = flag;
  }

  public StreamEvent(StreamEventType type, Object... args) {
    this.type = type;
    this.args = args;
  }

  public StreamEventType getType() {
    return type;
  }

  public StreamFlag getFlag() {
    return flag;
  }

  public Object[] getArgs() {
    return args;
  }

  public enum StreamEventType {
    START_STREAM,
    START_RTC,
    START_GAME_RTC,
    STOP_RTC,
    SET_MUTE_AUDIO,
    SET_CAMERA_MIRROR,
    TOGGLE_TORCH,
    SWITCH_CAMERA,
    USE_FACE_UNITY_PROP,
    ADD_MAGIC_PROP,
    CHANGE_MAGIC_PROP_POS,
    HIDE_MAGIC_PROP,
  }

  public static class StreamFlag {
    private boolean enabled;

    public StreamFlag(boolean enabled) {
      this.enabled = enabled;
    }

    public boolean getEnabled() {
      return enabled;
    }
  }
}
