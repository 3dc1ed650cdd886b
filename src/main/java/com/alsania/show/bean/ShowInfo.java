/*
 * Parses a room's anchor details from a JSON string: identity, grade, greetings, welcome text,
 * rank, media url, leave note, score, host value, tickets and show id. parseAnchorInfo is the
 * entry point and returns either a fully filled object or null. Getters at the end return
 * anchorUid, nickname, avatar, greetings and rank under further names.
 */
package com.alsania.show.bean;

import org.json.JSONObject;

/**
 * 秀场：房间信息 返回主播信息，如荣誉、获得的门票等
 * 
 * 
 */
public class ShowInfo {

	private int anchorUid, showId, tickets;
	private String anchorNickname, anchorAvatar, anchorGrade, greetings, welcome, anchorRank,leaveNote,
			mediaUrl;
	private long hostValue;
	private int score, scoreUp;
	
	/**
	 * Returns null for a null string or for text the JSONObject constructor rejects, since the
	 * exception is caught and printed. info is assigned only after every field is set, so a
	 * failure midway also leaves null.
	 */
	public static ShowInfo parseAnchorInfo(String json) {
		ShowInfo info = null;
		if(json != null){
		        try {
		        	JSONObject jsonOject = new JSONObject(json);
			        if (jsonOject != null) {
			        	ShowInfo showInfo=new ShowInfo();
			        	showInfo.setAnchorAvatar(jsonOject.optString("anchor_avatar"));
			        	showInfo.setAnchorGrade(jsonOject.optString("anchor_grade"));
			        	showInfo.setAnchorNickname(jsonOject.optString("anchor_nickname"));
			        	showInfo.setAnchorUid(jsonOject.optInt("anchor_uid"));
			        	showInfo.setGreetings(jsonOject.optString("greetings"));
			        	showInfo.setWelcome(jsonOject.optString("welcome"));
			        	showInfo.setAnchorRank(jsonOject.optString("anchor_rank"));
			        	showInfo.setMediaUrl(jsonOject.optString("media_url"));
			        	showInfo.setLeaveNote(jsonOject.optString("leave_note"));
			        	showInfo.setScore(jsonOject.optInt("score"));
			        	showInfo.setScoreUp(jsonOject.optInt("score_up"));
                        // These keys are lowercase hostvalue and showid, unlike the underscored
                        // anchor_uid and score_up.
                        showInfo.setHostValue(jsonOject.optLong("hostvalue"));
                        showInfo.setTickets(jsonOject.optInt("tickets"));
                        showInfo.setShowId(jsonOject.optInt("showid"));
                        info=showInfo;
			        } 
		        } catch (Exception e) {
					e.printStackTrace();
		        
			}
		}
		return info;
	}
	private void setShowId(int showId) {
        this.showId=showId;
    }
    private void setTickets(int tickets) {
        this.tickets=tickets;
    }
    public int getShowId() {
        return showId;
    }
    public void setAnchorUid(int anchorUid) {
        this.anchorUid=anchorUid;
    }
    public void setHostValue(long hostValue) {
        this.hostValue=hostValue;
    }
    public String getMediaUrl() {
		return mediaUrl;
	}
	public void setAnchorRank(String anchorRank) {
		this.anchorRank = anchorRank;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public String getAnchorGrade() {
		return anchorGrade;
	}
	/**
	 * Backs getMediaUrl; the parser passes the media_url value here.
	 */
	public void setMediaUrl(String mp3Url) {
		this.mediaUrl = mp3Url;
	}
	public void setScoreUp(int scoreUp) {
		this.scoreUp = scoreUp;
	}
	public String getAnchorNickname() {
		return anchorNickname;
	}
	public void setAnchorGrade(String anchorGrade) {
		this.anchorGrade = anchorGrade;
	}
	public String getAnchorAvatar() {
		return anchorAvatar;
	}
	public void setAnchorNickname(String anchorNickname) {
		this.anchorNickname = anchorNickname;
	}
	public int getAnchorUid() {
		return anchorUid;
	}
	public void setAnchorAvatar(String anchorAvatar) {
		this.anchorAvatar = anchorAvatar;
	}
    public String getWelcome() {
        return welcome;
    }
    public void setGreetings(String greetings) {
        this.greetings=greetings;
    }
    public long getHostValue() {
        return hostValue;
    }
	public void setWelcome(String welcome) {
		this.welcome = welcome;
	}
	public void setLeaveNote(String leaveNote) {
		// optString can hand back the text "null" for a JSON null, so both that text and a real
		// null are stored as an empty string.
		if(leaveNote==null||leaveNote.equals("null"))
			leaveNote="";
		this.leaveNote = leaveNote;
	}

	
	
	// The room's views read the anchor as a user: these name the anchor's fields so.
	public int getUid() {
		return anchorUid;
	}

	/**
	 * getUid, getUserId and getAnchorId all return anchorUid, so the three always agree.
	 */
	public int getUserId() {
		return anchorUid;
	}

	public int getAnchorId() {
		return anchorUid;
	}

	public String getNickname() {
		return anchorNickname;
	}

	public String getAvatar() {
		return anchorAvatar;
	}

	/**
	 * The greetings text serves as the intro.
	 */
	public String getIntro() {
		return greetings;
	}

	/** The anchor's rank, shown as the room's tag. */
	public String getTag() {
		return anchorRank;
	}
}
