/*
 * Callback receiving a clicked item's position together with its BrowseSection.
 */
package com.calroro.csongs.callbacks;

import com.calroro.csongs.entity.BrowseSection;

public interface OnCustomItemClickListener {

    void onItemClicked(BrowseSection section, int position);

}
