/*
 * Binds each entry of the list taken from the route result to a tran_scheme_item row, filling its
 * sequence, detail and remark texts through RouteFormatter. Each row is inflated once and then
 * reused through a ViewHolder kept in the view's tag.
 */
package com.zaltavio.real;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the paths of a bus route result, one row per path: its number (from 1), its segments and
 * its time, distance and walking summary.
 */
public class BusResultListAdapter extends BaseAdapter {

	/**
	 * 路线列表Item的View管理者(ViewHolder)<br/>
	 */
	private class ViewHolder {

		/**
		 * Looks up the three TextViews once per inflated row, so reused rows skip findViewById.
		 */
		public ViewHolder(View root) {
			this.root = root;
			this.seqText = (TextView) root.findViewById(R.id.seq);
			this.detailText = (TextView) root.findViewById(R.id.detail);
			this.remarkText = (TextView) root.findViewById(R.id.remark);
		}

		public TextView detailText;
		public TextView remarkText;
		public TextView seqText;
		public View root;

	}

	private LayoutInflater inflater;
	private List<com.a.a.a.k.a> paths;

	public BusResultListAdapter(Context context, com.a.a.a.k.b result) {
		this.inflater = LayoutInflater.from(context);
		this.paths = result.b();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is not asked for any row in that case.
		return paths == null ? 0 : paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths == null ? null : paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.tran_scheme_item,
					parent, false);
			// The holder is stored as the tag so that a recycled convertView is recognised and
			// rebound below.
			convertView.setTag(new ViewHolder(convertView));
		}

		if ((convertView != null)
				&& (convertView.getTag() instanceof ViewHolder)) {
			final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			com.a.a.a.k.a path = paths.get(position);
			// Numbering starts at 1, so position 0 shows "1".
			viewHolder.seqText.setText(String.valueOf(position + 1));
			viewHolder.detailText.setText(RouteFormatter.formatRoute(path));
			viewHolder.remarkText.setText(RouteFormatter.formatSummary(path));
		}

		return convertView;
	}

}
