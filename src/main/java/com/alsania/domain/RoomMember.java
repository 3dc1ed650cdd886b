package com.alsania.domain;

/**
 * Room member; age, score and rank are public fields even though accessors exist for some of them.
 */
public class RoomMember {
	public int age, score, rank;
	private int uid, titleId, experience, fans, flag;
	private int gender, level;
    private long joinTime;
	private String name, remark;
    private String avatar;
    private int seatNo;
    private int vipLevel;
	private int coins;

    private String sessionId;
    private String nickname;
    private String extraId;
    private int roomId;

	public RoomMember()
    {
    }
    /**
     * sessionId, seatNo, vipLevel, remark, age, score and rank are not set here and keep their
     * defaults until set separately.
     */
    public RoomMember(int uid, int titleId, String name, int experience, int fans,long joinTime, int flag,
			String avatar,int coins,String nickname,int gender,int level) {
		super();
        this.level = level;
        this.nickname = nickname;
        this.gender = gender;
		this.uid = uid;
		this.titleId = titleId;
		this.name = name;
		this.experience = experience;
		this.fans = fans;
        this.joinTime=joinTime;
		this.flag = flag;
		this.avatar = avatar;
		this.coins = coins;
	}

	public String getExtraId() {
		return extraId;
	}
	public void setExtraId(String extraId) {
		this.extraId = extraId;
	}
	public int getRoomId() {
		return roomId;
	}
	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setJoinTime(long joinTime) {
		this.joinTime = joinTime;
	}

	public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getGender() {
		return gender;
	}
	
	public void setAge(int age) {
		this.age = age;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}
	
	public void setScore(int score) {
		this.score = score;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getAge() {
		return age;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

	public int getCoins() {
		return coins;
	}

	public void setSeatNo(int seatNo)
    {
        this.seatNo = seatNo;
    }

    public int getSeatNo()
    {
        return seatNo;
    }

    public void setUid(int uid)
    {
        this.uid = uid;
    }

	public String getAvatar() {
		return avatar;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getTitleId() {
		return titleId;
	}

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

	public int getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public int getExperience() {
		return experience;
	}

	public int getFans() {
		return fans;
	}

    public long getJoinTime() {
        return joinTime;
    }

	public int getFlag() {
		return flag;
	}

	public String getRemark() {
		return remark;
	}

    public String getSessionId() {
        return sessionId;
    }

    public int getVipLevel() {
        return vipLevel;
    }
}
