/*
 * Shows a user's service vehicles on an AMap map and refreshes them from a server every 10
 * seconds. onCreate reads the user from the launching intent, sets up the map and views, starts a
 * background polling thread and then checks GPS and location permission. The polling thread only
 * fetches the raw response line and posts it to the main-thread handler. The handler parses it
 * into carsList and redraws the markers, so carsList is only touched on the main thread. The
 * options menu and marker taps open dialogs that filter the map to one car, show its details or
 * dial its phone number. The volatile repeat flag stops the polling loop and makes the handler
 * drop late messages once the activity is destroyed.
 */
package com.pelvolix.mobo2;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.ServerCar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ServerManageActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private String urlstr;
    /**
     * Rebuilt from the latest server response on each FIND_FINISH; the selection and info dialogs
     * index into it.
     */
    private List<ServerCar> carsList = new ArrayList<ServerCar>();

    /**
     * Values for Message.what sent from getInfoThread to handler; they must stay distinct.
     */
    private final int FIND_FINISH = 1;//下载完成
    private final int FIND_ERROR = 2;//下载失败，数据异常
    private final int CONN_ERROR = 3;//连接失败

    //地图相关的
    private AMap aMap;
    private MapView mapView;
    private MyLocationStyle myLocationStyle;
    /**
     * True until the first successful marker draw centres the camera, so later 10-second refreshes
     * leave the user's view alone; it also decides whether the progress bar is shown.
     */
    private boolean first;
    /**
     * Last position reported by the location listener; it stays null until the first fix, and
     * until then drawMarker adds no "my position" marker.
     */
    private LatLng locationLatLng;
    private CameraUpdate mCameraUpdate;
    private CURRENTUSER currentuser;
    /**
     * Read by the polling thread and written on the main thread, hence volatile; false ends the
     * loop and silences the handler.
     */
    private volatile boolean repeat;
    private LocationManager lm;

    /**
     * 创建新线程,发送网络请求
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_manage);
        /*----------初始化actionbar---------*/
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.service_management));
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The launching intent must carry a CURRENTUSER extra, otherwise the getUrlString call
        // below fails with a NullPointerException.
        currentuser = (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");
        //用户信息的获取，地址在此
        urlstr = currentuser.getUrlString();
        //地图相关
        mapView = (MapView) findViewById(R.id.mapview_ServerManage);
        // The MapView needs this call before getMap is used; the other lifecycle calls are
        // forwarded in onResume, onPause, onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        initMap();
        // initView must run before startSearchThread: it sets first and repeat to true, and with
        // repeat still at its default of false the polling loop would exit at once.
        initView();//控件初始化

        startSearchThread();//开启搜索线程

        quanxian();//权限检查
    }


    /**
     * 地图初始化
     */
    private void initMap() {
        //定位蓝点初始化
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(6);//定位模式
        myLocationStyle.interval(5000);
        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
        aMap.moveCamera(CameraUpdateFactory.zoomTo(11));
        /*------------自定义定位蓝点图标-------------*/
        myLocationStyle.showMyLocation(true);
        // Alpha 0 makes the accuracy circle's fill fully transparent, leaving only the stroke
        // visible.
        myLocationStyle.radiusFillColor(Color.argb(0, 255, 255, 255));
        myLocationStyle.strokeColor(ContextCompat.getColor(this, R.color.mobo_color));
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.zuobiao)));
        /*----------监控地点位置，更新标记点------------*/
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // Only stored here; drawMarker places the "my position" marker from it on the next
                // refresh.
                locationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                //位置信息处理
                try {
                    reGeoCode(location);//逆地理编码（坐标->地址）
                } catch (AMapException e) {
                    e.printStackTrace();
                }
            }

        });

        /*--------------标记点-点击显示具体信息---------------*/
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                //显示车辆信息
                if (marker.getTitle().equals(getString(R.string.my_position))) {
                    marker.showInfoWindow();
                } else {
                    showInfoDialog(marker.getTitle());
                }
                // Returning true marks the click as handled by this listener.
                return true;
            }
        });
    }

    /**
     * 控件初始化
     */
    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar_ServerManage);
        progressBar.setVisibility(View.GONE);
        first = true;
        repeat = true;//重复标志
    }

    /**
     * 开启搜索线程
     */
    public void startSearchThread() {
        // The query command is "T" followed by the user name, e.g. user "abc" sends
        // "command=Tabc".
        String Command = "T" + currentuser.getUserName();
        if (first) {
            progressBar.setVisibility(View.VISIBLE);
        }
        //开启线程
        new getInfoThread(Command).start();
    }

    /**
     * 网络获取信息ByCommand
     */
    public class getInfoThread extends Thread {
        /**
         * Polls the server in a loop and hands each first response line to handler; it never
         * touches views or carsList itself.
         */
        String Command;
        String URLSTR;
        private String line, text;

        public getInfoThread(String Command) {
            this.Command = Command;
            // Plain concatenation, so urlstr must already end where a query parameter can start.
            URLSTR = urlstr + "command=" + Command;
            Log.d("url", URLSTR);
        }

        @Override
        public void run() {
            super.run();
            try {
                new URL(URLSTR);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // Re-checked after each 10-second sleep; onDestroy clears it, and any message still
            // sent after that is dropped by the handler.
            while (repeat) {
                try {
                    URL url2 = new URL(URLSTR);
                    HttpURLConnection connection = (HttpURLConnection) url2.openConnection();
                    connection.setConnectTimeout(10000);
                    BufferedReader reader = null;
                    try {
                        reader = new BufferedReader(
                                new InputStreamReader(connection.getInputStream())
                        );
                        // Only the first line of the response body is used.
                        line = reader.readLine();
                    } finally {
                        if (reader != null) {
                            reader.close();
                        }
                        connection.disconnect();
                    }
                    //数据处理：T1开头为正确信息，否则查询不到车辆
                    Message msg = Message.obtain();
                    // A valid reply starts with "T1" and is longer than 10 characters; the
                    // two-character prefix is dropped below, e.g. "T1xxxxxxxxxx" posts
                    // "xxxxxxxxxx". Any other reply is reported as FIND_ERROR.
                    if (line.substring(0, 2).equals("T1") && line.length() > 10) {
                        msg.what = FIND_FINISH;
                    } else {
                        msg.what = FIND_ERROR;
                    }
                    msg.obj = line.substring(2);
                    Log.d("company", line);
                    handler.sendMessage(msg);


                    sleep(10000);//休眠10s
                } catch (Exception e) {
                    Message msg = Message.obtain();
                    msg.what = CONN_ERROR;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                    try {
                        sleep(10000);
                    } catch (InterruptedException ie) {
                        // An interrupt during the retry pause ends the thread.
                        break;
                    }
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();//地图回收
        aMap.setMyLocationEnabled(false);//关闭定位
        // The polling loop is not interrupted, so it stops after its current sleep at the latest.
        repeat = false;//退出循环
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

    /**
     * 页面右上角菜单设置。
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 给界面添加Menu菜单选项
        getMenuInflater().inflate(R.menu.map, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 菜单点击事件
     *
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item opens the car-selection dialog that filters the markers.
        if (id == R.id.action_settings) {
            selectShowDialog();
            return true;
        }
        //动作条的home图标的id
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 位置信息处理,位置转化成城市，并输出日志
     */
    private void reGeoCode(Location location) throws AMapException {
        //        1.位置->地址
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult,
                                            int rCode) {
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    Log.d("城市", regeocodeResult.getRegeocodeAddress().getCity());
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
            }
        });
        LatLonPoint llp = new LatLonPoint(location.getLatitude(), location.getLongitude());
        // The query uses a 200 radius, with coordinates given in the AMap system.
        RegeocodeQuery query = new RegeocodeQuery(llp, 200,
                GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * 信息处理
     *
     * @param line 总的串
     */
    private void DataDeal(String line) {
        //数据处理
        StringDeal stringDeal = new StringDeal();

        String[] words = stringDeal.stringSeparation(line);//单车字符串
        int wordsSize = words.length;
        // The list is replaced rather than merged, so cars missing from the latest reply disappear
        // from the map.
        carsList.clear();
        for (int j = 0; j < wordsSize; j++) {
            String[] minorwords = stringDeal.minorstringSeparation(words[j]);//小段串处理
            carsList.add(getCars(minorwords));
        }
        drawMarker("");//清除地图标记，标记车辆，并缩放地图
    }

    /**
     * 小段字符串转化处理car类
     *
     * @param minorwords
     * @return
     */
    private ServerCar getCars(String[] minorwords) {
        ServerCar car = new ServerCar();
        car.InitBaseInfo(minorwords);
        return car;
    }

    //地图标记车辆，status为空时标记全部车辆
    private void drawMarker(String status) {
        int cariint = 0;
        int carsSize = carsList.size();
        // clear() also removes the location layer, so the location style and display are set up
        // again right after it.
        aMap.clear();//清除所有标记点
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        myLocationStyle.showMyLocation(true);
        if (locationLatLng != null) {
            Marker marker = aMap.addMarker((new MarkerOptions().position(locationLatLng)));
            marker.setTitle(getString(R.string.my_position));
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(getResources(), R.drawable.zuobiao)));
        }
        for (int i = 0; i < carsSize; i++) {
            ServerCar car = carsList.get(i);
            // Car positions are raw GPS coordinates and must be converted to the map's coordinate
            // system before use.
            LatLng latLng = GPSInverterAmap(new LatLng(car.latitude, car.longitude));//转化成amapLatlng类
            if (car.carNumber.equals(status) || (status.equals(""))) {
                Marker maker = aMap.addMarker((new MarkerOptions().position(latLng)));
                maker.setTitle(car.carNumber);
                maker.setIcon(BitmapDescriptorFactory.fromBitmap(rotateBitmap(car.direction,
                        BitmapFactory.decodeResource(getResources(), R.drawable.servercar))));
                // Centres the icon on the point, so rotation by direction turns it about the car's
                // position.
                maker.setAnchor(0.5f, 0.5f);
                if (i == cariint && first) {
                    mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 11, 0, 0));
                    aMap.animateCamera(mCameraUpdate);//动画效果
                    aMap.moveCamera(mCameraUpdate);
                    first = false;
                }
            }
        }
    }

    /**
     * 坐标系转化函数
     *
     * @param latLng
     * @return
     */
    private LatLng GPSInverterAmap(LatLng latLng) {
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(latLng);
        LatLng desLatLng = converter.convert();
        return desLatLng;
    }

    /**
     * 图片方向（矩阵）
     *
     * @param angle
     * @param bitmap
     * @return
     */
    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {//创建操作图片用的Matrix对象
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        //创建并返回旋转的大小和角度后的图片对象
        Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap1;
    }

    /**
     * 车辆选择弹窗
     */
    private void selectShowDialog() {
        String[] list = new String[carsList.size() + 1];
        list[0] = getString(R.string.all);
        for (int i = 0; i < carsList.size(); i++) {
            ServerCar car = carsList.get(i);
            list[i + 1] = car.carNumber + "(" + car.server + ")";
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.please_select)
                .setItems(list, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //刷新地图标记
                        if (which == 0) {
                            drawMarker("");//重新绘制地图
                            if (carsList.size() > 0) {
                                mapZoomAndCenter(carsList.get(0));
                            }
                        } else {
                            ServerCar car = carsList.get(which - 1);
                            drawMarker(car.carNumber);//重新绘制地图
                            mapZoomAndCenter(car);
                        }
                    }
                }).create().show();
    }

    /**
     * Finds the car whose number matches the tapped marker's title and lists its number, server,
     * phone, status with time, and speed.
     */
    private void showInfoDialog(String status) {
        ServerCar car = new ServerCar();
        String[] list = new String[5];
        for (int i = 0; i < carsList.size(); i++) {
            car = carsList.get(i);
            if (car.carNumber.equals(status)) {
                break;
            }
        }
        list[0] = car.carNumber;
        list[1] = car.server;
        list[2] = car.serverPhone;
        list[3] = car.status + car.statusTime;
        list[4] = car.speed + "km/h";

        new AlertDialog.Builder(ServerManageActivity.this)
                .setTitle(getString(R.string.service_vehicle_information))
                .setItems(list, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 2 holds the phone number, so only that row leads to the call
                        // dialog.
                        if (which == 2) {
                            showPhoneDialog(list[2]);
                        }
                    }
                }).create().show();
    }

    /**
     * 地图缩放并居中
     *
     * @param car
     */
    private void mapZoomAndCenter(ServerCar car) {
        // Converts the car's GPS position and centres the camera on it at zoom 16, closer than the
        // initial zoom of 11.
        LatLng latLng = GPSInverterAmap(new LatLng(car.latitude, car.longitude));
        mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 16, 0, 0)
        );
        aMap.animateCamera(mCameraUpdate);//动画效果
        aMap.moveCamera(mCameraUpdate);
    }

    /**
     * 打电话
     *
     * @param phoneNumer
     */
    private void callPhone(String phoneNumer) {
        Intent intent = new Intent();
        // DIAL opens the dialer with the number filled in; the user still has to place the call.
        intent.setAction("android.intent.action.DIAL");
        intent.setData(Uri.parse("tel:" + phoneNumer));
        startActivity(intent);
    }

    /**
     * Shows the number in a large text view; only the positive button passes it on to callPhone.
     */
    private void showPhoneDialog(final String phoneNumer) {
        View v = getLayoutInflater().inflate(R.layout.mytextview, (ViewGroup) findViewById(R.id.layout_mytextview));
        TextView textview = (TextView) v.findViewById(R.id.textview_mytextview);
        textview.setText(phoneNumer);
        textview.setTextSize(20);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(v);
        builder.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callPhone(phoneNumer);//打电话
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Request code for the runtime location permission, matched in onRequestPermissionsResult.
     */
    private static final int LOCATION_CODE = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request is cancelled, so the length is checked before
        // indexing.
        if (requestCode == LOCATION_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
        }
    }


    /**
     * If GPS is off it shows a toast and opens the system location settings, with no location
     * enabled on that path. Otherwise it enables the location layer when coarse location is
     * granted, or requests the permission on API 23 and up. Below API 23 without the grant nothing
     * is enabled here.
     */
    public void quanxian() {
        //获取地理位置管理器
        lm = (LocationManager) this.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        //判断是否开启了GPS功能
        boolean GPSEnabled = lm
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!GPSEnabled) {
            Log.e("BRG", "系统检测到未开启GPS定位服务");
            //弹出Toast
            Toast.makeText(this, R.string.gps_turned_off,
                    Toast.LENGTH_SHORT).show();
            //跳转到系统设置引导用户开启
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // The 1315 request code is not checked anywhere in this class.
            startActivityForResult(intent, 1315);
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.e("BRG", "没有权限");
                // 如果没有授予该权限，就去提示用户请求
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            LOCATION_CODE);
                }
            } else {
                aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
            }
        }
    }

    /**
     * handler处理
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops results from a poll that finished after onDestroy, so no views or carsList are
            // touched after destruction.
            if (!repeat) {
                return;
            }
            switch (msg.what) {
                case FIND_FINISH:
                    progressBar.setVisibility(View.GONE);
                    // msg.obj is the response with its "T1" prefix already removed by
                    // getInfoThread.
                    DataDeal((String) msg.obj);//信息处理
                    break;
                case FIND_ERROR:
                    Toast.makeText(ServerManageActivity.this, getString(R.string.no_matching_vehicle),
                            Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    break;
                case CONN_ERROR:
                    Toast.makeText(ServerManageActivity.this, R.string.network_connection_error,
                            Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                default:
                    break;
            }
        }
    };
}
