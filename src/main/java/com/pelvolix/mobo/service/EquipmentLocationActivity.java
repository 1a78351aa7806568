/*
 * Shows a map with the device's location dot and lets the user report a machine number together
 * with the latest position. Location is turned on in quanxian after the GPS and coarse-location
 * checks pass. The location listener from initMap then writes locationLatLng and locationSucces,
 * and both must be set before the settings menu item opens the number dialog. A confirmed number
 * is combined with the user name and coordinates into a command, and confirmThread sends it as a
 * GET request. The first two characters of the one-line reply pick the Message code. The
 * main-thread handler then shows a toast and hides the progress bar.
 */
package com.pelvolix.mobo.service;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mobo2.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class EquipmentLocationActivity extends AppCompatActivity{

    private MapView mapView;
    private AMap aMap;
    private MyLocationStyle  myLocationStyle;
    private ProgressBar progressBar;
    private CURRENTUSER currentuser;
    /**
     * Holds the latest fix from the location listener and stays null until the first callback;
     * StartThread reads it to build the command.
     */
    private LatLng locationLatLng;
    /**
     * Set to true on the first fix and never set back to false in this class, so after one fix the
     * dialog always opens even if later fixes stop.
     */
    private boolean locationSucces = false;

    //一下参数为获取定位权限的
    private LocationManager lm;
    /**
     * Request code for the permission request, matched again in onRequestPermissionsResult.
     */
    private final static int LOCATION_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_location);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setTitle("精确定位");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //获得登陆界面传递过来的值
        currentuser=(CURRENTUSER)getIntent().getSerializableExtra("CURRENTUSER");
        mapView = (MapView) findViewById(R.id.mapview_EquipmentLocation);
        // The MapView must receive onCreate before getMap is called; the later lifecycle overrides
        // forward the other lifecycle events the same way.
        mapView.onCreate(savedInstanceState);// 此方法必须重写

        aMap = mapView.getMap();
        // initMap registers the location listener before quanxian can enable location, so no fix
        // arrives without a listener to record it.
        initMap();
        initView();
        quanxian();
    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar_EquipmentLocation);
        progressBar.setVisibility(View.GONE);
    }

    private void initMap() {
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(6);//设置定位蓝点的显示模式
        // Fixes are delivered about every 5000 ms, so the listener and reGeoCode run roughly every
        // 5 seconds while location is on.
        myLocationStyle.interval(5000); //刷新时间5秒
        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));//缩放级别
        //以下是设置定位蓝点的样式
        myLocationStyle.showMyLocation(true);
        myLocationStyle.radiusFillColor(Color.argb(0, 255, 255, 255));//设置圆形的填充颜色
        myLocationStyle.strokeColor(ContextCompat.getColor(this, R.color.mobo_color));//设置圆形的边框颜色
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                //定位蓝点位置
                locationLatLng=new LatLng(location.getLatitude(),location.getLongitude());
                try {
                    reGeoCode(location);
                } catch (AMapException e) {
                    e.printStackTrace();
                }
                // Still runs when reGeoCode throws, because the exception is caught just above; a
                // failed address lookup does not block reporting.
                locationSucces = true;
            }
        });
        //点击地图上的覆盖物（Marker、Polygon、折线等），产生地图事件
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true marks the marker click as consumed, so the map's default marker
                // handling is skipped.
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Turns off location updates on the map when the activity is destroyed.
        aMap.setMyLocationEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.changedtu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Until the first fix locationLatLng is null, so this check keeps StartThread from
            // reading it too early.
            if (locationSucces){
                showEnterDialog();
            }else {
                Toast.makeText(EquipmentLocationActivity.this,"定位失败或信号弱",0).show();
            }
            return true;
        }else if (id == android.R.id.home){
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void reGeoCode(Location location) throws AMapException {
        // A new search object and listener are created for every fix, and the result is only
        // written to the log.
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        // 解析result获取地址描述信息
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                // Only result code 1000 logs the city; any other code is ignored without a
                // message.
                if (rCode == 1000) {
                    String city = regeocodeResult.getRegeocodeAddress().getCity();
                    Log.d("城市",city);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            }
        });
        LatLonPoint latLonPoint = new LatLonPoint(location.getLatitude(),location.getLongitude());
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200f, "autonavi");//第一个参数表示一个Latlng(经纬度)，第二参数表示范围多少米，第三个 GeocodeSearch.AMAP表示是国测局坐标系还是GPS原生坐标系
        geocodeSearch.getFromLocationAsyn(query);//设置异步逆地理编码请求
    }

    public void quanxian(){
        lm = (LocationManager)getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // When GPS is off, the user is sent to the system location settings and location is not
        // enabled on this pass.
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Only coarse location is checked. Location is enabled in the else branch, or in
            // onRequestPermissionsResult once the request is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.e("BRG", "没有权限");
                // Below Android M no request is made here, so a missing permission leaves location
                // off.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_CODE);
                }
            }else {
                aMap.setMyLocationEnabled(true);//启动定位
            }
        }else {
            Log.e("BRG", "系统检测到未开启GPS定位服务");
            Toast.makeText(this,R.string.gps_turned_off,Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 1315);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial or an empty result array leaves location off, so locationSucces stays false and
        // the menu item only shows a toast.
        if (requestCode == LOCATION_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            aMap.setMyLocationEnabled(true);//启动定位
        }
    }

    private void showEnterDialog(){
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.mydialog_setdata,(ViewGroup)findViewById(R.id.mydialog_setdata));
        final EditText edittext = (EditText)dialogView.findViewById(R.id.mydialog_setdata_edit);
        edittext.setHint("完整整机编号");
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setView(dialogView);
        builder1.setTitle("输入整机编号");
        builder1.setNegativeButton(R.string.cancel,null);
        builder1.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String archivesNumber = edittext.getText().toString();
                // Length is checked after hyphens are removed, so hyphen padding cannot make a
                // short number pass.
                archivesNumber = archivesNumber.replace("-", "");
                // For example, "ab-12-cd-34-ef-56" becomes "ab12cd34ef56" (12 characters) and is
                // sent as "AB12CD34EF56", while "1234-5678" becomes 8 characters and shows the
                // toast.
                if (archivesNumber.length()>=12) {
                    archivesNumber = archivesNumber.toUpperCase();
                    StartThread(archivesNumber);
                }else {
                    Toast.makeText(EquipmentLocationActivity.this,R.string.please_enter_complete,Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder1.create().show();
    }

    public void StartThread(String archivesNumber) {
        //指令格式为：Waa+$用户名$@$设备编号$@$经度$@$纬度$
        String command;
        command = "Waa"+currentuser.getUserName()+"@"+archivesNumber+"@" + locationLatLng.longitude + "@" + locationLatLng.latitude;
        // The bar is shown before the thread starts, and every handler branch hides it again.
        progressBar.setVisibility(View.VISIBLE);
        confirmThread confirmthread = new confirmThread(command);
        confirmthread.start();
    }

    /**
     * Worker thread that sends one command and posts exactly one Message to handler, whether the
     * request succeeds or fails.
     */
    public class confirmThread extends Thread{
        String str;
        String Command;
        String URLSTR;
        String line;
        public confirmThread(String command) {
            this.Command = command;
            // The request URL is built in the constructor, on the calling thread, from the user's
            // base URL and the command.
            URLSTR = currentuser.getUrlString() + "command=" + command;
            Log.d("url",URLSTR);
            }
        @Override
            public void run() {
            super.run();

            URL url = null;
            HttpURLConnection urlconn = null;
            try { url = new URL(URLSTR);} catch (MalformedURLException e) {
                e.printStackTrace();
            }
            try {
                URL url2 = new URL(URLSTR);
                urlconn = (HttpURLConnection)url2.openConnection();
                //设置超时间为10秒
                urlconn.setConnectTimeout(10 * 1000);
                // Reads only the first line of the response body; the try-with-resources closes
                // the reader before the reply is parsed.
                try (BufferedReader br = new BufferedReader(new InputStreamReader(urlconn.getInputStream()))) {
                    //读取返回的一行
                    line = br.readLine();
                }

                Message msg =Message.obtain();

                // Any reply without a W1 or W0 prefix leaves what at the Message.obtain default of
                // 0, which the handler's default case reports as a failure. A null or
                // one-character reply throws and is reported as CONN_ERROR instead.
                if (line.substring(0,2).equals("W1")) {
                    msg.what = FIND_FINISH;
                }else if (line.substring(0,2).equals("W0")) {
                    msg.what = FIND_ERROR;
                }
                // The text after the two-character prefix becomes the message, so "W1done" yields
                // "done" and a bare "W1" yields an empty string.
                msg.obj=line.substring(2);
                Log.d("airfilterAlert",line);
                // handler was created on the main thread with the activity, so handleMessage runs
                // there and can update views.
                handler.sendMessage(msg);
            }catch(Exception e){
                Message msg = Message.obtain();
                msg.what = CONN_ERROR;
                handler.sendMessage(msg);
                e.printStackTrace();
            }finally {
                if (urlconn != null) {
                    urlconn.disconnect();
                }
            }
        }
    }

    /**
     * Message codes shared by the worker thread and the handler; a reply with an unknown prefix
     * keeps what at 0, which matches none of them.
     */
    private final int FIND_FINISH =1;
    private final int FIND_ERROR=2;
    private final int CONN_ERROR=3;

    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FIND_FINISH:
                    progressBar.setVisibility(View.GONE);
                    // Non-empty server text is shown as it is; an empty remainder falls back to
                    // the generic success string.
                    if (((String)msg.obj).length()>0){
                        Toast.makeText(EquipmentLocationActivity.this,(String)msg.obj,Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(EquipmentLocationActivity.this,R.string.success,Toast.LENGTH_LONG).show();
                    }
                    break;
                case FIND_ERROR:
                    if (((String)msg.obj).length()>0){
                        Toast.makeText(EquipmentLocationActivity.this,(String)msg.obj,Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(EquipmentLocationActivity.this,R.string.fail,Toast.LENGTH_LONG).show();
                    }
                    progressBar.setVisibility(View.GONE);
                    break;
                case CONN_ERROR:
                    Toast.makeText(EquipmentLocationActivity.this,R.string.network_connection_error,Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    break;
                // Reached when what is still 0, that is, when the reply began with neither W1 nor
                // W0.
                default:
                    Toast.makeText(EquipmentLocationActivity.this,R.string.fail,Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    break;
            }
        }

    };
}
