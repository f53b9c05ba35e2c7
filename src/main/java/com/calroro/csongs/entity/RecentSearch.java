package com.calroro.csongs.entity;

/**
 * A row of the recently searched table. _id is the row id; itemData holds the searched item as
 * JSON, whose class depends on type.
 */
public class RecentSearch {

    private int _id;
    private String itemId;
    private int type;
    private String itemData;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getItemData() {
        return itemData;
    }

    public void setItemData(String itemData) {
        this.itemData = itemData;
    }
}
