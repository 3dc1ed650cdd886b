/*
 * Serializable record of one contributor: nickname, avatar, rank, score, fan count, signature and
 * a tag, each set and read through plain accessors with no checks.
 */
package com.alsania.show.bean;

import java.io.Serializable;

public class ContributorInfo implements Serializable {
  private String nickname;
  private String avatar;
  /**
   * rank and score are independent ints, and nothing here orders entries by either value or ties
   * one to the other.
   */
  private int rank;
  private int score;
  private int fans;
  private String signature;
  private String tag;

  public String getNickname() {
    return nickname;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public void setRank(int rank) {
    this.rank = rank;
  }

  public String getAvatar() {
    return avatar;
  }

  public void setScore(int score) {
    this.score = score;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }

  public int getRank() {
    return rank;
  }

  public void setFans(int fans) {
    this.fans = fans;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public int getScore() {
    return score;
  }

  public void setSignature(String signature) {
    this.signature = signature;
  }

  public int getFans() {
    return fans;
  }

  public String getSignature() {
    return signature;
  }
}
