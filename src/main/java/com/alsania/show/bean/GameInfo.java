package com.alsania.show.bean;

/**
 * Plain holder for one game entry: type and mode, display text, image and link URLs, a tag, score
 * and rank, size, level, count limits, and flags and status. Each setter stores its argument
 * unchecked and each getter returns the field as stored. A field that is never set keeps 0 or
 * null.
 */
public class GameInfo {

	/**
	 * gameType and mode are plain ints, and the class gives their values no meaning or range.
	 */
	private int gameType;

	private int mode;

	private String name;
	private int sortOrder;	//排序顺序

	/**
	 * timestamp is kept as a long, while every other numeric field here is an int.
	 */
	private long timestamp;		//时间戳

	private String title;	//标题
	private String subtitle;	//子标题
	private String iconUrl;	//图标、配图地址
	private String coverUrl;	//封面图

	private String linkUrl;	//内容的链接

	private String tag;	//标签

	private int score;
	private int rank;

	/**
	 * width and height are stored exactly as given, with no unit or sign check.
	 */
	private int width;
	private int height;

	private int level;

	/**
	 * The setters do not check that minCount is at most maxCount, or that count lies between them,
	 * so callers that rely on that order must keep it themselves.
	 */
	private int maxCount;
	private int minCount;
	private int count;

	private int total;
	/**
	 * flags is a single int, and the class does not split it into separate values.
	 */
	private int flags;
	private int status;

	public int getMode() {
		return mode;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getScore() {
		return score;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public int getMinCount() {
		return minCount;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setMinCount(int minCount) {
		this.minCount = minCount;
	}

	public int getGameType() {
		return gameType;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getName() {
		return name;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setGameType(int gameType) {
		this.gameType = gameType;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getTag() {
		return tag;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
