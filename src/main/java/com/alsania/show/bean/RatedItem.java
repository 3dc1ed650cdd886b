/*
 * Plain holder for a rated entry: name, content and description, url and tag, counters for count,
 * total and page size, plus sort order, level and rating. Setters store values unchecked and
 * getters return them as stored.
 */
package com.alsania.show.bean;

public class RatedItem {

    public String getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }

    private String name;
    private int count;
    private String content;
    private String description;
    private String url;
    private String tag;
    private int sortOrder;
    private int level;
    private int total;
    /**
     * pageSize and total are independent, and the class derives no page count from them. A caller
     * dividing total by pageSize has to guard against a pageSize of 0.
     */
    private int pageSize;
    /**
     * rating is an int with no enforced range, so any value set comes back unchanged.
     */
    private int rating;

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCount() {
        return count;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

	public String getTag() {
		return tag;
	}
}
