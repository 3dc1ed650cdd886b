/*
 * Serializable session record of a kind code, name, size, tag, rank and weight, each set by a
 * plain setter with no checks.
 */
package com.alsania.show.bean;

import java.io.Serializable;

public class SessionInfo implements Serializable {
  /**
   * kind is an int code, and no meaning is given here for any of its values.
   */
  private int kind;
  private String name;
  private int size;
  private String tag;
  private int rank;
  private int weight;

  public void setKind(int kind) {
    this.kind = kind;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setSize(int size) {
    this.size = size;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public void setRank(int rank) {
    this.rank = rank;
  }

  public void setWeight(int weight) {
    this.weight = weight;
  }
}
