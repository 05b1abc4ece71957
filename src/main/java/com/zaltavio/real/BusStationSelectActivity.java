/*
 * Searches stations by name as the user types and returns the chosen station to MainActivity as a
 * start or end point. Each text change calls performSearch, which builds a request from the
 * trimmed keyword and cityCode, registers this activity as the listener and starts it; the answer
 * arrives in a(g, rcode), which rebuilds historyItems with one map per item, the name under
 * "notice" and the position object under "date", and binds a fresh StationAdapter. A row click
 * builds an Intent for MainActivity carrying the tapped station as start or end, as chosen by the
 * "start" and "end" extras, plus the other endpoint's text and coordinates received at launch.
 * historyItems is the one list shared by performSearch, the callback and every adapter.
 */
package com.zaltavio.real;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 公交站点搜索界面
 */

public class BusStationSelectActivity extends Activity implements View.OnClickListener, com.a.a.a.b.h.a {
    private EditText searchInput;   //  # 输入文本框（站点）
    private ImageView backButton;   //  # 后退图片
    private com.a.a.a.b.f searchRequest;
    private com.a.a.a.b.h searchTask;
    private ProgressDialog progressDialog = null;
    // 填充listview
    private StationAdapter historyAdapter;
	/**
	 * Created in onCreate and never replaced; performSearch and the callback clear it in place, so
	 * every adapter built on it sees the same rows.
	 */
	List<HashMap<String, Object>> historyItems;
	ListView historyList;
    // 城市名及城市编码
    private String[] cityNames = new String[] { "北京-010", "郑州-0371", "上海-021" };
    /**
     * Sent with every request; nothing in the shown code changes it.
     */
    private String cityCode = "010";// 默认是北京
    
    // 起点和终点信息
    String startName = null;
    String endName = null;
    String fromText = null;
    String toText = null;

    /**
     * stationX and stationY are shared fields that getView overwrites for each row it binds. A
     * click therefore sets them again from its own row before sending them.
     */
    double fromX, fromY, toX, toY, stationX, stationY;
	
    // 隐藏进度框
    private void hideProgress() {
      if (progressDialog != null) {
          progressDialog.dismiss();
      }
  }
    
    /**
     * 发送公交站点的检索请求方法
     */
    public void performSearch() {
        String keyword = searchInput.getText().toString().trim();
        // An empty or all-space keyword detaches the list adapter, so no rows show, without
        // sending a request or clearing historyItems.
        if (keyword == null || "".equals(keyword)) {
            historyList.setAdapter(null);
        } else {
            searchRequest = new com.a.a.a.b.f(keyword, cityCode);
            searchTask = new com.a.a.a.b.h(this, searchRequest);
            // The listener is set before the no-argument a() call, so the answer comes back to
            // a(g, rcode) in this activity.
            searchTask.a(this);
            searchTask.a(new com.a.a.a.b.f(keyword, cityCode));
            searchTask.a();
            // The shared list is cleared at request time, so the old rows disappear before results
            // arrive. The callback clears it again, so only the last answer's rows stay.
            historyItems.clear();
        }
        
    }
    
    /**
     * 根据搜索条件的改变做动态检索
     */
  private TextWatcher textWatcher = new TextWatcher() {
      
      @Override
      public void onTextChanged(CharSequence s, int start, int before,
              int count) {
          // Every keystroke starts a new search with no debounce. Answers arrive in turn, and
          // each replaces the rows of the one before.
          performSearch();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
              int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
  };
  
  @Override
  public void a(com.a.a.a.b.g result, int rcode) {
    hideProgress();
          if(rcode == 1000){
            // Needs rcode 1000, result.a() above zero and a non-empty list; a success that fails
            // these checks changes nothing and shows no message, leaving historyItems as
            // performSearch cleared it.
            if(result != null && result.a() >0 && result.b() !=null &&
                    result.b().size() > 0){
                ArrayList<com.a.a.a.b.e> pois = result.b();
                historyItems.clear();
                for (int i = 0; i < pois.size(); i++) {
                  // LIST做listview的内容
                  HashMap<String, Object> map = new HashMap<String, Object>();
                  // "notice" holds the display name and "date" the position object that getView
                  // casts back; these keys must match those reads.
                  map.put("notice", pois.get(i).a());  //  # 站点名称
                  map.put("date", pois.get(i).b());  //  # 站点坐标
                  historyItems.add(map);
                }
                historyList.setAdapter(historyAdapter = new StationAdapter(this, historyItems));
              } 
          }else{
              // Any code other than 1000 is shown as its bare number.
              Toast.makeText(this,String.valueOf(rcode),Toast.LENGTH_SHORT).show();
          }
  }
  
  @Override
  public void onClick(View v) {
      if (v == backButton) {
          finish();
      }
  }
  
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bus_station_select);
        
        searchInput = (EditText)(findViewById(R.id.et_enter_station_name));
        searchInput.setHint("请输入站点名称");
        searchInput.addTextChangedListener(textWatcher);
        
        backButton = (ImageView)findViewById(R.id.iv_select_back);
        backButton.setOnClickListener(this);
    	// Must exist before the first keystroke, because performSearch clears it.
    	historyItems = new ArrayList<HashMap<String, Object>>();
    	historyList = (ListView) findViewById(R.id.lv_station_history);
    	historyList.setAdapter(historyAdapter = new StationAdapter(this, historyItems));
    	
    	// 接收起点终点信息
        Bundle b = this.getIntent().getExtras();
        // startName and endName decide which endpoint the tapped station fills; if both are
        // non-null, both branches run and the end branch's db2/db22 values are written last.
        startName = b.getString("start");
        Log.i("start的值是：", "haha"+startName);
        endName = b.getString("end");
        Log.i("end：", "haha"+endName);
        fromText = b.getString("from_text");
        toText = b.getString("to_text");
        // Bundle.getDouble gives 0.0 for a missing key, so these stay zero when the caller sent no
        // coordinates.
        fromX = b.getDouble("db1");
        fromY = b.getDouble("db12");
        toX = b.getDouble("db2");
        toY = b.getDouble("db22");
        
    }
    
    @Override
    public void onPause() {
        super.onPause();
        com.b.a.b.a(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        com.b.a.b.b(this);
    }
  
  // 自定义适配器
  class StationAdapter extends BaseAdapter{
	  
	private LayoutInflater inflater;
	private List<HashMap<String, Object>> items;

	public StationAdapter(Context context, List<HashMap<String, Object>> items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled view is given; the holder is stored as the tag so later
		// binds reuse the found text view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.station_select_item, parent, false);
			convertView.setTag(new ViewHolder(convertView));
		}
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.contentText.setText((String) items.get(position).get("notice"));
			
			//  # 获取站点坐标
			final com.a.a.a.d.b stationPos = (com.a.a.a.d.b) items.get(position).get("date");
			// A failure reading the position, such as a null object, is printed and skipped so the
			// row still binds its name.
			try {
				stationX = stationPos.b();
				stationY = stationPos.a();
			} catch (Exception e) {
				e.printStackTrace();
			}
      // The listener is set anew on every bind, so a recycled row always sends the station of its
      // current position, captured in stationPos.
      convertView.setOnClickListener(new View.OnClickListener(){

          @Override
          public void onClick(View v) {
              //  # 获取点击listview子项中的站点
              stationX = stationPos.b();
              stationY = stationPos.a();
              TextView stationName = (TextView)v.findViewById(R.id.context);
              String tName = stationName.getText().toString();
              Intent intent = new Intent(getApplicationContext(),MainActivity.class);
              // Example: opened with "start" and "to_text" set, a tap sends the tapped name as
              // startPoint with db1/db12 from the station and db2/db22 from the end coordinates
              // received at launch.
              if(startName != null){
            	  intent.putExtra("startPoint", tName);
            	  
            	  //  间接地把站点信息取出来
            	  intent.putExtra("db1", stationX);
            	  intent.putExtra("db12", stationY);
            	  
            	  if(toText != null){
            		  intent.putExtra("to_text", toText);
            		  intent.putExtra("db2", toX);
            		  intent.putExtra("db22", toY);
            	  }
              }
              // Mirrors the start branch: the tapped station becomes the end point, and the launch
              // start point is passed through when fromText was given.
              if(endName != null){
            	  intent.putExtra("endPoint", tName);
            	  intent.putExtra("db2", stationX);
            	  intent.putExtra("db22", stationY);
            	  
            	  if(fromText != null){
            		  intent.putExtra("from_text", fromText);
            		  intent.putExtra("db1", fromX);
            		  intent.putExtra("db12", fromY);
            	  }
              }
              
              intent.putExtra("tag", "ddd");
              
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              startActivity(intent);
              
          }});
		}
		return convertView;
	}

	private class ViewHolder {
		public View itemView;
		public TextView contentText;

		/**
		 * Looks up the text view once per inflated row, so getView does not search the row on
		 * every bind.
		 */
		public ViewHolder(View convertView) {
			itemView = convertView;
			contentText = (TextView) convertView.findViewById(R.id.context);
		}
	}
  }
  
}
