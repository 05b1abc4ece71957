/*
 * Lists the lines the user recently viewed from the line_searched table, with a delete button on
 * each row, a clear-all action, and a tap that opens the line's detail screen. onViewCreated
 * builds the database helper, reads the rows with querySearched and sets a RecentLineAdapter. The
 * adapter's constructor points the shared items field at the same list that the click listener
 * indexes. Every delete reruns querySearched and installs a new adapter, which resets items so
 * that positions stay in step with the table. A tap checks line_collection for the saved state,
 * loads the buslines row with loadLineDetail, counts stations and calls openLineDetail, in that
 * order.
 */
package com.zaltavio.real;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecentLinesFragment extends Fragment {
    Context context;
    BusDatabaseHelper dbHelper;
    /**
     * Reassigned by every query or write and closed in its finally block, so it must be fetched
     * from the helper again before each use.
     */
    SQLiteDatabase database = null;
    List<HashMap<String,Object>> recentLines = null;
    LinearLayout mainLayout;
    ListView listView;
    RecentLineAdapter adapter;
    /**
     * Replaced whenever a new adapter is built; the click listener always reads positions from the
     * adapter that is currently set.
     */
    List<HashMap<String,Object>> items;
    RelativeLayout adContainer;
    String shareUrl = null;
    /**
     * Holds id, direction name, station list, direction id, line number and line time at indexes 0
     * to 5, in the layout that openLineDetail reads.
     */
    String[] currentLine = new String[6];
    /**
     * Set on tap before loadLineDetail, which uses it as the buslines lookup key.
     */
    String lineId = "";
    int stationCount;
    //标记要打开的线路是否被收藏
    String collectedFlag = "0";
    /**
     * Shown only while the list has rows; it is hidden after the last single delete or after a
     * clear-all.
     */
    LinearLayout clearAllLayout;
    TextView clearAllText;

    // 查询用户最近查看的线路信息
    public List<HashMap<String,Object>> querySearched() {
        List<HashMap<String,Object>> results = new ArrayList<HashMap<String,Object>>();
        try {
            database = dbHelper.getReadableDatabase();
            Cursor cursor = database.rawQuery("select * from line_searched", null);
            while (cursor.moveToNext()){
                HashMap<String,Object> item = new HashMap<String,Object>();
                String line_number = cursor.getString(cursor.getColumnIndex("line_number"));
                String direction_name= cursor.getString(cursor.getColumnIndex("direction_name"));
                String station_name = cursor.getString(cursor.getColumnIndex("station_name"));
                String line_time = cursor.getString(cursor.getColumnIndex("line_time"));
                String uid = cursor.getString(cursor.getColumnIndex("id"));

                item.put("tv_line_name",line_number+"("+direction_name+")");
                item.put("tv_line_time",station_name+" "+line_time);
                item.put("id", uid);
                results.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return results;
    }

    /**
     * Binds items to rows of the recent-line layout. Its constructor repoints the fragment's items
     * field, which is what keeps the click listener in step after each delete.
     */
    private class RecentLineAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public RecentLineAdapter(Context context, List<HashMap<String,Object>> list) {
            this.inflater = LayoutInflater.from(context);
            items = list;
        }

        @Override
        public int getCount() {
            // A null list shows zero rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? 0 : items.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Only a fresh row is inflated and given a holder; a recycled row reuses the
                // holder stored as its tag.
                convertView = inflater.inflate(R.layout.recently_used_item, parent, false);
                convertView.setTag(new RecentViewHolder(convertView));
            }
            if (convertView != null && convertView.getTag() instanceof RecentViewHolder) {
                final RecentViewHolder holder = (RecentViewHolder) convertView.getTag();
                // Only the line name is bound; the tv_line_time string built by querySearched is
                // not shown in this row.
                holder.lineNameView.setText((String) items.get(position).get("tv_line_name"));
                holder.deleteButton.setTag(position);
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                    // Captured at bind time, so the click deletes the row that was at this
                    // position when it was bound.
                    String id = (String) items.get(position).get("id");

                    @Override
                    public void onClick(View view) {
                        try{
                            database = dbHelper.getWritableDatabase();
                            // Instead of editing the list in place, the table is reread and a new
                            // adapter is set. Deleting one of 3 rows leaves 2 and the clear-all
                            // row stays; deleting the last row hides it.
                            database.delete("line_searched", "id=?", new String[]{id});
                            recentLines =querySearched();
                            adapter = new RecentLineAdapter(getContext(),recentLines);
                            listView.setAdapter(adapter);
                            if(listView.getCount()==0){
                                clearAllLayout.setVisibility(View.GONE);
                            }
                            Log.i("删除没有报错哦","haha");
                        } catch (Exception e) {
                            Log.i("delete错误信息",e.toString());
                        } finally{
                            database.close();
                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * Caches the name view and delete button found once per inflated row.
         */
        private class RecentViewHolder {
            public View itemView;
            public TextView lineNameView;
            public ImageView deleteButton;

            public RecentViewHolder(View view) {
                this.itemView = view;
                this.lineNameView = (TextView) view.findViewById(R.id.tv_line_name);
                this.deleteButton = (ImageView)view.findViewById(R.id.iv_singleline_delete);
            }
        }
    }

    /**
     * 为ListView点击事件提供的监听类
     */
    private class RecentLineClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Must be set before loadLineDetail below, which reads lineId.
            lineId = (String) items.get(i).get("id");
            String id = (String) items.get(i).get("id");
            try {
                database = dbHelper.getReadableDatabase();
                // The saved state comes from line_collection, not line_searched: "1" when the id
                // is saved and "0" otherwise. If the query throws, the flag keeps its previous
                // value.
                Cursor cursor = database.rawQuery("select * from line_collection where id = ?", new String[]{id});
                cursor.moveToFirst();
                if(cursor.getCount()>0){
                    collectedFlag = "1";
                }else{
                    collectedFlag = "0";
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.close();
                }
            }
            currentLine = loadLineDetail(1);
            // Optional digits and the trailing ideograph run may both be empty, so each dot gives
            // one match. "1.X2.Y", with X and Y as ideograph names, gives 2.
            String e= "[0-9]{0,}\\.(.*?)([\\u4e00-\\u9fa5]{0,})";
            Pattern p = Pattern.compile(e);
            // Station count is the number of matches of the station pattern in station_list; see
            // the loop below. With no buslines row the list is null and the tap opens nothing.
            if (currentLine[2] == null) {
                return;
            }
            Matcher m = p.matcher(currentLine[2]);
            List<String> lists = new ArrayList<String>();
            while(m.find()){
                lists.add(m.group(2));
            }
            stationCount = lists.size();
            // Runs last because it reads currentLine, collectedFlag and stationCount, which are
            // all set above.
            openLineDetail(null);
        }
    }

    // 查询当前希望查看的公交路线详情
    public String[] loadLineDetail(int flag){
        // A fresh array means a line missing from buslines leaves every slot null, which the click
        // listener tests before opening anything.
        currentLine = new String[6];
        try {
            database = dbHelper.getReadableDatabase();
            Cursor cursor = database.rawQuery("select * from buslines where id = ?",new String[]{lineId});
            // With no matching row every slot stays null.
            if(cursor.moveToFirst()){
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String direction_name= cursor.getString(cursor.getColumnIndex("direction_name"));
                String station_list= cursor.getString(cursor.getColumnIndex("station_list"));
                String direction_id = cursor.getString(cursor.getColumnIndex("direction_id"));
                String line_number = cursor.getString(cursor.getColumnIndex("line_number"));
                String line_time = cursor.getString(cursor.getColumnIndex("line_time"));
                currentLine[0] = id;
                currentLine[1] = direction_name;
                currentLine[2] = station_list;
                currentLine[3] = direction_id;
                currentLine[4] = line_number;
                currentLine[5] = line_time;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return currentLine;
    }

    // 跳转到具体某条线路详情界面
    public void openLineDetail(View view){
        // Expects loadLineDetail to have filled currentLine. Every slot, the saved flag and the
        // station count are sent as strings, for example a count of 2 as "2".
        Intent intent = new Intent(getContext(),LineDetailActivity.class);
        intent.putExtra("station_list",currentLine[2].toString());
        intent.putExtra("direction_name",currentLine[1].toString());
        intent.putExtra("line_time",currentLine[5].toString());
        intent.putExtra("direction_id",currentLine[3].toString());
        intent.putExtra("line_number",currentLine[4].toString());
        intent.putExtra("line_id",currentLine[0].toString());
        intent.putExtra("collectiontag", collectedFlag);
        intent.putExtra("station",String.valueOf(stationCount));
        startActivity(intent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; all lookups and wiring happen in onViewCreated.
        View root = inflater.inflate(R.layout.fragment_tab_fragment2, container, false);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adContainer = (RelativeLayout) view.findViewById(R.id.rl_main_ad2);
        context = getContext();
        // 初始化数据库帮助类
        dbHelper = new BusDatabaseHelper(context);
        // 检测数据库
        try {
            // Runs before any query. An IOException is only logged, and the queries below still
            // run.
            dbHelper.checkDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        clearAllLayout = (LinearLayout) view.findViewById(R.id.ll_clear_all);
        // 加载本地数据库数据
        recentLines = querySearched();
        // 为ListView设置空视图
        listView = (ListView) view.findViewById(R.id.lv_my_collection);
        // The empty view appears automatically whenever the current adapter reports zero rows,
        // including after deletes.
        listView.setEmptyView(view.findViewById(R.id.ll_none));
        adapter = new RecentLineAdapter(getContext(),recentLines);
        listView.setAdapter(adapter);
        // 处理"清空"图片按钮及文字标签的显示控制
        if(listView.getCount()>0){
            clearAllLayout.setVisibility(View.VISIBLE);
        }else{
            clearAllLayout.setVisibility(View.GONE);
        }
        // Taps go to RecentLineClickListener, which resolves each position against the current
        // items list.
        listView.setOnItemClickListener(new RecentLineClickListener());
        shareUrl = "http://www.bjbus.com/RTBus/app/c.html?op=s&openid=YOUR_OPENID";
        mainLayout = (LinearLayout) view.findViewById(R.id.ftf2_main);
        // Any touch on the main layout takes focus and hides the soft keyboard. Returning false
        // leaves the event unconsumed for other handlers.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mainLayout.setFocusable(true);
                mainLayout.setFocusableInTouchMode(true);
                mainLayout.requestFocus();

                InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });
        // 为"清空"按钮绑定点击监听事件
        clearAllText = (TextView)view.findViewById(R.id.tv_my_collection_clear);
        // The null where clause deletes every row of line_searched. The table is then reread, so
        // the new adapter gets an empty list, the empty view shows and the clear-all row hides.
        clearAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    database = dbHelper.getWritableDatabase();
                    database.delete("line_searched", null, null);
                    recentLines = querySearched();
                    adapter = new RecentLineAdapter(getContext(),recentLines);
                    listView.setAdapter(adapter);
                    clearAllLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally{
                    database.close();
                }
            }
        });
    }
}
