/*
 * Clickable text span that draws in a fixed resource colour without underline and, when tapped,
 * opens targetActivityClass with currentuser attached under the "CURRENTUSER" extra key.
 */
package com.pelvolix.mclass;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.pelvolix.mobo2.R;

public class TEXTClickSpan extends ClickableSpan {
    String string;
    Context context;
    private CURRENTUSER currentuser;
    private Class targetActivityClass;

    /**
     * Leaves currentuser and targetActivityClass null; only currentuser can be set afterwards,
     * through setCurrentuser.
     */
    public  TEXTClickSpan(String strings, Context context) {
        this.string = strings;
        this.context = context;
    }
    public TEXTClickSpan(String string, Context context,
                         CURRENTUSER currentuser, Class targetActivityClass) {
        this.string = string;
        this.context = context;
        this.currentuser = currentuser;
        this.targetActivityClass = targetActivityClass;
    }

    public void setCurrentuser(CURRENTUSER currentuser) {
        this.currentuser = currentuser;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // super applies the default link styling first, so the colour and underline set after it
        // override those defaults.
        super.updateDrawState(ds);
        ds.setColor(context.getResources().getColor(R.color.cardview_light_background));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(@NonNull View widget) {

        Intent intent = new Intent(context, targetActivityClass);
        // The same key is read back with getSerializableExtra by screens such as
        // ServerAgentActivity.
        intent.putExtra("CURRENTUSER",currentuser);
        context.startActivity(intent);
        Log.d("text", "click");
    }
}
