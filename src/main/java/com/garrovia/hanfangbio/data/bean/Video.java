/*
 * Bmob row linking a device type to its instruction video. The video is a BmobFile, not a stored
 * address.
 */
package com.garrovia.hanfangbio.data.bean;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

/**
 * Bmob Video 表：设备类型（"H02A-1"、"HOPE-S1"）对应的使用说明视频文件。
 */
public class Video extends BmobObject {
    private String type; //设备类型
    /**
     * Despite the name, this is a BmobFile; its getFileUrl gives the address to play.
     */
    private BmobFile videoUrl; //视频文件

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public BmobFile getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(BmobFile videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public String toString() {
        return "Video{" +
                "type='" + type + '\'' +
                ", videoUrl=" + videoUrl +
                '}';
    }
}
