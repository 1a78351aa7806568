/*
 * Lets the user choose Chinese or English and applies the choice when the confirm menu item is
 * pressed. viewInit reads the stored choice from the User preferences, defaulting to "cn", and
 * marks it with a check image; tapping a row only moves the mark and updates selectLanguage.
 * Confirm writes selectLanguage back, switches the locale through shiftLanguage and records the
 * choice on the user passed in the intent, while Home finishes without saving.
 */
package com.pelvolix.mobo2;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.StatusBarTint;

import java.util.Locale;

public class LanguageActivity extends AppCompatActivity {
    private View select1_layout;
    private View select2_layout;
    private ImageView imageView1;
    private ImageView imageView2;
    private String selectLanguage;
    private SharedPreferences sp;
    private CURRENTUSER currentuser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        setStatusBar();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.language);
            actionBar.setHomeButtonEnabled(true);  //设置返回键可用
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        currentuser = (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");
        viewInit();

    }

    //初始化控件
    private void viewInit() {
        sp = getSharedPreferences("User", MODE_PRIVATE);
        // Only "cn" marks the first row; any other stored value marks the second.
        selectLanguage = sp.getString("LANGUAGE", "cn");
        Log.d("language", selectLanguage);
        select1_layout = findViewById(R.id.select_layout_language);
        select2_layout = findViewById(R.id.select2_layout_language);
        imageView1 = (ImageView) findViewById(R.id.select1_image_language);
        imageView2 = (ImageView) findViewById(R.id.select2_image_language);

        if (selectLanguage.equals("cn")) {
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.INVISIBLE);
        } else {
            imageView1.setVisibility(View.INVISIBLE);
            imageView2.setVisibility(View.VISIBLE);
        }

        select1_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice stays in memory until confirm is pressed; leaving through Home
                // discards it.
                imageView2.setVisibility(View.INVISIBLE);
                imageView1.setVisibility(View.VISIBLE);
                selectLanguage = "cn";
            }
        });

        select2_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView1.setVisibility(View.INVISIBLE);
                imageView2.setVisibility(View.VISIBLE);
                selectLanguage = "en";
            }
        });
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.language, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.confirm_language) {
            // commit writes synchronously, so the preference is stored before the locale switch
            // begins.
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("LANGUAGE", selectLanguage);
            editor.commit();
            shiftLanguage(selectLanguage);
            // Also records the choice on currentuser, the user read from the intent in onCreate.
            currentuser.setLanguage(selectLanguage);
            return true;
        }
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    //选择一种语言
    public void shiftLanguage(String language) {
        // Any value other than "en" falls through to Chinese. Both branches set the default Locale
        // and push the new locale into the base context's resources, so strings loaded afterwards
        // use it.
        if (language.equals("en")) {
            Locale.setDefault(Locale.ENGLISH); //设置默认
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = Locale.ENGLISH; // 设置英文
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        } else {
            Locale.setDefault(Locale.CHINESE); //设置默认
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = Locale.CHINESE; // 设置中文
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }
        // The toast is shown for either language, after the configuration update.
        Toast.makeText(getApplicationContext(), R.string.language_modify, Toast.LENGTH_LONG).show();
    }

    protected void setStatusBar() {
        // Hands this activity to StatusBarTint.setTransparent, called from onCreate right after
        // the layout is set.
        StatusBarTint sb = new StatusBarTint();
        sb.setTransparent(this);
    }

}
