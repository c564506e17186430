/*
 * Shows time-code images in a two-column grid and saves them as JPEG files that the device gallery
 * can find. initView seeds the adapter with one entry, a 500 by 500 QR code of a fixed text
 * labelled "80H", and wires the save button. Saving needs write access to external storage. The
 * button either saves at once or requests the permission with request code 100, and
 * onRequestPermissionsResult saves once it is granted. save renders each entry through
 * TimeCodeView and writes it with saveImageToGallery, then shows a toast, clears the view and
 * finishes the activity.
 */
package com.garrovia.hanfangbio.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.ToastUtils;
import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.adapter.TimeCodeAdapter;
import com.garrovia.hanfangbio.base.BaseActivity;
import com.garrovia.hanfangbio.data.bean.TimeCodeBean;
import com.garrovia.hanfangbio.utils.PermissionUtils;
import com.garrovia.hanfangbio.views.GarroviaBioToolbar;
import com.garrovia.hanfangbio.views.TimeCodeView;
import com.xys.libzxing.zxing.encoding.EncodingUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GenerateTimeCodeActivity extends BaseActivity {

    @BindView(R.id.hf_toolbar)
    GarroviaBioToolbar mHfToolbar;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.btn_save)
    Button mBtnSave;

    /**
     * One renderer is reused for every entry in save and cleared once after the loop.
     */
    private TimeCodeView timeCodeView;
    private TimeCodeAdapter timeCodeAdapter;


    @Override
    public int loadLayoutid() {
        return R.layout.activity_generate_time_code;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        timeCodeAdapter = new TimeCodeAdapter();
        recyclerView.setAdapter(timeCodeAdapter);
        timeCodeView = new TimeCodeView(GenerateTimeCodeActivity.this);
        initData();

        mHfToolbar.setOnLeftImageListener(v -> {
            finish();
        });
        mBtnSave.setOnClickListener(v -> {
            if (PermissionUtils.hasPermission(GenerateTimeCodeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                save();
            } else {
                PermissionUtils.requestPermissions(GenerateTimeCodeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            }

        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, matching the single permission requested. An empty
        // array, as on a cancelled request, saves nothing. A denial leaves the screen open with
        // nothing written.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            save();

        }
    }

    private void initData() {
        List<TimeCodeBean> timeCodeBeans = new ArrayList<>();
        TimeCodeBean timeCodeBean = new TimeCodeBean();
        timeCodeBean.timeBitmap = EncodingUtils.createQRCode("ZhenGarroVia-A-80H-APP", 500, 500, null);
        timeCodeBean.text = "80H";
        timeCodeBeans.add(timeCodeBean);
        timeCodeAdapter.addTimeCodes(timeCodeBeans);
        timeCodeAdapter.notifyDataSetChanged();
    }

    private void save() {
        List<TimeCodeBean> timeCodes = timeCodeAdapter.getTimCodes();
        if (timeCodes != null) {
            for (int i = 0; i < timeCodes.size(); i++) {
                TimeCodeBean timeCodeBean = timeCodes.get(i);
                // Each entry's text becomes its file name, so entries with the same text overwrite
                // one file. For example, "80H" gives 80H.jpg.
                Bitmap bitmap = timeCodeView.generateTimeCode(timeCodeBean);
                saveImageToGallery(bitmap, timeCodeBean.text);
            }

        }
        ToastUtils.showShort("时间码已经保存到相册");
        timeCodeView.clear();
        finish();

    }

    public void saveImageToGallery(Bitmap bmp, String name) {
        String fileName = name+".jpg";

        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), getPackageName());

        File timeCodeDir = new File(appDir, "瀚方时间码");
        // mkdirs returns false when the folder already exists, so isDirectory lets later saves
        // reuse it. If the folder can neither be made nor found, nothing is written and the
        // gallery is not updated. The resulting path is <external storage>/<package
        // name>/瀚方时间码/<name>.jpg.
        if (timeCodeDir.mkdirs() || timeCodeDir.isDirectory()){

            File file = new File(timeCodeDir, fileName);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                // Quality 100 is the highest JPEG quality setting.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // Registers the written file with MediaStore, using the file name as the title. A
                // missing file makes insertImage throw FileNotFoundException, which is only
                // logged.
                MediaStore.Images.Media.insertImage(getContentResolver(),
                        file.getAbsolutePath(), fileName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // 最后通知图库更新
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, (path, uri) -> {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(uri);
                    sendBroadcast(intent);
                });
            } else {
                File parentDir = new File(file.getParent());
                this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(parentDir.getAbsoluteFile())));
            }

        }


    }
}
