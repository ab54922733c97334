// Stand-in for the sticky list headers library's adapter (com.emilsjolander.components
// .stickylistheaders.StickyListHeadersAdapter); the served library uses another package. Items with
// the same header id form one section under one header view.
package com.emilsjolander.components.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {
	View getHeaderView(int position, View convertView, ViewGroup parent);

	long getHeaderId(int position);
}
