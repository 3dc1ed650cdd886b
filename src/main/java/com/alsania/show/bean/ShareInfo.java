/*
 * Serializable public-field share data: an int type, a title, a subtitle and a description.
 */
package com.alsania.show.bean;

import java.io.Serializable;

public class ShareInfo implements Serializable {
  public int type;
  public String title;
  public String subtitle;
  public String desc;
}
