/*
 * Shows route search results for two points passed in the launch intent. onCreate reads four
 * doubles from the extras into startPoint and endPoint; initViews then builds routeSearcher with
 * this activity as its listener, and searchRoute sends a query built from both points, routeType
 * and cityCode while a spinner dialog shows. The answer comes back in a(b, rCode), which hides the
 * dialog and, on code 1000 with at least one row, binds a BusResultListAdapter to resultList;
 * other outcomes only raise a toast. initViews must run before searchRoute, since the query goes
 * through routeSearcher.
 */
package com.zaltavio.real;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.a.a.a.k.n;
import com.a.a.a.k.t;
import com.a.a.a.k.z;

/**
 * 公交路线搜索结果界面
 */

public class BusRouteActivity extends Activity implements t.d {

  private  t routeSearcher;
  private  com.a.a.a.d.b  startPoint;  // 起点
  private com.a.a.a.d.b  endPoint;  // 终点
  /**
   * Passed into every query; nothing in the shown code changes it.
   */
  private String cityCode = "021";
  private final int searchType = 1;// 公交搜索
  private LinearLayout resultLayout;
  private ListView resultList;// 保存公交搜索结果的listview
  private Context appContext;
  private ProgressDialog progressDialog = null;// 搜索时进度条

  private  com.a.a.a.k.b routeResult;

  // 初始化控件
  private void initViews(){
    routeSearcher = new t(this);
    // Registers this activity, which implements t.d, so the answer reaches a(b, rCode) below.
    routeSearcher.a(this);
    resultLayout = (LinearLayout)findViewById(R.id.bus_result);
    resultList = (ListView)findViewById(R.id.bus_result_list);
  }
  
  /**
   * 显示进度框
   */
  private void showProgress() {
    // The dialog is created once and reused on later searches; each call re-applies the same style
    // and message before showing it.
    if (progressDialog == null) {
        progressDialog = new ProgressDialog(this);
    }
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progressDialog.setIndeterminate(false);
    progressDialog.setCancelable(true);
    progressDialog.setMessage("正在搜索");
    progressDialog.show();
}
  
  /**
   * 隐藏进度框
   */
  private void hideProgress() {
      if (progressDialog != null) {
          progressDialog.dismiss();
      }
  }
  
  public void searchRoute(int searchType, int routeType) {
      if (startPoint == null) {
          Toast.makeText(this, "定位中，稍后再试...", Toast.LENGTH_SHORT).show();
          return;
      }
      if (endPoint == null) {
          Toast.makeText(this, "终点未设置", Toast.LENGTH_SHORT).show();
      }
      showProgress();
      final t.c query = new t.c(
      		startPoint, endPoint);
      // Only type 1 sends a query; any other value still shows the dialog but sends nothing.
      if (searchType == 1) {// 公交路线查询
          t.a routeQuery = new t.a(query,
          		routeType, cityCode, 0);// 起点和终点、查询模式、城市区号、0
          routeSearcher.a(routeQuery);
      } 
  }
  
  @Override
  public void a(com.a.a.a.k.b result, int rCode) {
    hideProgress();
    // Only 1000 counts as success; any other code is shown to the user as its bare number.
    if (rCode == 1000) {
        if (result != null && result.b() != null) {
            if (result.b().size() > 0) {
                // The result is stored before binding; the adapter receives the application
                // context rather than the activity.
                this.routeResult = result;
                BusResultListAdapter routeAdapter = new BusResultListAdapter(
                		appContext, this.routeResult);
                resultList.setAdapter(routeAdapter); // 加载路线适配器
            } else {
                // A success with no rows.
                Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_SHORT).show();
            }
        } else {
          Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_SHORT).show();
      } 
    }
    else {
      Toast.makeText(this, String.valueOf(rCode), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Required by t.d; results of these types are ignored.
   */
  @Override
  public void a(com.a.a.a.k.g result, int rCode) {
  }

  @Override
  public void a(z result, int rCode) {
  }

  @Override
  public void a(n result, int rCode) {
  }
  
  // 需要传递的数据
  Double startX,startY,endX,endY;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_activity);
        
        // 获取起点和终点坐标值
        appContext = getApplicationContext();
        // The launch intent must carry extras, or reading from the null bundle throws. A missing
        // key reads as 0.0, so a point is still built and the search still runs.
        Bundle b = this.getIntent().getExtras();
        
        startX = b.getDouble("db1");
        startY = b.getDouble("db12");
        endX = b.getDouble("db2");
        endY = b.getDouble("db22");
        // db1 and db12 form the start point, db2 and db22 the end, in that argument order.
        startPoint = new  com.a.a.a.d.b(startX, startY);
        endPoint = new  com.a.a.a.d.b(endX, endY);
        Log.i( "db1是 " + startX + " db12是： "+ startY
        		+ " db2是： "+ endX + " db22是： "+ endY, " the end");
        Log.i("mStartPoint的值是；", startPoint.toString());
        Log.i("mEndPoint的值是；", endPoint.toString());
        initViews();
        resultLayout.setVisibility(View.VISIBLE);
        // searchType is the fixed 1, so the type check in searchRoute passes; routeType is 0.
        searchRoute(searchType,0);
      
      ImageButton backBtn = (ImageButton)findViewById(R.id.btn_back);
      backBtn.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
              BusRouteActivity.this.finish();
          }
        });  
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Paired with the call in onResume, each passing this activity.
        com.b.a.b.a(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        com.b.a.b.b(this);
    }
}
