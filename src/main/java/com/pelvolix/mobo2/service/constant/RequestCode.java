package com.pelvolix.mobo2.service.constant;

/**
 * 请求代码
 */
public interface RequestCode {

    /**
     * 图片拍摄请求代码
     */
    int IMAGE_CAPTURE_CODE = 10000;
    /**
     * 视频拍摄请求代码
     */
    int VIDEO_CAPTURE_CODE = 10001;
    /**
     * 视频选择请求代码
     */
    int ACTION_PICK_VIDEO_CODE = 10002;
    /**
     * 图片选择请求代码
     */
    int ACTION_PICK_IMAGE_CODE = 10003;

}
