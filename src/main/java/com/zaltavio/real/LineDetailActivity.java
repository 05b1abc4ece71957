/*
 * Shows one bus line's stations and the live positions of its buses, which it reads from a bus web
 * site. onCreate parses the station list passed in the launching intent, draws it in the
 * BusLineView and starts a chain of worker threads. fetchHomepage collects cookies, then
 * fetchRouteHeaders and loadBusInfo open further pages with them, and loadBusTimes fetches the bus
 * markup for the current direction and stop. loadBusTimes turns each bus marker into an offset and
 * posts the rebuilt line to the UI thread through busLineHandler. Station taps and the refresh
 * button rerun loadBusTimes, the exchange button opens this screen again for the line's other
 * direction found in the local database, and the collection button adds or removes the line in
 * line_collection. The four synchronized open*Connection methods share the connection field and
 * the cookie string.
 */
package com.zaltavio.real;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.ConstantState;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltavio.busline.widget.BusLineView;
import com.zaltavio.busline.widget.line.BusLineShape;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LineDetailActivity extends AppCompatActivity implements BusLineView.OnBusStationClickListener {

    /**
     * Shared by every request thread. Each open*Connection call replaces it under the activity's
     * lock and returns the one it opened, so each thread reads and disconnects only its own: each
     * chain step starts the next request before its finally runs.
     */
    HttpURLConnection connection = null;
    BusLineView busLineView;
    /**
     * Shapes built in onCreate from stationNames with no bus positions, where only the last
     * station is marked visible.
     */
    List<BusLineShape> stations;
    /**
     * Rebuilt on a worker thread by each loadBusTimes response that finds at least one bus, then
     * handed to busLineHandler for drawing.
     */
    ArrayList<BusLineShape> busLineItems;
    TextView titleText;
    TextView directionText;
    TextView lineTimeText;
    TextView tipText;
    String lineNumber;
    String routeHeaders;
    String lineId;
    /**
     * Set-Cookie values joined by fetchHomepage with their path and HttpOnly attributes removed,
     * then sent as the Cookie header by every open method except openPageConnection.
     */
    String cookie = "";
    /**
     * Each request method assigns it just before making its thread, which keeps the value as its
     * target, so a later assignment doesn't change a request already made.
     */
    String url = null;
    String directionName;
    String lineTime;
    /**
     * Value of the selBDir query parameter. The exchange button overwrites it with the other
     * direction's direction_id.
     */
    String directionId;
    /**
     * Station names in the order parsed from stationList. Index i corresponds to stop number i +
     * 1, which is sent as selBStop.
     */
    ArrayList<String> stationNames;
    String stationList;
    /**
     * Empty until a station is tapped. loadBusTimes uses it to decide which station shape is
     * marked visible.
     */
    String selectedStation = "";
    ImageView collectionButton;
    String collectionTag;
    boolean idle = true;
    String lastStation = "";
    String lastDirection = "";
    /**
     * Stop number sent as selBStop: 1-based position in stationNames, first taken from the
     * "station" extra in onCreate.
     */
    String stationId = "0";
    Context appContext;
    BusDatabaseHelper dbHelper;
    /**
     * Opened anew in each click handler and closed in that handler's finally block.
     */
    SQLiteDatabase database = null;
    ImageView returnButton;
    RadioButton refreshButton;
    RadioButton exchangeButton;
    FrameLayout bannerContainer;
    BannerView banner;
    /**
     * Count read from the "iTag" key of the "first_pref" preferences, default 0. A value above 3
     * is one of the conditions that loads the banner.
     */
    int launchTag;



    private Handler homepageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            msg.obj.toString();
        }
    };

    /**
     * Built when the activity is constructed on the main thread, so handleMessage runs on the UI
     * thread. That is where the view is given the list from loadBusTimes and redrawn.
     */
    private Handler busLineHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The only sender is loadBusTimes, and it always posts an ArrayList<BusLineShape>, so
            // this unchecked cast holds.
            ArrayList<BusLineShape> lineData = (ArrayList<BusLineShape>)msg.obj;
            busLineView.setBusLineData(lineData);
            busLineView.invalidate();
        }
    };
    /**
     * Text views must be updated on the UI thread, so the worker posts the tip here rather than
     * setting it directly.
     */
    private Handler tipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String tip = msg.obj.toString();
            tipText.setText(tip);
        }
    };


    /**
     * Builds the banner, logs no-ad and ad-received events, and adds the banner to
     * bannerContainer. bannerContainer must already be found, and onCreate calls loadAD only after
     * this returns.
     */
    private void initBanner() {
        this.banner = new BannerView(this, ADSize.BANNER, "YOUR_APP_ID", "YOUR_BANNER_POS_ID");
        this.banner.setRefresh(30);
        this.banner.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(AdError error) {
                Log.i("AD_DEMO", String.format("Banner onNoAD，eCode = %d, eMsg = %s", error.getErrorCode(), error.getErrorMsg()));
            }

            @Override
            public void onADReceiv() {
                Log.i("AD_DEMO", "ONBannerReceive");
            }
        });
        bannerContainer.addView(this.banner);
    }


    /**
     * First step of the request chain. It reads the url field, which onCreate sets to the site's
     * index page before calling this.
     */
    private void fetchHomepage() {
        new Thread() {
            // This field initializer runs on the calling thread when the Thread object is built,
            // before start(), so target keeps url as it was at the call.
            String target = url;
            @Override
            public void run() {
                final HttpURLConnection own = openPageConnection(target);
                try {
                    // Getting the stream makes the request and reads the response headers. The
                    // body is never read; only the status and the cookies are used.
                    own.getInputStream();
                    if (own.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // With no Set-Cookie header the list is null and the loop below throws.
                        // The catch then prints the error and the chain stops before
                        // fetchRouteHeaders.
                        List<String> cookies = own.getHeaderFields().get("Set-Cookie");
                        StringBuffer sb = new StringBuffer();
                        // Each cookie is followed by ";".
                        for (Iterator iterator = cookies.iterator(); iterator
                                .hasNext(); ) {
                            String ck = (String) iterator.next();
                            sb = sb.append(ck + ";");
                        }
                        // Example: cookies "A=1; path=/" and "B=2; path=/; HttpOnly" join to "A=1;
                        // path=/;B=2; path=/; HttpOnly;". Removing "path=/;" gives "A=1; B=2;
                        // HttpOnly;", removing "HttpOnly;" leaves "A=1; B=2;  ", and collapsing
                        // the double space gives "A=1; B=2; ".
                        cookie = sb.toString();
                        cookie = cookie.replace("path=/;", "");
                        cookie = cookie.replace(";Path=/;", "");
                        cookie = cookie.replace(";path=/;", "");
                        cookie = cookie.replace("Path=/;", "");
                        cookie = cookie.replace("HttpOnly;", "");
                        cookie = cookie.replace("  ", " ");
                        Log.e("cookie-----1111111", cookie);
                        // Runs on its own thread. The finally below disconnects only this
                        // thread's connection, not the next request's.
                        fetchRouteHeaders();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (own != null) {
                        own.disconnect();
                    }
                }
            }
        }.start();
    }

    /**
     * Third step. It opens the info URL with the cookie and reads nothing, then starts
     * loadBusTimes from its worker thread.
     */
    private void loadBusInfo() {
        url = "http://www.bjbus.com/home/ajax_rtbus_info.php?act=fun";
        new Thread() {
            String target = url;
            @Override
            public void run() {
                final HttpURLConnection own = openCookieConnection(target);
                try {
                    // loadBusTimes only starts another thread and returns at once, so this
                    // connection is disconnected while the data request is still running on its
                    // own connection.
                    loadBusTimes();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (own != null) {
                        own.disconnect();
                    }
                }
            }
        }.start();
    }

    /**
     * Second step, started from fetchHomepage's thread. The response body is ignored, and cookies
     * from this response are not added to the cookie string.
     */
    private void fetchRouteHeaders() {
        url = "http://www.bjbus.com/home/fun_rtbus.php?uSec=00000160&uSub=00000162";
        new Thread() {
            String target = url;
            @Override
            public void run() {
                final HttpURLConnection own = openIndexConnection(target);
                try {
                    // Waiting for the response headers here makes sure this page has been
                    // requested before loadBusInfo runs.
                    own.getInputStream();
                    loadBusInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (own != null) {
                        own.disconnect();
                    }
                }
            }
        }.start();
    }


    /**
     * Builds the data query from lineNumber, directionId and stationId, which are concatenated as
     * they are. Example: "1", "5" and "3" give "...selBLine=1&selBDir=5&selBStop=3". Called at the
     * end of the startup chain, on station taps and on refresh.
     */
    private void loadBusTimes() {
        url = "http://www.bjbus.com/home/ajax_rtbus_data.php?act=busTime&selBLine=" + lineNumber + "&selBDir=" + directionId + "&selBStop=" + stationId;
        Log.e("u的值是：",url);
        new Thread() {
            String target = url;
            @Override
            public void run() {
                final HttpURLConnection own = openBusTimeConnection(target);
                try {
                    // The response is read one character at a time as UTF-8 until end of stream.
                    InputStream urlStream = own.getInputStream();
                    InputStreamReader isr = new InputStreamReader(urlStream,
                            "utf-8");
                    BufferedReader br = new BufferedReader(isr);
                    StringBuffer data = new StringBuffer();
                    int ch;
                    while ((ch = br.read()) != -1)
                        data.append((char) ch);
                    br.close();
                    String htmlDoc = data.toString();
                    Log.e("网站内容是11111：",htmlDoc);
                    try {
                        // The response is JSON whose "html" field holds the markup. If it can't be
                        // parsed, htmlDoc keeps the raw text and jsoup parses that instead.
                        JSONObject obj = new JSONObject(htmlDoc);
                        htmlDoc = obj.getString("html");
                        // Escaped slashes and &nbsp; entities are turned back into plain
                        // characters before jsoup parses the markup.
                        htmlDoc = htmlDoc.replace("\\/","/");
                        htmlDoc = htmlDoc.replace("&nbsp;"," ");
                        Log.e("网站内容是：",htmlDoc);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    List<String> busPos = new ArrayList<String>();
                    try {
                        org.jsoup.nodes.Document doc = Jsoup.parse(htmlDoc);                        //解析HTML字符串返回一个Document实现
                        // The bus markers are read from ul elements with class "fixed".
                        Elements postInfo = doc.select("ul.fixed");
                        // Takes the second <p> under <article>. If fewer than two exist, there is
                        // no tip and the buses are still read.
                        Elements paragraphs = doc.select("article").select("p");
                        String tip = paragraphs.size() > 1 ? paragraphs.get(1).text() : null;
                        Log.i("mytag1","haha" + tip);
                        if (tip != null) {
                            Message msgTip = Message.obtain();
                            msgTip.obj = tip;
                            tipHandler.sendMessage(msgTip);
                        }
                            // Parsing the outer HTML of those lists again limits the li search to
                            // items inside them.
                            org.jsoup.nodes.Document docBusStatus = Jsoup.parse(postInfo.toString());
                            Elements busAtStopTag = docBusStatus.getElementsByTag("li");
                            for (Element element : busAtStopTag) {
                                // The div id holds a stop count, optionally with a trailing "m".
                                String busLapCount = element.select("div").attr("id");
                                // If an li has no <i>, get(0) throws and the outer catch ends the
                                // loop. Buses already added to busPos are kept.
                                String busLapStatus = element.select("i").get(0).toString();
                                // Only items whose first <i> carries a class beginning with "bus"
                                // count as buses.
                                int idx = busLapStatus.indexOf("class=\"bus");
                                if (idx != -1) {
                                    Log.d("id", "ogai" + busLapCount);
                                    String lapCountStr = busLapCount;
                                    // When the id contains "m", its last character is dropped and
                                    // the offset is 61 per stop less 15, otherwise 61 per stop
                                    // plus 15. Example: "4m" gives (4-1)*61-15 = 168 and "4" gives
                                    // (4-1)*61+15 = 198. An unparsable count becomes 0, giving -76
                                    // or -46.
                                    if (lapCountStr.indexOf("m") != -1) {
                                        lapCountStr = lapCountStr.substring(0, lapCountStr.length()-1);
                                        int busLapCountInt;
                                        try{
                                            busLapCountInt = Integer.parseInt(lapCountStr);
                                        }catch(NumberFormatException e) {
                                            e.printStackTrace();
                                            busLapCountInt = 0;
                                        }
                                        int distance = (busLapCountInt -1) * 61 - 15;
                                        lapCountStr = String.valueOf(distance);
                                    } else {
                                        int busLapCountInt;
                                        try{
                                            busLapCountInt = Integer.parseInt(lapCountStr);
                                        }catch(NumberFormatException e) {
                                            e.printStackTrace();
                                            busLapCountInt = 0;
                                        }
                                        int distance = (busLapCountInt - 1 ) * 61 + 15;
                                        lapCountStr = String.valueOf(distance);
                                    }
                                    busPos.add(lapCountStr);
                                }
                            }
                    }catch (Exception e){
                        Log.i("mytag", e.toString());
                    }
                    // When no bus was found, busPos is empty, nothing is posted, and the view
                    // keeps showing the data it had before.
                    busLineItems = new ArrayList<BusLineShape>();
                    if (!busPos.isEmpty()) {
                        // One shape per station. Only the first carries the stops list, so every
                        // bus offset is measured from the start of the line.
                        for (int i = 0; i < stationNames.size(); i++) {
                            BusLineShape line = new BusLineShape();
                            line.lineName = stationNames.get(i);
                            if (i == 0) {
                                line.stops = busPos;
                            }
                            // Net effect of this block and the check after it: with no station
                            // selected, the last station is visible. Otherwise the shape whose
                            // lineName is the same String object as selectedStation is visible,
                            // and the last station is cleared unless it is that shape.
                            if (selectedStation.length() < 1) {
                                if (i == stationNames.size() - 1) {
                                    line.visible = true;
                                }
                            } else {
                                if (line.lineName != selectedStation) {
                                    if (i == stationNames.size() - 1) {
                                        if (line.lineName != selectedStation) {
                                            line.visible = false;
                                        } else {
                                            line.visible = true;
                                        }
                                    }
                                } else {
                                    line.visible = true;
                                }
                            }
                            if (selectedStation.length() < 1 && i == stationNames.size() -1 || line.lineName == selectedStation) {
                                line.visible = true;
                            }
                            busLineItems.add(line);
                        }
                        busLineView.setBusLineData(busLineItems);
                        // The UI thread then hands the same list to the view again and redraws it.
                        Message msgLine = Message.obtain();
                        msgLine.obj = busLineItems;
                        busLineHandler.sendMessage(msgLine);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (own != null) {
                        own.disconnect();
                    }
                }
            }
        }.start();
    }
    /**
     * Headers make the request look like an AJAX call from the realtime page, with the cookie
     * attached. If opening fails, the exception is printed and the field's current value is
     * returned: the previously opened connection, or null.
     */
    private synchronized HttpURLConnection openCookieConnection(String url) {
        try{
            idle = false;
            URL urlCookie = new URL(url);
            connection = (HttpURLConnection) urlCookie.openConnection();
            // 3000000 ms is 3000 seconds, which is 50 minutes for both the connect and read
            // timeouts.
            connection.setConnectTimeout(3000000);
            connection.setReadTimeout(3000000);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Host", "www.bjbus.com");
            connection.setRequestProperty("Referer", "http://www.bjbus.com/home/fun_rtbus.php?uSec=00000160&uSub=00000162");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.78 Safari/537.36");
            connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            // Sends the cookie string from fetchHomepage.
            connection.setRequestProperty("Cookie", cookie);
            Log.e("cookie的值是：",cookie);
            connection.connect();
        }catch(Exception e){
            e.printStackTrace();
        }
        return connection;
    }

    /**
     * Same as openCookieConnection except for the index-page Referer and a mobile User-Agent.
     * fetchRouteHeaders uses it.
     */
    private synchronized HttpURLConnection openIndexConnection(String url) {
        try{
            idle = false;
            URL urlOpen = new URL(url);
            connection = (HttpURLConnection) urlOpen.openConnection();
            connection.setConnectTimeout(3000000);
            connection.setReadTimeout(3000000);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Host", "www.bjbus.com");
            connection.setRequestProperty("Referer", "http://www.bjbus.com/home/index.php");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.76 Mobile Safari/537.36 MicroMessenger/6.2.255");
            connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            connection.setRequestProperty("Cookie", cookie);
            Log.e("cookie的值是：",cookie);
            connection.connect();
        }catch(Exception e){
            e.printStackTrace();
        }
        return connection;
    }

    /**
     * Used for the very first request, which gets the cookies, so it sends no Cookie header. Only
     * the status and headers of this response are used, so the requested gzip or deflate encoding
     * of its body is never decoded here.
     */
    private synchronized HttpURLConnection openPageConnection(String url) {
        try{
            idle = false;
            URL urlOpen = new URL(url);
            connection = (HttpURLConnection) urlOpen.openConnection();
            connection.setConnectTimeout(3000000);
            connection.setReadTimeout(3000000);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Host", "www.bjbus.com");
            connection.setRequestProperty("Connection", "keep-alive");
            connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8");
            connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
            connection.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.8");
            connection.setRequestProperty("Upgrade-Insecure-Requests", "1");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.78 Safari/537.36");
            connection.connect();
        }catch(Exception e){
            e.printStackTrace();
        }
        return connection;
    }

    /**
     * Used by loadBusTimes. It sends the realtime page as Referer along with the cookie string.
     */
    private synchronized HttpURLConnection openBusTimeConnection(String url) {
        try{
            idle = false;
            URL urlOpen = new URL(url);
            connection = (HttpURLConnection) urlOpen.openConnection();
            connection.setConnectTimeout(3000000);
            connection.setReadTimeout(3000000);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Host", "www.bjbus.com");
        connection.setRequestProperty("Referer", "http://www.bjbus.com/home/fun_rtbus.php?uSec=00000160&uSub=00000162");
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.76 Mobile Safari/537.36 MicroMessenger/6.2.255");
            connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            connection.setRequestProperty("Cookie", cookie);
            Log.e("cookie的值是：",cookie);
            connection.connect();
        }catch(Exception e){
            e.printStackTrace();
        }
        return connection;
    }

    /**
     * Runs when a station is tapped. The stop number is the tapped name's first index in
     * stationNames plus one, so the third station gives "3", and a name not in the list gives "0".
     * The chain is not rerun, so the cookie from startup is reused.
     */
    @Override
    public void onBusStationClick(View view, BusLineShape busLine) {
        selectedStation = busLine.lineName;
        stationId = String.valueOf(stationNames.indexOf(selectedStation) + 1);
        loadBusTimes();
    }

    /**
     * After super finishes this screen, MainActivity is started with CLEAR_TOP. That removes any
     * activities above an existing MainActivity in the task, including further instances of this
     * screen opened by the exchange button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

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
    /**
     * Views and the url field must be set before fetchHomepage starts, because the worker threads
     * and handlers use busLineView, tipText and url.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_detail);
        launchTag = getSharedPreferences("first_pref",MODE_PRIVATE).getInt("iTag",0);
        bannerContainer = (FrameLayout)this.findViewById(R.id.bannerContainer);
        returnButton = (ImageView) findViewById(R.id.iv_return);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LineDetailActivity.this, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        refreshButton = (RadioButton) findViewById(R.id.radio_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a new request on each tap. Several taps run in parallel, each on its own
                // connection.
                loadBusTimes();
                Toast toast = Toast.makeText(getApplicationContext(), "正在刷新.....", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 0, 660);
                toast.show();
            }
        });
        appContext = getApplicationContext();
        dbHelper = new BusDatabaseHelper(appContext);
        titleText = (TextView) findViewById(R.id.top_text_title);
        directionText = (TextView) findViewById(R.id.direction_name);
        lineTimeText = (TextView) findViewById(R.id.line_time);
        tipText = (TextView) findViewById(R.id.zan_dian_tip);
        collectionButton = (ImageView) findViewById(R.id.collection_btn);
        url = "http://www.bjbus.com/home/index.php";
        Intent intent = getIntent();
        // The "station" and "collectiontag" extras must be present: getStringExtra returns null
        // for a missing key, and isEmpty or equals on it would throw.
        stationList = intent.getStringExtra("station_list");
        routeHeaders = "";
        directionName = intent.getStringExtra("direction_name");
        lineTime = intent.getStringExtra("line_time");
        directionId = intent.getStringExtra("direction_id");
        lineNumber = intent.getStringExtra("line_number");
        lineId = intent.getStringExtra("line_id");
        collectionTag = intent.getStringExtra("collectiontag");
        stationId = intent.getStringExtra("station");
        if (!stationId.isEmpty()) {
            stationId = stationId;
        }
        titleText.setText(lineNumber + "路");
        directionText.setText(directionName);
        lineTimeText.setText(lineTime);
        // Only "1" switches the button to the collected icon, otherwise the layout's icon stays.
        // The click handler later decides the state from the icon shown.
        if (collectionTag.equals("1")) {
            collectionButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_collection_pass));
        }
        // Group 2 collects letters, digits and CJK characters after each "number." prefix.
        // "1.Alpha,2.Beta" yields ["Alpha", "Beta"]. Without a separator, as in "1.Alpha2.Beta",
        // the next stop's digits join the previous name: ["Alpha2", "Beta"].
        Matcher matcher = Pattern.compile("([0-9]{0,})\\.([A-Za-z0-9\\u4e00-\\u9fa5]{0,})").matcher(stationList);
        stationNames = new ArrayList<String>();
        while (matcher.find()) {
            stationNames.add(matcher.group(2));
        }
        // Initial shapes without bus positions, with only the last station visible, shown until
        // the first data response arrives.
        ArrayList<BusLineShape> data = new ArrayList<BusLineShape>();
        for (int i = 0; i < stationNames.size(); i++) {
            BusLineShape shape = new BusLineShape();
            shape.lineName = stationNames.get(i);
            if (i == stationNames.size() - 1) {
                shape.visible = true;
            }

            data.add(shape);

        }
        stations = data;
        busLineView = (BusLineView) findViewById(R.id.bus_line);
        busLineView.setBusLineData(stations);
        busLineView.setOnBusStationClickListener(LineDetailActivity.this);
        // Started only after busLineView is set, since the chain's last step posts to the handler
        // that draws on it.
        fetchHomepage();
        exchangeButton = (RadioButton) findViewById(R.id.radio_exchange);
        // Looks for another buslines row with the same line number but a different id, and opens
        // it as a new instance of this screen.
        exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String exStationList = "";
                ArrayList<String> exStationNames = new ArrayList<String>();
                try {
                    database = dbHelper.getReadableDatabase();
                    Cursor cursor = database.rawQuery("select * from buslines where line_number = ? and id <> ?", new String[]{lineNumber,lineId});
                    // moveToFirst is called before getCount so that the getString calls below read
                    // the first matching row.
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0) {
                        exStationList = cursor.getString(cursor.getColumnIndex("station_list"));
                        // These assignments also overwrite this screen's own fields. After
                        // returning here, its requests and collection clicks use the opened
                        // direction's values.
                        directionId = cursor.getString(cursor.getColumnIndex("direction_id"));
                        lineNumber = cursor.getString(cursor.getColumnIndex("line_number"));
                        directionName = cursor.getString(cursor.getColumnIndex("direction_name"));
                        lineTime = cursor.getString(cursor.getColumnIndex("line_time"));
                        lineId = cursor.getString(cursor.getColumnIndex("id"));
                        // This pattern differs from the one in onCreate. The lazy group before the
                        // CJK run shifts which text lands in group 2, and exStationNames only gives
                        // the count; the raw station_list string is passed on instead.
                        Matcher matcher = Pattern.compile("[0-9]{0,}\\.(.*?)([\\u4e00-\\u9fa5]{0,})").matcher(exStationList);
                        while (matcher.find()) {
                            exStationNames.add(matcher.group(2));
                        }
                    } else {
                        // When no reverse row exists, the toast says so and this screen stays.
                        Toast toast = Toast.makeText(getApplicationContext(), "当前线路没有有反向线路", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP, 0, 660);
                        toast.show();
                        cursor.close();
                        // Returning from inside the try still runs the finally block, which closes
                        // the database.
                        return;
                    }
                    // Looks up whether the other direction is already collected, so the new screen
                    // shows the matching icon.
                    Cursor cursor_tag = database.rawQuery("select * from line_collection where id = ?", new String[]{lineId});
                    cursor_tag.moveToFirst();
                    if (cursor_tag.getCount() > 0) {
                        collectionTag = "1";
                    } else {
                        collectionTag = "0";
                    }
                    cursor_tag.close();
                    cursor.close();
                    // Set from the opened direction's count, so the new screen starts at its last
                    // station position.
                    stationId = String.valueOf(exStationNames.size());
                    // The new instance is started on top, so this screen stays underneath it in
                    // the back stack.
                    Intent exchange_intent = new Intent(LineDetailActivity.this, LineDetailActivity.class);
                    exchange_intent.putExtra("station_list", exStationList);
                    exchange_intent.putExtra("direction_name", directionName);
                    exchange_intent.putExtra("line_time", lineTime);
                    exchange_intent.putExtra("direction_id", directionId);
                    exchange_intent.putExtra("line_number", lineNumber);
                    exchange_intent.putExtra("line_id", lineId);
                    exchange_intent.putExtra("collectiontag", collectionTag);
                    exchange_intent.putExtra("station", stationId);
                    startActivity(exchange_intent);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    database.close();
                }
            }
        });
        collectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collected state is read from the icon on screen, not from collectionTag. The
                // normal icon means "not collected", and any other icon counts as collected.
                Drawable buttonDrawable = collectionButton.getDrawable();
                ConstantState state = buttonDrawable.getCurrent().getConstantState();
                Drawable normalDrawable = getResources().getDrawable(R.mipmap.icon_collection_normal);
                ConstantState normal = normalDrawable.getConstantState();
                if (state.equals(normal)) {
                    collectionButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_collection_pass));
                    try {
                        database = dbHelper.getWritableDatabase();
                        // Saves the current line, direction and stop with an empty station name.
                        // Errors are printed, and the icon has already been switched before the
                        // insert runs.
                        database.execSQL("INSERT INTO line_collection(id, line_number,line_time,direction_id,direction_name,stationid,station_name) values(?,?,?,?,?,?,?)",
                                new String[]{lineId, lineNumber, lineTime, directionId, directionName, stationId, ""});
                        Toast.makeText(getApplicationContext(), "收藏成功！", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        database.close();
                    }
                } else{
                    collectionButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_collection_normal));
                    try {
                        database = dbHelper.getWritableDatabase();
                        // Removes every line_collection row with this line id. The icon switches
                        // and the toast shows even if the delete fails.
                        database.delete("line_collection", "id=?", new String[]{lineId});
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        database.close();
                    }
                    Toast.makeText(getApplicationContext(), "已取消收藏！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The banner is built and loaded only when the stored launch count is above 3 or the
        // config instance reports enabled.
        if(launchTag > 3 || cn.cs.callme.config.CallMeConfig.getInstance().isEnabled()
                ){
            initBanner();
            this.banner.loadAD();
        }
    }

}
