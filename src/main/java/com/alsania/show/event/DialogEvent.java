/*
 * Event that asks for a dialog to be shown or dismissed, with an optional size.
 */
package com.alsania.show.event;

public class DialogEvent {

  public DialogEventType type;
  private DialogSize data;

  public DialogEvent(DialogEventType type, DialogSize data) {
    this.type = type;
    this.data = data;
  }

  public DialogSize getData() {
    return this.data;
  }

  public enum DialogEventType {
    SHOW_DIALOG,
    DISMISS_DIALOG
  }

  /**
   * A dialog's width and height. The no-argument constructor leaves both at 0, and only the width
   * has a getter.
   */
  public static class DialogSize {
    private int width;
    private int height;

    public DialogSize() {
    }

    public DialogSize(int width, int height) {
      this.width = width;
      this.height = height;
    }

    public int getWidth() {
      return this.width;
    }
  }
}
