/*
 * Serializable pair of an int id and its text, both set by the constructor but left public and
 * mutable.
 */
package com.alsania.show.bean;

import java.io.Serializable;

public class IdTextPair implements Serializable {

  public int id;
  public String text;

  public IdTextPair(int id, String text) {
    this.id = id;
    this.text = text;
  }
}
