/*
 * Collects a finished-goods record on one screen and uploads it in a single request. Scans from
 * MipcaActivityCapture fill the machine, DTU and part fields. A part code is resolved on a worker
 * thread into an ERPPartClass that joins partList, and gallery picks append Uris to photoList.
 * Submit builds the command from the fields and the part list, then a second worker thread posts
 * every photo as multipart data to that URL. Both workers report only through handler, which runs
 * on the main thread and is the only code that touches the views and partList after a reply.
 */
package com.pelvolix.PictureRecord;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.ERPPartClass;
import com.pelvolix.mobo2.MipcaActivityCapture;
import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.StringDeal;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Creates a finished-goods record ("TYPE": 入库记录 or 出货记录): machine code, DTU code, parts
 * (looked up with Wad2@), photos from the gallery and a remark, uploaded as a multipart POST of
 * command Wap<user>@<E type>@<E machine code>@<E DTU code>@<E remark>@<n>@<E parts>, the parts
 * being n x (typeCode@SN@name@company); each photo is a part named "photo". Reply W1 / W0.
 */
public class FinishedRecordActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult, matched again in onActivityResult.
     */
    private static final int SCAN_MACHINE = 1, SCAN_DTU = 2, SCAN_PART = 3, PICK_PHOTO = 4;
    /**
     * Message codes for handler. They share values with the request codes but form a separate set,
     * read only from msg.what.
     */
    private final int PART_FINISH = 1, PART_ERROR = 2, CONN_ERROR = 3, SUBMIT_FINISH = 4, SUBMIT_ERROR = 5;

    private CURRENTUSER currentuser;
    private String type;
    private String urlstr;
    private EditText machineEdit, DTUEdit, partEdit, remarkEdit;
    private TextView partsText, photosText;
    private ProgressBar progressBar;
    /**
     * Only grows: each successful lookup appends, even a repeat of a part already listed, and
     * nothing removes entries.
     */
    private List<ERPPartClass> partList = new ArrayList<ERPPartClass>();
    /**
     * Photo Uris in pick order; every pick appends to what is already here.
     */
    private List<Uri> photoList = new ArrayList<Uri>();

    /**
     * Created on the main thread, so it delivers on the main looper. Every message first hides the
     * progress bar, whatever its code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressBar.setVisibility(View.GONE);
            switch (msg.what) {
                // msg.obj carries the ERPPartClass built by findPart. The field is cleared so the
                // next code can be typed.
                case PART_FINISH:
                    partList.add((ERPPartClass) msg.obj);
                    partEdit.setText("");
                    showParts();
                    break;
                case PART_ERROR:
                    Toast.makeText(FinishedRecordActivity.this, R.string.finishedrecord_part_not_found, Toast.LENGTH_LONG).show();
                    break;
                case CONN_ERROR:
                    Toast.makeText(FinishedRecordActivity.this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
                    break;
                case SUBMIT_FINISH:
                    // Reached only for a reply starting with W1. A non-200 status, an exception or
                    // any other reply becomes SUBMIT_ERROR.
                    finishDialog();
                    break;
                case SUBMIT_ERROR:
                    Toast.makeText(FinishedRecordActivity.this, R.string.finishedrecord_submit_failed, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finished_record);
        Intent intent = getIntent();
        // The user object is required: its URL string, read on the next line, is the base of every
        // request here.
        currentuser = (CURRENTUSER) intent.getSerializableExtra("CURRENTUSER");
        type = intent.getStringExtra("TYPE");
        urlstr = currentuser.getUrlString();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The TYPE extra is both the title and the record type sent with the command.
            actionBar.setTitle(type);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        machineEdit = (EditText) findViewById(R.id.machine_finishedrecord);
        DTUEdit = (EditText) findViewById(R.id.DTU_finishedrecord);
        partEdit = (EditText) findViewById(R.id.part_finishedrecord);
        remarkEdit = (EditText) findViewById(R.id.remark_finishedrecord);
        partsText = (TextView) findViewById(R.id.parts_finishedrecord);
        photosText = (TextView) findViewById(R.id.photos_finishedrecord);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_finishedrecord);
        progressBar.setVisibility(View.GONE);
        findViewById(R.id.scanMachine_finishedrecord).setOnClickListener(this);
        findViewById(R.id.scanDTU_finishedrecord).setOnClickListener(this);
        findViewById(R.id.scanPart_finishedrecord).setOnClickListener(this);
        findViewById(R.id.addPart_finishedrecord).setOnClickListener(this);
        findViewById(R.id.photo_finishedrecord).setOnClickListener(this);
        findViewById(R.id.submit_finishedrecord).setOnClickListener(this);
        showParts();
        showPhotos();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.scanMachine_finishedrecord) {
            startActivityForResult(new Intent(this, MipcaActivityCapture.class), SCAN_MACHINE);
        } else if (id == R.id.scanDTU_finishedrecord) {
            startActivityForResult(new Intent(this, MipcaActivityCapture.class), SCAN_DTU);
        } else if (id == R.id.scanPart_finishedrecord) {
            startActivityForResult(new Intent(this, MipcaActivityCapture.class), SCAN_PART);
        } else if (id == R.id.addPart_finishedrecord) {
            // The code is trimmed, so blanks alone count as empty and are refused.
            String code = partEdit.getText().toString().trim();
            if (code.length() > 0) {
                findPart(code);
            } else {
                Toast.makeText(this, R.string.please_enter_complete, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.photo_finishedrecord) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            // Lets the gallery return several images at once; onActivityResult reads them from
            // ClipData.
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(pick, PICK_PHOTO);
        } else if (id == R.id.submit_finishedrecord) {
            // Only the machine code is mandatory. DTU, remark, parts and photos may all be empty,
            // which gives a part count of 0 and a multipart body holding just the closing
            // boundary.
            if (machineEdit.getText().toString().trim().length() == 0) {
                Toast.makeText(this, R.string.please_enter_complete, Toast.LENGTH_LONG).show();
            } else {
                submit();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or pick, or one that returns no Intent, leaves every field unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case SCAN_MACHINE:
                machineEdit.setText(data.getStringExtra("result"));
                break;
            case SCAN_DTU:
                DTUEdit.setText(data.getStringExtra("result"));
                break;
            case SCAN_PART:
                // A scanned part is looked up at once, without pressing the add button, and is not
                // trimmed.
                partEdit.setText(data.getStringExtra("result"));
                findPart(data.getStringExtra("result"));
                break;
            case PICK_PHOTO:
                // A multiple selection arrives as ClipData, while a single image may come only
                // through getData, so both are checked in that order.
                if (data.getClipData() != null) {
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        photoList.add(data.getClipData().getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    photoList.add(data.getData());
                }
                showPhotos();
                break;
        }
    }

    private void showParts() {
        String text = "";
        for (ERPPartClass part : partList) {
            // One line per part: typeCode, name, SN, company. trim then drops the last newline.
            text = text + part.typeCode + " " + part.name + " " + part.SN + " " + part.company + "\n";
        }
        // With no parts a placeholder string is shown instead of an empty view.
        partsText.setText(partList.size() == 0 ? getString(R.string.finishedrecord_no_parts) : text.trim());
    }

    private void showPhotos() {
        photosText.setText(getString(R.string.finishedrecord_photo_count, photoList.size()));
    }

    // Separators of the command may not appear inside a field.
    private String charSwitch(String s) {
        // Example: "A@B,C&D" becomes "A;B.C/D", so one field can never split into two command
        // fields.
        return s.replace("&", "/").replace(",", ".").replace("@", ";").replace("<", "(");
    }

    private String encode(String s) {
        try {
            // Falls back to the raw text if the gb2312 charset is unavailable. Otherwise spaces
            // become "+" and '@' becomes "%40".
            return URLEncoder.encode(s, "gb2312");
        } catch (Exception e) {
            return s;
        }
    }

    // Part lookup, as SearchPartInfoActivity does: Wad2@<code> -> W1 code,name,type,batch,SN,stock
    private void findPart(final String code) {
        progressBar.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                HttpURLConnection conn = null;
                try {
                    // The code goes into the URL through Uri.encode, not through the gb2312
                    // encoder used on submit.
                    conn = (HttpURLConnection) new URL(urlstr + "command=Wad2@" + Uri.encode(code)).openConnection();
                    conn.setConnectTimeout(10000);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line = reader.readLine();
                    reader.close();
                    // A null reply, or one shorter than two characters, throws here and is
                    // reported as CONN_ERROR, the same as a network failure.
                    if (line.substring(0, 2).equals("W1")) {
                        StringDeal stringDeal = new StringDeal();
                        // Only the first record of the reply is used; its comma-separated fields
                        // fill the part below.
                        String[] fields = stringDeal.minorstringSeparation(stringDeal.stringSeparation(line.substring(2))[0]);
                        ERPPartClass part = new ERPPartClass(null, null);
                        part.typeCode = fields[0];
                        // Fields 1 and 2 are joined with a space into one name, so the name shown
                        // and sent carries both.
                        part.name = fields[1] + " " + fields[2];
                        part.company = fields[3];
                        part.SN = fields[4];
                        msg.what = PART_FINISH;
                        msg.obj = part;
                    } else {
                        msg.what = PART_ERROR;
                    }
                } catch (Exception e) {
                    msg.what = CONN_ERROR;
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Sent after the finally block, so the connection is already closed when the main
                // thread handles the result.
                handler.sendMessage(msg);
            }
        }.start();
    }

    private void submit() {
        String parts = "";
        for (ERPPartClass part : partList) {
            // Each field is cleaned first, so the only '@' in a part string are the three that
            // separate its four fields.
            String partString = charSwitch(part.typeCode) + "@" + charSwitch(part.SN) + "@"
                    + charSwitch(part.name) + "@" + charSwitch(part.company);
            // Parts are joined with "@" too, so two parts give
            // typeCode@SN@name@company@typeCode@SN@name@company.
            parts = parts.length() == 0 ? partString : parts + "@" + partString;
        }
        // Example: " ab-12@x " becomes "AB12@X" after trimming, dash removal and upper-casing,
        // then "AB12;X".
        String machineCode = charSwitch(machineEdit.getText().toString().trim().replace("-", "").toUpperCase());
        String DTUCode = charSwitch(DTUEdit.getText().toString().trim().replace("-", "").toUpperCase());
        // The user name is not encoded, but type, codes, remark and the whole parts string are. So
        // the '@' inside parts travel as %40 while the outer separators stay literal. The remark,
        // unlike the codes, is not trimmed.
        final String command = "Wap" + currentuser.getUserName() + "@" + encode(type) + "@" + encode(machineCode)
                + "@" + encode(DTUCode) + "@" + encode(charSwitch(remarkEdit.getText().toString()))
                + "@" + partList.size() + "@" + encode(parts);
        // The photo list is copied before the thread starts, so picks made during the upload do
        // not change what is sent.
        final List<Uri> photos = new ArrayList<Uri>(photoList);
        progressBar.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                String result = uploadFiles(photos, urlstr + "command=" + command);
                // A null result, from a non-200 status or any exception, counts as failure, like a
                // reply not starting with W1.
                msg.what = result != null && result.startsWith("W1") ? SUBMIT_FINISH : SUBMIT_ERROR;
                handler.sendMessage(msg);
            }
        }.start();
    }

    // Multipart POST as MaintainProposeActivity.uploadFile does, one part per photo.
    private String uploadFiles(List<Uri> photos, String urlString) {
        // A random UUID boundary is unlikely to occur inside image bytes, where it would end a
        // part early.
        String BOUNDARY = UUID.randomUUID().toString();
        String PREFIX = "--", LINE_END = "\r\n";
        HttpURLConnection conn = null;
        try {
            Log.d("finishedrecord", urlString);
            conn = (HttpURLConnection) new URL(urlString).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            // The command travels in the URL; the body holds only photos.
            conn.setRequestProperty("Charset", "utf-8");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            // Each part is: a boundary line, headers naming it photo with filename 1.jpg, 2.jpg
            // and so on, a blank line, the raw bytes, then CRLF. Three photos give three such
            // parts.
            for (int i = 0; i < photos.size(); i++) {
                String head = PREFIX + BOUNDARY + LINE_END
                        + "Content-Disposition: form-data; name=\"photo\"; filename=\"" + (i + 1) + ".jpg\"" + LINE_END
                        + "Content-Type: application/octet-stream; charset=utf-8" + LINE_END + LINE_END;
                // getBytes uses the platform default charset; the header text here is plain ASCII.
                dos.write(head.getBytes());
                InputStream is = getContentResolver().openInputStream(photos.get(i));
                // Copied in 1 KB chunks, so a large image is streamed, never held whole in memory.
                byte[] bytes = new byte[1024];
                int len;
                try {
                    while ((len = is.read(bytes)) != -1) {
                        dos.write(bytes, 0, len);
                    }
                } finally {
                    // Closing in finally keeps a write failure from leaving the image stream open.
                    is.close();
                }
                dos.write(LINE_END.getBytes());
            }
            // The closing delimiter is the boundary with "--" on both ends, and it is written even
            // when there are no photos.
            dos.write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes());
            dos.flush();
            dos.close();
            // Only status 200 reads a body. Every line is kept, each followed by "\n", so the
            // caller's prefix check sees the first line.
            if (conn.getResponseCode() == 200) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    result.append(line).append("\n");
                }
                br.close();
                return result.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached on a non-200 status or after any exception.
        return null;
    }

    private void finishDialog() {
        // The reply can arrive after the user has left; on a finishing activity the dialog is
        // skipped.
        if (isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.prompt);
        builder.setMessage(R.string.finishedrecord_submit_ok);
        // Not cancelable, so the only way out is OK, which closes this screen.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen, like Back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
