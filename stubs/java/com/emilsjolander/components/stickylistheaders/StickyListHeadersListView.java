// Stand-in for the sticky list headers library's list (com.emilsjolander.components
// .stickylistheaders.StickyListHeadersListView); the served library uses another package. A small
// working list with section headers: the first item of each section (a run of items with the same
// header id) shows the adapter's header view above it.
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

public class StickyListHeadersListView extends ListView {

	private StickyListHeadersAdapter mStickyAdapter;

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAdapter(StickyListHeadersAdapter adapter) {
		mStickyAdapter = adapter;
		super.setAdapter(adapter == null ? null : new SectionAdapter(adapter));
	}

	public StickyListHeadersAdapter getStickyAdapter() {
		return mStickyAdapter;
	}

	/** Wraps each item in a vertical row: the section header (shown on a section's first item), then the item. */
	private static class SectionAdapter extends BaseAdapter {
		private final StickyListHeadersAdapter delegate;

		SectionAdapter(StickyListHeadersAdapter delegate) {
			this.delegate = delegate;
			delegate.registerDataSetObserver(new DataSetObserver() {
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
			return delegate.getCount();
		}

		@Override
		public Object getItem(int position) {
			return delegate.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return delegate.getItemId(position);
		}

		@Override
		public boolean isEnabled(int position) {
			return delegate.isEnabled(position);
		}

		private boolean startsSection(int position) {
			return position == 0 || delegate.getHeaderId(position) != delegate.getHeaderId(position - 1);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row;
			View oldHeader = null;
			if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == 2) {
				row = (LinearLayout) convertView;
				oldHeader = row.getChildAt(0);
				row.removeAllViews();
			} else {
				row = new LinearLayout(parent.getContext());
				row.setOrientation(LinearLayout.VERTICAL);
			}
			View header = delegate.getHeaderView(position, oldHeader, row);
			// item views are not recycled: an item of another kind is never handed back to the adapter
			View item = delegate.getView(position, null, row);
			row.addView(header);
			row.addView(item);
			header.setVisibility(startsSection(position) ? View.VISIBLE : View.GONE);
			return row;
		}
	}
}
