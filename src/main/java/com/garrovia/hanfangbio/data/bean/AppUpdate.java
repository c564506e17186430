/*
 * Describes one app release as a Bmob SDK object. It holds a version name and numeric code, the
 * uploaded apk as a BmobFile, title and message text, and a force-update flag. It is a plain
 * holder with getters and setters, and toString prints all six fields.
 */
package com.garrovia.hanfangbio.data.bean;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

public class AppUpdate extends BmobObject {
    private String versionName; //版本名称
    /**
     * This is a boxed Integer, so it is null when unset. Comparing it with an int unboxes it and
     * throws NullPointerException in that case.
     */
    private Integer versionCode; //版本号
    private BmobFile apkFile; //更新服务器的apk文件
    private String updateMessage; //更新信息
    /**
     * This is a primitive, so it defaults to false when unset. Its accessors are named
     * isForceUpdate and setForceUpdate rather than matching the field name.
     */
    private boolean isForceUpdate; //是否强制更新
    private String updateTitle;// 更新标题


    public String getUpdateTitle() {
        return updateTitle;
    }

    public void setUpdateTitle(String updateTitle) {
        this.updateTitle = updateTitle;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public BmobFile getApkFile() {
        return apkFile;
    }

    public void setApkFile(BmobFile apkFile) {
        this.apkFile = apkFile;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public void setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
    }

    public boolean isForceUpdate() {
        return isForceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        isForceUpdate = forceUpdate;
    }

    @Override
    public String toString() {
        return "AppUpdate{" +
                "versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                ", apkFile=" + apkFile +
                ", updateMessage='" + updateMessage + '\'' +
                ", isForceUpdate=" + isForceUpdate +
                ", updateTitle='" + updateTitle + '\'' +
                '}';
    }
}
