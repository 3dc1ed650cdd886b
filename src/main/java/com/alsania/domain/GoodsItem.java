/*
 * Plain mutable holder for a goods entry. Most fields are public and also have setters or getters,
 * so writing a field directly and calling its setter have the same effect. Nothing here parses or
 * validates, so every value is exactly what the caller stored, with 0 or null for anything never
 * set.
 */
package com.alsania.domain;

public class GoodsItem {
    /**
     * count and coins are independent ints; setCount and setCoins assign them with no range check,
     * so negative values pass through.
     */
    public int count;
    public int coins;

    public String title;
    public String subtitle;
    public String summary;
    /**
     * tag is the only private field in this first group and has a setter but no getter.
     */
    private String tag;
    public String iconUrl;
    public String imageUrl;

    /**
     * These ints default to 0 when never set; price, status, quantity, duration and score also
     * each have a plain getter.
     */
    public int flag;
    public int price;
    public int status;
    public int quantity;
    public int duration;
    public int score;

    /**
     * type, level, minAge, extra and position have no getters, so they are read through the public
     * fields.
     */
    public int type;
    public String linkUrl;
    public int level;
    public int minAge;
    public String extra;
    public int position;

    /**
     * description and text are written here only through setters; because they are public, they
     * are read as fields.
     */
    public String description;
    public String text;

    public int getCount() {
        return this.count;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public String getLinkUrl() {
        return this.linkUrl;
    }

    public int getPrice() {
        return this.price;
    }

    public int getDuration() {
        return this.duration;
    }

    public int getScore() {
        return this.score;
    }

    public int getStatus() {
        return this.status;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    // The rest of a user's room profile as UserInfoResult reads it, kept as the server sends it.
    private String luckUrl;
    /**
     * Unlike the public fields above, this group is private and has only setters.
     */
    private int adminNum;
    private int refereeShowId;
    private String thumbAvatar;
    private int wardNum;
    private int verified;
    private String verifiedReason;
    private String vipUrl;
    private String firstUserAvatar;

    /**
     * Each setter below stores its argument as given, including null strings and zero counts.
     */
    public void setLuckUrl(String luckUrl) {
        this.luckUrl = luckUrl;
    }

    public void setAdminNum(int adminNum) {
        this.adminNum = adminNum;
    }

    public void setRefereeShowId(int refereeShowId) {
        this.refereeShowId = refereeShowId;
    }

    public void setThumbAvatar(String thumbAvatar) {
        this.thumbAvatar = thumbAvatar;
    }

    public void setWardNum(int wardNum) {
        this.wardNum = wardNum;
    }

    public void setVerified(int verified) {
        this.verified = verified;
    }

    public void setVerifiedReason(String verifiedReason) {
        this.verifiedReason = verifiedReason;
    }

    public void setVipUrl(String vipUrl) {
        this.vipUrl = vipUrl;
    }

    public void setFirstUserAvatar(String firstUserAvatar) {
        this.firstUserAvatar = firstUserAvatar;
    }
}
