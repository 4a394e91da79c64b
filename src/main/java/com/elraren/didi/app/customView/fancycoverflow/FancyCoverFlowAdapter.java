/*
 * Adapter base for FancyCoverFlow that seals getView and routes every call to getCoverFlowItem, so
 * subclasses supply items only through that method.
 */
package com.elraren.didi.app.customView.fancycoverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * FancyCoverFlow 的适配器：子类在 getCoverFlowItem 中提供每一项的视图
 */
public abstract class FancyCoverFlowAdapter extends BaseAdapter {

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Arguments pass through unchanged; convertView becomes reusableView.
        return getCoverFlowItem(position, convertView, parent);
    }

    /**
     * 取得第 position 项的视图
     *
     * @param reusableView 可复用的旧视图，可能为 null
     */
    public abstract View getCoverFlowItem(int position, View reusableView, ViewGroup parent);
}
