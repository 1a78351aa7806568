/*
 * Shows one record passed in the "finished" extra: machine code, DTU code, remark, its ERP parts,
 * and a horizontal row of pictures downloaded from the record's image URLs. initView fills the
 * text views, builds the part list sized to its full content height, sets up a fixed 20-column
 * grid, then starts one Mytask per image URL. Each Mytask downloads and decodes a bitmap off the
 * main thread. Back on the main thread it appends a PictureItem and refreshes the grid. Tapping a
 * thumbnail writes that full-size bitmap to a PNG file and opens PhotoViewActivity on it.
 */
package com.pelvolix.PictureRecord;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.ERPPartClass;
import com.pelvolix.mclass.FINISHEDRECORD;
import com.pelvolix.mobo2.PhotoViewActivity;
import com.pelvolix.mobo2.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinishedRecordDetailActivity extends AppCompatActivity {
    private TextView codeText;
    private ListView itCodeList;
    private GridView gridView;
    private SimpleAdapter codeAdapter;
    private GridViewAdapter gridAdapter;
    private FINISHEDRECORD finishedrecord;
    private Matrix matrix;
    private TextView DTUCodeText;
    private TextView remarkText;
    private ProgressBar progressBar;
    /**
     * Sets the grid's column count and total width no matter how many pictures actually arrive.
     */
    private int PICTURECOUNT = 20;
    /**
     * Shared by every Mytask. getNetWorkBitmap sets it once any decoded bitmap exceeds 100 bytes,
     * and the shown code never clears it; onPostExecute adds pictures only while it is true.
     */
    private boolean flagFinish = false;
    Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finished_record_detail);
        Intent intent = getIntent();
        // The "finished" extra is required; every view setup below reads from this record.
        finishedrecord = (FINISHEDRECORD)intent.getSerializableExtra("finished");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setTitle(finishedrecord.getListType());
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        initView();
    }

    private void initView() {
        codeText = (TextView)findViewById(R.id.code_finishedrecorddetail);
        codeText.setText(finishedrecord.getMachineCode());
        itCodeList = (ListView)findViewById(R.id.codeList_finishedrecorddetail);
        progressBar = (ProgressBar)findViewById(R.id.progressBar_FinishedRecorddetail);
        DTUCodeText = (TextView)findViewById(R.id.DTUCode_finishedrecorddetail);
        DTUCodeText.setText(finishedrecord.getDTUCode());
        remarkText = (TextView)findViewById(R.id.remarkText_finishedrecorddetail);
        remarkText.setText(finishedrecord.getRemark());
        gridView = (GridView)findViewById(R.id.grid_finishedrecorddetail);
        progressBar.setVisibility(View.GONE);
        // The adapter wraps partListMap while it is still empty; setPartListMap fills the same
        // list later and notifies the adapter.
        codeAdapter = new SimpleAdapter(this,partListMap,R.layout.subtitle_list,new String[]{"title","subtitle"},new int[]{R.id.title_subtitle_list,R.id.subtitle_subtitle_list});
        itCodeList.setAdapter(codeAdapter);
        // This order matters: setGridView must create gridAdapter before setImage starts tasks
        // whose onPostExecute calls gridAdapter.notifyDataSetChanged.
        setPartListMap();
        setGridView();
        setImage();
    }

    /**
     * Holds only successfully downloaded pictures, so a grid position can differ from the index in
     * the record's image list when some downloads fail.
     */
    private List<PictureItem> pictureItems = new ArrayList<>();
    private List<Map<String,Object>> partListMap = new ArrayList<>();

    private void setPartListMap() {
        int i = finishedrecord.getErpPartClassList().size();
        for (int j=0;j<i;j++)
        {
            ERPPartClass pp = finishedrecord.getErpPartClassList().get(j);
            Map<String,Object> stringObjectMap = new HashMap<>();
            stringObjectMap.put("title",pp.typeCode+" "+pp.name);
            stringObjectMap.put("subtitle",pp.SN+" "+pp.company);
            partListMap.add(stringObjectMap);
        }
        // Height is measured only after every part row has been added, so it reflects the final
        // row count.
        calListHeight();
        codeAdapter.notifyDataSetChanged();
    }

    /**
     * Starts one task per URL, all at once; each task receives a single URL.
     */
    private void setImage() {
        int i =  finishedrecord.getImageList().size();
        for (int j=0;j<i;j++){
            new Mytask().execute(new String[]{finishedrecord.getImageList().get(j)});
        }
    }

    /**
     * Sizes the ListView to show every row without scrolling by measuring each row unconstrained
     * and summing heights plus dividers. For example, three rows of 100 px with 2 px dividers give
     * 300 + 2*2 = 304 px.
     */
    private void calListHeight() {
        int totalHeight = 0;
        for (int i=0;i<codeAdapter.getCount();i++)
        {
            View listItem = codeAdapter.getView(i,null,itCodeList);
            listItem.measure(0,0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = itCodeList.getLayoutParams();
        params.height = totalHeight + (itCodeList.getDividerHeight()*Math.max(0, codeAdapter.getCount()-1));
        ((ViewGroup.MarginLayoutParams)params).setMargins(10, 10, 10, 10);
        itCodeList.setLayoutParams(params);
    }

    /**
     * Makes the grid one row of PICTURECOUNT columns that is wider than the screen. At density 2
     * the width is 20*84*2 = 3360 px with 160 px columns.
     */
    private void setGridView() {
        int count = PICTURECOUNT;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(count*84*density),RelativeLayout.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(params);
        gridView.setColumnWidth((int) (80 * density)); // 设置列表项宽
        // Spacing is 8 raw pixels, not scaled by density like the widths.
        gridView.setHorizontalSpacing(8); // 设置列表项水平间距
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(count);
        gridAdapter = new GridViewAdapter(getApplicationContext(),pictureItems);
        gridView.setAdapter(gridAdapter);
    }

    /**
     * Always writes to the same file, replacing the previous picture. If save throws, mPath stays
     * "" and PhotoViewActivity is still started with that empty path.
     */
    private void zoomPicture(int position) {
        String mPath = "";
        try {
            save("/sdcard/MOBO",true,position);
            Log.d("save","ok");
            mPath = "/sdcard/MOBO/find.png";
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, PhotoViewActivity.class);
        intent.putExtra("path",mPath);
        startActivity(intent);
    }


    /**
     * Rows and count come from the outer pictureItems, the same list setGridView passes to the
     * constructor.
     */
    public class GridViewAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private List<PictureItem> list;
        private Context context;
        /**
         * A single holder field is reassigned on every getView call; it only carries the current
         * row's ImageView.
         */
        private ViewHolder holder;

        public GridViewAdapter(Context context, List<PictureItem> list) {
            this.list = list;
            this.context = context;
            this.layoutInflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            Log.d("count",""+pictureItems.size());
            return pictureItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.picture_list, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.image_picturelist);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PictureItem pictureItem = pictureItems.get(position);
            // Each bind creates a new bitmap scaled to 40% of the stored one, so rebinding repeats
            // the scaling.
            Bitmap bm = compressMatrix(pictureItem.getBitmap(),0.4f);
            holder.imageView.setImageBitmap(bm);
            // A fresh listener is set on every bind, so a recycled view opens the picture for its
            // current position.
            holder.imageView.setOnClickListener(new pictureClick(position));
            return convertView;
        }

        public final class ViewHolder {
            public ImageView imageView;
        }
    }

    public class PictureItem {
        private Bitmap bitmap;
        private String path;

        public Bitmap getBitmap() {
            return bitmap;
        }
        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
        public String getPath() {
            return path;
        }
        public void setPath(String path) {
            this.path = path;
        }
    }

    /**
     * Downloads one bitmap per execution; doInBackground runs off the main thread and
     * onPostExecute on it.
     */
    public class Mytask extends AsyncTask<String,Void,Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Null results are dropped, and so is everything while flagFinish is still false.
            if (flagFinish && bitmap != null){
                PictureItem pictureItem = new PictureItem();
                pictureItem.setBitmap(bitmap);
                pictureItems.add(pictureItem);
                gridAdapter.notifyDataSetChanged();
            }
        }
        @Override
        protected Bitmap doInBackground(String... params) {
            String s = params[0];
            return getNetWorkBitmap(s);
        }
    }

    /**
     * Connects with a 2-second timeout and decodes the body as a bitmap. If decoding yields null,
     * getByteCount throws, the catch logs it, and null is returned. The finally block disconnects
     * in every case.
     */
    private Bitmap getNetWorkBitmap(String s) {
        Bitmap bm = null;
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        try{
            URL url = new URL(s);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(2000);
            httpURLConnection.setDoInput(true);
            inputStream = httpURLConnection.getInputStream();
            bm = BitmapFactory.decodeStream(inputStream);
            Message msg = Message.obtain();
            // A bitmap larger than 100 bytes sets the shared flag that lets onPostExecute accept
            // results.
            if (bm.getByteCount()>100)
            {
                flagFinish=true;
            }

            inputStream.close();
            FinishedRecordDetailActivity.this.handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        return bm;
    }

    /**
     * Returns a new bitmap scaled by p on both axes with filtering, so p = 0.4 turns 1000x800 into
     * 400x320.
     */
    private Bitmap compressMatrix(Bitmap bitmap,float p) {
        Matrix matrix = new Matrix();
        matrix.setScale(p,p);
        return Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
    }

    /**
     * Encodes the bitmap at position as PNG (the quality value has no effect for lossless PNG) and
     * writes it to path/find.png. It creates the directory if needed and deletes any earlier file
     * first.
     */
    public void save(String path,boolean isFormJNI,int position) throws IOException {
        Bitmap b = pictureItems.get(position).getBitmap();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] photoBytes = baos.toByteArray();
        if(photoBytes != null){
            File file = new File(path);
            if(!file.exists()){
                file.mkdirs();
            }
            File file1 = new File(path + "/" + "find" + ".png");
            if(file1.exists())
            {
                file1.delete();
            }
            OutputStream fileOutputStream = new FileOutputStream(file1);
            fileOutputStream.write(photoBytes);
            fileOutputStream.close();
        }
    }

    /**
     * Captures the grid position at bind time so a click zooms the matching picture.
     */
    private class pictureClick implements View.OnClickListener {
        private int position;
        public pictureClick(int position) {
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            Log.d("position",""+position);
            FinishedRecordDetailActivity.this.zoomPicture(position);
        }
    }

    /**
     * action_settings is consumed with no action; the home arrow closes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                return true;
            case android.R.id.home:
                FinishedRecordDetailActivity.this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
