/*
 * Shows full-width header and footer rows around a grid's data by wrapping the caller's adapter in
 * WrapAdapter. Each header and footer takes a whole row of cells: the first cell is a FrameLayout
 * measured to the grid's content width, and the rest are invisible placeholders of the same
 * height. The last data row is padded with placeholders that copy the height of the cell to their
 * left. The column count from getColumns drives every position calculation, so a change to it from
 * setNumColumns or from measuring calls notifyDataSetChanged on the wrapper. Click positions and
 * getLastDataPosition translate between grid cells and data indexes.
 */
package com.elraren.didi.app.customView.pulltorefresh;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * 可以添加头部、底部的GridView。头部和底部各占整整一行，随内容滚动；
 * 点击回调里的position从第一个数据项算起。
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /** 头部 */
    private ArrayList<FullWidthLayout> mHeaders;
    /** 底部 */
    private ArrayList<FullWidthLayout> mFooters;
    /** 调用方的数据适配器 */
    private ListAdapter mDataAdapter;
    /** 包装后交给GridView的适配器 */
    private WrapAdapter mWrapAdapter;
    /** 列数 */
    private int mColumns;
    /** 上次测量后实际显示的列数 */
    private int mMeasuredColumns;
    /** 注册在数据适配器上的监听 */
    private DataSetObserver mDataObserver;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
        init();
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The lists are created here, after the GridView constructor has returned, so nothing that
     * constructor calls may touch them; setNumColumns only reads mWrapAdapter, which is still null
     * at that point.
     */
    private void init() {
        mHeaders = new ArrayList<FullWidthLayout>();
        mFooters = new ArrayList<FullWidthLayout>();
    }

    /** 添加头部 */
    public void addHeaderView(View v) {
        // Headers may be added before or after setAdapter; when a wrapper already exists it is
        // notified so the extra row of cells appears at once.
        mHeaders.add(new FullWidthLayout(getContext(), v));
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    /** 添加底部 */
    public void addFooterView(View v) {
        mFooters.add(new FullWidthLayout(getContext(), v));
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // 父类构造时也会调用这里
        mColumns = numColumns;
        // Refreshing the wrapper re-aligns header, filler and footer cells to the new column
        // count.
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // When mColumns is not positive the count is only known after measuring. If it differs
        // from the last measured count, for example going from 2 to 3 columns, the wrapper is
        // notified so each header row grows from 2 to 3 cells and the fillers are recomputed.
        int columns = getColumns();
        if (columns != mMeasuredColumns) {
            mMeasuredColumns = columns;
            if (mWrapAdapter != null) {
                mWrapAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old observer is detached first so a replaced adapter no longer drives this grid.
        if (mDataAdapter != null && mDataObserver != null) {
            mDataAdapter.unregisterDataSetObserver(mDataObserver);
            mDataObserver = null;
        }
        mDataAdapter = adapter;
        // A fresh wrapper is installed even for a null adapter; getDataCount then reports 0, so
        // only header and footer rows are shown.
        mWrapAdapter = new WrapAdapter();
        if (adapter != null) {
            // Changes in the caller's adapter are forwarded to the wrapper, which is the adapter
            // the GridView actually observes.
            mDataObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    mWrapAdapter.notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    mWrapAdapter.notifyDataSetInvalidated();
                }
            };
            adapter.registerDataSetObserver(mDataObserver);
        }
        super.setAdapter(mWrapAdapter);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        // 去掉头部所占的格子，换算成数据的位置；点在头部、底部和空格上不回调
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: one header and 3 columns, so a tap on cell 5 reaches the listener as
                // data index 2. The id passed on is the wrapper's, which for data cells is the
                // data adapter's id.
                int dataPosition = position - getDataStart();
                if (dataPosition >= 0 && dataPosition < getDataCount()) {
                    listener.onItemClick(parent, view, dataPosition, id);
                }
            }
        });
    }

    /** 最后一个数据项在GridView里的位置，没有数据时为-1 */
    public int getLastDataPosition() {
        int count = getDataCount();
        // Example: 2 headers, 3 columns and 7 items give 6 + 7 - 1 = 12.
        return count == 0 ? -1 : getDataStart() + count - 1;
    }

    private int getColumns() {
        // mColumns is the last value passed to setNumColumns. When it is not positive, the
        // GridView's current count is used, floored at 1 so the divisions and modulos below never
        // see zero.
        return mColumns > 0 ? mColumns : Math.max(1, getNumColumns());
    }

    /** 第一个数据项在GridView里的位置 */
    private int getDataStart() {
        // Each header takes a full row, so data starts after headers × columns cells.
        return mHeaders.size() * getColumns();
    }

    private int getDataCount() {
        return mDataAdapter == null ? 0 : mDataAdapter.getCount();
    }

    /** 补齐最后一行数据的空格数 */
    private int getFillerCount() {
        int columns = getColumns();
        // Example: 3 columns and 7 items give (3 - 1) % 3 = 2 fillers; 6 items give (3 - 0) % 3 =
        // 0; no items give 0. The outer modulo turns a full last row into 0 instead of a whole
        // empty row.
        return (columns - getDataCount() % columns) % columns;
    }

    /**
     * 包装适配器：头部行、数据、补齐的空格、底部行
     */
    private class WrapAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int columns = getColumns();
            // Example: 1 header, 1 footer, 3 columns and 7 items give 3 + 3 + 7 + 2 = 15 cells.
            return (mHeaders.size() + mFooters.size()) * columns + getDataCount() + getFillerCount();
        }

        @Override
        public Object getItem(int position) {
            int dataPosition = position - getDataStart();
            if (dataPosition >= 0 && dataPosition < getDataCount()) {
                return mDataAdapter.getItem(dataPosition);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            int dataPosition = position - getDataStart();
            if (dataPosition >= 0 && dataPosition < getDataCount()) {
                return mDataAdapter.getItemId(dataPosition);
            }
            return -1;
        }

        @Override
        public boolean hasStableIds() {
            return mDataAdapter != null && mDataAdapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the GridView ask isEnabled for each cell, so header, filler
            // and footer cells report disabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int dataPosition = position - getDataStart();
            return dataPosition >= 0 && dataPosition < getDataCount() && mDataAdapter.isEnabled(dataPosition);
        }

        @Override
        public int getViewTypeCount() {
            // Header, footer and filler cells use the reserved view types from getItemViewType, so
            // only the data adapter's types are counted.
            return mDataAdapter == null ? 1 : mDataAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int dataPosition = position - getDataStart();
            if (dataPosition >= 0 && dataPosition < getDataCount()) {
                return mDataAdapter.getItemViewType(dataPosition);
            }
            // 头部、底部所在行不复用；补齐数据行的空格每次新建
            if (dataPosition < 0 || dataPosition >= getDataCount() + getFillerCount()) {
                // Example: with 7 items and 2 fillers, data positions below 0 and from 9 upward
                // belong to header or footer rows.
                return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
            }
            return AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int columns = getColumns();
            int dataStart = getDataStart();
            // A header cell's row is position / columns and its column is position % columns; for
            // example, position 4 with 3 columns is column 1 of header 1.
            if (position < dataStart) {
                return getRowView(mHeaders.get(position / columns), position % columns);
            }
            int dataPosition = position - dataStart;
            int dataCount = getDataCount();
            if (dataPosition < dataCount) {
                // convertView is passed on only here; header, footer and filler cells ignore it
                // and return their own views.
                return mDataAdapter.getView(dataPosition, convertView, parent);
            }
            int footerStart = dataCount + getFillerCount();
            if (dataPosition < footerStart) {
                // 补齐最后一行数据，高度与左边一格相同
                return new PlaceholderView(getContext(), null);
            }
            // Example: with 7 items, 2 fillers and 3 columns, data position 13 gives
            // footerPosition 4, which is footer 1, column 1.
            int footerPosition = dataPosition - footerStart;
            return getRowView(mFooters.get(footerPosition / columns), footerPosition % columns);
        }

        /** 头部、底部所在行：第一格是整行宽的布局，其余是等高的空格 */
        private View getRowView(FullWidthLayout layout, int column) {
            // Column 0 always returns the same FullWidthLayout, so each header view sits in
            // exactly one cell.
            if (column == 0) {
                return layout;
            }
            return layout.getPlaceholder(column);
        }
    }

    /**
     * 占整行宽度的头部、底部容器
     */
    private class FullWidthLayout extends FrameLayout {
        /** 同一行里其余的空格 */
        private final ArrayList<PlaceholderView> mPlaceholders = new ArrayList<PlaceholderView>();

        FullWidthLayout(Context context, View child) {
            super(context);
            // The child fills the width and wraps its height, so this layout's height follows the
            // child.
            addView(child, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        /** 第column列的空格 */
        View getPlaceholder(int column) {
            // Placeholders are created lazily and reused. Column c, with 1 ≤ c < columns, maps to
            // index c - 1, and more are added when the column count grows.
            while (mPlaceholders.size() < column) {
                mPlaceholders.add(new PlaceholderView(getContext(), this));
            }
            return mPlaceholders.get(column - 1);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            GridViewWithHeaderAndFooter grid = GridViewWithHeaderAndFooter.this;
            // The GridView offers only one column's width. Measuring at the grid's width minus its
            // padding makes the header span the row; for example, 720 - 2 × 16 = 688 px.
            int width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            // 高度变了，同一行的空格随后重新测量
            for (PlaceholderView placeholder : mPlaceholders) {
                // A placeholder whose height no longer matches is marked for layout, so it
                // re-reads this layout's height on its next measure.
                if (placeholder.getMeasuredHeight() != getMeasuredHeight()) {
                    placeholder.forceLayout();
                }
            }
        }
    }

    /**
     * 不显示的空格：与指定的布局等高，未指定时与左边一格等高
     */
    private static class PlaceholderView extends View {
        /**
         * The row-mate whose height is copied; it is null for filler cells, which use the previous
         * child of their parent instead.
         */
        private final View mRefView;

        PlaceholderView(Context context, View refView) {
            super(context);
            mRefView = refView;
            // INVISIBLE keeps the cell's space while drawing nothing.
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            View ref = mRefView;
            if (ref == null) {
                // For a filler, the previous child of the GridView is the cell to its left in the
                // same row, because fillers never start a row; at index 0 the height is 0.
                ViewGroup parent = (ViewGroup) getParent();
                int index = parent.indexOfChild(this);
                ref = index > 0 ? parent.getChildAt(index - 1) : null;
            }
            int height = ref == null ? 0 : ref.getMeasuredHeight();
            // The width follows the spec the GridView gives the cell; only the height is copied.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }
}
