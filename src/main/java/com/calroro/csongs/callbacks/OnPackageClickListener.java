/*
 * Callback interface with one method that receives a clicked item's position.
 */
package com.calroro.csongs.callbacks;

public interface OnPackageClickListener {

    void onItemClicked(int position);

}
