/*
 * Mutable holder for one game's state, type, id, name and URL. It is filled through setters and
 * read through getters, and nothing checks or derives the values.
 */
package com.alsania.domain.game;

public class GameInfo {

    /**
     * Int fields stay 0 and strings stay null until a setter runs.
     */
    private int gameState;//游戏状态

    /**
     * A plain int; this class does not tie it to the GameType enum.
     */
    private int gameType;//游戏类型

    private int gameId;// 游戏ID

    private String gameName;// 游戏名称

    private String gameUrl;// 游戏URL

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public int getGameType() {
        return gameType;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public int getGameState() {
        return gameState;
    }

    public void setGameState(int gameState) {
        this.gameState = gameState;
    }

    public String getGameName() {
        return gameName;
    }

    public String getGameUrl() {
        return gameUrl;
    }
}
