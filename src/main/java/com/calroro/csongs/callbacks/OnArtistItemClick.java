/*
 * Callback receiving a clicked item's position together with a follow flag.
 */
package com.calroro.csongs.callbacks;

public interface OnArtistItemClick {

    void onItemClicked(boolean follow,int position);

}
