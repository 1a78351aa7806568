/*
 * Lists seven fixed inverter manual PDFs. A tapped manual opens in PDFReaderActivity when a file
 * of that name already sits under savePath. When it is absent, a dialog offers to download it.
 * Accepting starts a worker thread that fetches the URL at the same list index and posts
 * DOWN_FINISH or DOWN_ERROR to a main-thread handler. On DOWN_FINISH the handler opens the reader
 * on savePath plus the name; on DOWN_ERROR it shows a toast. The progress layout is shown for the
 * download, and both handler branches hide it again.
 */
package com.pelvolix.mobo.service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.pelvolix.mobo2.PDFReaderActivity;
import com.pelvolix.mobo2.R;
import com.pelvolix.updata.DownLoadFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecificationActivity extends AppCompatActivity {

    private ListView listView;
    private SimpleAdapter adapter;
    /**
     * Filled once by List_updata. A row's index is also its index into the download URL array, so
     * both must list the manuals in the same order.
     */
    private List<Map<String, Object>> typeListMap = new ArrayList<Map<String, Object>>();	//型号定义菜单
    /**
     * Fixed folder shared by checkFile, the item click and the handler; names are appended
     * directly, so it must keep its trailing slash.
     */
    private static final String savePath = "/sdcard/mobo/";
    private ProgressBar progressBar;
    private View progressLayout;
    private TextView value;

    /**
     * Codes posted by the download thread in msg.what.
     */
    private final int DOWN_ERROR = 1;
    private final int DOWN_FINISH = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specification);
	    
	    ActionBar actionBar = getSupportActionBar();
	    if(actionBar != null) {
			actionBar.setTitle("变频器说明书");
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
	    }
        initVew();
    }

    private void initVew() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar_Specification);
        progressLayout = findViewById(R.id.progressLayout_Specification);
        progressLayout.setVisibility(View.GONE);

        value = (TextView) findViewById(R.id.value_Specification);
        listView = (ListView) findViewById(R.id.inverterType_Specification);
        // Rows are appended without clearing, so this must run once, before the adapter is built
        // on typeListMap.
        List_updata();
        adapter = new SimpleAdapter(this,typeListMap,
                R.layout.base_list,new String[] { "name","indicator"},
                new int[] { R.id.title_base_list,R.id.indicator_base_list});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String name;
                int position;
                // The displayed name doubles as the local file name and the reader's title, e.g.
                // tapping index 4 checks /sdcard/mobo/G3500_GK800.pdf.
                name = typeListMap.get(i).get("name").toString();
                position =  i;
                if(checkFile(name)){
                    Intent intent = new Intent(SpecificationActivity.this, PDFReaderActivity.class);
                    intent.putExtra("NAME", name);
                    intent.putExtra("PATH", savePath+name);
                    startActivity(intent);
                }else{
                    // The index is passed along so that a confirmed download picks the matching
                    // URL.
                    messageDialog("文件不存在，是否下载？",name,position);
                }
            }
        });
    }

    private void List_updata() {
        String[] titleStrings = {"G1000_G1500_MD500.pdf",
                "G1000_G1500_MD500简易.pdf",
                "CP650系列一体机.pdf",
                "CP700系列一体机.pdf",
                "G3500_GK800.pdf",
                "G2000_V5H.pdf",
                "普乐特MAM100.pdf"};
        for (int i = 0; i < titleStrings.length; i++) {
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("name", titleStrings[i]);
            row.put("indicator", R.drawable.indicator);
            typeListMap.add(row);
        }
    }

    /**
     * Returns false at once when the folder is missing; otherwise true only if savePath plus name
     * exists. Only existence is tested, not size or content.
     */
    private boolean checkFile(String name) {
        File dir = new File(savePath);
        if (!dir.exists()) // 判断文件目录是否存在
            return false;
        String path = savePath + name;
        File apkFile = new File(path);
        if (apkFile.exists()) {
            return true;
        }
        return false;
    }

    protected void downLoadFile(final String name, final int position) {

        // Each URL is the system property mobo.files, or a default host when it is unset, followed
        // by a per-file path and share key. Entries are read by position, so their order must
        // match titleStrings in List_updata.
        String filePathString[] = {System.getProperty("mobo.files", "https://note.youdao.com") + "/yws/api/personal/file/FILE_ID_1?method=download&shareKey=SHARE_KEY_1",
                System.getProperty("mobo.files", "https://note.youdao.com") + "/yws/api/personal/file/FILE_ID_2?method=download&shareKey=SHARE_KEY_2",
                System.getProperty("mobo.files", "https://note.youdao.com") + "/yws/api/personal/file/FILE_ID_3?method=download&shareKey=SHARE_KEY_3",
                System.getProperty("mobo.files", "https://note.youdao.com") + "/yws/api/personal/file/FILE_ID_4?method=download&shareKey=SHARE_KEY_4",
                System.getProperty("mobo.files", "https://note.youdao.com") + "/yws/api/personal/file/FILE_ID_5?method=download&shareKey=SHARE_KEY_5",
                System.getProperty("mobo.files", "https://note.youdao.com") + "/yws/api/personal/file/FILE_ID_6?method=download&shareKey=SHARE_KEY_6",
                System.getProperty("mobo.files", "https://note.youdao.com") + "/yws/api/personal/file/FILE_ID_7?method=download&shareKey=SHARE_KEY_7"};

        // Made visible before the thread starts; both handler branches hide it and reset the
        // progress to 0.
        progressLayout.setVisibility(View.VISIBLE);
        final String url = filePathString[position];
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // requestPermissions only starts the request and returns at once, so the
                    // download below goes ahead without waiting for the user's answer.
                    if (ActivityCompat.checkSelfPermission(SpecificationActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(SpecificationActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 1);
                    }
                    // Runs on this worker thread and receives the progress bar; any exception it
                    // throws skips the finish message and is reported as DOWN_ERROR.
                    DownLoadFile.getFileFromServer(url, name, progressBar);
                    // DOWN_FINISH is sent one second after the call returns.
                    sleep(1000);
                /*1.下载成功 pdf Activity打开文件 path name
                * 2.下载失败 toast提示
                * */
                    Message msg = Message.obtain();
                    msg.what = DOWN_FINISH;
                    // The file name travels in msg.obj so the handler can rebuild the path.
                    msg.obj = name;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    Message msg = Message.obtain();
                    msg.what = DOWN_ERROR;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Created on the main thread with the activity, so its messages are handled there and it may
     * update the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWN_FINISH:
                    progressBar.setProgress(0);
                    progressLayout.setVisibility(View.GONE);
                /*1.下载成功 pdf Activity打开文件 path name
                * 2.下载失败 toast提示
                * */
                    Intent intent = new Intent(SpecificationActivity.this, PDFReaderActivity.class);
                    intent.putExtra("NAME", (String) msg.obj);
                    // The same savePath plus name that checkFile tests for this row.
                    intent.putExtra("PATH", savePath+ (String) msg.obj);
                    startActivity(intent);
                    break;
                case DOWN_ERROR:
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.download_failed), Toast.LENGTH_LONG).show();
                    progressLayout.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The confirm button starts the download for name at list index i; the cancel button has no
     * listener, so it only closes the dialog.
     */
    private void messageDialog(String string,final String name, final int i) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.prompt);
        builder.setMessage(string);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downLoadFile(name,i);
                }
            })
            .setNegativeButton(getString(R.string.cancel),null);
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }
        // The Up arrow finishes this activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }
}
