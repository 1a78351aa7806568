/*
 * Renders a list of power strings as rows, each showing the value with a "kw" suffix in black
 * text. Only the first row gets its liner view coloured with the app colour.
 */
package com.pelvolix.mobo2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

class PowerTypeAdapter extends ArrayAdapter<String> {
    private final int resourceId;

    public PowerTypeAdapter(@NonNull Context context, int resource, @NonNull List<String> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    @SuppressLint("ViewHolder")
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        String item = getItem(position);
        // A new row is inflated on every call and convertView is never reused, so no colour from
        // an earlier row can carry over.
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        TextView powerText = (TextView) view.findViewById(R.id.powertext_powertypelist);
        //highlight the first item
        if(position==0) {
            // Only position 0 colours its liner, and other rows keep the layout's own background.
            TextView powerLiner = (TextView) view.findViewById(R.id.powerliner_powertypelist);
            powerLiner.setBackgroundColor(parent.getResources().getColor(R.color.mobo_color, null));
        }
        // An item "5" is shown as "5kw", while a null item would read "nullkw".
        powerText.setText(item+"kw");
        powerText.setTextColor(Color.BLACK);
        return view;
    }
}
