/*
 * Notices screen. Three fixed announcements and their dates are built in memory and shown in a
 * ListView through NoticeAdapter. The adapter recycles row views and keeps a ViewHolder in each
 * row's tag. The close icon finishes the activity.
 */
package com.zaltavio.real;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Notice extends Activity {

	ListView noticeListView;
	ImageView closeButton;
	private NoticeAdapter noticeAdapter;

	List<HashMap<String, Object>> noticeList;
	
	public List<HashMap<String, Object>> loadNotices() {
		List<HashMap<String, Object>> noticeList = new ArrayList<HashMap<String, Object>>();

		// Texts sit at indices 0 to 2 and dates at 3 to 5, so entry k pairs noticeName[k] with
		// noticeName[3 + k]; for k = 1, that is the second text with the date at index 4.
		String[] noticeName = new String[6];
        noticeName[0] = "iOS版新增出行路径规划功能,地图是离线数据";
        noticeName[1] = "新增24条巴士公交实时公交查询线路";
        noticeName[2] = "新增54条浦东公交实时公交查询线路";
        noticeName[3] = "2015-03-25";
        noticeName[4] = "2014-12-29";
        noticeName[5] = "2014-12-29";
    	for (int k = 0; k < 3; ++k) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			String notic = noticeName[k];
			String date = noticeName[3 + k];
			// 路 is appended to each text before it is stored under the notice key.
			item.put("notice", notic + "路");
			item.put("date", date);
			noticeList.add(item);
		}
    	
		return noticeList;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);

		closeButton = (ImageView) findViewById(R.id.iv_close_notice);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		noticeList = loadNotices();
		noticeListView = (ListView) findViewById(R.id.ls_notice);
		noticeAdapter = new NoticeAdapter(this, noticeList);
		noticeListView.setAdapter(noticeAdapter);
	}
	
	
	class NoticeAdapter extends BaseAdapter {
		private List<HashMap<String, Object>> notices;
		private LayoutInflater inflater;
		
		public NoticeAdapter(Context context, List<HashMap<String, Object>> notices) {
			super();
			this.inflater = LayoutInflater.from(context);
			this.notices = notices;
		}

		@Override
		public int getCount() {
			// A null list shows as empty rather than throwing.
			return notices == null ? 0 : notices.size();
		}

		@Override
		public Object getItem(int position) {
			
			// Returns the row's map, or 0 when the list is null.
			return notices == null ? 0 : notices.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			// The position doubles as the id, since the list is set once in onCreate and not
			// changed afterwards.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Inflates only when no recycled view is offered, and stores a holder so later binds
			// skip findViewById.
			if(convertView == null){
                 convertView = inflater.inflate(R.layout.notice_item, parent,
                         false);
                 convertView.setTag(new ViewHolder(convertView));
			}
			
			// A recycled view whose tag is not a ViewHolder is returned unbound.
			if(convertView != null && convertView.getTag() instanceof ViewHolder){
                 ViewHolder holder = (ViewHolder) convertView.getTag();
                 holder.noticeText.setText((String) notices.get(position).get("notice"));
                 holder.dateText.setText((String) notices.get(position).get("date"));
			}
			return convertView;
		}
		
		private class ViewHolder{
			public View rootView;
			public TextView noticeText;
			public TextView dateText;
			
			public ViewHolder(View view){
				this.rootView = view;
				noticeText = (TextView) view.findViewById(R.id.notic_context);
				dateText = (TextView) view.findViewById(R.id.notic_date);
			}
		}
	}
	

	@Override
	public void onPause() {
		super.onPause();
		com.b.a.b.a(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.b.a.b.b(this);
	}

}
