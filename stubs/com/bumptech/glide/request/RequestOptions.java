// Stand-in for Glide 4 com.bumptech.glide.request.RequestOptions: how the loaded image is fitted.
package com.bumptech.glide.request;

public class RequestOptions {

    private boolean centerCrop;

    public RequestOptions centerCrop() {
        centerCrop = true;
        return this;
    }

    public boolean isCenterCrop() {
        return centerCrop;
    }
}
