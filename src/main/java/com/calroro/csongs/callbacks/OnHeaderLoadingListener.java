package com.calroro.csongs.callbacks;

/**
 * Lets a loader hand back a header name together with a user id.
 */
public interface OnHeaderLoadingListener {

    /**
     * HeaderLoadingListener method is used to receive the loaded header text
     * */
    void onHeaderLoaded(String name, String userId);

}
