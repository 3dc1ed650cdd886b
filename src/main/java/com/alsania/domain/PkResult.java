/*
 * Derives a viewer-relative PK summary from a PkData. fromPkData picks which of the first two
 * items is the viewer's side by comparing item type, the roomId, with the given room. It then
 * copies coins, win streak, grade and power for each side, works out who is ahead on coins, and
 * sets one phase flag from currentStatus. Objects are built only through fromPkData; the setters
 * are used there and nowhere else in this class.
 */
package com.alsania.domain;

import java.util.ArrayList;

public class PkResult {

    private int selfStatus;                  // 自己的连胜
    private int opponentStatus;             // 对手的连胜
    private int selfGrade;                  // 自己pk段位
    private int selfPkPower;          // 自己pk值
    private int opponentGrade;              // 对手段位
    private int topPower;
    private int selfCoins;                       // 自己金币数
    private int opponentCoins;                  // 对手金币数
    private String opponentLevel;
    private int opponentRoomId;
    private boolean selfLeading;
    private boolean opponentLeading;
    private boolean pkType6Flag;  //是否是pk结束
    private boolean pkType4Flag;        //是否为pk惩罚阶段
    private boolean pkType5Flag;  //是否为pk倒计时结算

    /**
     * Never returns null. A null data gives a result with every number 0 and every flag false.
     */
    public static PkResult fromPkData(PkData data, int roomid){
        PkResult result = new PkResult();
        if (data != null) {
            ArrayList<ActivityInfo> infos = data.getItems();
            // At least two items are required, and entries past index 1 are ignored. With fewer,
            // coins stay 0 on both sides, so the comparison below reports neither side leading.
            if (infos != null && infos.size() > 1){
                // Only item 0 is checked against roomid. If it does not match, item 1 is taken as
                // self without a check, e.g. roomid 7 with item types 3 and 9 treats the room 9
                // entry as self.
                if (infos.get(0).getType() == roomid){
                    result.setSelfCoins(infos.get(0).getCount());
                    result.setOpponentCoins(infos.get(1).getCount());
                    // getTitle holds the value PkData read from the item's "nickname" key.
                    result.setOpponentLevel(infos.get(1).getTitle());
                    result.setOpponentRoomId(infos.get(1).getType());
                    result.setSelfStatus(infos.get(0).getWeight());             //设置连胜
                    result.setOpponentStatus(infos.get(1).getWeight());
                    result.setSelfGrade(infos.get(0).getRank());                //设置自己段位
                    result.setSelfPkPower(infos.get(0).getScore());    //自己pk值
                    result.setOpponentGrade(infos.get(1).getRank());            //设置对手段位
                    // topPower holds the opponent's score, which comes from pkPower.
                    result.setTopPower(infos.get(1).getScore());
                } else {
                    result.setSelfCoins(infos.get(1).getCount());
                    result.setOpponentCoins(infos.get(0).getCount());
                    result.setOpponentLevel(infos.get(0).getTitle());
                    result.setOpponentRoomId(infos.get(0).getType());
                    result.setSelfStatus(infos.get(1).getWeight());
                    result.setOpponentStatus(infos.get(0).getWeight());
                    result.setSelfGrade(infos.get(1).getRank());
                    result.setSelfPkPower(infos.get(1).getScore());
                    result.setOpponentGrade(infos.get(0).getRank());
                    result.setTopPower(infos.get(0).getScore());
                }
            }

            //是否是胜利或失败   或者  平局
            if (result.getSelfCoins() == result.getOpponentCoins()){
                // Equal coins, including 0 and 0 when there were fewer than two items, leave both
                // leading flags false. Example: 150 vs 150 gives a tie.
                result.setSelfLeading(false);
                result.setOpponentLeading(false);
            } else if (result.getSelfCoins() <= result.getOpponentCoins()){
                result.setSelfLeading(false);
                result.setOpponentLeading(true);
            } else {
                result.setSelfLeading(true);
                result.setOpponentLeading(false);
            }
            // At most one flag is set per call. Any status other than 4, 5 or 6 leaves all three
            // false.
            switch (data.getCurrentStatus()){
                case 4:result.setPkType4Flag(true); break;
                case 5:result.setPkType5Flag(true);break;
                case 6:result.setPkType6Flag(true);break;
            }
        }
        return result;
    }

    public int getSelfStatus() {
        return selfStatus;
    }

    public void setSelfStatus(int selfStatus) {
        this.selfStatus = selfStatus;
    }

    public void setOpponentLevel(String opponentLevel) {
        this.opponentLevel = opponentLevel;
    }

    public void setSelfLeading(boolean selfLeading) {
        this.selfLeading = selfLeading;
    }

    public int getOpponentStatus() {
        return opponentStatus;
    }

    public void setOpponentLeading(boolean opponentLeading) {
        this.opponentLeading = opponentLeading;
    }

    public void setOpponentStatus(int opponentStatus) {
        this.opponentStatus = opponentStatus;
    }

    public int getSelfGrade() {
        return selfGrade;
    }

    public void setPkType6Flag(boolean pkType6Flag) {
        this.pkType6Flag = pkType6Flag;
    }

    public void setSelfGrade(int selfGrade) {
        this.selfGrade = selfGrade;
    }

    public int getSelfPkPower() {
        return selfPkPower;
    }

    public void setPkType4Flag(boolean pkType4Flag) {
        this.pkType4Flag = pkType4Flag;
    }

    public void setSelfPkPower(int selfPkPower) {
        this.selfPkPower = selfPkPower;
    }

    public int getOpponentGrade() {
        return opponentGrade;
    }

    public void setPkType5Flag(boolean pkType5Flag) {
        this.pkType5Flag = pkType5Flag;
    }

    public void setOpponentGrade(int opponentGrade) {
        this.opponentGrade = opponentGrade;
    }

    public int getTopPower() {
        return topPower;
    }

    public void setTopPower(int topPower) {
        this.topPower = topPower;
    }

    public int getSelfCoins() {
        return selfCoins;
    }

    public void setSelfCoins(int selfCoins) {
        this.selfCoins = selfCoins;
    }

    public int getOpponentCoins() {
        return opponentCoins;
    }

    public void setOpponentCoins(int opponentCoins) {
        this.opponentCoins = opponentCoins;
    }

    public String getOpponentLevel() {
        return opponentLevel;
    }

    public void setOpponentRoomId(int opponentRoomId) {
        this.opponentRoomId = opponentRoomId;
    }

    public int getOpponentRoomId() {
        return opponentRoomId;
    }

    public boolean getSelfLeading() {
        return selfLeading;
    }

    public boolean getOpponentLeading() {
        return opponentLeading;
    }

    public boolean getPkType6Flag(){
        return pkType6Flag;
    }

    public boolean getPkType4Flag(){
        return pkType4Flag;
    }

    public boolean getPkType5Flag(){
        return pkType5Flag;
    }
}
