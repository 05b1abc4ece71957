/*
 * Lists transit schemes from a JSON string passed in the "result" intent extra. onCreate wires the
 * back icon to finish, reads the extra, and builds one map per route with parseRoutes. It hands
 * that list to RouteAdapter for the ListView. Each map holds a circled sequence mark under "xuhao"
 * and the joined vehicle names under "name", which the adapter binds to two text views per row.
 */
package com.zaltavio.real;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TranschemeActivity extends Activity {
	private RouteAdapter adapter;
	String resultJson = null;
	ListView schemeList;
	EditText searchField;
	ImageView returnButton;

	List<HashMap<String, Object>> routes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tran_scheme);
		returnButton = (ImageView) findViewById(R.id.iv_route_planning_return);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TranschemeActivity.this.finish();
			}
		});
		searchField = (EditText) findViewById(R.id.sousuojieguo);
		Intent intent = getIntent();
		resultJson = intent.getStringExtra("result");

		routes = parseRoutes();

		schemeList = (ListView) findViewById(R.id.scheme_list);
		adapter = new RouteAdapter(this, routes);
		schemeList.setAdapter(adapter);
	}

	/**
	 * JSON中公交方案的提取，返回一个list，每个元素是一个包含序号和线路名称的map，代表一个公交方案。
	 */
	public List<HashMap<String, Object>> parseRoutes() {
		List<HashMap<String, Object>> result = new ArrayList<>();
		try {
			JSONObject root = new JSONObject(resultJson);
			JSONArray routes = root.getJSONObject("result").getJSONArray(
					"routes");
			// Only indexes 0 to 8 get a circled mark; a tenth route or any later one stores a null
			// "xuhao".
			for (int i = 0; i < routes.length(); i++) {
				HashMap<String, Object> item = new HashMap<>();
				String xuhao = null;
				switch (i) {
				case 0:
					xuhao = "①";
					break;
				case 1:
					xuhao = "②";
					break;
				case 2:
					xuhao = "③";
					break;
				case 3:
					xuhao = "④";
					break;
				case 4:
					xuhao = "⑤";
					break;
				case 5:
					xuhao = "⑥";
					break;
				case 6:
					xuhao = "⑦";
					break;
				case 7:
					xuhao = "⑧";
					break;
				case 8:
					xuhao = "⑨";
					break;
				}
				item.put("xuhao", xuhao);
				JSONObject obj = routes.getJSONObject(i);
				// Only the first scheme of each route is read, and each step is an array whose
				// first object is used.
				JSONArray steps = obj.getJSONArray("scheme").getJSONObject(0)
						.getJSONArray("steps");
				String rou = "";
				for (int j = 0; j < steps.length(); j++) {
					JSONObject ob = steps.getJSONArray(j).getJSONObject(0);
					String instruction = ob.getString("stepInstruction");
					String type = ob.getString("type");
					// Only steps whose type equals "3" add vehicle.name; a step missing
					// stepInstruction or type makes getString throw, which stops parsing.
					if ("3".equals(type)) {
						JSONObject vehicle = ob.getJSONObject("vehicle");
						String name = vehicle.getString("name");
						if (rou == "") {
							rou = name;
						} else {
							// Each later vehicle is added, so with three vehicle steps at j = 0, 2
							// and 3 the result is "A→B→C".
							if (j > 0)
								rou = rou + "→" + name;
						}
					}
				}
				item.put("name", rou);
				result.add(item);
			}
		} catch (JSONException e) {
			// A JSONException ends parsing, but the routes added before it are still returned and
			// shown.
			e.printStackTrace();
		}
		return result;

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

	private class RouteAdapter extends BaseAdapter {

		/**
		 * 路线列表Item的View管理者(ViewHolder)<br/>
		 *
		 */
		private class RouteViewHolder {

			/**
			 * Looks up the row's text views once, so recycled rows are bound without new
			 * findViewById calls.
			 */
			public RouteViewHolder(View root) {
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
		private List<HashMap<String, Object>> items;

		public RouteAdapter(Context context, List<HashMap<String, Object>> items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null list shows as an empty list.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items == null ? 0 : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows are inflated without being attached to the parent, since the ListView adds
			// them itself; the holder rides in the view tag for reuse.
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.tran_scheme_item,
						parent, false);
				convertView.setTag(new RouteViewHolder(convertView));
			}

			// Recycled views come back with their holder in the tag; only the seq and detail texts
			// are set, from "xuhao" and "name".
			if ((convertView != null)
					&& (convertView.getTag() instanceof RouteViewHolder)) {
				final RouteViewHolder viewHolder = (RouteViewHolder) convertView
						.getTag();
				viewHolder.seqText.setText((String) items.get(position)
						.get("xuhao"));
				viewHolder.detailText.setText((String) items.get(position)
						.get("name"));
			}

			return convertView;
		}

	}

}
