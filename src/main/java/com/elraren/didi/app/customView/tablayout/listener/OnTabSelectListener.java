/*
 * Receives the position of a newly selected tab, or of one tapped again.
 */
package com.elraren.didi.app.customView.tablayout.listener;

public interface OnTabSelectListener {
     void onTabSelect(int position);

    void onTabReselect(int position);
}
