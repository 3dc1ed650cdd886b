package com.alsania.domain;

import java.util.Date;

/**
 * Unread notification counters.
 */
public class UnreadCounter {
    private int privateCount = 0;
    private int groupCount = 0;
    private int noticeCount = 0;
    private int giftCount = 0;
    private int systemCount = 0;
    private int praiseCount = 0;
    private int shareCount = 0;
    private int orderCount = 0;
    private int dynamicCount = 0;
    private int eventCount = 0;
    private int reminderCount = 0;
    private int pendingCount;
    private int inviteCount;
    private int groupInviteCount;

    private ItemGroup session;
    private Date lastUpdate;
    private String lastMessage;

    private static UnreadCounter instance;

    private Counts counts = new Counts();

    private UnreadCounter() {
    }


    /**
     * Lazy creation without synchronization; two threads calling it first at the same time can
     * each create an instance.
     */
    public static UnreadCounter getInstance() {
        if (instance == null) {
            instance = new UnreadCounter();
        }

        return instance;
    }

    public void setPrivateCount(int privateCount) {
        this.privateCount = privateCount;
    }

    public int getPrivateCount() {
        return privateCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    public void setGroupInviteCount(int groupInviteCount) {
        this.groupInviteCount = groupInviteCount;
    }

    private String preview;


    public void setSession(ItemGroup session) {
        this.session = session;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public Counts getCounts() {
        return counts;
    }

    /**
     * Badge text: null when there is nothing unread, the plain count up to 99, then "99+".
     */
    public String getChatCountText() {
        if (privateCount < 1) {
            return null;
        } else if (privateCount > 99) {
            return "99+";
        } else {
            return String.valueOf(privateCount);
        }
    }

    public String getTotalText() {
        // Counts every category except groupCount and groupInviteCount, which are reported
        // separately by getGroupTotal. A very large int sum can overflow to a negative number and
        // then show as null.
        int total = noticeCount + giftCount + systemCount + praiseCount + privateCount + orderCount + shareCount + dynamicCount + eventCount + reminderCount + counts.getTotal() + pendingCount + inviteCount;
        if (total < 1) {
            return null;
        } else if (total > 99) {
            return "99+";
        } else {
            return String.valueOf(total);
        }
    }

    public int getGroupTotal() {
        return groupCount + groupInviteCount;
    }

    public void setNoticeCount(int unreadCount) {
        this.noticeCount = unreadCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public void setSystemCount(int systemCount) {
        this.systemCount = systemCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public void setDynamicCount(int dynamicCount) {
        this.dynamicCount = dynamicCount;
    }

    public void setEventCount(int eventCount) {
        this.eventCount = eventCount;
    }

    public void setReminderCount(int reminderCount) {
        this.reminderCount = reminderCount;
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    public void setInviteCount(int inviteCount) {
        this.inviteCount = inviteCount;
    }

    /**
     * Clears only the ten per-type counts; group, pending and invite counts and the nested Counts
     * keep their values.
     */
    public void reset() {
        setNoticeCount(0);
        setGiftCount(0);
        setSystemCount(0);
        setPraiseCount(0);
        setPrivateCount(0);
        setOrderCount(0);
        setShareCount(0);
        setDynamicCount(0);
        setEventCount(0);
        setReminderCount(0);
    }


    /**
     * Inner, not static, class: each instance belongs to one UnreadCounter.
     */
    public class Counts {
        private int likeCount = 0;
        private int commentCount = 0;
        private int shareCount = 0;
        private int favoriteCount = 0;
        private int uploadingCount = 0;
        private int giftCount = 0;
        private int attentionCount = 0;
        private int honorCount = 0;
        private int followCount = 0;
        private int fansCount = 0;
        private int visitCount = 0;
        private int friendCount = 0;
        private int total = 0;

        public Counts() {

        }

        public int getLikeCount() {
            return likeCount;
        }

        public void setLikeCount(int count) {
            this.likeCount = count;
        }

        public int getCommentCount() {
            return commentCount;
        }

        public void setCommentCount(int count) {
            this.commentCount = count;
        }

        public int getShareCount() {
            return shareCount;
        }

        public void setShareCount(int count) {
            this.shareCount = count;
        }

        public int getUploadingCount() {
            return uploadingCount;
        }

        public void setUploadingCount(int count) {
            this.uploadingCount = count;
        }

        public int getGiftCount() {
            return giftCount;
        }

        public void setGiftCount(int count) {
            this.giftCount = count;
        }

        public int getAttentionCount() {
            return attentionCount;
        }

        public void setAttentionCount(int count) {
            this.attentionCount = count;
        }

        public int getHonorCount() {
            return honorCount;
        }

        public void setHonorCount(int count) {
            this.honorCount = count;
        }

        public int getFollowCount() {
            return followCount;
        }

        public int getFansCount() {
            return fansCount;
        }

        public void setFansCount(int count) {
            this.fansCount = count;
        }

        public int getVisitCount() {
            return visitCount;
        }

        public int getFriendCount() {
            return friendCount;
        }

        public int getFavoriteCount() {
            return favoriteCount;
        }

        public void setFavoriteCount(int count) {
            this.favoriteCount = count;
        }

        /**
         * The total is recomputed and stored on every call, so the field only reflects the last
         * call.
         */
        public int getTotal() {
            total = likeCount + shareCount + favoriteCount + commentCount;

            return total;
        }
    }
}
