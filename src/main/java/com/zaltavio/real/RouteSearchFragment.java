/*
 * Screen for choosing a start and an end station and opening a route lookup between them.
 * onCreateView reads station names and coordinates from the host activity's intent, onViewCreated
 * fills the two text fields from them and registers the click listeners, and onClick then handles
 * every tap. Tapping a field opens the station picker and passes along the other side's name and
 * coordinates. The search icon sends both coordinate pairs to the route screen, and the swap icon
 * exchanges names and coordinates. The coordinate fields are shared by all of these steps, under
 * the extra keys "db1"/"db12" for the start and "db2"/"db22" for the end.
 */
package com.zaltavio.real;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;

public class RouteSearchFragment extends Fragment implements View.OnClickListener{
    String startPoint;
    String endPoint;
    String fromText;
    String toText;
    /**
     * Coordinates of the start (fromX/fromY) and end (toX/toY) stations; each is 0 when the intent
     * did not supply it.
     */
    double fromX;
    double toX;
    double fromY;
    double toY;
    EditText fromEdit;
    EditText toEdit;
    TextView searchView;
    ImageView searchImage;
    ImageView exchangeImage;
    String routeUrl;
    RelativeLayout adLayout;
    HttpURLConnection connection = null;
    @Override
    public void onClick(View v) {
        // Matches the tapped view by identity against the views found in onViewCreated; any other
        // view falls through with no effect.
        if(v==fromEdit){
            Intent intent = new Intent(this.getActivity(),BusStationSelectActivity.class);
            // The end station is forwarded only when its field has text, so the picker gets no
            // empty name and no zero coordinates.
            if(toEdit.getText().length()>0){
                intent.putExtra("to_text",toEdit.getText().toString());
                intent.putExtra("db2",toX);
                intent.putExtra("db22",toY);
            }

            // This extra tells the picker which side is being chosen; its value is a fixed string.
            intent.putExtra("start","startPoint");
            startActivity(intent);
        }else if(v==toEdit){
            Intent intent = new Intent(this.getActivity(),BusStationSelectActivity.class);
            if(fromEdit.getText().length()>0){
                intent.putExtra("from_text",fromEdit.getText().toString());
                intent.putExtra("db1",fromX);
                intent.putExtra("db12",fromY);
            }

            intent.putExtra("end","ednPoint");
            startActivity(intent);
        }else if(v==searchImage){
            // Only the text is checked, not the coordinates, so a name that came without
            // coordinates is searched with 0, 0.
            if(fromEdit.getText().length()<1||toEdit.getText().length()<1){
                Toast toast = Toast.makeText(getActivity(),"请先输入站点...",Toast.LENGTH_SHORT);
                // Shows the toast near the top of the screen, 720 pixels below the top edge.
                toast.setGravity(Gravity.TOP, 0, 720);
                toast.show();
            }else{
                Intent intent = new Intent(this.getActivity(),BusRouteActivity.class);
                intent.putExtra("db1",fromX);
                intent.putExtra("db2",toX);
                intent.putExtra("db12",fromY);
                intent.putExtra("db22",toY);
                startActivity(intent);
            }

        }else if(v==exchangeImage){
            // swap the start and end stations together with their coordinates
            String fromText = fromEdit.getText().toString();
            String toText = toEdit.getText().toString();
            // Values are copied first because the fields are overwritten below. For example, from
            // A(1,2) and to B(3,4) become from B(3,4) and to A(1,2). If the start field is empty,
            // only the end moves into the start and the end keeps its values.
            double dbFrom = fromX;
            double dbTo = fromY;
            double dbTo2 = toX;
            double dbTo22 = toY;
            if(fromText.length()>0){
                toEdit.setText(fromText);
                toX = dbFrom;
                toY = dbTo;
            }

            if(toText.length()>0){
                fromEdit.setText(toText);
                fromX = dbTo2;
                fromY = dbTo22;
            }

        }

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before the views exist and kept in fields so that onViewCreated can fill the text
        // boxes.
        startPoint = this.getActivity().getIntent().getStringExtra("startPoint");
        endPoint = this.getActivity().getIntent().getStringExtra("endPoint");
        fromText = this.getActivity().getIntent().getStringExtra("from_text");
        toText = this.getActivity().getIntent().getStringExtra("to_text");
        fromX = this.getActivity().getIntent().getDoubleExtra("db1",0);
        fromY = this.getActivity().getIntent().getDoubleExtra("db12",0);
        toX = this.getActivity().getIntent().getDoubleExtra("db2",0);
        toY = this.getActivity().getIntent().getDoubleExtra("db22",0);
        View view = inflater.inflate(R.layout.fragment_tab_fragment3, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adLayout = (RelativeLayout) view.findViewById(R.id.rl_main_ad3);
        fromEdit = (EditText) view.findViewById(R.id.et_from);
        toEdit = (EditText) view.findViewById(R.id.et_to);
        searchView = (TextView) view.findViewById(R.id.tv_search);
        searchImage = (ImageView) view.findViewById(R.id.imgv_search);
        exchangeImage =(ImageView) view.findViewById(R.id.imgv_exchange);

        // An explicit startPoint takes precedence over from_text, and the same rule applies to the
        // end station below.
        if(startPoint!=null){
            fromEdit.setText(startPoint);
        }else {
            if(fromText!=null)
                fromEdit.setText(fromText);
        }

        if(endPoint!=null){
            toEdit.setText(endPoint);
        }else{
            if(toText!=null)
                toEdit.setText(toText);
        }
        // Listeners are attached after the text is filled in, so setting the initial values fires
        // no clicks.
        fromEdit.setOnClickListener(this);
        toEdit.setOnClickListener(this);
        routeUrl = "http://api.map.baidu.com/direction/v1?mode=driving&origin=%E5%A4%A9%E5%AE%89%E9%97%A8&destination=%E5%9C%B0%E5%AE%89%E9%97%A8&region=%E5%8C%97%E4%BA%AC&output=json&mcode=YOUR_MCODE;com.zaltavio.real&ak=YOUR_BAIDU_AK";

        exchangeImage.setOnClickListener(this);
        searchImage.setOnClickListener(this);
    }


    /**
     * Shows msg.obj as a short toast; a message with a null obj would fail on toString.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = msg.obj.toString();
            Toast toast = Toast.makeText(getActivity(),result,Toast.LENGTH_SHORT);
            toast.show();
        }
    };

}
