/*
 * Holds one error-log entry and renders it as a space-separated line, either the full form or a
 * short tag-and-message form chosen by the simple flag.
 */
package com.alsania.analytics;

/**
 * One line of the error log: the action it belongs to (its tag), its level, message, the thread
 * it was written on and the detail. A simple record holds only the tag and message.
 */
public class LogEvent {
    private String tag;
    private String level;
    private String message;
    /**
     * Captured when the object is constructed, so it names the thread that created the event, not
     * the thread that later prints it.
     */
    private String thread = Thread.currentThread().getName();
    private String detail;
    private boolean simple;

    public LogEvent() {
    }

    public LogEvent(int actionId, String level, String message, String detail) {
        // The numeric action id becomes the tag text, e.g. 42 becomes "42"; the no-argument
        // constructor leaves tag null.
        this.tag = String.valueOf(actionId);
        this.level = level;
        this.message = message;
        this.detail = detail;
    }

    public String getTag() {
        return tag;
    }

    public String getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getThread() {
        return thread;
    }

    public String getDetail() {
        return detail;
    }

    public boolean isSimple() {
        return simple;
    }

    public void setSimple(boolean simple) {
        this.simple = simple;
    }

    @Override
    public String toString() {
        // Example: tag "42", level "E", message "timeout", thread "main", detail "x" gives "42 E
        // timeout main x", or "42 timeout" when simple is set; null fields print as "null".
        return simple ? tag + " " + message : tag + " " + level + " " + message + " " + thread + " " + detail;
    }
}
