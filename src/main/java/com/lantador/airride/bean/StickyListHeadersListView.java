/*
 * Builds the sticky-header list from a plain ListView with an overlay FrameLayout stacked above
 * it. RowAdapter wraps the caller's StickyListHeadersAdapter and places each item in a Row that
 * has a header slot. The slot is shown only where startsRun finds a new header id.
 * updatePinnedHeader runs on every scroll and on setAdapter; it places the top row's header in the
 * overlay and shifts it up when the next run's first row reaches it. Both parts compare header ids
 * with equals.
 */
package com.lantador.airride.bean;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A list for a StickyListHeadersAdapter: the adapter's header view sits above the first row of
 * each run of equal header ids, and the header of the top row stays pinned while the list
 * scrolls (the next header pushes it up as it arrives).
 */
public class StickyListHeadersListView extends FrameLayout {

    private final ListView mList;
    /**
     * Added after mList, so it is drawn on top of the list. It stays hidden until an adapter with
     * rows is set.
     */
    private final FrameLayout mPinned;
    private StickyListHeadersAdapter mAdapter;
    /**
     * The header view currently in the overlay. It is passed back to getHeaderView for reuse and
     * replaced only when the adapter returns a different view.
     */
    private View mPinnedHeader;

    public StickyListHeadersListView(Context context) {
        this(context, null);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mList = new ListView(context);
        addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPinned = new FrameLayout(context);
        mPinned.setVisibility(GONE);
        addView(mPinned, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updatePinnedHeader();
            }
        });
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        mAdapter = adapter;
        // Each call wraps the adapter in a new RowAdapter, and null clears the list. The pinned
        // header is refreshed at once rather than on the next scroll.
        mList.setAdapter(adapter == null ? null : new RowAdapter(adapter));
        updatePinnedHeader();
    }

    private boolean startsRun(int position) {
        // Position 0 always starts a run; any later position is compared with the one before it.
        // For example, header ids A, A, B give true, false, true.
        return position == 0 || !mAdapter.getHeaderId(position).equals(mAdapter.getHeaderId(position - 1));
    }

    private void updatePinnedHeader() {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            mPinned.setVisibility(GONE);
            return;
        }
        // Clamped to the last row, so getHeaderView is never asked for a position past the
        // adapter's count.
        int first = Math.min(mList.getFirstVisiblePosition(), mAdapter.getCount() - 1);
        View header = mAdapter.getHeaderView(first, mPinnedHeader, mPinned);
        if (header != mPinnedHeader) {
            mPinned.removeAllViews();
            mPinned.addView(header);
            mPinnedHeader = header;
        }
        mPinned.setVisibility(VISIBLE);
        float offset = 0;
        // Child 1 is the second visible row. When it starts a new run and its top is inside the
        // pinned header's height, the overlay moves up by the overlap. For example, a header 40 px
        // high and a next-row top of 25 give an offset of -15, so the arriving header seems to
        // push the old one out. Before layout the header's height is 0, so nothing moves.
        View next = mList.getChildAt(1);
        if (next != null && first + 1 < mAdapter.getCount() && startsRun(first + 1)
                && next.getTop() < header.getHeight()) {
            offset = next.getTop() - header.getHeight();
        }
        // Set on every pass, including 0, so an earlier shift does not linger once the next run
        // has scrolled past.
        mPinned.setTranslationY(offset);
    }

    /** One list row: the header slot (shown for the first row of a run) above the item. */
    private static class Row extends LinearLayout {
        View header;
        View item;

        Row(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        /**
         * Views are swapped only when they differ from the ones held, so a recycled Row keeps its
         * children when the adapter reuses them. In getView, a row that does not start a run
         * passes its own header back, so that header is kept but hidden.
         */
        void show(View header, boolean headerShown, View item) {
            if (header != this.header) {
                if (this.header != null) {
                    removeView(this.header);
                }
                if (header != null) {
                    // Index 0 keeps the header above the item in this vertical layout.
                    addView(header, 0);
                }
                this.header = header;
            }
            if (this.header != null) {
                this.header.setVisibility(headerShown ? VISIBLE : GONE);
            }
            if (item != this.item) {
                if (this.item != null) {
                    removeView(this.item);
                }
                // The item is the view returned by the wrapped adapter's getView, and it is added
                // after the header.
                addView(item);
                this.item = item;
            }
        }
    }

    private class RowAdapter extends BaseAdapter {
        private final StickyListHeadersAdapter adapter;

        RowAdapter(StickyListHeadersAdapter adapter) {
            this.adapter = adapter;
            // Forwards the wrapped adapter's change notices, so the ListView redraws when that
            // adapter's data changes.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled Row hands its old item and header back to the wrapped adapter as the
            // views to reuse.
            Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
            View item = adapter.getView(position, row.item, row);
            boolean headerShown = startsRun(position);
            // getHeaderView is called only for rows that start a run. Other rows keep whatever
            // header they already hold, and show hides it.
            View header = headerShown ? adapter.getHeaderView(position, row.header, row) : row.header;
            row.show(header, headerShown, item);
            return row;
        }
    }
}
