/*
 * Maps a Bmob table row holding the app version a resource applies to, a production-environment
 * flag, and two BmobFile references, one to a version description file and one to the resource
 * itself. Extending BmobObject lets Bmob queries return it and save it directly.
 */
package com.garrovia.hanfangbio.data.bean;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

public class TimeCodeResource extends BmobObject {

    private int appVersion; //app 适用版本

    private boolean productionEnv;  //是否正式环境

    private BmobFile versionInfo;   //版本描述文件

    private BmobFile resource;  //资源

    public boolean isProductionEnv() {
        return productionEnv;
    }

    public void setProductionEnv(boolean productionEnv) {
        this.productionEnv = productionEnv;
    }

    public BmobFile getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(BmobFile versionInfo) {
        this.versionInfo = versionInfo;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public void setResource(BmobFile resource) {
        this.resource = resource;
    }

    public BmobFile getResource() {
        return resource;
    }

    @Override
    public String toString() {
        // Prints only the resource file; appVersion, productionEnv and versionInfo are left out of
        // the text.
        return "TimeCodeResource{" +
                "resource=" + resource +
                '}';
    }
}
