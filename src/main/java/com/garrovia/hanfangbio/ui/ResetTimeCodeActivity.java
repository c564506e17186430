/*
 * Admin screen that builds QR-code time codes, saves them as images and merges their hashes into
 * Bmob TimeCode records. Each button sets the shared int type (0 to 5) and calls a generate
 * method. That method stamps createTimeCodeDate, builds one or eleven QR bitmaps and hands them to
 * TimeCodeAdapter for a two-column grid. Each QR's content is a fixed notice prefix plus the MD5
 * of a type string, a hyphen and that timestamp. Save, once storage permission is held, renders
 * every adapter entry through TimeCodeView, writes JPEGs into a folder picked by type, and
 * registers them with the gallery. It then queries TimeCode rows and rewrites each row's JSON
 * array of type, createDate and hashCode entries from the last generate call's type and timestamp.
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
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.adapter.TimeCodeAdapter;
import com.garrovia.hanfangbio.data.bean.TimeCode;
import com.garrovia.hanfangbio.data.bean.TimeCodeBean;
import com.garrovia.hanfangbio.utils.MD5Utils;
import com.garrovia.hanfangbio.views.TimeCodeView;
import com.xys.libzxing.zxing.encoding.EncodingUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetTimeCodeActivity extends AppCompatActivity {

    private String TAG = "ResetTimeCodeActivity";

    /**
     * mBtnSave starts save(); each of the other six buttons sets type and calls one generate
     * method, as wired in onCreate.
     */
    private Button mBtnSave, mBtnGenerate, mBtnTrustUser, mBtnNoTrustUser, mBtnFactory, mBtnNoLimt;
    private Button mBtnLimtGenerate;
    private RecyclerView timeCodeRecyclerView;

    private TimeCodeAdapter timeCodeAdapter;

    private TimeCodeView timeCodeView;

    /**
     * Records which code family the last generate click produced: 0 Limit set, 1 Auth set, 2
     * TrustUser, 3 NoTrustUser, 4 Factory, 5 NoLimit. save() and saveImageToGallery read it later
     * to pick the JSON entries and the output folder, so it reflects only the most recent button
     * press, not the origin of each bean already in the grid.
     */
    private int type;

    private RadioButton mRbHopes1, mRbH02A1;
    /**
     * Timestamp of the last generate call: year-month-day, then a hyphen and a space, then
     * hour:minute:second. It is salted into every MD5 of that batch, and save() reuses it for the
     * uploaded hashCode and createDate. The two sides agree only while no other generate runs in
     * between. Null until the first generate.
     */
    private String createTimeCodeDate;
    private boolean limitSaveFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_timecode);
        // 保存
        mBtnSave = findViewById(R.id.btn_save);
        // 普通时间码生成
        mBtnGenerate = findViewById(R.id.btn_generate);
        // 限制时间码生成
        mBtnLimtGenerate = findViewById(R.id.btn_limit_generate);
        // 信任用户生成
        mBtnTrustUser = findViewById(R.id.btn_trust_user);
        // 非信任用户生成
        mBtnNoTrustUser = findViewById(R.id.btn_notrust_user);
        // 出厂清零码
        mBtnFactory = findViewById(R.id.btn_factory);
        // 无限制时间码
        mBtnNoLimt = findViewById(R.id.btn_nolimit);

        // 时间码显示RecyclerView
        timeCodeRecyclerView = findViewById(R.id.recyclerView);

        mRbHopes1 = findViewById(R.id.rb_hopes1);
        mRbH02A1 = findViewById(R.id.rb_h02a1);

        // Two columns of QR tiles; the adapter receives the bean lists built by the generate
        // methods.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        timeCodeAdapter = new TimeCodeAdapter();
        timeCodeRecyclerView.setLayoutManager(gridLayoutManager);
        timeCodeRecyclerView.setAdapter(timeCodeAdapter);

        // Built from the activity context but not added to the layout here; save() uses it to draw
        // each bean into a bitmap before writing it to disk.
        timeCodeView = new TimeCodeView(this);

        // Every generate listener sets type before generating, because the generate methods
        // themselves do not record which family they built.
        mBtnLimtGenerate.setOnClickListener((v) -> {
            type = 0;
            generateLimit();
        });

        // Writing to external storage needs WRITE_EXTERNAL_STORAGE; save() runs only from the else
        // branch, that is when the permission is already granted at the moment of the click.
        mBtnSave.setOnClickListener((v) -> {
            if (ContextCompat.checkSelfPermission(ResetTimeCodeActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // 不需要解释时直接申请权限
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Asks the system for the permission with request code 100; when a rationale
                    // should be shown instead, this click does nothing further.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            100);
                }
            } else {
                // Permission has already been granted
                save();
            }

        });

        // type 1 pairs generate() with the Auth JSON branch in save() and the type 1 folder in
        // saveImageToGallery.
        mBtnGenerate.setOnClickListener((v) -> {
            type = 1;
            generate();
        });

        // type 2 makes save() upload a single TrustUser entry.
        mBtnTrustUser.setOnClickListener((v) -> {
            type = 2;
            generateTurstCode();
        });

        // type 3 makes save() upload a single NoTrustUser entry.
        mBtnNoTrustUser.setOnClickListener((v) -> {
            type = 3;
            generateNoTrustCode();
        });

        // type 4 makes save() upload a single Factory entry.
        mBtnFactory.setOnClickListener((v) -> {
            type = 4;
            generateFactoryCode();
        });

        // type 5 reaches the final else branches in save() and saveImageToGallery.
        mBtnNoLimt.setOnClickListener((v) -> {
            type = 5;
            generateNoLimitCode();
        });
    }

    /**
     * 生成无限制时间码
     */
    private void generateNoLimitCode() {
        // Builds a one-item list so the adapter call below has the same shape as in the multi-code
        // generators.
        List<TimeCodeBean> timeCodeBeanList = new ArrayList<>();
        Date date = new Date(System.currentTimeMillis());
        // The first pattern, with its hyphen before a space and the time, is the salt for the
        // hash; the second, date only, goes into the visible label.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd- HH:mm:ss");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
        // Stored in the field so save() can rebuild the same hash; each generator overwrites it
        // with the current time.
        createTimeCodeDate = simpleDateFormat.format(date);

        // 无限制-时间码
        TimeCodeBean longTimeBean = new TimeCodeBean();
        // QR content is the fixed notice prefix followed by the MD5 of the type string, a hyphen
        // and createTimeCodeDate, drawn at 500 by 500 pixels. save() builds the identical string
        // as hashCode in its type 5 branch, so the type string here and there must stay in step.
        longTimeBean.timeBitmap = EncodingUtils.createQRCode("此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-NoLimit-16666H-APP" + "-" + createTimeCodeDate), 500, 500, null);
        // The label is shown in the grid and later becomes the JPEG file name in
        // saveImageToGallery.
        longTimeBean.text = "长期时间码-" + simpleDateFormat2.format(date);
        timeCodeBeanList.add(longTimeBean);

        // notifyDataSetChanged redraws the whole grid after the adapter takes the new list.
        timeCodeAdapter.addTimeCodes(timeCodeBeanList);
        timeCodeAdapter.notifyDataSetChanged();
    }

    /**
     * Same flow as generateNoLimitCode with the Factory-0H type string; its hash matches the
     * single entry save() builds for type 4.
     */
    private void generateFactoryCode() {
        List<TimeCodeBean> timeCodeBeanList = new ArrayList<>();
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd- HH:mm:ss");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
        createTimeCodeDate = simpleDateFormat.format(date);

        // 出厂时间码
        TimeCodeBean factoryTimeBean = new TimeCodeBean();
        factoryTimeBean.timeBitmap = EncodingUtils.createQRCode("此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Factory-0H-APP" + "-" + createTimeCodeDate), 500, 500, null);
        factoryTimeBean.text = "出厂清零码-" + simpleDateFormat2.format(date);
        timeCodeBeanList.add(factoryTimeBean);

        timeCodeAdapter.addTimeCodes(timeCodeBeanList);
        timeCodeAdapter.notifyDataSetChanged();
    }


    /**
     * Single NoTrustUser code paired with type 3 in save(); its label carries only the 40H prefix
     * and the date.
     */
    private void generateNoTrustCode() {
        List<TimeCodeBean> timeCodeBeanList = new ArrayList<>();
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd- HH:mm:ss");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
        createTimeCodeDate = simpleDateFormat.format(date);

        // 非信任用户-时间码
        TimeCodeBean thirtyTimeBean = new TimeCodeBean();
        thirtyTimeBean.timeBitmap = EncodingUtils.createQRCode("此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-NoTrustUser-40H-APP" + "-" + createTimeCodeDate), 500, 500, null);
        thirtyTimeBean.text = "40H-" + simpleDateFormat2.format(date);
        timeCodeBeanList.add(thirtyTimeBean);


        timeCodeAdapter.addTimeCodes(timeCodeBeanList);
        timeCodeAdapter.notifyDataSetChanged();
    }

    /**
     * Single TrustUser code paired with type 2 in save(); its label contains a colon, which then
     * appears in the saved file name.
     */
    private void generateTurstCode() {
        List<TimeCodeBean> timeCodeBeanList = new ArrayList<>();
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd- HH:mm:ss");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
        createTimeCodeDate = simpleDateFormat.format(date);

        // 信任用户-时间码
        TimeCodeBean thirtyTimeBean = new TimeCodeBean();
        thirtyTimeBean.timeBitmap = EncodingUtils.createQRCode("此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-TrustUser-40H-APP" + "-" + createTimeCodeDate), 500, 500, null);
        thirtyTimeBean.text = "授权验证码:" + simpleDateFormat2.format(date);
        timeCodeBeanList.add(thirtyTimeBean);


        timeCodeAdapter.addTimeCodes(timeCodeBeanList);
        timeCodeAdapter.notifyDataSetChanged();
    }

    /**
     * Builds eleven codes from the Limit family, all salted with one shared timestamp so save()
     * can recompute each hash. The order here (30H, 40H, 45H, 60H, 90H, 100H, 180H, 3MIN, 1MIN,
     * 1H, 0H) sets the grid order and the order images are written; the JSON order built in save()
     * differs.
     */
    private void generateLimit() {
        List<TimeCodeBean> timeCodeBeanList = new ArrayList<>();
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd- HH:mm:ss");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
        createTimeCodeDate = simpleDateFormat.format(date);

        // 30H时间码
        TimeCodeBean thirtyTimeBean = new TimeCodeBean();
        // Each entry follows the same pattern: prefix plus MD5 of its own type string, a hyphen
        // and createTimeCodeDate; only the duration token in the type string and the label
        // changes.
        thirtyTimeBean.timeBitmap = EncodingUtils.createQRCode("此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Limit-30H-APP" + "-" + createTimeCodeDate), 500, 500, null);
        thirtyTimeBean.text = "30H-" + simpleDateFormat2.format(date);
        timeCodeBeanList.add(thirtyTimeBean);

        // 40H时间码
        TimeCodeBean forthyTimeBean = new TimeCodeBean();
        forthyTimeBean.timeBitmap = EncodingUtils.createQRCode("此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Limit-40H-APP" + "-" + createTimeCodeDate), 500, 500, null);
        forthyTimeBean.text = "40H-" + simpleDateFormat2.format(date);
        timeCodeBeanList.add(forthyTimeBean);

        // 45H时间码
        TimeCodeBean forthyfiveTimeBean = new TimeCodeBean();
        forthyfiveTimeBean.timeBitmap = EncodingUtils.createQRCode("此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Limit-45H-APP" + "-" + createTimeCodeDate), 500, 500, null);
        forthyfiveTimeBean.text = "45H-" + simpleDateFormat2.format(date);
        timeCodeBeanList.add(forthyfiveTimeBean);

        // 60H时间码
        TimeCodeBean sixtyTimeBean = new TimeCodeBean();
        sixtyTimeBean.timeBitmap = EncodingUtils.createQRCode("此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Limit-60H-APP" + "-" + createTimeCodeDate), 500, 500, null);
        sixtyTimeBean.text = "60H-" + simpleDateFormat2.format(date);
        timeCodeBeanList.add(sixtyTimeBean);

        // 90H时间码
        TimeCodeBean nintyTimeBean = new TimeCodeBean();
        nintyTimeBean.timeBitmap = EncodingUtils.createQRCode("此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Limit-90H-APP" + "-" + createTimeCodeDate), 500, 500, null);
        nintyTimeBean.text = "90H-" + simpleDateFormat2.format(date);
        timeCodeBeanList.add(nintyTimeBean);

        // 100H时间码
        TimeCodeBean oneHundredTimeBean = new TimeCodeBean();
        oneHundredTimeBean.timeBitmap = EncodingUtils.createQRCode("此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Limit-100H-APP" + "-" + createTimeCodeDate), 500, 500, null);
        oneHundredTimeBean.text = "100H-" + simpleDateFormat2.format(date);
        timeCodeBeanList.add(oneHundredTimeBean);

        // 180H时间码
        TimeCodeBean oneEightyTimeBean = new TimeCodeBean();
        oneEightyTimeBean.timeBitmap = EncodingUtils.createQRCode("此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Limit-180H-APP" + "-" + createTimeCodeDate), 500, 500, null);
        oneEightyTimeBean.text = "180H-" + simpleDateFormat2.format(date);
        timeCodeBeanList.add(oneEightyTimeBean);

        // 3分钟时间码
        TimeCodeBean threeMinTimeBean = new TimeCodeBean();
        threeMinTimeBean.timeBitmap = EncodingUtils.createQRCode("此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Limit-3MIN-APP" + "-" + createTimeCodeDate), 500, 500, null);
        threeMinTimeBean.text = "3MIN-" + simpleDateFormat2.format(date);
        timeCodeBeanList.add(threeMinTimeBean);

        // 1分钟时间码
        TimeCodeBean oneMinTimeBean = new TimeCodeBean();
        oneMinTimeBean.timeBitmap = EncodingUtils.createQRCode("此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Limit-1MIN-APP" + "-" + createTimeCodeDate), 500, 500, null);
        oneMinTimeBean.text = "1MIN-" + simpleDateFormat2.format(date);
        timeCodeBeanList.add(oneMinTimeBean);

        // 1H时间码
        TimeCodeBean oneHourTimeBean = new TimeCodeBean();
        oneHourTimeBean.timeBitmap = EncodingUtils.createQRCode("此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Limit-1H-APP" + "-" + createTimeCodeDate), 500, 500, null);
        oneHourTimeBean.text = "1H-" + simpleDateFormat2.format(date);
        timeCodeBeanList.add(oneHourTimeBean);

        // 0H时间码（设备清零码）
        TimeCodeBean zeroHourTimeBean = new TimeCodeBean();
        zeroHourTimeBean.timeBitmap = EncodingUtils.createQRCode("此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Limit-0H-APP" + "-" + createTimeCodeDate), 500, 500, null);
        // The 0H code is labelled with a device reset title rather than a duration, so its file
        // name differs in form from the others.
        zeroHourTimeBean.text = "设备清零码-" + simpleDateFormat2.format(date);
        timeCodeBeanList.add(zeroHourTimeBean);


        timeCodeAdapter.addTimeCodes(timeCodeBeanList);
        timeCodeAdapter.notifyDataSetChanged();
    }

    /**
     * Same eleven durations as generateLimit but with the Auth type strings; paired with type 1 in
     * save().
     */
    private void generate() {
        List<TimeCodeBean> timeCodeBeanList = new ArrayList<>();
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd- HH:mm:ss");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
        createTimeCodeDate = simpleDateFormat.format(date);

        // 30H时间码
        TimeCodeBean thirtyTimeBean = new TimeCodeBean();
        // Auth type strings must match those in the type 1 branch of save() exactly, or the
        // uploaded hashCode will not equal the QR content.
        thirtyTimeBean.timeBitmap = EncodingUtils.createQRCode("此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Auth-30H-APP" + "-" + createTimeCodeDate), 500, 500, null);
        thirtyTimeBean.text = "30H-" + simpleDateFormat2.format(date);
        timeCodeBeanList.add(thirtyTimeBean);

        // 40H时间码
        TimeCodeBean forthyTimeBean = new TimeCodeBean();
        forthyTimeBean.timeBitmap = EncodingUtils.createQRCode("此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Auth-40H-APP" + "-" + createTimeCodeDate), 500, 500, null);
        forthyTimeBean.text = "40H-" + simpleDateFormat2.format(date);
        timeCodeBeanList.add(forthyTimeBean);

        // 45H时间码
        TimeCodeBean forthyfiveTimeBean = new TimeCodeBean();
        forthyfiveTimeBean.timeBitmap = EncodingUtils.createQRCode("此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Auth-45H-APP" + "-" + createTimeCodeDate), 500, 500, null);
        forthyfiveTimeBean.text = "45H-" + simpleDateFormat2.format(date);
        timeCodeBeanList.add(forthyfiveTimeBean);

        // 60H时间码
        TimeCodeBean sixtyTimeBean = new TimeCodeBean();
        sixtyTimeBean.timeBitmap = EncodingUtils.createQRCode("此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Auth-60H-APP" + "-" + createTimeCodeDate), 500, 500, null);
        sixtyTimeBean.text = "60H-" + simpleDateFormat2.format(date);
        timeCodeBeanList.add(sixtyTimeBean);

        // 90H时间码
        TimeCodeBean nintyTimeBean = new TimeCodeBean();
        nintyTimeBean.timeBitmap = EncodingUtils.createQRCode("此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Auth-90H-APP" + "-" + createTimeCodeDate), 500, 500, null);
        nintyTimeBean.text = "90H-" + simpleDateFormat2.format(date);
        timeCodeBeanList.add(nintyTimeBean);

        // 100H时间码
        TimeCodeBean oneHundredTimeBean = new TimeCodeBean();
        oneHundredTimeBean.timeBitmap = EncodingUtils.createQRCode("此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Auth-100H-APP" + "-" + createTimeCodeDate), 500, 500, null);
        oneHundredTimeBean.text = "100H-" + simpleDateFormat2.format(date);
        timeCodeBeanList.add(oneHundredTimeBean);

        // 180H时间码
        TimeCodeBean oneEightyTimeBean = new TimeCodeBean();
        oneEightyTimeBean.timeBitmap = EncodingUtils.createQRCode("此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Auth-180H-APP" + "-" + createTimeCodeDate), 500, 500, null);
        oneEightyTimeBean.text = "180H-" + simpleDateFormat2.format(date);
        timeCodeBeanList.add(oneEightyTimeBean);

        // 3分钟时间码
        TimeCodeBean threeMinTimeBean = new TimeCodeBean();
        threeMinTimeBean.timeBitmap = EncodingUtils.createQRCode("此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Auth-3MIN-APP" + "-" + createTimeCodeDate), 500, 500, null);
        threeMinTimeBean.text = "3MIN-" + simpleDateFormat2.format(date);
        timeCodeBeanList.add(threeMinTimeBean);

        // 1分钟时间码
        TimeCodeBean oneMinTimeBean = new TimeCodeBean();
        oneMinTimeBean.timeBitmap = EncodingUtils.createQRCode("此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Auth-1MIN-APP" + "-" + createTimeCodeDate), 500, 500, null);
        oneMinTimeBean.text = "1MIN-" + simpleDateFormat2.format(date);
        timeCodeBeanList.add(oneMinTimeBean);

        // 1H时间码
        TimeCodeBean oneHourTimeBean = new TimeCodeBean();
        oneHourTimeBean.timeBitmap = EncodingUtils.createQRCode("此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Auth-1H-APP" + "-" + createTimeCodeDate), 500, 500, null);
        oneHourTimeBean.text = "1H-" + simpleDateFormat2.format(date);
        timeCodeBeanList.add(oneHourTimeBean);

        // 0H时间码（设备清零码）
        TimeCodeBean zeroHourTimeBean = new TimeCodeBean();
        zeroHourTimeBean.timeBitmap = EncodingUtils.createQRCode("此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Auth-0H-APP" + "-" + createTimeCodeDate), 500, 500, null);
        zeroHourTimeBean.text = "设备清零码-" + simpleDateFormat2.format(date);
        timeCodeBeanList.add(zeroHourTimeBean);

        timeCodeAdapter.addTimeCodes(timeCodeBeanList);
        timeCodeAdapter.notifyDataSetChanged();
    }

    /**
     * Writes the shown codes to disk, then merges the current batch's hashes into each TimeCode
     * row the query returns. Images are saved and the toast is shown before the network query
     * starts, so a later upload failure leaves the images in place.
     */
    private void save() {
        // Uses whatever list the adapter returns; a null list skips image writing but still
        // continues to the upload step.
        List<TimeCodeBean> timeCodeBeanList = timeCodeAdapter.getTimCodes();
        if (timeCodeBeanList != null) {
            for (int i = 0; i < timeCodeBeanList.size(); i++) {
                TimeCodeBean timeCodeBean = timeCodeBeanList.get(i);
                // Draws each bean through the shared TimeCodeView and writes it under its label;
                // the folder comes from the current type, not from the bean.
                Bitmap timeCode = timeCodeView.generateTimeCode(timeCodeBean);
                saveImageToGallery(timeCode, timeCodeBean.text);
            }
        }
        // Shown after the loop whether or not any file was written, since saveImageToGallery
        // reports failures only to the log.
        ToastUtils.showShort("保存时间码到相册成功, 请上传到后台");
        timeCodeView.clear();


        // No constraints are added, so every row the query returns is updated with the same batch.
        BmobQuery<TimeCode> timeCodeBmobQuery = new BmobQuery<>();

        // createTimeCodeDate is null until a generate button has run; TextUtils.isEmpty covers
        // null and empty, and returning here skips the upload while the images are already saved.
        if (TextUtils.isEmpty(createTimeCodeDate)) {
            ToastUtils.showLong("获取当前时间失败.");
            return;
        }

        // The callback runs later and reads the fields type and createTimeCodeDate at that time,
        // so a generate click before it fires changes what is uploaded.
        timeCodeBmobQuery.findObjects(new FindListener<TimeCode>() {
            @Override
            public void done(List<TimeCode> list, BmobException e) {
                // With e null the list is the query result; an error shows only the failure toast
                // and no row is touched.
                if (e == null) {
                    // 查询时间码json集合，以此为基础，本次新增的在末尾添加
                    for (TimeCode timeCode : list) {
                        // Overwrites the row's createDate with this batch's timestamp before the
                        // age check below reads it back through getCreateDate.
                        timeCode.setCreateDate(createTimeCodeDate);
                        // Fresh array per row; it collects retained old entries first and the new
                        // batch after them.
                        JsonArray typeJsonArray = new JsonArray();
                        JsonObject typeNoLimitJsonObject = null;
                        JsonObject type1JsonObject = null;
                        JsonObject type2JsonObject = null;
                        JsonObject type3JsonObject = null;
                        JsonObject type4JsonObject = null;
                        JsonObject type5JsonObject = null;
                        JsonObject type6JsonObject = null;
                        JsonObject type7JsonObject = null;
                        JsonObject type8JsonObject = null;
                        JsonObject type9JsonObject = null;
                        JsonObject type10JsonObject = null;

                        // Only the family for the current type is built. Types 0 and 1 fill all
                        // eleven holders; types 2 to 4 and the final else fill
                        // typeNoLimitJsonObject alone and leave the rest null. Any value other
                        // than 0 to 4 falls to the NoLimit branch.
                        if (type == 0) {
                            // 设置jsonObject
                            typeNoLimitJsonObject = new JsonObject();
                            // Under type 0 the first holder carries the 30H entry despite its
                            // name. Holders are filled as 30H, 40H, 60H, 45H, 90H, 100H, 180H, 1H,
                            // 3MIN, 1MIN, 0H, and that is the order they are appended. Each
                            // hashCode repeats the QR content built in generateLimit.
                            typeNoLimitJsonObject.addProperty("type", "ZhenGarroVia-Limit-30H-APP");
                            typeNoLimitJsonObject.addProperty("createDate", createTimeCodeDate);
                            typeNoLimitJsonObject.addProperty("hashCode", "此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Limit-30H-APP" + "-" + createTimeCodeDate));


                            // 设置jsonObject
                            type1JsonObject = new JsonObject();
                            type1JsonObject.addProperty("type", "ZhenGarroVia-Limit-40H-APP");
                            type1JsonObject.addProperty("createDate", createTimeCodeDate);
                            type1JsonObject.addProperty("hashCode", "此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Limit-40H-APP" + "-" + createTimeCodeDate));


                            // 设置jsonObject
                            type2JsonObject = new JsonObject();
                            type2JsonObject.addProperty("type", "ZhenGarroVia-Limit-60H-APP");
                            type2JsonObject.addProperty("createDate", createTimeCodeDate);
                            type2JsonObject.addProperty("hashCode", "此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Limit-60H-APP" + "-" + createTimeCodeDate));


                            type3JsonObject = new JsonObject();
                            type3JsonObject.addProperty("type", "ZhenGarroVia-Limit-45H-APP");
                            type3JsonObject.addProperty("createDate", createTimeCodeDate);
                            type3JsonObject.addProperty("hashCode", "此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Limit-45H-APP" + "-" + createTimeCodeDate));


                            // 设置jsonObject
                            type4JsonObject = new JsonObject();
                            type4JsonObject.addProperty("type", "ZhenGarroVia-Limit-90H-APP");
                            type4JsonObject.addProperty("createDate", createTimeCodeDate);
                            type4JsonObject.addProperty("hashCode", "此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Limit-90H-APP" + "-" + createTimeCodeDate));

                            type5JsonObject = new JsonObject();
                            type5JsonObject.addProperty("type", "ZhenGarroVia-Limit-100H-APP");
                            type5JsonObject.addProperty("createDate", createTimeCodeDate);
                            type5JsonObject.addProperty("hashCode", "此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Limit-100H-APP" + "-" + createTimeCodeDate));

                            // 设置jsonObject
                            type6JsonObject = new JsonObject();
                            type6JsonObject.addProperty("type", "ZhenGarroVia-Limit-180H-APP");
                            type6JsonObject.addProperty("createDate", createTimeCodeDate);
                            type6JsonObject.addProperty("hashCode", "此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Limit-180H-APP" + "-" + createTimeCodeDate));

                            type7JsonObject = new JsonObject();
                            type7JsonObject.addProperty("type", "ZhenGarroVia-Limit-1H-APP");
                            type7JsonObject.addProperty("createDate", createTimeCodeDate);
                            type7JsonObject.addProperty("hashCode", "此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Limit-1H-APP" + "-" + createTimeCodeDate));


                            type8JsonObject = new JsonObject();
                            type8JsonObject.addProperty("type", "ZhenGarroVia-Limit-3MIN-APP");
                            type8JsonObject.addProperty("createDate", createTimeCodeDate);
                            type8JsonObject.addProperty("hashCode", "此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Limit-3MIN-APP" + "-" + createTimeCodeDate));


                            type9JsonObject = new JsonObject();
                            type9JsonObject.addProperty("type", "ZhenGarroVia-Limit-1MIN-APP");
                            type9JsonObject.addProperty("createDate", createTimeCodeDate);
                            type9JsonObject.addProperty("hashCode", "此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Limit-1MIN-APP" + "-" + createTimeCodeDate));


                            type10JsonObject = new JsonObject();
                            type10JsonObject.addProperty("type", "ZhenGarroVia-Limit-0H-APP");
                            type10JsonObject.addProperty("createDate", createTimeCodeDate);
                            type10JsonObject.addProperty("hashCode", "此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Limit-0H-APP" + "-" + createTimeCodeDate));
                        } else if (type == 1) {
                            // 设置jsonObject
                            typeNoLimitJsonObject = new JsonObject();
                            // Mirror of the type 0 branch with Auth type strings; its hashes match
                            // the QR codes from generate().
                            typeNoLimitJsonObject.addProperty("type", "ZhenGarroVia-Auth-30H-APP");
                            typeNoLimitJsonObject.addProperty("createDate", createTimeCodeDate);
                            typeNoLimitJsonObject.addProperty("hashCode", "此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Auth-30H-APP" + "-" + createTimeCodeDate));


                            // 设置jsonObject
                            type1JsonObject = new JsonObject();
                            type1JsonObject.addProperty("type", "ZhenGarroVia-Auth-40H-APP");
                            type1JsonObject.addProperty("createDate", createTimeCodeDate);
                            type1JsonObject.addProperty("hashCode", "此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Auth-40H-APP" + "-" + createTimeCodeDate));


                            // 设置jsonObject
                            type2JsonObject = new JsonObject();
                            type2JsonObject.addProperty("type", "ZhenGarroVia-Auth-60H-APP");
                            type2JsonObject.addProperty("createDate", createTimeCodeDate);
                            type2JsonObject.addProperty("hashCode", "此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Auth-60H-APP" + "-" + createTimeCodeDate));


                            type3JsonObject = new JsonObject();
                            type3JsonObject.addProperty("type", "ZhenGarroVia-Auth-45H-APP");
                            type3JsonObject.addProperty("createDate", createTimeCodeDate);
                            type3JsonObject.addProperty("hashCode", "此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Auth-45H-APP" + "-" + createTimeCodeDate));


                            // 设置jsonObject
                            type4JsonObject = new JsonObject();
                            type4JsonObject.addProperty("type", "ZhenGarroVia-Auth-90H-APP");
                            type4JsonObject.addProperty("createDate", createTimeCodeDate);
                            type4JsonObject.addProperty("hashCode", "此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Auth-90H-APP" + "-" + createTimeCodeDate));

                            type5JsonObject = new JsonObject();
                            type5JsonObject.addProperty("type", "ZhenGarroVia-Auth-100H-APP");
                            type5JsonObject.addProperty("createDate", createTimeCodeDate);
                            type5JsonObject.addProperty("hashCode", "此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Auth-100H-APP" + "-" + createTimeCodeDate));

                            // 设置jsonObject
                            type6JsonObject = new JsonObject();
                            type6JsonObject.addProperty("type", "ZhenGarroVia-Auth-180H-APP");
                            type6JsonObject.addProperty("createDate", createTimeCodeDate);
                            type6JsonObject.addProperty("hashCode", "此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Auth-180H-APP" + "-" + createTimeCodeDate));

                            type7JsonObject = new JsonObject();
                            type7JsonObject.addProperty("type", "ZhenGarroVia-Auth-1H-APP");
                            type7JsonObject.addProperty("createDate", createTimeCodeDate);
                            type7JsonObject.addProperty("hashCode", "此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Auth-1H-APP" + "-" + createTimeCodeDate));


                            type8JsonObject = new JsonObject();
                            type8JsonObject.addProperty("type", "ZhenGarroVia-Auth-3MIN-APP");
                            type8JsonObject.addProperty("createDate", createTimeCodeDate);
                            type8JsonObject.addProperty("hashCode", "此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Auth-3MIN-APP" + "-" + createTimeCodeDate));


                            type9JsonObject = new JsonObject();
                            type9JsonObject.addProperty("type", "ZhenGarroVia-Auth-1MIN-APP");
                            type9JsonObject.addProperty("createDate", createTimeCodeDate);
                            type9JsonObject.addProperty("hashCode", "此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Auth-1MIN-APP" + "-" + createTimeCodeDate));


                            type10JsonObject = new JsonObject();
                            type10JsonObject.addProperty("type", "ZhenGarroVia-Auth-0H-APP");
                            type10JsonObject.addProperty("createDate", createTimeCodeDate);
                            type10JsonObject.addProperty("hashCode", "此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Auth-0H-APP" + "-" + createTimeCodeDate));
                        } else if (type == 2) {
                            // 设置jsonObject
                            typeNoLimitJsonObject = new JsonObject();
                            // Only one entry for the single-code families; the null holders are
                            // skipped when appending below.
                            typeNoLimitJsonObject.addProperty("type", "ZhenGarroVia-TrustUser-40H-APP");
                            typeNoLimitJsonObject.addProperty("createDate", createTimeCodeDate);
                            typeNoLimitJsonObject.addProperty("hashCode", "此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-TrustUser-40H-APP" + "-" + createTimeCodeDate));
                        } else if (type == 3) {
                            // 设置jsonObject
                            typeNoLimitJsonObject = new JsonObject();
                            typeNoLimitJsonObject.addProperty("type", "ZhenGarroVia-NoTrustUser-40H-APP");
                            typeNoLimitJsonObject.addProperty("createDate", createTimeCodeDate);
                            typeNoLimitJsonObject.addProperty("hashCode", "此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-NoTrustUser-40H-APP" + "-" + createTimeCodeDate));
                        } else if (type == 4) {
                            // 设置jsonObject
                            typeNoLimitJsonObject = new JsonObject();
                            typeNoLimitJsonObject.addProperty("type", "ZhenGarroVia-Factory-0H-APP");
                            typeNoLimitJsonObject.addProperty("createDate", createTimeCodeDate);
                            typeNoLimitJsonObject.addProperty("hashCode", "此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-Factory-0H-APP" + "-" + createTimeCodeDate));
                        } else {
                            // 设置jsonObject
                            typeNoLimitJsonObject = new JsonObject();
                            // Fallback branch, reached for type 5; its hash matches the QR content
                            // from generateNoLimitCode.
                            typeNoLimitJsonObject.addProperty("type", "ZhenGarroVia-NoLimit-16666H-APP");
                            typeNoLimitJsonObject.addProperty("createDate", createTimeCodeDate);
                            typeNoLimitJsonObject.addProperty("hashCode", "此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode("ZhenGarroVia-NoLimit-16666H-APP" + "-" + createTimeCodeDate));

                        }


                        // 解析Json数组
                        String json = timeCode.getTimeCodes();
                        // The createDate has the form year-month-day- time, so splitting on
                        // hyphens gives four parts with year, month and day in the first three. A
                        // string with fewer than three parts leaves flag false and drops the old
                        // entries.
                        String[] dateSpilitString = timeCode.getCreateDate().split("-");

                        // True carries the previous entries into the new array; false replaces
                        // them with the new batch only.
                        boolean flag = false;

                        // 判断是否需要保留之前的时间码
                        Calendar calendar = Calendar.getInstance();
                        // Calendar.MONTH is zero-based while the month in the stored string is
                        // one-based; the +1 below aligns them.
                        int nowYear = calendar.get(calendar.YEAR);
                        int nowMonth = calendar.get(calendar.MONTH);
                        int nowDay = calendar.get(calendar.DAY_OF_MONTH);

                        // parseInt throws NumberFormatException on a non-numeric part, and nothing
                        // here catches it.
                        if (dateSpilitString.length >= 3) {
                            int lastYear = Integer.parseInt(dateSpilitString[0]);
                            int lastMonth = Integer.parseInt(dateSpilitString[1]);
                            int lastDay = Integer.parseInt(dateSpilitString[2]);


                            // A different year, earlier or later, never keeps the old entries.
                            if ((nowYear - lastYear) == 0) {
                                // Month difference in one-based terms: stored month 3 and Calendar
                                // month 3, which is the fourth month, give 3 - 3 + 1 = 1. A
                                // negative result keeps flag false.
                                int dif = (nowMonth - lastMonth + 1);
                                // Same month: kept regardless of day.
                                if (dif == 0) {
                                    flag = true;
                                } else if (dif > 0) {
                                    // Rough day count that treats every month as 31 days. With dif
                                    // 1, stored day 20 and today 10: 31 + 10 + 11 = 52, so kept.
                                    // With dif 1 the test passes only when today is at least two
                                    // days earlier in the month than the stored day; dif 2 or more
                                    // starts at 62 and fails.
                                    if (dif * 31 + nowDay + (31 - lastDay) <= 60) {
                                        flag = true;
                                    }
                                }
                            }
                        }

                        // 把之前的Json解析出来
                        if (flag) {
                            // Copies each old entry's three fields into Gson objects so the merged
                            // result is a single Gson JsonArray.
                            try {
                                JSONArray assetArray = new JSONArray(json);

                                for (int i = 0; i < assetArray.length(); i++) {
                                    JSONObject jo = assetArray.getJSONObject(i);
                                    // This local String shadows the int field type inside the
                                    // loop; the branch that used the field ran earlier.
                                    String type = jo.getString("type");
                                    String createDate = jo.getString("createDate");
                                    String hashCode = jo.getString("hashCode");
                                    JsonObject jsonObject = new JsonObject();
                                    jsonObject.addProperty("type", type);
                                    jsonObject.addProperty("createDate", createDate);
                                    jsonObject.addProperty("hashCode", hashCode);
                                    typeJsonArray.add(jsonObject);
                                }
                            } catch (JSONException e1) {
                                // On a parse failure, entries copied before the bad one stay in
                                // the array and the rest are dropped; the new batch is still
                                // appended.
                                e1.printStackTrace();
                            }
                        }

                        // 添加本次生成的json
                        typeJsonArray.add(typeNoLimitJsonObject);

                        // Holders left null by the single-code branches are skipped;
                        // typeNoLimitJsonObject is appended unconditionally because every branch
                        // sets it.
                        if (type1JsonObject != null) {
                            typeJsonArray.add(type1JsonObject);
                        }

                        if (type2JsonObject != null) {
                            typeJsonArray.add(type2JsonObject);
                        }

                        if (type3JsonObject != null) {
                            typeJsonArray.add(type3JsonObject);
                        }

                        if (type4JsonObject != null) {
                            typeJsonArray.add(type4JsonObject);
                        }

                        if (type5JsonObject != null) {
                            typeJsonArray.add(type5JsonObject);
                        }

                        if (type6JsonObject != null) {
                            typeJsonArray.add(type6JsonObject);
                        }

                        if (type7JsonObject != null) {
                            typeJsonArray.add(type7JsonObject);
                        }

                        if (type8JsonObject != null) {
                            typeJsonArray.add(type8JsonObject);
                        }

                        if (type9JsonObject != null) {
                            typeJsonArray.add(type9JsonObject);
                        }

                        if (type10JsonObject != null) {
                            typeJsonArray.add(type10JsonObject);
                        }


                        // The serialized merged array replaces the row's timeCodes string
                        // wholesale.
                        String json2 = typeJsonArray.toString();

                        Log.d(TAG, "done: 生成的 json 数组长度： " + typeJsonArray.size());

                        timeCode.setTimeCodes(json2);

                        // Each row is sent in its own request, and the result is not checked:
                        // success and failure both end in the empty callback.
                        timeCode.update(new UpdateListener() {
                            @Override
                            public void done(BmobException e) {
                            }
                        });
                    }

                } else {
                    // Shown once per failed query, not per row.
                    ToastUtils.showLong("上传时间码失败");
                }


            }
        });
    }

    /**
     * Writes one bitmap as a JPEG under external storage, in a folder named after the package plus
     * a subfolder chosen by the current type, and then makes it visible to the gallery. Returns
     * quietly when the folder cannot be created.
     */
    public void saveImageToGallery(Bitmap bmp, String fileName) {

        // The label becomes the file name, so two beans with the same label in the same folder
        // overwrite each other.
        fileName += ".jpg";
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), this.getPackageName());

        String path = null;
        // The folder follows the field type, not the bean, so saving after switching families
        // files every shown code under the newest family's folder.
        if (type == 0) {
            path = "珍瀚方A码";
        } else if (type == 1) {
            path = "珍瀚方B码";
        } else if (type == 2) {
            path = "珍瀚方信任码";
        } else if (type == 3) {
            path = "珍瀚方非信任码";
        } else if (type == 4) {
            path = "出厂清零码";
        } else {
            path = "H02A-3时间码";
        }

        File file = new File(appDir, path);
        // mkdirs returns false when the folder already exists, so isDirectory covers that case;
        // both false means creation failed.
        if (file.mkdirs() || file.isDirectory()) {
            //目录存在，或者目录不存在时创建目录成功
            file = new File(file, fileName);
        } else {
            //目录不存在，且创建目录失败
            file = null;
        }
        if (file == null) {
            return;
        }
        // try-with-resources closes the stream even when compress or flush fails; the exception is
        // only logged and the gallery steps still run.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Quality 100 asks for maximum JPEG quality; the boolean result of compress is not
            // checked.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 其次把文件插入到系统图库
        try {
            // insertImage reads the file at this path and adds an entry to the MediaStore image
            // collection with the file name as its title; a missing file raises
            // FileNotFoundException, which is logged.
            MediaStore.Images.Media.insertImage(this.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later the file is scanned directly; the callback then also broadcasts
            // a scan request for the uri it receives.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null,
                    (scannedPath, uri) -> {
                        Intent mediaScanIntent = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(uri);
                        sendBroadcast(mediaScanIntent);
                    });

        } else {
            // Older releases get a media-mounted broadcast for the parent folder instead, covering
            // the whole folder rather than the single file.
            File parentDir = new File(file.getParent());
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(parentDir.getAbsoluteFile())));
        }
    }
}
