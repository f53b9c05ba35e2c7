/*
 * Callback that passes a View to an implementer asked to show a dropdown menu.
 */
package com.calroro.csongs.callbacks;

import android.view.View;

public interface OnDropDownMenuListener {

    void onShowDropDownMenu(View view);

}
