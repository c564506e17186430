/*
 * Callback that receives one record whose type extends the Bmob BmobObject.
 */
package com.garrovia.hanfangbio.services.callback;

import cn.bmob.v3.BmobObject;

public interface LocationSyncCallback<T extends BmobObject>{
    void onMcuIdBack(T record);
}
