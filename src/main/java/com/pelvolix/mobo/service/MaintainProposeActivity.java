/*
 * Shows and submits the final proposal-and-sign-off page of a maintenance form whose whole state
 * lives in the shared static Data_Source.maintain object. For an unfinished form, a worker thread
 * fetches the technician list, and the Handler parses the reply on the UI thread into serverList,
 * itemList and currentServer. Submitting needs a fetched currentServer and a captured signature:
 * getContent copies the fields back into Data_Source.maintain, getMaintainString joins everything
 * with '@', and MyTask posts the signature file as multipart to a command URL carrying that
 * record. For a finished form the fields are read-only, the button returns to
 * MaintainListActivity, and tapping the signature area downloads the stored signature image.
 */
package com.pelvolix.mobo.service;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.Signature.SignatureActivity;
import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.Compressor;
import com.pelvolix.mclass.ERPServer;
import com.pelvolix.mclass.StatusBarTint;
import com.pelvolix.mobo2.Data_Source;
import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.StringDeal;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class MaintainProposeActivity extends AppCompatActivity {
    private ActionBar actionBar;
    private Button submit;
    private EditText propose;
    private TextView servers;
    private TextView dateText;
    private EditText phone;
    private TextView itServers;
    private TextView master;
    private Button backSpace;
    private View signatureLayout;
    private CURRENTUSER currentuser;
    private String urlstr;
    /**
     * Every technician row from the last fetch; getItemServer filters it by group and getServerID
     * searches it by name.
     */
    private List<ERPServer> serverList = new ArrayList<>();
    /**
     * Distinct item (group) values of serverList in first-seen order; these are the choices in
     * selectItemDialog.
     */
    private List<String> itemList = new ArrayList<>();
    /**
     * Replaced by each showSendCodeDialog call, so the handler and tasks always dismiss the most
     * recently shown spinner.
     */
    private ProgressDialog prodialog;
    /**
     * Null until a server list reply has been parsed, and the submit button checks for that. After
     * parsing it is never null: it is a blank ERPServer when no row matches the user's Chinese
     * name.
     */
    private ERPServer currentServer;
    /**
     * Set only in the unfinished branch of initView; getContent copies it into maintain.date.
     */
    private String dateString;
    private ImageView signatureImage;

    /**
     * Message codes shared by the worker threads and the Handler below.
     */
    private final int CONN_ERROR = 3;
    private final int SUBMIT_FINISH = 4;
    private final int SUBMIT_ERROR = 5;
    private final int GETSERVERLIST_FINISH = 8;
    private final int GETSERVERLIST_ERROR = 9;

    /**
     * Created with no Looper argument while the activity is constructed on the main thread, so
     * handleMessage runs on the UI thread and can touch views. Every handled case dismisses
     * prodialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUBMIT_FINISH:
                    prodialog.dismiss();
                    showSubmitFinishDialog();
                    break;
                case SUBMIT_ERROR:
                    Toast.makeText(MaintainProposeActivity.this, "提交失败", Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
                case GETSERVERLIST_FINISH:
                    prodialog.dismiss();
                    // msg.obj is the reply line with its two-character status prefix removed.
                    serverListDeal((String) msg.obj);
                    break;
                // A network exception and an "O0" reply both end in the same toast.
                case CONN_ERROR:
                case GETSERVERLIST_ERROR:
                    Toast.makeText(MaintainProposeActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain_propose);
        setStatusBar();
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The CURRENTUSER extra is required; urlstr is the base URL that the worker threads append
        // "command=..." to.
        currentuser = (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");
        urlstr = currentuser.getUrlString();
        initView();
    }

    private void initView() {
        // formType is a digit string used as an index into name, so "2" selects the third title.
        // The same array is later passed to SignatureActivity as "type", and getMaintainString
        // maps the same digits to a form serializer.
        final String[] name = {"首次500小时维护", "每2000小时巡检", "每4000小时维护", "每8000小时维护", "每20000小时维护", "每40000小时维护"};
        final int index = Integer.parseInt(Data_Source.maintain.formType);
        actionBar.setTitle(name[index]);
        submit = findViewById(R.id.submit_maintainpropose);
        propose = findViewById(R.id.propose_maintainpropose);
        servers = findViewById(R.id.servers_maintainpropose);
        dateText = findViewById(R.id.date_maintainpropose);
        itServers = findViewById(R.id.itservers_maintainpropose);
        master = findViewById(R.id.master_maintainpropose);
        phone = findViewById(R.id.phone_maintainpropose);
        backSpace = findViewById(R.id.backspace_maintainpropose);
        signatureImage = findViewById(R.id.signatureImage_maintainpropose);
        // Kept above the other views but hidden until a finished form's signature is requested;
        // tapping it hides it again and brings back both buttons.
        signatureImage.bringToFront();
        signatureImage.setVisibility(View.INVISIBLE);
        signatureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureImage.setVisibility(View.INVISIBLE);
                submit.setVisibility(View.VISIBLE);
                backSpace.setVisibility(View.VISIBLE);
            }
        });
        // A finished form only redisplays its saved values, and the submit button is relabelled to
        // act as a back button.
        if (Data_Source.maintain.finish) {
            propose.setText(Data_Source.maintain.propose);
            servers.setText(Data_Source.maintain.server);
            dateText.setText(Data_Source.maintain.date);
            master.setText(Data_Source.maintain.serverMaster);
            itServers.setText(Data_Source.maintain.itServers);
            submit.setText("返回");
        } else {
            // The fetch starts before the fields are filled; its reply later sets master. The date
            // shown is today in yyyy/MM/dd form.
            startGetServerListThread();
            propose.setText(Data_Source.maintain.propose);
            servers.setText(Data_Source.maintain.server);
            final SimpleDateFormat
                    sdf = new SimpleDateFormat("yyyy/MM/dd");
            dateString = sdf.format(new Date(System.currentTimeMillis()));
            dateText.setText(dateString);
            itServers.setText("");
        }

        // String.compareTo is lexicographic, so a pass string such as "0199" sorts after "0099"
        // and clears master and the IT servers, while "0001" keeps them.
        if (currentuser.getPassStrings().compareTo("0099") > 0) {
            master.setText("");
            itServers.setText("");
        }
        // Runs after both the branch and the check above, so itServers always ends up showing the
        // stored maintain.itServers; the earlier clears only leave master empty.
        itServers.setText(Data_Source.maintain.itServers);
        phone.setText(Data_Source.maintain.contactPhone);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unfinished form: no server list yet retries the fetch, a missing signature shows
                // a toast, otherwise the confirm dialog opens.
                if (!Data_Source.maintain.finish) {
                    if (currentServer == null) {
                        Toast.makeText(MaintainProposeActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
                        startGetServerListThread();
                    } else if (Data_Source.maintain.signature) {
                        showSubmitDialog();
                    } else {
                        Toast.makeText(MaintainProposeActivity.this, "请先签名", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Finished form: sets checkFlag and goes back to the list with CLEAR_TOP,
                    // passing a Compressor that carries only the device code, plus the user.
                    Data_Source.maintain.checkFlag = true;
                    Intent intent = new Intent(MaintainProposeActivity.this, MaintainListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Compressor compressor = new Compressor();
                    compressor.code = Data_Source.maintain.deviceCode;
                    intent.putExtra("compressor", compressor);
                    intent.putExtra("CURRENTUSER", currentuser);
                    startActivity(intent);
                    finish();
                }
            }
        });

        itServers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a pass string exactly equal to "0199" opens the group picker, so other
                // users cannot add IT servers by tapping.
                if (currentuser.getPassStrings().equals("0199")) {
                    selectItemDialog();
                }
            }
        });

        backSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the last comma-separated name: "A,B,C" becomes "A,B". With a single name
                // "A", lastIndexOf gives -1 and the field is cleared; a comma at position 0 also
                // clears it.
                String itStrings = itServers.getText().toString();
                int index = itStrings.lastIndexOf(",");
                if (index > 0) {
                    itServers.setText(itStrings.substring(0, index));
                } else {
                    itServers.setText("");
                }
                Log.d("indexs", index + "");
            }
        });
        signatureLayout = findViewById(R.id.signatureLayout_Maintianpropose);
        signatureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Data_Source.maintain.finish) {
                    // The signature file name is the device code followed by today in yyyyMMdd.
                    // Request code 1 is the one onActivityResult handles.
                    final SimpleDateFormat
                            sdf = new SimpleDateFormat("yyyyMMdd");
                    String dateString = sdf.format(new Date(System.currentTimeMillis()));
                    Intent intent = new Intent(MaintainProposeActivity.this, SignatureActivity.class);
                    intent.putExtra("name", Data_Source.maintain.deviceCode + dateString);
                    intent.putExtra("company", Data_Source.maintain.companyName);
                    intent.putExtra("type", name[index]);
                    startActivityForResult(intent, 1);
                } else {
                    // Finished form: the buttons are hidden while the image is shown, and the
                    // image's own click listener restores them.
                    submit.setVisibility(View.INVISIBLE);
                    backSpace.setVisibility(View.INVISIBLE);
                    signatureImage.setVisibility(View.VISIBLE);
                    new MytaskSignatrue().execute(Data_Source.maintain.signatureURL);
                }
            }
        });
        viewStatusSetting();
    }

    /**
     * Switches only propose, phone and itServers by the finish flag; the other fields keep their
     * layout state.
     */
    private void viewStatusSetting() {
        if (Data_Source.maintain.finish) {
            propose.setEnabled(false);
            phone.setEnabled(false);
            itServers.setEnabled(false);
        } else {
            propose.setEnabled(true);
            phone.setEnabled(true);
            itServers.setEnabled(true);
        }
    }

    private void selectItemDialog() {
        // itemList is copied to an array because setItems takes one; the click handler indexes the
        // same array with which.
        final String[] item = new String[itemList.size()];
        for (int i = 0; i < itemList.size(); i++) {
            item[i] = itemList.get(i);
        }
        new AlertDialog.Builder(this).setTitle("请选择组别").
                setItems(item, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        selectItServerDialog(item[which]);
                    }
                }).create().show();
    }

    /**
     * Second-level picker listing the technicians of the chosen group. A pick is appended with a
     * comma unless already present: with "A,B", choosing "B" changes nothing and choosing "C"
     * gives "A,B,C".
     */
    private void selectItServerDialog(final String item) {
        final String[] servers;
        servers = getItemServer(item);
        new AlertDialog.Builder(this).setTitle("请选择服务员").
                setItems(servers, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String itString = itServers.getText().toString();
                        if (itString.length() == 0) {
                            itServers.setText(servers[which]);
                        } else {
                            int index = Arrays.asList(itString.split(",")).indexOf(servers[which]);
                            if (index == -1) {
                                itServers.setText(itString + "," + servers[which]);
                            }
                        }
                    }
                }).create().show();
    }


    /**
     * Linear filter of serverList by item, keeping list order; returns an empty array when no
     * technician is in that group.
     */
    private String[] getItemServer(String item) {
        List<String> nameArray = new ArrayList<>();
        int length = serverList.size();
        for (int i = 0; i < length; i++) {
            if (item.equals(serverList.get(i).item)) {
                nameArray.add(serverList.get(i).name);
            }
        }
        String[] servers = new String[nameArray.size()];
        for (int i = 0; i < nameArray.size(); i++) {
            servers[i] = nameArray.get(i);
        }
        return servers;
    }

    /**
     * Sends "command=O" on a worker thread; the spinner shown here is dismissed by the Handler
     * whatever the outcome.
     */
    private void startGetServerListThread() {
        String code = "O";
        Log.d("code", code);
        showSendCodeDialog("获取数据...");
        getServerListThread thread = new getServerListThread(code);
        thread.start();
    }

    /**
     * StringDeal splits the reply into rows and each row into columns, and ERPServer.initServer
     * builds a technician from the columns. A row whose first column equals the user's Chinese
     * name becomes currentServer, and a later match overwrites an earlier one. Groups are then
     * de-duplicated with a nested scan, keeping first-seen order.
     */
    private void serverListDeal(String serverList) {
        StringDeal sd = new StringDeal();
        String[] Strings = sd.stringSeparation(serverList);
        int dataLength = Strings.length;
        this.serverList.clear();
        // Reset before the loop so that any parsed reply leaves currentServer non-null, which is
        // what the submit button tests.
        currentServer = new ERPServer();
        for (int i = 0; i < dataLength; i++) {
            String[] columData = sd.minorstringSeparation(Strings[i]);
            this.serverList.add(getServerClass(columData));
            if (currentuser.getUserNameCN().equals(columData[0])) {
                currentServer = getServerClass(columData);
            }
        }
        itemList.clear();
        for (int i = 0; i < this.serverList.size(); i++) {
            boolean equal = false;
            for (int j = 0; j < itemList.size(); j++) {
                if (itemList.get(j).equals(this.serverList.get(i).item)) {
                    equal = true;
                    break;
                }
            }
            if (!equal) {
                itemList.add(this.serverList.get(i).item);
            }
        }

        // Repeats the pass-string check from initView because this runs after the reply arrives
        // and would otherwise refill master.
        master.setText(currentServer.master);
        if (currentuser.getPassStrings().compareTo("0099") > 0) {
            master.setText("");
            itServers.setText("");
        }
    }

    private ERPServer getServerClass(String[] columData) {
        ERPServer server = new ERPServer();
        server.initServer(columData);
        return server;
    }

    /**
     * The record is URL-encoded as GB2312 and sent as "Wam" plus formType, then the pass string,
     * the user name and the record, joined by '@'. The host comes from the mobo.host system
     * property or its default. The signature path and this URL become params[0] and params[1] of
     * MyTask.
     */
    private void startsubmitThread(String postString) {
        String post = null;
        try {
            post = URLEncoder.encode(postString, "gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String code = "http://" + System.getProperty("mobo.host", "203.0.113.10") + ":9002/?id=99999&command=Wam" + Data_Source.maintain.formType + "@" +
                currentuser.getPassStrings() + "@" + currentuser.getUserName() + "@" + post;
        Log.d("code", code);
        String path = Data_Source.maintain.signaturePath;
        String[] urls = {path, code};
        new MyTask().execute(urls);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action; the toolbar home arrow closes the page.
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * '@' separates fields in the submitted record, so any '@' typed into propose or server
     * becomes ';'. itServers, master and phone are copied unchanged.
     */
    private void getContent() {
        Data_Source.maintain.propose = propose.getText().toString().replaceAll("@", ";");
        Data_Source.maintain.server = servers.getText().toString().replaceAll("@", ";");
        Data_Source.maintain.date = dateString;
        Data_Source.maintain.itServers = itServers.getText().toString();
        Data_Source.maintain.serverMaster = master.getText().toString();
        Data_Source.maintain.contactPhone = phone.getText().toString();
    }

    /**
     * Saving on every pause lets initView restore unfinished edits from Data_Source when the page
     * is opened again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!Data_Source.maintain.finish) {
            getContent();
        }
    }

    /**
     * Applied to the whole joined record: every '&' becomes '/' and every ',' becomes '.', so
     * "A,B&C" is sent as "A.B/C". This also turns the comma-joined servicer IDs into dot-separated
     * ones.
     */
    private String charSwitch(String original) {
        String switchString = original;
        if (!switchString.equals("")) {
            switchString = switchString.replaceAll("&", "/");
            switchString = switchString.replaceAll(",", ".");
            Log.d("switch", switchString);
        }
        return switchString;
    }

    /**
     * Field order is device info (7 fields), place info (6), the form-specific string, propose and
     * server, then the service list from getServerListString.
     */
    private String getMaintainString() {
        String deviceInfo = Data_Source.maintain.deviceCode + "@" + Data_Source.maintain.companyName + "@" +
                Data_Source.maintain.deviceType + "@" + Data_Source.maintain.contactPhone + "@" +
                Data_Source.maintain.totalTime + "@" + Data_Source.maintain.temperature + "@" +
                Data_Source.maintain.pressure;
        String placeInfo = Data_Source.maintain.devicePlace + "@" + Data_Source.maintain.fan + "@" +
                Data_Source.maintain.nearDevice + "@" + Data_Source.maintain.outTemperature + "@" +
                Data_Source.maintain.inTemperature + "@" + Data_Source.maintain.airQuality;
        // "0" to "4" select their own serializer; any other formType falls through to the
        // 40000-hour one.
        String formString = Data_Source.maintain.formType.equals("0") ? Data_Source.maintain.maintain500.stringMaintain500() :
                Data_Source.maintain.formType.equals("1") ? Data_Source.maintain.maintain2000.stringMaintain2000() :
                        Data_Source.maintain.formType.equals("2") ? Data_Source.maintain.maintain4000.stringMaintain4000() :
                                Data_Source.maintain.formType.equals("3") ? Data_Source.maintain.maintain8000.stringMaintain8000() :
                                        Data_Source.maintain.formType.equals("4") ? Data_Source.maintain.maintain20000.stringMaintain20000() :
                                                Data_Source.maintain.maintain40000.stringMaintain40000();
        String serverListString = getServerListString();
        String proposeString = Data_Source.maintain.propose + "@" + Data_Source.maintain.server;
        String maintainString = deviceInfo + "@" + placeInfo + "@" + formString + "@" + proposeString + "@" + serverListString;
        Log.d("maintain", maintainString);
        return charSwitch(maintainString);
    }

    private String getServerListString() {
        // Only the first three characters of serverItem are sent.
        String servicetype = Data_Source.maintain.serverItem.substring(0, 3);
        String serviceplace = Data_Source.maintain.serverContent.replace("@", ";");
        int partNumber = Data_Source.maintain.serverParts.size();
        String servicenote = Data_Source.maintain.serverRemark.replace("@", ";");
        String technicianid = currentServer.ID;
        String technicianpart = currentServer.group;
        // The master's name is mapped to an ID through serverList; an unknown name yields "".
        String servicemaster = getServerID(currentServer.master);
        // Servicer IDs are sent only for pass string "0199" with a non-empty IT field; otherwise
        // that field is empty.
        String servicer = currentuser.getPassStrings().equals("0199") && !itServers.getText().toString().equals("") ?
                getServersID(itServers.getText().toString()) : "";
        String parts = getPartsString();
        // partNumber comes just before the parts, and each part adds five fields, so two parts
        // send 2 followed by ten fields.
        String serverString = servicetype + "@" + serviceplace + "@" + Data_Source.maintain.serverGuarantee
                + "@" + Data_Source.maintain.serverPrice + "@" + servicenote + "@" + technicianid + "@" + servicemaster + "@"
                + servicer + "@" + Data_Source.maintain.companyID + "@" + Data_Source.maintain.typeID
                + "@" + technicianpart + "@" + partNumber + "@" + parts;
        Log.d("serverlist", serverString);
        return serverString;
    }

    private String getPartsString() {
        int size = Data_Source.maintain.serverParts.size();
        String partsString = "";
        String partString = "";
        if (size == 0) {
            return "";
        } else {
            for (int i = 0; i < size; i++) {
                PersonInventoryClass part = Data_Source.maintain.serverParts.get(i);
                // The fourth field of each part is always sent empty.
                partString = part.typeID + "@" + part.unitID + "@" + part.company + "@" + "" + "@" + part.selectNumber;
                if (partsString.length()==0)
                    partsString = partString;
                else
                    partsString =partsString + "@" + partString;
            }
            Log.d("partString", partsString);
            return partsString;
        }
    }

    /**
     * Maps each name to its ID and joins the IDs with ','. A name not found contributes an empty
     * entry, so three names with an unknown middle one give "id1,,id3".
     */
    private String getServersID(String servers) {
        StringDeal sd = new StringDeal();
        String[] names = sd.minorstringSeparation(servers);
        String ids = "";
        for (int i = 0; i < names.length; i++) {
            if (i == 0) {
                ids = getServerID(names[0]);
            } else {
                ids = ids + "," + getServerID(names[i]);
            }
        }
        Log.d("servers", ids);
        return ids;
    }

    /**
     * Returns the ID of the first exact name match, or "" when nothing matches or the list is
     * empty.
     */
    private String getServerID(String name) {
        int length = serverList.size();
        String ID = "";
        Log.d("serverid", name);
        for (int i = 0; i < length; i++) {
            if (name.equals(serverList.get(i).name)) {
                ID = serverList.get(i).ID;
                break;
            }
        }
        return ID;
    }

    private void showSubmitDialog() {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定提交？");
        builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getContent must run first because getMaintainString reads the values from
                // Data_Source, not from the views.
                getContent();
                showSendCodeDialog("正在提交...");
                startsubmitThread(getMaintainString());
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    private void showSubmitFinishDialog() {
        // The result can arrive after the activity has begun finishing, and no dialog is built
        // then.
        if (isFinishing()) return;
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("提交成功！");
        builder.setNegativeButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // checkFlag is set before closing, the same as the finished-form back button does.
                Data_Source.maintain.checkFlag = true;
                finish();
            }
        });
        builder.show();
    }

    private void showSubmitFailDialog() {
        if (isFinishing()) return;
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("提交失败！");
        builder.setNegativeButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * A new spinner is created on each call and overwrites the prodialog reference.
     */
    private void showSendCodeDialog(String runString) {
        prodialog = new ProgressDialog(this);
        prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prodialog.setMessage(runString);
        prodialog.show();
    }

    protected void setStatusBar() {
        StatusBarTint statusBar = new StatusBarTint();
        statusBar.setTransparent(this);
    }
    /**
     * Reads only the first line of the reply. A line starting with "O1" maps to
     * GETSERVERLIST_FINISH and an exact "O0" maps to GETSERVERLIST_ERROR, and the text after the
     * first two characters goes in msg.obj. Any exception, including one from a null or too-short
     * line, is sent as CONN_ERROR.
     */
    public class getServerListThread extends Thread {
        String Command;
        String URLSTR;
        String str, line;

        public getServerListThread(String command) {
            Command = command;
            URLSTR = urlstr + "command=" + command;
        }

        @Override
        public void run() {
            super.run();
            // This first URL is only constructed, not used; the connection below builds its own.
            try {
                URL urlSTR = new URL(URLSTR);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(URLSTR).openConnection();
                // Only a 10-second connect timeout is set; reading waits without a timeout.
                urlConnection.setConnectTimeout(10000);
                InputStreamReader isr = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader br = new BufferedReader(isr);
                line = br.readLine();
                br.close();
                urlConnection.disconnect();

                Message msg = Message.obtain();
                if (line.substring(0, 2).equals("O1")) {
                    msg.what = GETSERVERLIST_FINISH;

                } else if (line.equals("O0")) {
                    msg.what = GETSERVERLIST_ERROR;
                }
                msg.obj = line.substring(2);
                Log.d("info", line);
                handler.sendMessage(msg);
            } catch (Exception e) {
                Message msg = Message.obtain();
                msg.what = CONN_ERROR;
                handler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as getServerListThread, but it expects "I1" or "I0" and maps them to the SUBMIT_
     * codes.
     */
    public class submitThread extends Thread {
        String Command;
        String URLSTR;
        String str, line;

        public submitThread(String command) {
            Command = command;
            URLSTR = urlstr + "command=" + command;
        }

        @Override
        public void run() {
            super.run();
            try {
                URL urlSTR = new URL(URLSTR);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(URLSTR).openConnection();
                urlConnection.setConnectTimeout(10000);
                InputStreamReader isr = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader br = new BufferedReader(isr);
                line = br.readLine();

                Message msg = Message.obtain();
                if (line.substring(0, 2).equals("I1")) {
                    msg.what = SUBMIT_FINISH;

                } else if (line.equals("I0")) {
                    msg.what = SUBMIT_ERROR;
                }
                msg.obj = line.substring(2);
                Log.d("info", line);
                handler.sendMessage(msg);
            } catch (Exception e) {
                Message msg = Message.obtain();
                msg.what = CONN_ERROR;
                handler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 1 comes from the signature area. On RESULT_OK the form is marked signed and
            // the "name" extra becomes the file path that startsubmitThread uploads; a cancel
            // leaves the flag unchanged.
            case 1:
                if (resultCode == RESULT_OK) {
                    Data_Source.maintain.signature = true;
                    Data_Source.maintain.signaturePath = data.getStringExtra("name");
                    Log.d("signature", data.getStringExtra("name"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a multipart POST by hand: a boundary line, the part headers for field "qm", a blank
     * line, the file bytes in 1024-byte chunks, then CRLF and the closing "--boundary--". On HTTP
     * 200 it returns the whole body with "\n" after each line. Otherwise, or on an IOException, it
     * returns null, and the connection is disconnected in finally.
     */
    private String uploadFile(String filePath, String URL) {
        String resultUrl = null;
        // A random UUID boundary is very unlikely to occur inside the file bytes, where it would
        // cut the part short.
        String BOUNDARY = UUID.randomUUID().toString();  //边界标识   随机生成
        String PREFIX = "--", LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data";   //内容类型

        HttpURLConnection conn = null;
        try {
            URL url = new URL(URL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setDoInput(true);  //允许输入流
            conn.setDoOutput(true); //允许输出流
            conn.setUseCaches(false);  //不允许使用缓存
            conn.setRequestMethod("POST");  //请求方式
            conn.setRequestProperty("Charset", "utf-8");  //设置编码
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
            File file = new File(filePath);

            /**
             * 当文件不为空的时候上传
             */
            if (file != null) {
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                StringBuffer sb = new StringBuffer();
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINE_END);
                /**
                 * name里面的值是qm，与服务器端对应
                 */
                sb.append("Content-Disposition: form-data; name=\"qm\"; filename=\"" + file.getName() + "\"" + LINE_END);
                sb.append("Content-Type: application/octet-stream; charset=utf-8" + LINE_END);
                sb.append(LINE_END);
                dos.write(sb.toString().getBytes());
                InputStream is = new FileInputStream(file);
                byte[] bytes = new byte[1024];
                int len = 0;
                try {
                    while ((len = is.read(bytes)) != -1)  //read读到最后返回的是-1
                    {
                        dos.write(bytes, 0, len);
                    }
                } finally {
                    is.close();
                }
                /**
                 * 结束边界：--BOUNDARY--\r\n
                 */
                dos.write(LINE_END.getBytes());
                byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
                dos.write(end_data);
                dos.flush();
                dos.close();
                /**
                 * 获取响应码 200=成功
                 * 当响应成功，获取响应的流
                 */
                int res = conn.getResponseCode();
                Log.d("uploadFile", "response code:" + conn.getResponseCode());
                if (res == 200) {
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    StringBuilder result = new StringBuilder();
                    prodialog.dismiss();

                    String line = null;

                    while ((line = br.readLine()) != null) {
                        result.append(line).append("\n");
                    }
                    br.close();
                    Log.d("uploadFile", result.toString() + "ok");
                    return result.toString();
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return resultUrl;
    }


    /**
     * params[0] is the file path and params[1] the command URL. The result is kept in a field
     * because doInBackground returns null. onPostExecute runs on the UI thread and counts the
     * submit as successful only when the body starts with "W1"; a null body also shows the failure
     * dialog.
     */
    private class MyTask extends AsyncTask<String, Void, String> {
        String result;

        @Override
        protected String doInBackground(String... params) {
            result = uploadFile(params[0], params[1]);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            prodialog.dismiss();
            if (result != null && result.startsWith("W1")) {
                showSubmitFinishDialog();

            } else {
                showSubmitFailDialog();
            }
        }
    }

    /**
     * Returns the decoded bitmap, or null when any exception occurs, including the
     * NullPointerException from getByteCount when the stream does not decode to an image. The
     * message sent has what 0, which the Handler's default case ignores.
     */
    private Bitmap getNetWorkBitmap(String urlString) {
        URL imgUrl = null;
        Bitmap bitmap = null;
        try {
            imgUrl = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
            conn.setConnectTimeout(10000);
            conn.setDoInput(true);
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
            Message msg = Message.obtain();
            bitmap.getByteCount();
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Downloads the image off the UI thread. A null result shows a toast, and setImageBitmap(null)
     * leaves the view with no image.
     */
    private class MytaskSignatrue extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap == null) {
                Toast.makeText(MaintainProposeActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
            }
            signatureImage.setImageBitmap(bitmap);
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            return getNetWorkBitmap(strings[0]);
        }
    }
}
