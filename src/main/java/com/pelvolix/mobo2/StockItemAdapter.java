/*
 * Builds one row per stock item, showing the model and six stock and order counts, with alternate
 * rows striped grey and white. The direct-sale and agent counts are reduced to digits and parsed,
 * so each stock cell turns red when its orders meet or exceed stock and green otherwise. A fresh
 * row is inflated for every position.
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
import java.util.regex.Pattern;

class StockItemAdapter extends ArrayAdapter<StockItem> {
    private final int resourceId;

    public StockItemAdapter(@NonNull Context context, int resource, @NonNull List<StockItem> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    @SuppressLint("ViewHolder")
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        StockItem stockItem = getItem(position);
        // Every non-digit character is stripped before parsing, so "12 pcs" becomes 12. A minus
        // sign or decimal point is stripped as well, so "-3" reads as 3 and "1.5" as 15.
        Pattern pattern = Pattern.compile("[^0-9]");
        // A count with no digits at all becomes an empty string, and parseInt then throws
        // NumberFormatException. A null count field fails earlier, inside matcher.
        int directSellStock = Integer.parseInt(pattern.matcher(stockItem.getDirectSellStock()).replaceAll(""));
        int directSellOrder = Integer.parseInt(pattern.matcher(stockItem.getDirectSellOrder()).replaceAll(""));
        int agentStock = Integer.parseInt(pattern.matcher(stockItem.getAgentStock()).replaceAll(""));
        int agentOrder = Integer.parseInt(pattern.matcher(stockItem.getAgentOrder()).replaceAll(""));
        int publicStock = Integer.parseInt(pattern.matcher(stockItem.getPublicStock()).replaceAll(""));
        int publicOrder = Integer.parseInt(pattern.matcher(stockItem.getPublicOrder()).replaceAll(""));
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        //change the background color
        if (position % 2 == 1) {
            view.setBackgroundColor(Color.parseColor("#E9E9E9"));
        } else {
            view.setBackgroundColor(Color.WHITE);
        }
        TextView machineModel = (TextView) view.findViewById(R.id.machine_model);
        machineModel.setText(stockItem.getMachineModel());
        TextView directSellStockTextView = (TextView) view.findViewById(R.id.direct_sell_stock);
        // The raw string is displayed rather than the parsed number, so any letters or units stay
        // visible.
        directSellStockTextView.setText(stockItem.getDirectSellStock());
        // Equal counts are treated as a shortage: stock 4 with orders 4 shows red, while stock 5
        // with orders 4 shows green.
        if (directSellOrder >= directSellStock) {
            directSellStockTextView.setTextColor(Color.RED);
        } else {
            directSellStockTextView.setTextColor(Color.GREEN);
        }
        TextView directSellOrderTextView = (TextView) view.findViewById(R.id.direct_sell_order);
        directSellOrderTextView.setText(stockItem.getDirectSellOrder());
        TextView agentStockTextView = (TextView) view.findViewById(R.id.agent_stock);
        agentStockTextView.setText(stockItem.getAgentStock());
        if (agentOrder >= agentStock) {
            agentStockTextView.setTextColor(Color.RED);
        } else {
            agentStockTextView.setTextColor(Color.GREEN);
        }
        TextView agentOrderTextView = (TextView) view.findViewById(R.id.agent_order);
        agentOrderTextView.setText(stockItem.getAgentOrder());
        TextView publicStockTextView = (TextView) view.findViewById(R.id.public_stock);
        // The public counts are parsed above but shown without any red or green colouring.
        publicStockTextView.setText(stockItem.getPublicStock());
        TextView publicOrderTextView = (TextView) view.findViewById(R.id.public_order);
        publicOrderTextView.setText(stockItem.getPublicOrder());
        return view;
    }
}
