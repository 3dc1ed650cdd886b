package com.alsania.domain;

/**
 * Room snapshot; enabled and index are public mutable fields outside the constructor and setters.
 */
public class RoomInfo {
	private int roomId, level;
    public boolean enabled;
	private String name, url;
	private int type, status;
	private long startTime;
	private int mode;
	private double latitude, longitude;
	private int capacity;
	private String address;
	private int count;
	private String cover, bgUrl;
	private long createTime;
	private int online;
    private String extra;
    private String note;
    
    public int index;
    
    private int rank;
    private int score;
    private String title;
    private String attachment;
	
	/**
	 * Argument order differs from field declaration order (url comes after mode, capacity after
	 * address), so positional calls must follow this signature exactly.
	 */
	public RoomInfo(int roomId,int level, String name, int type, int status,
			long startTime, int mode,String url, double latitude,
			double longitude, String address,int capacity, int count,String cover,String bgUrl,
			long createTime,String extra) {
		super();
		this.roomId = roomId;
		this.level = level;
		this.name = name;
		this.type = type;
		this.status = status;
		this.startTime = startTime;
		this.mode = mode;
		this.url = url;
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
		this.capacity = capacity;
		this.count = count;
		this.cover = cover;
		this.bgUrl = bgUrl;
		this.createTime = createTime;
		this.extra = extra;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public String getBgUrl() {
		return bgUrl;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getCover() {
		return cover;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getCapacity() {
		return this.capacity;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getAddress() {
		return this.address;
	}


	public int getLevel() {
		return level;
	}

	public int getRoomId() {
		return roomId;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}

	public long getStartTime() {
		return startTime;
	}

	public int getMode() {
		return mode;
	}

	public String getUrl() {
		return url;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getNote() {
		return note;
	}

	public String getExtra() {
		return extra;
	}

}
