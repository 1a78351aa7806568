// Stand-in for Glide 4 com.bumptech.glide.Glide (the served jar needs androidx classes that come only as AARs):
// loads the image with the framework's BitmapFactory on a background thread and shows it in the ImageView.
package com.bumptech.glide;

import android.content.Context;

public class Glide {

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
