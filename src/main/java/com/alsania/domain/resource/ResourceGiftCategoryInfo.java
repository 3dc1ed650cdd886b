package com.alsania.domain.resource;

/**
 * Holds a gift category's id, name, display order and status behind getters only; no method here
 * sets them, so any left unset read 0 or null.
 */
public class ResourceGiftCategoryInfo {

    private int categoryId;//分类ID
    private String name;//名称
    private int displayOrder;//序号(排序)
    private int status;//状态

    public int getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public int getStatus() {
        return status;
    }
}
