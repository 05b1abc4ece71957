/*
 * Home screen of a bus line lookup app. It loads every row of the buslines table into an
 * autocomplete box. When the user picks a suggestion, it splits the packed text back into fields,
 * counts the stations, records the search and opens LineDetailActivity. A three-tab pager is kept
 * in step with its TabLayout, and an intent extra chooses the starting tab. Every query opens the
 * static database connection and closes it again in its own finally block, so onCreate must build
 * the helper before loadLines or the click handler run.
 */
package com.zaltavio.real;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends AppCompatActivity {

    /**
     * Static, so it outlives this instance; onCreate builds it before loadLines or any listener
     * queries through it.
     */
    public static BusDatabaseHelper databaseHelper;
    /**
     * Reassigned at the start of each query block and closed again in that block's finally, so no
     * step leaves it open for the next.
     */
    public static SQLiteDatabase database;

    AutoCompleteTextView searchInput = null;
    Context appContext;
    TextView moreButton;
    TextView autoDropdownView;
    /**
     * Filled in onCreate from the show column of the first is_show row; if that read fails it
     * keeps its previous value, "1" at first.
     */
    public static String showFlag = "1";
    /**
     * Filled by the suggestion click handler and read by sendMessage; the slot order here differs
     * from the field order of the packed suggestion text.
     */
    String[] lineInfo = new String[6];//0:id 1:direction_name 2:station_list 3:direction_id 4:line_number 5:line_time
    /**
     * Becomes "1" when the picked line has a line_collection row, else "0"; passed on as the
     * collectiontag extra.
     */
    String collectionTag = "0";
    /**
     * Replaced by the intent's tag extra when one is present; "ddd" opens the pager on its third
     * tab.
     */
    String lineTag = "y";
    /**
     * Read from the iTag entry of first_pref in onCreate; above 3, the back key shows the exit
     * dialog instead of using the double-press rule.
     */
    int launchCount;
    /**
     * Number of stations parsed from the picked line's station list; stored with the search and
     * sent on as the station extra.
     */
    int stationCount;

    // 需要请求的权限
    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Kept in a field so onActivityResult can dismiss it once the permissions come back granted.
     */
    private AlertDialog permissionDialog;

    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 means there has
     * been none yet.
     */
    private long lastBackPressTime = 0; // 上次按下返回键的时间

    /**
     * Asks for all four permissions at once; the answer arrives in onRequestPermissionsResult
     * under request code 321.
     */
    private void requestAppPermissions() {
        ActivityCompat.requestPermissions(this, permissions, 321);
    }

    /**
     * 提示用户开启权限的对话框
     */
    private void showPermissionDeniedDialog() {
        // Back presses and outside taps cannot close this dialog, so the user must pick a button:
        // the positive one opens the settings page and the negative one only closes the dialog.
        permissionDialog = new AlertDialog.Builder(this).setTitle("存储权限不可用")
                .setMessage("请在-应用设置-权限-中，允许指南针使用存储权限来保存地理位置")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        openAppSettings();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(false).show();
    }

    /**
     * 跳转到应用系统设置页面，方便用户开启权限
     */
    private void openAppSettings() {
        // Opens this app's system details page; the return arrives in onActivityResult under
        // request code 123, where the permissions are checked again.
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, 123);
    }

    /**
     * Returns one packed string per buslines row, with line_number, direction_name, station_list,
     * direction_id, id and line_time joined by newlines in that order; the six-group pattern in
     * the suggestion handler relies on this order. On a query error it returns the rows read so
     * far, possibly none, never null.
     */
    public String[] loadLines(int flag) {
        // Scratch array reused for every row; only the joined string is kept.
        String[] lineInfoBc = new String[6];
        List<String> allLines = new ArrayList<String>();
        try {
            database = databaseHelper.getReadableDatabase();
            Cursor c = database.rawQuery("select * from buslines", null);
            while (c.moveToNext()) {
                lineInfoBc[0] = c.getString(c.getColumnIndex("station_list"));
                lineInfoBc[1] = c.getString(c.getColumnIndex("direction_id"));
                lineInfoBc[2] = c.getString(c.getColumnIndex("line_number"));
                lineInfoBc[3] = c.getString(c.getColumnIndex("line_time"));
                lineInfoBc[4] = c.getString(c.getColumnIndex("direction_name"));
                lineInfoBc[5] = c.getString(c.getColumnIndex("id"));
                // A row with line_number 49 and id 7 gives
                // "49\n<direction_name>\n<station_list>\n<direction_id>\n7\n<line_time>". No field
                // may hold a newline, or the later six-part match will not line up.
                allLines.add(lineInfoBc[2] + "\n" + lineInfoBc[4] + "\n" + lineInfoBc[0] + "\n" + lineInfoBc[1] + "\n" + lineInfoBc[5] + "\n" + lineInfoBc[3]);
            }
            c.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }

        // Copies into an array sized to the row count, the form the ArrayAdapter takes.
        String[] lines = new String[allLines.size()];
        allLines.toArray(lines);
        return lines;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the return from the settings page opened by openAppSettings is handled here.
        if (requestCode == 123) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 再次检查权限
                boolean result1 = ContextCompat.checkSelfPermission(this, permissions[0])
                        == PackageManager.PERMISSION_GRANTED;
                boolean result2 = ContextCompat.checkSelfPermission(this, permissions[1])
                        == PackageManager.PERMISSION_GRANTED;
                boolean result3 = ContextCompat.checkSelfPermission(this, permissions[2])
                        == PackageManager.PERMISSION_GRANTED;
                // When all three checked permissions are granted, the dialog is closed if it is
                // still open. Otherwise it is shown again, so the user moves between the dialog
                // and settings until they grant the permissions or press cancel.
                if (result1 && result2 && result3) { // 权限都申请下来了
                    if (permissionDialog != null && permissionDialog.isShowing()) {
                        permissionDialog.dismiss();
                    }
                    Toast.makeText(this, "权限获取成功", Toast.LENGTH_SHORT).show();
                } else {
                    showPermissionDeniedDialog();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runtime permission checks apply from API 23 on; older versions grant permissions at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 1、检查权限是否已授予
            boolean result3 = ContextCompat.checkSelfPermission(this, permissions[0])//存储位置
                    == PackageManager.PERMISSION_GRANTED;
            boolean result4 = ContextCompat.checkSelfPermission(this, permissions[1])//地理位置
                    == PackageManager.PERMISSION_GRANTED;
            boolean result5 = ContextCompat.checkSelfPermission(this, permissions[2])//获取手机信息
                    == PackageManager.PERMISSION_GRANTED;

            // 2、判断权限是否都授权了
            if (!result3 || !result4 || !result5) { // 必需的权限没有都授予的情况下
                // Requests all four permissions even when only one of the first three is missing.
                requestAppPermissions();
            }
        }

        appContext = this.getApplicationContext();								//获取当前的应用
        // Must exist before loadLines and the click handler use it.
        MainActivity.databaseHelper = new BusDatabaseHelper(appContext);        //创建对应的数据库帮助对象
        try {
            // A failure here is only logged, and startup carries on.
            databaseHelper.checkDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            database = databaseHelper.getReadableDatabase();
            // Only the show column of the first row is read.
            Cursor c0 = database.rawQuery("select * from is_show", null);
            c0.moveToFirst();
            MainActivity.showFlag = c0.getString(c0.getColumnIndex("show"));
            Log.e("lasdjglasj", MainActivity.showFlag);
            c0.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }

        // launchCount is only read in this class; nothing here writes iTag.
        SharedPreferences sharedPreferences = getSharedPreferences("first_pref", MODE_PRIVATE);
        launchCount = sharedPreferences.getInt("iTag", 0);
        Intent intent = getIntent();

        //从意图中取出存入的标识
        if (intent.getStringExtra("tag") != null)
            lineTag = intent.getStringExtra("tag");

        // Fills the suggestion list once at startup; rows added to the table later appear only
        // after the next onCreate.
        String[] lineText = loadLines(0);

        // Each suggestion is shown as its full packed string, through the auto_dropdown_item_line
        // layout.
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.auto_dropdown_item_line, lineText);
        autoDropdownView = (TextView) findViewById(R.id.tv_auto_dropdown);
        moreButton = (TextView) findViewById(R.id.tv_inhome_more);

        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, MoreActivity.class);
                startActivity(intent);
            }
        });
        searchInput = (AutoCompleteTextView) findViewById(R.id.act_searchInputBox);

        searchInput.setAdapter(adapter);
        //对编辑框的输入进行监听，若出现空格，则去除空格
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strips spaces by rewriting the text, which fires this callback again; the second
                // pass finds no space and stops. Typing "12 3" leaves "123", with the cursor
                // placed at start, the index where the change began.
                if (s.toString().contains(" ")) {
                    String[] str = s.toString().split(" ");
                    String str2 = "";
                    for (int i = 0; i < str.length; i++) {
                        str2 += str[i];
                    }
                    searchInput.setText(str2);
                    searchInput.setSelection(start);
                }
            }
        });


        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View view, int index, long id) {
                Toast.makeText(getApplicationContext(), "正在查询......", Toast.LENGTH_SHORT).show();
                // Once a suggestion is chosen, the box holds that item's full packed text, so it
                // is read here before the box is cleared.
                String suggestion = searchInput.getText().toString();
                Log.i("anto的值是", suggestion);
                //查询路线-并将路线信息存入数据库
                searchInput.setText("");
                // Six newline-separated groups in the order loadLines writes them: 1 line_number,
                // 2 direction_name, 3 station_list, 4 direction_id, 5 id, 6 line_time. Each is
                // then put into its lineInfo slot. If nothing matches, lineInfo keeps the previous
                // pick's values.
                String temp = "(.*)\\n(.*)\\n(.*)\\n(.*)\\n(.*)\\n(.*)";
                Pattern ps = Pattern.compile(temp);
                Matcher ms = ps.matcher(suggestion);
                while (ms.find()) {
                    lineInfo[0] = ms.group(5);
                    lineInfo[1] = ms.group(2);
                    lineInfo[2] = ms.group(3);
                    lineInfo[3] = ms.group(4);
                    lineInfo[4] = ms.group(1);
                    lineInfo[5] = ms.group(6);

                }
                //开始获取所有站点
                Pattern pattern = Pattern.compile("[0-9]{0,}\\.(.*?)([\\u4e00-\\u9fa5]{0,})");

                // Each match is a run of digits and a dot, then the CJK characters straight after
                // it; the lazy group 1 matches nothing, so group 2 holds that run. "1.人民广场2.南京路"
                // gives two stations, 人民广场 and 南京路.
                Matcher matcher = pattern.matcher(lineInfo[2]);
                List<String> allStation = new ArrayList<String>();
                while (matcher.find()) {
                    allStation.add(matcher.group(2));
                }


                // The station count is the number of numbered entries found.
                stationCount = allStation.size();
                try {
                    database = databaseHelper.getReadableDatabase();
                    // A line_collection row with this line id marks the line as a favourite.
                    Cursor c3 = database.rawQuery("select * from line_collection where id = ?", new String[]{lineInfo[0]});
                    c3.moveToFirst();
                    if (c3.getCount() > 0)
                        collectionTag = "1";
                    else
                        collectionTag = "0";
                    c3.close();
                    // stationid stores the station count, not an id, and station_name is always
                    // empty. Inserted after the favourite state is read: a line searched before
                    // is already there, and its insert fails.
                    database.execSQL("INSERT INTO line_searched(id, line_number,line_time,direction_id,direction_name,stationid,station_name) values(?,?,?,?,?,?,?)", new String[]{lineInfo[0], lineInfo[4], lineInfo[5], lineInfo[3], lineInfo[1], String.valueOf(stationCount), ""});
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (database != null) {
                        database.close();
                    }

                }
                // Opens the detail screen even when the lookup or the insert failed, using
                // whatever lineInfo holds.
                sendMessage(null);
            }

        });

        searchInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting all on focus lets a new query replace the old text at once; the touch
                // listener below does the same.
                searchInput.setSelectAllOnFocus(true);

            }
        });
        
        searchInput.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                searchInput.setSelectAllOnFocus(true);
                // Returning false passes the touch on to the view's normal handling, so focus and
                // cursor placement still happen.
                return false;
            }
        });


        // Three tabs; the pager adapter is given their count, so pages and tabs match one to one.
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.main_tab_layout);
        TabLayout.Tab tab = tabLayout.newTab().setText("收藏线路");
        tabLayout.addTab(tab);
        tab = tabLayout.newTab().setText("最近使用");
        tabLayout.addTab(tab);
        tab = tabLayout.newTab().setText("路线规划");
        tabLayout.addTab(tab);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.main_vp);
        final MainPagerAdapter adapter1 = new MainPagerAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter1);
        // Paging moves the tab strip, and the tab listener below moves the pager, which keeps the
        // two in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The tag "ddd" opens the route planning tab; any other value, or no tag, opens the
        // favourites tab.
        if (lineTag.equals("ddd"))
            viewPager.setCurrentItem(2);
        else
            viewPager.setCurrentItem(0);

    }


    /**
     * 返回键处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A repeat count of 0 ignores auto-repeats from a held key. The event is consumed in both
        // branches, so the default back action does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // When launchCount is above 3, or when CallMeConfig reports enabled, an exit dialog
            // replaces the double-press rule.
            if ((launchCount > 3)|| cn.cs.callme.config.CallMeConfig.getInstance().isEnabled()) {
                final Dialog exitDialog = new ExitDialog(this);
                exitDialog.show();
                Button exitButton = (Button) exitDialog.findViewById(R.id.btn_exit);
                exitButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Kills the whole process rather than just finishing this activity.
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                });
            } else {
                // A second press within 1500 ms exits. A press at 10000 ms shows the hint and
                // stores that time. A press at 11200 ms comes 1200 ms later and finishes the
                // activity; one at 12000 ms comes 2000 ms later and shows the hint again.
                if (System.currentTimeMillis() - lastBackPressTime > 1500) {
                    Toast.makeText(this, "再次点击返回键退出", Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                    Log.i("---", "jin ru if zhong");
                } else {
                    finish();
                }
            }
            Log.i("--s-", "jin ru else zhong");
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onPause() {
        super.onPause();
        com.b.a.b.a(this);
    }


    //授权/拒绝后系统回调的方法
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage result, grantResults[0], decides the outcome, and an empty result does
        // nothing. If storage was denied and the system says no rationale is due, the settings
        // dialog appears; if a rationale is due, the activity closes.
        if (requestCode == 321) { // 授权请求返回
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // Permission Denied
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        // 用户选择了拒绝且不再提示
                        showPermissionDeniedDialog(); // 设置权限弹窗
                    } else {
                        finish();
                    }
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        com.b.a.b.b(this);
    }


    /**
     * 进入具体线路
     *
     * @param view
     */
    public void sendMessage(View view) {
        // Passes the selected line to LineDetailActivity as string extras; lineInfo must be filled
        // first, as the suggestion handler does before calling this.
        Intent intent = new Intent(this, LineDetailActivity.class);
        intent.putExtra("station_list", lineInfo[2].toString());
        intent.putExtra("direction_name", lineInfo[1].toString());
        intent.putExtra("line_time", lineInfo[5].toString());
        intent.putExtra("direction_id", lineInfo[3].toString());
        intent.putExtra("line_number", lineInfo[4].toString());
        intent.putExtra("line_id", lineInfo[0].toString());
        intent.putExtra("collectiontag", collectionTag);
        intent.putExtra("station", String.valueOf(stationCount));
        startActivity(intent);
    }
}
