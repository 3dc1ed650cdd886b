/*
 * Builds the icon and sound set shown for one Landlord player from a LandlordPlayer and a hand
 * type code. build uses the code to pick which LandlordResources lookups run; the setters store
 * the results and the getters hand them to the display. Bomb and rocket icons are fixed drawables.
 * Their counts are kept both raw and as lists from getCountDigits.
 */
package com.alsania.show.bean.landlord;

import com.leisi.ui.R;
import com.alsania.show.utils.pk.LandlordResources;

import java.util.ArrayList;

/**
 * 表示这个手牌的动画、声音
 *
 */
public class LandlordHand {
	/** 根据玩家角色得到的资源 */
	private int roleIcon;
	/** 逃跑图标 */
	private int cowardIcon;
	/** 游戏说明图标 */
	private int descriptionIcon;
	/** 炸弹icon */
	private int bombIcon=R.drawable.landlord_bomb_icon;
	/** 炸弹 */
	private ArrayList<Integer> bombs;
	/** 炸弹数量 */
	private int bombCount;
	/** 火箭icon */
	private int rocketIcon=R.drawable.landlord_rocket_icon;
	/** 火箭 */
	private ArrayList<Integer> rockets;
	/** 火箭数量 */
	private int rocketCount;
	/** 根据礼物得到的种类 */
	private int giftType;
	/** 根据胜利提醒得到的种类 */
	private int remindType;
	/** 根据叫分得到的种类 */
	private int callType;
	/** 第一组手牌的声音 */
	private LandlordResources.LandlordSound firstSound;
	/** 第二组手牌的声音 */
	private LandlordResources.LandlordSound secondSound;
	
	/**
	 * 通过手牌的类型、玩家信息生成一个实例
	 */
	public static LandlordHand build(int handType, LandlordPlayer player) {
		// Code 3 and a null player yield null, so callers must check the result.
		if (player==null || handType==3) {
			return null;
		}

		LandlordHand hand=new LandlordHand();
		// Only an isCoward value of exactly 1 sets the coward drawable; any other value leaves 0.
		hand.setCowardIcon(player.getIsCoward()==1?R.drawable.landlord_coward:0);
		if (handType==1) {
			hand.setCallType(LandlordResources.getClaimIcon(player.getCallLandlord()));
			// A zero call icon means no first sound is set, so getFirstSound stays null.
			if (hand.getCallType()!=0) {
				hand.setFirstSound(LandlordResources.getSoundById(hand.getCallType()));
			}
		} else if (handType==6 || handType==2) {
			hand.setRoleIcon(LandlordResources.getAvatar(player.getRole()));
			hand.setRockets(LandlordResources.getCountDigits(player.getWangZhaNum()));
			// Raw counts are kept next to the lists because equals compares these counts.
			hand.rocketCount=player.getWangZhaNum();
			hand.setBombs(LandlordResources.getCountDigits(player.getZhaDanNum()));
			hand.bombCount=player.getZhaDanNum();
			if (handType==6) {
				hand.setGiftType(LandlordResources.getTypeIcon(player.getDdzGift()));
				if (hand.getGiftType()!=0) {
					hand.setFirstSound(LandlordResources.getSoundById(hand.getGiftType()));
				}

				// The remind type feeds the second sound, so a code-6 hand can carry both sounds,
				// each only when its icon is nonzero.
				hand.setRemindType(LandlordResources.getTrembleIcon(player.getRemindToWin()));
				if (hand.getRemindType()!=0) {
					hand.setSecondSound(LandlordResources.getSoundById(hand.getRemindType()));
				}
			} else {
				// 根据胜负与角色显示说明图标
				hand.setDescriptionIcon(LandlordResources.getResultIcon(player.getWin()+player.getRole()*2));
			}
		}

		return hand;
	}

	/** 根据叫分得到的种类 */
	public int getCallType() {
		return callType;
	}

	/** 根据叫分得到的种类 */
	public void setCallType(int callType) {
		this.callType = callType;
	}

	/** 根据玩家角色得到的资源 */
	public int getRoleIcon() {
		return roleIcon;
	}

	/** 根据玩家角色得到的资源 */
	public void setRoleIcon(int roleIcon) {
		this.roleIcon = roleIcon;
	}

	/** 逃跑图标 */
	public int getCowardIcon() {
		return cowardIcon;
	}

	/** 逃跑图标 */
	public void setCowardIcon(int cowardIcon) {
		this.cowardIcon = cowardIcon;
	}

	public int getBombIcon() {
		return bombIcon;
	}

	public ArrayList<Integer> getBombs() {
		return bombs;
	}

	public void setBombs(ArrayList<Integer> ints) {
		bombs= ints;
	}

	/*游戏说明图标*/
	public int getDescriptionIcon() {
		return descriptionIcon;
	}

	/*游戏说明图标*/
	public void setDescriptionIcon(int descriptionIcon) {
		this.descriptionIcon = descriptionIcon;
	}

	public int getRocketIcon() {
		return rocketIcon;
	}

	public ArrayList<Integer> getRockets() {
		return rockets;
	}

	public void setRockets(ArrayList<Integer> rockets) {
		this.rockets = rockets;
	}

	/*根据礼物得到的种类*/
	public int getGiftType() {
		return giftType;
	}

	/*根据礼物得到的种类*/
	public void setGiftType(int giftType) {
		this.giftType = giftType;
	}

	/*根据胜利提醒得到的种类*/
	public int getRemindType() {
		return remindType;
	}

	/*根据胜利提醒得到的种类*/
	public void setRemindType(int remindType) {
		this.remindType = remindType;
	}

	/*第一组手牌的声音*/
	public void setFirstSound(LandlordResources.LandlordSound s) {
		this.firstSound = s;
	}

	/*第一组手牌的声音*/
	public LandlordResources.LandlordSound getFirstSound() {
		return firstSound;
	}

	/*第二组手牌的声音*/
	public void setSecondSound(LandlordResources.LandlordSound s) {
		this.secondSound = s;
	}

	/*第二组手牌的声音*/
	public LandlordResources.LandlordSound getSecondSound() {
		return secondSound;
	}

	/**
	 * Two hands are equal when their role, coward and description icons, bomb and rocket counts,
	 * and gift, call and remind types match. The sounds, the digit lists and the fixed bomb and
	 * rocket icons are not compared.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj!=null && obj instanceof LandlordHand && roleIcon==((LandlordHand)obj).roleIcon && cowardIcon==((LandlordHand)obj).cowardIcon && bombCount==((LandlordHand)obj).bombCount &&
				rocketCount==((LandlordHand)obj).rocketCount && giftType==((LandlordHand)obj).giftType && callType==((LandlordHand)obj).callType && remindType==((LandlordHand)obj).remindType && descriptionIcon == ((LandlordHand)obj).descriptionIcon;
	}
}
