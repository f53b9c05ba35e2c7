/*
 * Callback interface with one method that receives a clicked item's position.
 */
package com.calroro.csongs.callbacks;

public interface OnAlbumItemClickListener {

    void onItemClicked(int position);

}
