/*
 * Base for list adapters that keep their rows in mList and answer count, item and id from it, so
 * subclasses supply only getView. setList replaces the list and refreshes the view. A private flag
 * lets getList tell a list that was never set (null) from one set to empty.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 列表适配器基类：持有数据列表，子类只需实现 getView。
 */
public abstract class BaseArrayListAdapter<T> extends BaseAdapter {

    protected Activity mContext;
    /** 数据列表，从不为 null */
    public List<T> mList = new ArrayList<T>();
    /** 是否设置过数据 */
    private boolean listSet;

    public BaseArrayListAdapter(Activity context) {
        this.mContext = context;
    }

    /** 设置数据并刷新；null 当作空列表 */
    public void setList(List<T> list) {
        listSet = true;
        // The caller's list is kept by reference, not copied, so later changes the caller makes
        // show up after the next notifyDataSetChanged.
        this.mList = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    /** 设置数组数据并刷新 */
    public void setList(T[] array) {
        // The array is wrapped in a new ArrayList so the result can grow. Arrays.asList alone is
        // fixed-size.
        setList(array == null ? null : new ArrayList<T>(Arrays.asList(array)));
    }

    /** 首次 setList 之前为 null（如最新揭晓页据此做首次加载） */
    public List<T> getList() {
        return listSet ? mList : null;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    /** 清空一个图片位：取消未完成的加载，去掉地址标记和图片 */
    protected static void clearImage(ImageView img) {
        // Cancelling first stops an older load from putting its image into this recycled view
        // after it is cleared.
        ImageLoader.getInstance().cancelDisplayTask(img);
        img.setTag(null);
        img.setImageDrawable(null);
    }
}
