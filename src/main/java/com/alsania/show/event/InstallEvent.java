/*
 * Event to install an APK or to update the app, with optional arguments.
 */
package com.alsania.show.event;

public class InstallEvent {

  public InstallEventType type;
  public Object[] args;

  /**
   * With this constructor, args stays null.
   */
  public InstallEvent(InstallEventType type) {
    this.type = type;
  }

  public InstallEvent(InstallEventType type, Object... args) {
    this.type = type;
    this.args = args;
  }

  public enum InstallEventType {
    INSTALL_APK, // 安装apk
    UPDATE_APP,
  }
}
