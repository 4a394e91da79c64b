/*
 * Supplies a tab's title plus drawable resource ids for its selected and unselected icons.
 */
package com.elraren.didi.app.customView.tablayout.listener;

import android.support.annotation.DrawableRes;

/**
 * 通用tab entity
 */
public interface CustomTabEntity {
    public String getTabTitle();

    @DrawableRes
     int getTabSelectedIcon();

    @DrawableRes
    int getTabUnselectedIcon();
}
