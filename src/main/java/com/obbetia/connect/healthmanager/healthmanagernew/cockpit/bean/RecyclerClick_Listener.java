/*
 * Callback pair for taps and long presses on a list item, each given the view and its position.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.cockpit.bean;

import android.view.View;

public interface RecyclerClick_Listener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
