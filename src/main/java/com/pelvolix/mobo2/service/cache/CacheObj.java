/*
 * Holds one page's draft: its text plus lists of image and video Uris, as a Serializable value.
 * The add methods append to the current lists and the remove methods drop one entry by file name.
 * Each of them does nothing when the list it works on is null, which the setters and the
 * three-argument constructor allow.
 */
package com.pelvolix.mobo2.service.cache;

import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 用于将页面的各个信息暂存为对象，每一个页面都有其各项参数
 */
public class CacheObj implements Serializable {

    private static final long serialVersionUID = -8488074261375271905L;
    private String content; // 文本内容
    private List<Uri> images;   // 图片Uri列表
    private List<Uri> videos;   // 视频Uri列表

    /**
     * Starts with empty mutable lists so the add methods work straight away.
     */
    public CacheObj() {
        this.content = "";
        this.images = new ArrayList<>();
        this.videos = new ArrayList<>();
    }

    /**
     * Keeps the given lists as they are, so later changes through this object and through the
     * caller's lists are shared.
     */
    public CacheObj(String content, List<Uri> images, List<Uri> videos) {
        this.content = content;
        this.images = images;
        this.videos = videos;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<Uri> getImages() {
        return images;
    }

    public void setImages(List<Uri> images) {
        this.images = images;
    }

    public List<Uri> getVideos() {
        return videos;
    }

    public void setVideos(List<Uri> videos) {
        this.videos = videos;
    }

    /**
     * 添加一个额外的图片到图片列表
     *
     * @param image Uri
     */
    public void addImage(Uri image) {
        if (images != null) {
            images.add(image);
        }
    }

    /**
     * 添加数组图片到图片列表
     *
     * @param data Uri[]
     */
    public void addImage(Uri[] data) {
        if (images != null) {
            // Appends the whole array in order and keeps duplicates.
            images.addAll(Arrays.asList(data));
        }
    }

    /**
     * 移除指定的图片
     *
     * @param name 图片名字
     */
    public void removeImage(String name) {
        // The name is compared with the text after the last '/' of each Uri path, so
        // '/storage/a/b.jpg' matches 'b.jpg'; a path with no '/' is compared whole.
        if (images != null && !images.isEmpty()) {
            Iterator<Uri> it = images.iterator();
            String path;
            while (it.hasNext()) {
                path = it.next().getPath();
                if (name.equals(path.substring(path.lastIndexOf("/") + 1))) {// 文件名
                    it.remove();
                    // Only the first match is removed, so a file added twice needs two calls.
                    break;
                }
            }
        }
    }

    /**
     * 添加一个额外的视频到视频列表
     *
     * @param video Uri
     */
    public void addVideo(Uri video) {
        if (videos != null) {
            videos.add(video);
        }
    }

    /**
     * 添加数组视频到视频列表
     *
     * @param data Uri[]
     */
    public void addVideo(Uri[] data) {
        if (videos != null) {
            videos.addAll(Arrays.asList(data));
        }
    }

    /**
     * 移除指定的视频
     *
     * @param name 视频名字
     */
    public void removeVideo(String name) {
        // Matches by file name in the same way as removeImage.
        if (videos != null && !videos.isEmpty()) {
            Iterator<Uri> it = videos.iterator();
            String path;
            while (it.hasNext()) {
                path = it.next().getPath();
                if (name.equals(path.substring(path.lastIndexOf("/") + 1))) {// 文件名
                    it.remove();
                    break;
                }
            }
        }
    }

}
