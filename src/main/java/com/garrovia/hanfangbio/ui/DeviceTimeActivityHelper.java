/*
 * Loads a JSON list of device types and their accepted time codes into deviceTimesCache, then
 * checks a time code against a type's list. The JSON comes either from a file in the "garrovia"
 * folder on external storage or from the app's assets. Both loaders read the text line by line,
 * join it, and pass it to parseDeviceTimesfromJson, which puts each type's list into the shared
 * map. The map is never cleared, so loads accumulate, and a check only finds types loaded before
 * it.
 */
package com.garrovia.hanfangbio.ui;

import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.FileUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garrovia.hanfangbio.data.bean.DeviceTime;
import com.garrovia.hanfangbio.data.bean.HFDeviceTimes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceTimeActivityHelper {
    public static final String TAG = "DeviceTimeActivityHelper";
    private final AppCompatActivity mActivity;
    private final Gson mGson;
    /**
     * LinkedHashMap keeps types in first-insertion order for the log output. Loading a type again
     * replaces its list but keeps its position.
     */
    public Map<String, List<String>> deviceTimesCache = new LinkedHashMap<>();

    public DeviceTimeActivityHelper(AppCompatActivity mActivity) {
        this.mActivity = mActivity;
        mGson = new Gson();
    }

    /**
     * Returns false for an empty name, a missing file, a read error or a parse failure, and true
     * only when parsing succeeds. Example: "codes.json" is read from <external
     * storage>/garrovia/codes.json.
     */
    public boolean loadTimesFromSDcrd(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        boolean result = false;
        StringBuffer stringBuffer = new StringBuffer();
        String filePath = Environment.getExternalStorageDirectory() + "/garrovia/" + fileName;
        File file = FileUtils.getFileByPath(filePath);
        if (file != null && file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                InputStreamReader streamReader = new InputStreamReader(fis);
                BufferedReader bufferedReader = new BufferedReader(streamReader);
                String line;
                // readLine drops line breaks, so the lines are joined with nothing between them.
                // JSON treats breaks between tokens as whitespace, so the joined text parses the
                // same.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line);
                }
                fis.close();
                streamReader.close();
                bufferedReader.close();
                result = parseDeviceTimesfromJson(stringBuffer.toString());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Unlike loadTimesFromSDcrd, an empty name throws NullPointerException instead of returning
     * false. An unreadable or empty asset returns false.
     */
    public boolean loadTimes(String fileName) {

        if (TextUtils.isEmpty(fileName)) {
            throw new NullPointerException("fileName can not null.");
        }

        String json = this.readAssetesFile(fileName);
        if (TextUtils.isEmpty(json)) {
            return false;
        }

        return parseDeviceTimesfromJson(json);

    }

    private boolean parseDeviceTimesfromJson(String json) {
        try {
            HFDeviceTimes hfDeviceTimes = mGson.fromJson(json, HFDeviceTimes.class);
            // An empty file reads as null: there are no times to load.
            if (hfDeviceTimes == null) {
                return false;
            }
            List<DeviceTime> list = hfDeviceTimes.getDevices();
            // Example: an entry of type "A" with times ["x1"] followed by another of type "A" with
            // ["x2"] leaves the cache as {A: [x2]}, because put replaces the earlier list.
            for (int i = 0; i < list.size(); i++) {
                DeviceTime deviceTime = list.get(i);
                deviceTimesCache.put(deviceTime.getType(), deviceTime.getTimes());
            }
            for (Map.Entry<String, List<String>> stringListEntry : deviceTimesCache.entrySet()) {
                Map.Entry entry = (Map.Entry) stringListEntry;
                Log.i(TAG, "parseDeviceTimesfromJson key: " + entry.getKey() + " value: " + entry.getValue());
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * True when timeCodes.txt exists in the external "garrovia" folder. Only the file's existence
     * is checked, not its content.
     */
    public boolean hasNewVersion(){
        String path =Environment.getExternalStorageDirectory() + "/garrovia/timeCodes.txt";
       return  FileUtils.isFileExists(path);
    }

    /**
     * On an IOException, the text read so far is returned instead of an exception, and it may be
     * empty. loadTimes then treats an empty result as a failed load.
     */
    private String readAssetesFile(String fileName) {
        AssetManager assetManager = mActivity.getAssets();
        StringBuffer stringBuffer = new StringBuffer();
        String line;
        try {
            InputStream inputStream = assetManager.open(fileName);
            InputStreamReader streamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(streamReader);
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }
            inputStream.close();
            streamReader.close();
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuffer.toString();
    }


    /**
     * An unknown type returns false. Otherwise the code matches ignoring case: with {A: [ab12]},
     * code "AB12" for type "A" returns true and "AB13" returns false.
     */
    public boolean checkTimeCodeByDeivceValid(String deviceType, String timeCode) {

        if (!this.deviceTimesCache.containsKey(deviceType)) {
            return false;
        }
        boolean validResult = false;

        List<String> deviceTimes = this.deviceTimesCache.get(deviceType);
        for (int i = 0; i < deviceTimes.size(); i++) {
            if (deviceTimes.get(i).equalsIgnoreCase(timeCode)) {
                validResult = true;
                break;
            }
        }

        return validResult;

    }
}
