/*
 * Holds a template's count, template id, icon address and note behind getters only; no method here
 * sets them, so any left unset read 0 or null.
 */
package com.alsania.domain.resource;

/**
 * A gift quantity template of the resource list "giftTemplatesNew".
 */
public class ResourceGiftTemplateInfo {

    private int count;//数量
    private int tplId;//模板ID
    private String url;//图标URL
    private String note;//描述

    public int getCount() {
        return count;
    }

    public int getTplId() {
        return tplId;
    }

    public String getUrl() {
        return url;
    }

    public String getNote() {
        return note;
    }
}
