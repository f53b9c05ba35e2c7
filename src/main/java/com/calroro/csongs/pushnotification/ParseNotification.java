package com.calroro.csongs.pushnotification;

/**
 * The push payload (JSON text under "KEY_PUSH_DATA"): which item the push opens. itemType holds a
 * MainMenu.ITEM_TYPE code and stays -1 when the payload has none, so such a push opens nothing.
 */
public class ParseNotification {

    private int itemType = -1;
    private String itemId;

    public int getItemType() {
        return itemType;
    }

    public String getItemId() {
        return itemId;
    }
}
