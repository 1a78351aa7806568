/*
 * Shows image file paths in a RecyclerView grid and lets the user tick up to 20 of them. The
 * selection is kept in selectedImageList, not in the views. onBindViewHolder rebuilds each
 * checkbox from that list because holders are recycled, and clicks go through selectImage, which
 * updates both the list and the tapped holder. Callers read the picks through
 * getSelectedImageList.
 */
package com.pelvolix.mobo2.service.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelvolix.mobo2.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图像适配器
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    private List<String> imageList;
    /**
     * Holds paths in tap order, at most 20 of them.
     */
    private ArrayList<String> selectedImageList;
    private Context mContext;

    public ImageAdapter(Context context, List<String> list) {
        this.imageList = list;
        this.mContext = context;
        selectedImageList = new ArrayList<>(20);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent,
                false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        String path = imageList.get(position);
        Uri uri = Uri.fromFile(new File(path));
        // A recycled holder keeps the checkbox state of the item it showed last, so the state is
        // reset here from the list; a hidden checkbox means not selected.
        boolean selected = selectedImageList.contains(path);
        viewHolder.checkBox.setChecked(selected);
        viewHolder.checkBox.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        // Each bind replaces the listener, so it captures this position's path and not the one the
        // holder showed before.
        viewHolder.imageView.setOnClickListener(view -> selectImage(viewHolder, path));
        RequestOptions options = new RequestOptions();
        options.centerCrop();
        Glide.with(mContext).load(uri).apply(options).into(viewHolder.imageView);
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    /**
     * Returns the live list, so later taps still change what the caller holds.
     */
    public List<String> getSelectedImageList() {
        return selectedImageList;
    }

    /**
     * 图片选择
     */
    private void selectImage(ViewHolder holder, String data) {
        // The checkbox state decides which way the toggle goes; it matches the list because every
        // bind sets it from the list.
        if (holder.checkBox.isChecked()) {
            holder.checkBox.setChecked(false);
            if (selectedImageList.contains(data)) {
                selectedImageList.remove(data);
                holder.checkBox.setVisibility(View.INVISIBLE);
            }
        } else {
            // With 20 already picked, the tap only shows a toast and nothing changes.
            if (selectedImageList.size() < 20) {
                holder.checkBox.setChecked(true);
                if (!selectedImageList.contains(data)) {
                    selectedImageList.add(data);
                    holder.checkBox.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(mContext, "最多选择20张图片", Toast.LENGTH_SHORT).show();
            }
        }
        selectedImageList.trimToSize();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        private CheckBox checkBox;
        private ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_image_view);
            checkBox = itemView.findViewById(R.id.item_check_box);
            checkBox.setVisibility(View.INVISIBLE);
        }
    }
}
