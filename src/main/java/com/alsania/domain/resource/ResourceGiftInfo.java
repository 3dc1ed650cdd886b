/*
 * Mutable bean for one gift's catalogue data. Each field has a plain getter and setter, with no
 * validation and no derived values, so callers fill it one field at a time and read back exactly
 * what they stored.
 */
package com.alsania.domain.resource;

public class ResourceGiftInfo {

    /**
     * Int codes only; this class gives no meaning to particular values.
     */
    private int category;//礼物类型
    /**
     * Ordering is left to callers, because this class never compares gifts.
     */
    private int displayOrder;//序号(排序)
    private int giftid;//礼物ID
    /**
     * Kept as an int, so any number the caller sets is kept as it is rather than turned into true
     * or false.
     */
    private int isTest;//测试礼物标记
    private String name;//名称
    private String note;//表述
    /**
     * Whole-number price, with no unit or currency handling in this class.
     */
    private int price;//价格
    private int status;//状态
    private int subcategory;//二级分类
    private String url;//URL

    public int getCategory() {
        return category;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public int getGiftid() {
        return giftid;
    }

    public int getIsTest() {
        return isTest;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public int getPrice() {
        return price;
    }

    public int getStatus() {
        return status;
    }

    public int getSubcategory() {
        return subcategory;
    }

    public String getUrl() {
        return url;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setGiftid(int giftid) {
        this.giftid = giftid;
    }

    public void setIsTest(int isTest) {
        this.isTest = isTest;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubcategory(int subcategory) {
        this.subcategory = subcategory;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
