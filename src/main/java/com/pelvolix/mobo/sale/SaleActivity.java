/*
 * Sale home screen: a menu of tappable panels, each of which opens another screen and passes the
 * logged-in user along as an extra. onCreate sets up the status bar and a custom action bar title,
 * wires the panels, reads the user from the launching intent and then runs the version check. The
 * version check reads that user, so the read has to come first. Every panel tap first checks that
 * the user has a non-empty pass string, and otherwise sends them back to the splash screen. Back
 * sends the app to the home screen, and the options menu opens settings or closes this screen.
 */
package com.pelvolix.mobo.sale;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.StatusBarTint;
import com.pelvolix.mobo.service.AlertActivity;
import com.pelvolix.mobo2.ComstomerInfoActivity;
import com.pelvolix.mobo2.ControlMasterActivity;
import com.pelvolix.mobo2.FinishedActivity;
import com.pelvolix.mobo2.MapActivity;
import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.SettingsActivity;
import com.pelvolix.mobo2.SplashActivity;
import com.pelvolix.mobo2.service.SaleReportActivity;

import java.util.Calendar;

public class SaleActivity extends Activity implements View.OnClickListener {
    /**
     * User object received from the launching intent under the key CURRENTUSER. It is read by
     * onClick, the menu and the update dialog, and handed on to each screen that is opened.
     */
    private CURRENTUSER currentuser;

    private View controlLayout;
    private View finishedLayout1;
    private View insideSaleLayout;
    private View alertLayout;
    private View customerInfoLayout;
    private View mapLayout;
    private View saleReportLayout;

    /**
     * Preferences file VersionCheck, where the day of the month of the last update prompt is kept
     * under the key Date.
     */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale);
        setStatusBar();
        setcustomActionBar(getString(R.string.title_activity_sale));
        InitView();
        currentuser= (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");
        CheckVersion();
    }

    /**
     * Finds each panel and registers this activity as its click listener, so onClick routes taps
     * by view id. If a panel id is missing from activity_sale, findViewById returns null and the
     * setOnClickListener call on it throws.
     */
    private void InitView(){
        controlLayout =findViewById(R.id.searchdevice_sale);
        finishedLayout1 =findViewById(R.id.finishedwarahouse1_sale);
        insideSaleLayout =findViewById(R.id.insidesale_sale);
        alertLayout=findViewById(R.id.alter_sale);
        mapLayout=findViewById(R.id.map_sale);
        customerInfoLayout=findViewById(R.id.CustomerInfo_Sale);
        controlLayout.setOnClickListener(this);
        finishedLayout1.setOnClickListener(this);
        insideSaleLayout.setOnClickListener(this);
        alertLayout.setOnClickListener(this);
        mapLayout.setOnClickListener(this);
        customerInfoLayout.setOnClickListener(this);
        saleReportLayout=findViewById(R.id.sale_report_s);
        saleReportLayout.setOnClickListener(this);
    }
    /**
     * Shows the update dialog when compareVersion gives a positive result for the new version
     * against the current one, and the third character (index 2) of the update-check string is
     * "1". It then compares today's day of the month with the stored one. The stored default of 0
     * never matches a real day (1 to 31), so the first run with a pending update always prompts.
     * Example: stored 14 and today 15 shows the dialog and stores 15, and a second launch on the
     * 15th stays silent.
     */
    private void CheckVersion() {
        Calendar calendar= Calendar.getInstance();
        int nowdate=calendar.get(Calendar.DAY_OF_MONTH);
        Log.d("date",""+nowdate);
        sp=getSharedPreferences("VersionCheck", Activity.MODE_PRIVATE);
        int date=sp.getInt("Date",0);
        if (SettingsActivity.compareVersion(currentuser.getNewVersion(), currentuser.getNowVersion())>0) {
            // substring(2, 3) needs a string of at least three characters, otherwise it throws
            // StringIndexOutOfBoundsException.
            if (currentuser.getUpdateCheck().substring(2, 3).equals("1")) {
                // show the update prompt at most once per day
                if (date !=nowdate) {
                    showUpdateDialog();
                    // commit writes synchronously, so the day is saved before this method returns.
                    sp.edit().putInt("Date", nowdate).commit();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sale, menu);
        return true;
    }

    /**
     * The settings item opens SettingsActivity with the user, the home button closes this screen,
     * and any other item gets the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Intent intent=new Intent(this,SettingsActivity.class);
            intent.putExtra("CURRENTUSER",currentuser);
            startActivity(intent);
            return true;
        }
        if(id==android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Login gate: a null or empty pass string means there is no session. A toast asks the user
        // to log in and the splash screen is started without finishing this one, and no panel is
        // opened.
        if(currentuser.getPassStrings()==null||currentuser.getPassStrings().equals(""))
        {
            Toast.makeText(SaleActivity.this,getString(R.string.please_log),Toast.LENGTH_LONG).show();
            Intent intent=new Intent(SaleActivity.this,SplashActivity.class);
            startActivity(intent);

        }
        else
        {
        switch (v.getId())
        {
            case R.id.searchdevice_sale:
                Intent intent=new Intent(this,ControlMasterActivity.class);
                intent.putExtra("CURRENTUSER",currentuser);
                startActivity(intent);
                break;
            case R.id.finishedwarahouse1_sale:
                // FinishedActivity receives warehouse number 1 as an extra, alongside the user.
                Intent intent2=new Intent(this,FinishedActivity.class);
                intent2.putExtra("warehouse",1);
                intent2.putExtra("CURRENTUSER",currentuser);
                startActivity(intent2);
                break;
            case R.id.insidesale_sale:
                Intent intent3=new Intent(this, InsideSaleActivity.class);
                intent3.putExtra("CURRENTUSER",currentuser);
                startActivity(intent3);
                break;
            case R.id.alter_sale:
                Intent intent4=new Intent(this, AlertActivity.class);
                intent4.putExtra("CURRENTUSER",currentuser);
                startActivity(intent4);
                break;
            case R.id.CustomerInfo_Sale:
                Intent intent5=new Intent(this, ComstomerInfoActivity.class);
                intent5.putExtra("CURRENTUSER",currentuser);
                startActivity(intent5);
                break;
            case R.id.map_sale:
                // The map opens only when the user's map right is anything other than "0". A value
                // of "0" shows a not-available toast instead.
                if(!currentuser.getFunctionRight().map.equals("0")){
                Intent intent6=new Intent(this, MapActivity.class);
                intent6.putExtra("CURRENTUSER",currentuser);
                startActivity(intent6);}
                else {Toast.makeText(this,getString(R.string.not_used),Toast.LENGTH_LONG).show();}
                break;
            case R.id.sale_report_s:
                Intent intent7=new Intent(this, SaleReportActivity.class);
                // The report screen gets the user under the key current_user rather than
                // CURRENTUSER, so the receiving screen has to read that key.
                intent7.putExtra("current_user",currentuser);
                startActivity(intent7);
                break;
            default:break;
        }
        }
    }

    /**
     * Inflates actionbar_layout, puts the given title into its text view and installs it as a
     * full-size, centred custom view. setDisplayOptions with DISPLAY_SHOW_CUSTOM alone replaces
     * the whole option mask, so the standard title and home arrow are not shown.
     */
    private void setcustomActionBar(String title)
    {
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);//这里指定对齐方式
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.actionbar_layout, null);
        TextView text=(TextView)mCustomView.findViewById(R.id.title_actionbar) ;
        text.setText(title);
        ActionBar mActionBar = getActionBar();
        mActionBar.setCustomView(mCustomView, lp);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setDisplayShowCustomEnabled(true);
    }
    /**
     * Back starts the launcher's home intent instead of calling super, so this activity stays in
     * its task rather than being finished.
     */
    @Override
    public void onBackPressed()
    {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    /**
     * The View button opens SettingsActivity with mode 1 and the user. Cancel has an empty
     * handler, so the dialog just closes.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.new_version_detected) + currentuser.getNewVersion());
        builder.setMessage(getString(R.string.view_details));
        builder.setPositiveButton(getString(R.string.view), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(SaleActivity.this, SettingsActivity.class);
                intent.putExtra("mode", 1);
                intent.putExtra("CURRENTUSER", currentuser);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }

        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Hands status bar transparency to StatusBarTint. onCreate calls this before it builds the
     * action bar.
     */
    protected void setStatusBar() {
        StatusBarTint statusBarTint = new StatusBarTint();
        statusBarTint.setTransparent(this);
    }
}
