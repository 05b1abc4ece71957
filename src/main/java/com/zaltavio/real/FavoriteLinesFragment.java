/*
 * Shows the user's saved bus lines from the local line_collection table in a list, lets each row
 * be un-saved and re-saved in place, and opens a line's detail screen on tap. onViewCreated builds
 * the database helper, reads every saved row through queryFavorites and hands the list to the
 * adapter, which stores it in the shared items field that the click listener also indexes. A tap
 * runs a fixed chain: check whether the id is still saved, load the buslines row into currentLine
 * with loadLineDetail, count its stations, then call openLineDetail. The database field is shared
 * by every query and write; each use fetches it from the helper and closes it before returning.
 */
package com.zaltavio.real;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FavoriteLinesFragment extends Fragment {
    Context context;
    /**
     * Created in onViewCreated; every query and write goes through it, so none of them can run
     * before the view exists.
     */
    BusDatabaseHelper dbHelper;
    /**
     * Reassigned by every query or write and closed in its finally block, so between calls it
     * holds a closed handle and must be fetched again before use.
     */
    SQLiteDatabase database = null;
    /**
     * Read once in onViewCreated; toggling a row's saved state edits these maps in place instead
     * of rereading the table.
     */
    List<HashMap<String,Object>> favoriteLines = null;
    LinearLayout mainLayout;
    ListView listView;
    FavoriteLineAdapter adapter;
    /**
     * Set by the adapter constructor to the same list as favoriteLines; the click listener reads
     * rows by position from here, so its positions match the rows shown.
     */
    List<HashMap<String,Object>> items;
    TextView emptyTipView;
    RelativeLayout adContainer;
    /**
     * Read from the first_pref preferences under the key iTag, defaulting to 0, and used only to
     * decide whether the banner loads.
     */
    int launchCount;

    BannerView bannerView;
    FrameLayout bannerContainer;
    /**
     * Filled by loadLineDetail with id, direction name, station list, direction id, line number
     * and line time at indexes 0 to 5; openLineDetail reads that same layout.
     */
    String[] currentLine = new String[6];
    /**
     * Id of the last tapped row; it is set before loadLineDetail runs because that method uses it
     * as the buslines lookup key.
     */
    String lineId = "";
    /**
     * Computed by the click listener from the station list and sent to the detail screen as the
     * station extra.
     */
    int stationCount;
    //标记要打开的线路是否被收藏
    String collectedFlag = "0";

    /**
     * Creates the banner view, attaches callbacks that only log the no-ad and received events, and
     * adds it to bannerContainer. It does not request an ad, so the caller must call loadAD
     * afterwards, and bannerContainer must already have been found.
     */
    private void loadBanner() {
        bannerView = new BannerView(getActivity(), ADSize.BANNER, "YOUR_APP_ID", "YOUR_BANNER_POS_ID");
        bannerView.setRefresh(30);
        bannerView.setADListener(new AbstractBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                Log.i(
                        "AD_DEMO",
                        String.format("Banner onNoAD，eCode = %d, eMsg = %s", adError.getErrorCode(),
                                adError.getErrorMsg()));
            }

            @Override
            public void onADReceiv() {
                Log.i("AD_DEMO", "ONBannerReceive");
            }
        });
        this.bannerContainer.addView(bannerView);
    }

    // 查询用户收藏过的线路信息
    public List<HashMap<String,Object>> queryFavorites() {
        // Each row becomes a map with the raw columns plus two display strings; line number 5,
        // direction A, station S and time T give tv_line_name "5(A)" and tv_line_time "S T". An
        // empty table gives an empty list and a failure returns the rows read so far, so the
        // result is never null.
        List<HashMap<String,Object>> results = new ArrayList<HashMap<String,Object>>();
        try {
            database = dbHelper.getReadableDatabase();
            Cursor cursor = database.rawQuery("select * from line_collection", null);
            while (cursor.moveToNext()){
                HashMap<String,Object> item = new HashMap<String,Object>();
                String direction_id = cursor.getString(cursor.getColumnIndex("direction_id"));
                String line_number = cursor.getString(cursor.getColumnIndex("line_number"));
                String direction_name= cursor.getString(cursor.getColumnIndex("direction_name"));
                String station_name = cursor.getString(cursor.getColumnIndex("station_name"));
                String line_time = cursor.getString(cursor.getColumnIndex("line_time"));
                String uid = cursor.getString(cursor.getColumnIndex("id"));
                String stationid = cursor.getString(cursor.getColumnIndex("stationid"));

                // The raw fields are kept so that the save toggle in the adapter can reinsert the
                // same row with all seven columns.
                item.put("direction_id", direction_id);
                item.put("line_number", line_number);
                item.put("direction_name",direction_name);
                item.put("station_name",station_name);
                item.put("line_time",line_time);
                item.put("id", uid);
                item.put("stationid", stationid);
                item.put("tv_line_name",line_number+"("+direction_name+")");
                item.put("tv_line_time",station_name+" "+line_time);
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
     * Handles taps on list rows. The position indexes the shared items list, so this relies on the
     * adapter having been built from that list.
     */
    private class FavoriteLineClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Must be set before loadLineDetail below, which reads lineId rather than taking the
            // id as an argument.
            lineId = (String) items.get(i).get("id");
            String id = (String) items.get(i).get("id");
            try {
                // Rechecks line_collection so the detail screen gets the current saved state. The
                // flag is "1" when a row exists and "0" otherwise, which includes a row un-saved
                // with the star icon that is still shown in the list. If the query throws,
                // collectedFlag keeps its value from the previous tap.
                database = dbHelper.getReadableDatabase();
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
            currentLine = loadLineDetail();
            // A match is optional digits, a dot, then any run of CJK ideographs right after the
            // dot. Because the lazy middle group can match empty, every dot in the list yields
            // exactly one match. For a list "1.X2.Y3.Z", where X, Y and Z are ideograph names,
            // this gives 3 matches.
            String e= "[0-9]{0,}\\.(.*?)([\\u4e00-\\u9fa5]{0,})";
            Pattern p = Pattern.compile(e);
            // currentLine[2] comes from the row loaded just above; with no buslines row it is null
            // and the tap opens nothing.
            if (currentLine[2] == null) {
                return;
            }
            Matcher m = p.matcher(currentLine[2]);
            List<String> lists = new ArrayList<String>();
            while(m.find()){
                lists.add(m.group(2));
            }
            // The station count is the number of matches; the captured names are only counted.
            stationCount = lists.size();
            // Runs last because it reads currentLine, collectedFlag and stationCount, which are
            // all set above.
            openLineDetail(null);
        }
    }

    /**
     * Binds items to rows of the saved-line layout. The constructor also sets the fragment's items
     * field, so building another adapter would change which list the click listener reads.
     */
    private class FavoriteLineAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public FavoriteLineAdapter(Context context, List<HashMap<String,Object>> list) {
            this.inflater = LayoutInflater.from(context);
            items = list;
        }

        @Override
        public int getCount() {
            // A null list shows zero rows instead of throwing.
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
            // Only a fresh row is inflated and given a holder; a recycled row reuses the holder
            // stored as its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.my_collection_line_item, parent, false);
                convertView.setTag(new FavoriteViewHolder(convertView));
            }
            // Rows are reused; text, icon and listener are reset on every bind so a recycled view
            // never keeps another position's data. A row removed here is marked "removed".
            if (convertView != null && convertView.getTag() instanceof FavoriteViewHolder) {
                final FavoriteViewHolder holder = (FavoriteViewHolder) convertView.getTag();
                holder.lineNameView.setText((String) items.get(position).get("tv_line_name"));
                holder.lineTimeView.setText((String) items.get(position).get("tv_line_time"));
                // Rows marked removed show the normal, unsaved icon and all other rows show the
                // pass, saved icon.
                holder.cancelButton.setImageDrawable(getResources().getDrawable(items.get(position).containsKey("removed")
                        ? R.mipmap.icon_collection_normal : R.mipmap.icon_collection_pass));
                holder.cancelButton.setOnClickListener(new View.OnClickListener() {

                    // These values are copied when the row is bound, so a click writes back
                    // exactly that row's columns even after its map gains the removed key.
                    String id = (String) items.get(position).get("id");
                    String lineNumber = (String) items.get(position).get("line_number");
                    String lineTime = (String) items.get(position).get("line_time");
                    String stationName = (String) items.get(position).get("station_name");
                    String directionName = (String) items.get(position).get("direction_name");
                    String directionId = (String) items.get(position).get("direction_id");
                    String stationId = (String) items.get(position).get("stationid");

                    @Override
                    public void onClick(View view) {
                        // The current icon decides the action, by comparing drawable constant
                        // states. A match with the normal icon means the row was un-saved here, so
                        // the click saves it again; any other icon means the click un-saves it.
                        Drawable drawableCel = getResources().getDrawable(R.mipmap.icon_collection_normal);
                        // 当前为未收藏图标时加入收藏，否则取消收藏
                        if((holder.cancelButton.getDrawable().getCurrent().getConstantState().equals(drawableCel.getConstantState()))){
                            holder.cancelButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_collection_pass));
                            // Clearing the mark keeps the saved icon when this row is rebound
                            // after scrolling.
                            items.get(position).remove("removed");
                            try{
                                database = dbHelper.getWritableDatabase();
                                // Reinserts the row under its original id. The toast only shows
                                // when the insert did not throw.
                                database.execSQL("INSERT INTO line_collection(id, line_number,line_time,direction_id,direction_name,stationid,station_name) values(?,?,?,?,?,?,?)",
                                        new String[] {id, lineNumber, lineTime,directionId, directionName,stationId,stationName});
                                Toast.makeText(getContext(),"已加入收藏！",Toast.LENGTH_SHORT).show();
                            }catch(Exception e){
                                e.printStackTrace();
                            }finally{
                                database.close();
                            }
                        } else {
                            holder.cancelButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_collection_normal));
                            // The map stays in items, so the row stays visible and can be saved
                            // again; only the table row is deleted.
                            items.get(position).put("removed", true);
                            try{
                                database = dbHelper.getWritableDatabase();
                                database.delete("line_collection", "id=?", new String[]{id});
                                if(listView.getCount()==0){
                                    emptyTipView.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {

                            }finally{
                                database.close();
                            }
                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * Caches the three views found once per inflated row, so later binds skip findViewById.
         */
        private class FavoriteViewHolder {
            public View itemView;
            public TextView lineNameView;
            public TextView lineTimeView;
            public ImageView cancelButton;

            public FavoriteViewHolder(View view) {
                this.itemView = view;
                this.lineNameView = (TextView) view.findViewById(R.id.tv_line_name);
                this.lineTimeView = (TextView) view.findViewById(R.id.tv_line_time);
                this.cancelButton = (ImageView)view.findViewById(R.id.iv_collection_cancel);
            }
        }
    }

    // 查询当前希望查看的公交路线详情
    public String[] loadLineDetail(){
        // Starts from a fresh array so that a line missing from buslines leaves every slot null
        // rather than keeping the previous line's data.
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
        // Expects loadLineDetail to have filled currentLine. All six slots, the saved flag and the
        // station count go into the intent as strings. The view argument is not read.
        Intent intent = new Intent(getContext(),LineDetailActivity.class);
        intent.putExtra("station_list",currentLine[2].toString());
        intent.putExtra("direction_name",currentLine[1].toString());
        intent.putExtra("line_time",currentLine[5].toString());
        intent.putExtra("direction_id",currentLine[3].toString());
        intent.putExtra("line_number",currentLine[4].toString());
        intent.putExtra("line_id",currentLine[0].toString());
        intent.putExtra("collectiontag", collectedFlag );
        // The count is sent as a decimal string; 3 becomes "3".
        intent.putExtra("station",String.valueOf(stationCount));
        startActivity(intent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; all lookups and wiring happen in onViewCreated.
        View root = inflater.inflate(R.layout.fragment_tab_fragment1, container, false);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferences preferences;
        preferences = getContext().getSharedPreferences("first_pref", Context.MODE_PRIVATE);
        launchCount = preferences.getInt("iTag",0);
        bannerContainer = (FrameLayout) view.findViewById(R.id.bannerContainer);
        adContainer =(RelativeLayout) view.findViewById(R.id.rl_main_ad1);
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
        emptyTipView = (TextView) view.findViewById(R.id.tv_collection_list);
        // 加载本地数据库数据
        favoriteLines = queryFavorites();
        // 为ListView设置空视图
        listView = (ListView) view.findViewById(R.id.lv_recent_inquire);
        // The empty view appears automatically when the adapter reports zero rows.
        listView.setEmptyView(view.findViewById(R.id.ll_ftf1_none));
        adapter = new FavoriteLineAdapter(getContext(),favoriteLines);
        listView.setAdapter(adapter);
        // emptyTipView is shown when the list has rows and hidden otherwise; the empty view set
        // above covers the no-rows case.
        if(listView.getCount()>0){

            emptyTipView.setVisibility(View.VISIBLE);
        }else{
            emptyTipView.setVisibility(View.GONE);
        }
        listView.setOnItemClickListener(new FavoriteLineClickListener());
        mainLayout = (LinearLayout) view.findViewById(R.id.ftf1_main);
        // Any touch on the main layout pulls focus to it and hides the soft keyboard. Returning
        // false leaves the event unconsumed, so other handlers still receive it.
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
        // The banner loads only when the stored count is above 3 (4 loads it, 3 does not) or when
        // the global config reports enabled. loadBanner must run first because it creates
        // bannerView.
        if(launchCount>3||cn.cs.callme.config.CallMeConfig.getInstance().isEnabled()){
            loadBanner();
            bannerView.loadAD();
        }

    }
}
