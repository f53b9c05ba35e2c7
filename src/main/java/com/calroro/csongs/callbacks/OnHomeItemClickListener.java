/*
 * Callback receiving a clicked HomeItem and its position in the list.
 */
package com.calroro.csongs.callbacks;

import com.calroro.csongs.entity.HomeItem;

public interface OnHomeItemClickListener {

    void onItemClicked(HomeItem homeItem, int position);

}
