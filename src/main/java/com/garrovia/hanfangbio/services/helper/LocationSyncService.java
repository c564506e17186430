/*
 * Bound service whose binder syncs the connected device's record with Bmob and checks for and
 * downloads app updates. Device-record calls pick a Bmob table from Dispatcher's current device id
 * at call time. Four models have their own bean, and any other id uses GarroviaDevice, so reads
 * and writes go to the table of the model connected then. Results reach listeners on the main
 * thread. downloadApp works only after setOnAppUpdateListener has found a newer version, since it
 * downloads the apk of that record.
 */
package com.garrovia.hanfangbio.services.helper;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.NonNull;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.garrovia.hanfangbio.BuildConfig;
import com.garrovia.hanfangbio.data.bean.AppUpdate;
import com.garrovia.hanfangbio.data.bean.GarroviaDevice;
import com.garrovia.hanfangbio.data.bean.H02A1Bean;
import com.garrovia.hanfangbio.data.bean.H02A3Bean;
import com.garrovia.hanfangbio.data.bean.H02BBean;
import com.garrovia.hanfangbio.data.bean.HopesGoldBean;
import com.garrovia.hanfangbio.services.callback.HFSaveListener;
import com.garrovia.hanfangbio.services.callback.HfUpdateListener;
import com.garrovia.hanfangbio.services.callback.LocationSyncCallback;
import com.garrovia.hanfangbio.services.communication.Dispatcher;
import com.garrovia.hanfangbio.services.protocol.H02A1Protocol;
import com.garrovia.hanfangbio.services.protocol.H02A3Protocol;
import com.garrovia.hanfangbio.services.protocol.H02BProtocol;
import com.garrovia.hanfangbio.services.protocol.HopesGoldProtocol;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 设备记录同步（按当前设备型号选择Bmob表）与App更新检查、下载
 */
public class LocationSyncService extends Service {

    /**
     * Created once in onCreate and returned to every client, so all clients share one binder and
     * the update it found.
     */
    private LocationSyncBinder mBinder;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application context, because BaseApplication keeps this binder in a static field that
        // outlives any screen.
        mBinder = new LocationSyncBinder(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Called on the main thread with the newest record above the app's own version code.
     */
    public interface OnAppUpdateListener {
        void onAppUpdate(AppUpdate appUpdate);
    }

    /**
     * Called on the main thread. onStart comes first, then either onError, or setMax and a series
     * of onProgress calls ending in onFinish or onError. The one exception is when no update has
     * been found: onError then arrives without onStart.
     */
    public interface DownloadCallback {
        void onStart();

        void setMax(long totalSize);

        void onProgress(int progress, long totalSize);

        void onFinish(File file);

        void onError(String msg);
    }

    public static class LocationSyncBinder extends Binder {
        private final Context mContext;
        /**
         * Every listener call is posted through this handler, so callbacks from Bmob and OkHttp
         * worker threads reach listeners on the UI thread.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        /**
         * One client per binder, reused by every download.
         */
        private final OkHttpClient okHttpClient = new OkHttpClient();
        /**
         * Null until setOnAppUpdateListener finds a newer version; downloadApp reads it.
         */
        private AppUpdate mAppUpdate;

        public LocationSyncBinder(Context context) {
            mContext = context;
        }

        /**
         * 按mcu_id查询当前型号表中的设备记录，没有记录（或查询失败）时回调null
         */
        public void queryMcu(String mcuId, LocationSyncCallback callback) {
            // The device id is read when the call is made. If the connected model changes before
            // the reply, the record still comes from the table chosen here.
            switch (Dispatcher.getInstance().getCurrentDeviceId()) {
                case H02A1Protocol.H02A1_ID: {
                    BmobQuery<H02A1Bean> query = new BmobQuery<>();
                    query.addWhereEqualTo("mcu_id", mcuId);
                    query.findObjects(new FindListener<H02A1Bean>() {
                        @Override
                        public void done(List<H02A1Bean> list, BmobException e) {
                            // An error becomes null, the same as no match, so callers cannot tell
                            // a failed query from a missing record.
                            postRecord(callback, e == null ? list : null);
                        }
                    });
                    break;
                }
                case HopesGoldProtocol.HOPES_GOLD_ID: {
                    BmobQuery<HopesGoldBean> query = new BmobQuery<>();
                    query.addWhereEqualTo("mcu_id", mcuId);
                    query.findObjects(new FindListener<HopesGoldBean>() {
                        @Override
                        public void done(List<HopesGoldBean> list, BmobException e) {
                            postRecord(callback, e == null ? list : null);
                        }
                    });
                    break;
                }
                case H02BProtocol.H02B_ID: {
                    BmobQuery<H02BBean> query = new BmobQuery<>();
                    query.addWhereEqualTo("mcu_id", mcuId);
                    query.findObjects(new FindListener<H02BBean>() {
                        @Override
                        public void done(List<H02BBean> list, BmobException e) {
                            postRecord(callback, e == null ? list : null);
                        }
                    });
                    break;
                }
                case H02A3Protocol.H02A3_ID: {
                    BmobQuery<H02A3Bean> query = new BmobQuery<>();
                    query.addWhereEqualTo("mcu_id", mcuId);
                    query.findObjects(new FindListener<H02A3Bean>() {
                        @Override
                        public void done(List<H02A3Bean> list, BmobException e) {
                            postRecord(callback, e == null ? list : null);
                        }
                    });
                    break;
                }
                // Any id other than the four above queries the generic GarroviaDevice table.
                default: {
                    BmobQuery<GarroviaDevice> query = new BmobQuery<>();
                    query.addWhereEqualTo("mcu_id", mcuId);
                    query.findObjects(new FindListener<GarroviaDevice>() {
                        @Override
                        public void done(List<GarroviaDevice> list, BmobException e) {
                            postRecord(callback, e == null ? list : null);
                        }
                    });
                    break;
                }
            }
        }

        private void postRecord(LocationSyncCallback callback, List<? extends BmobObject> list) {
            // Only the first match is used, and the query sets no order, so with duplicate mcu_id
            // rows which one is returned is not fixed here. A null or empty list gives null.
            BmobObject record = list != null && !list.isEmpty() ? list.get(0) : null;
            mainHandler.post(() -> callback.onMcuIdBack(record));
        }

        /**
         * 转成当前型号的记录（保留objectId）后更新，成功回调"success"，否则回调错误信息
         */
        public void updateDevice(GarroviaDevice garroviaDevice, HfUpdateListener listener) {
            // The record is copied into the current model's bean. In the default case the same
            // object comes back, so the next line just sets its own id again.
            GarroviaDevice device = toCurrentDevice(garroviaDevice);
            // The original's objectId goes onto the model bean because a Bmob update addresses the
            // existing row by objectId.
            device.setObjectId(garroviaDevice.getObjectId());
            device.update(new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    // Listeners must compare against the literal "success"; any other string is
                    // the error message.
                    String result = e == null ? "success" : e.getMessage();
                    mainHandler.post(() -> listener.onUpdate(result));
                }
            });
        }

        /**
         * 转成当前型号的记录后保存，成功回调新的objectId，失败回调空字符串
         */
        public void saveDevice(GarroviaDevice garroviaDevice, HFSaveListener listener) {
            GarroviaDevice device = toCurrentDevice(garroviaDevice);
            device.save(new SaveListener<String>() {
                @Override
                public void done(String objectId, BmobException e) {
                    // An empty string marks failure, and no error detail is passed on.
                    String result = e == null ? objectId : "";
                    mainHandler.post(() -> listener.onSave(result));
                }
            });
        }

        /**
         * Uses the same switch as queryMcu, so saves and updates go to the same table that was
         * queried.
         */
        private GarroviaDevice toCurrentDevice(GarroviaDevice garroviaDevice) {
            switch (Dispatcher.getInstance().getCurrentDeviceId()) {
                case H02A1Protocol.H02A1_ID:
                    return H02A1Bean.copyFromGarroviaDevice(garroviaDevice);
                case HopesGoldProtocol.HOPES_GOLD_ID:
                    return HopesGoldBean.copyFromGarroviaDevice(garroviaDevice);
                case H02BProtocol.H02B_ID:
                    return H02BBean.copyFromGarroviaDevice(garroviaDevice);
                case H02A3Protocol.H02A3_ID:
                    return H02A3Bean.copyFromGarroviaDevice(garroviaDevice);
                default:
                    return garroviaDevice;
            }
        }

        /**
         * 查询AppUpdate表中版本号高于当前App的最新记录，有则回调给监听者
         */
        public void setOnAppUpdateListener(OnAppUpdateListener listener) {
            // The query has no where clause: rows are compared against the app's version on the
            // client.
            BmobQuery<AppUpdate> query = new BmobQuery<>();
            query.findObjects(new FindListener<AppUpdate>() {
                @Override
                public void done(List<AppUpdate> list, BmobException e) {
                    // On error the listener is never called, exactly as when no newer version
                    // exists.
                    if (e != null || list == null) {
                        return;
                    }
                    AppUpdate newest = null;
                    for (AppUpdate appUpdate : list) {
                        Integer versionCode = appUpdate.getVersionCode();
                        // Example: with an app version code of 5 and rows 4, 7 and 6, the loop
                        // picks 7. With only rows 4 and 5, none is picked and the listener is not
                        // called. Rows with a null code are skipped, and newest is only ever set
                        // to a row with a non-null code, so unboxing its code is never on null.
                        if (versionCode != null && versionCode > BuildConfig.VERSION_CODE
                                && (newest == null || versionCode > newest.getVersionCode())) {
                            newest = appUpdate;
                        }
                    }
                    if (newest != null) {
                        // Kept so that a later downloadApp knows which apk to fetch.
                        mAppUpdate = newest;
                        // Copied into an effectively final local, since the lambda cannot capture
                        // newest, which the loop reassigns.
                        AppUpdate appUpdate = newest;
                        mainHandler.post(() -> listener.onAppUpdate(appUpdate));
                    }
                }
            });
        }

        /**
         * 下载更新记录里的apk到App的存储目录，进度按已下载的字节数回调（最大值为文件大小）
         */
        public void downloadApp(DownloadCallback callback) {
            // Either no newer version has been found yet or its record has no file; onError is
            // then sent without onStart.
            if (mAppUpdate == null || mAppUpdate.getApkFile() == null) {
                mainHandler.post(() -> callback.onError("没有可下载的更新"));
                return;
            }
            mainHandler.post(callback::onStart);
            // The file name carries the version name, so downloading the same version again
            // overwrites the earlier file, because FileOutputStream truncates it.
            File file = new File(mContext.getExternalFilesDir(null), "hanfangbio_" + mAppUpdate.getVersionName() + ".apk");
            Request request = new Request.Builder().url(mAppUpdate.getApkFile().getFileUrl()).build();
            // enqueue returns at once; OkHttp calls back on its own thread, which is why every
            // callback is posted.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    mainHandler.post(() -> callback.onError(e.getMessage()));
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    if (!response.isSuccessful()) {
                        // The response is closed to release the connection because its body is not
                        // read; the status code stays readable afterwards.
                        response.close();
                        mainHandler.post(() -> callback.onError("下载失败: " + response.code()));
                        return;
                    }
                    ResponseBody body = response.body();
                    // OkHttp gives -1 when the length is unknown, and setMax then receives -1.
                    long totalSize = body.contentLength();
                    mainHandler.post(() -> callback.setMax(totalSize));
                    // try-with-resources closes both streams even when a read or write fails;
                    // closing the body stream also releases the response.
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long current = 0;
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            current += len;
                            // Progress is the byte count so far, cast to int, which wraps past
                            // 2^31−1 bytes. Each read returns at most 8192 bytes, so a 4 MiB file
                            // gives at least 512 progress posts.
                            int progress = (int) current;
                            mainHandler.post(() -> callback.onProgress(progress, totalSize));
                        }
                    } catch (IOException e) {
                        // The partly written file is left on disk when this happens.
                        mainHandler.post(() -> callback.onError(e.getMessage()));
                        return;
                    }
                    // Reached only after the whole body is copied and both streams are closed.
                    mainHandler.post(() -> callback.onFinish(file));
                }
            });
        }
    }
}
