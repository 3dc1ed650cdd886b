/*
 * Three kinds of game start. Their ordinals run 0, 1 and 2 in the declared order.
 */
package com.alsania.domain.game;

public enum GameType {
    NONE,
    ANCHOR_GAME,//主播开启
    NORMAL_GAME//普通开启
}
