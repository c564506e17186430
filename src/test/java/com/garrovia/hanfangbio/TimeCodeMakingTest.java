/*
 * Robolectric tests of making time codes on ResetTimeCodeActivity, opened from the Mine tab by an
 * administrator. Each kind button fills a grid of QR codes. Save writes them as images to a folder
 * named for the kind and uploads their hash codes, which the test reads back from the TimeCode
 * rows. One trust code is then scanned on the Treatment tab. NATIVE graphics draw real bitmaps, so
 * the QR images can be decoded and the saved JPEG measured. Login, screen opening, idling,
 * decoding, toasts and row queries come from AdminPhone.
 */
package com.garrovia.hanfangbio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrovia.hanfangbio.data.bean.TimeCode;
import com.garrovia.hanfangbio.ui.MainActivity;
import com.garrovia.hanfangbio.ui.ResetTimeCodeActivity;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 25: an administrator makes time codes; then the rules of showing, saving and uploading them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)                                      // pictures are drawn and saved for real
public class TimeCodeMakingTest extends AdminPhone {

    @Test
    public void job25_trustCodeIsShownSavedUploaded_andFoundWhenScannedOnTheTreatmentTab() throws Exception {
        MainActivity main = login("13800000001");
        ResetTimeCodeActivity screen = openFromMine(main, R.id.rl_item8);
        screen.findViewById(R.id.btn_trust_user).performClick();
        idle(1);
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        assertEquals(1, grid.getAdapter().getItemCount());
        // The caption uses today's date, so it matches only when the screen formats the same day.
        String caption = "授权验证码:" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(caption, ((TextView) grid.getChildAt(0).findViewById(R.id.tv_time_code)).getText().toString());
        // The decoded QR text is what a camera would read; it is typed into the scanner later.
        String scanned = decode(qr(grid, 0));

        screen.findViewById(R.id.btn_save).performClick();
        idle(1);
        assertEquals("保存时间码到相册成功, 请上传到后台", lastToast());
        // The image is saved under the app's package folder on external storage, in the kind's
        // folder, named by its caption.
        File saved = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/珍瀚方信任码/" + caption + ".jpg");
        Bitmap image = BitmapFactory.decodeByteArray(Files.readAllBytes(saved.toPath()), 0, (int) saved.length());
        assertEquals(500, image.getWidth());
        assertEquals(650, image.getHeight());                                 // the QR code and its caption
        // Saving also uploads the code just decoded.
        assertTrue(uploaded().contains(scanned));

        main.findViewById(R.id.navigation_treatment).performClick();
        main.findViewById(R.id.iv_time_code_scan).performClick();
        Intent scan = shadowOf(app).getNextStartedActivity();
        Activity scanner = start(scan);
        // The scanner's layout is a form whose first child takes the text and second child submits
        // it.
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(scanned);                         // what the camera read
        form.getChildAt(1).performClick();
        // Robolectric doesn't deliver activity results itself, so the scanner's result is handed
        // back to main by hand.
        shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle(2);
        assertEquals("40H", ((TextView) main.findViewById(R.id.tv_time_code)).getText().toString());
    }

    @Test
    public void eachKindShowsItsCodes_savesThemInItsFolder_andUploadsTheCodesShownKeepingEarlierOnes() throws Exception {
        ResetTimeCodeActivity screen = openFromMine(login("13800000002"), R.id.rl_item8);
        // Each row is a button, the number of codes it makes, and its folder: 11 + 11 + 1 + 1 + 1
        // + 1 = 26 codes in all.
        Object[][] kinds = {{R.id.btn_generate, 11, "珍瀚方B码"}, {R.id.btn_limit_generate, 11, "珍瀚方A码"},
                {R.id.btn_nolimit, 1, "H02A-3时间码"}, {R.id.btn_trust_user, 1, "珍瀚方信任码"},
                {R.id.btn_notrust_user, 1, "珍瀚方非信任码"}, {R.id.btn_factory, 1, "出厂清零码"}};
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        Set<String> shown = new HashSet<>();
        for (Object[] kind : kinds) {
            screen.findViewById((Integer) kind[0]).performClick();
            idle(1);
            assertEquals(kind[2].toString(), kind[1], grid.getAdapter().getItemCount());
            for (int i = 0; i < (Integer) kind[1]; i++) {
                // Scrolling and idling lay out holder i; qr would otherwise get no holder for an
                // off-screen position.
                grid.scrollToPosition(i);
                idle(0);
                shown.add(decode(qr(grid, i)));
            }
            screen.findViewById(R.id.btn_save).performClick();
            idle(1);
            File folder = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/" + kind[2]);
            // Each kind's folder holds exactly the codes that kind showed.
            assertEquals(kind[2].toString(), kind[1], folder.list().length);
        }
        // 26 distinct codes means no code repeats within or across kinds.
        assertEquals(26, shown.size());
        assertTrue(uploaded().containsAll(shown));
    }

    @Test
    public void saveWithoutMakingCodes_uploadsNothing() throws Exception {
        ResetTimeCodeActivity screen = openFromMine(login("13800000003"), R.id.rl_item8);
        Set<String> before = uploaded();
        screen.findViewById(R.id.btn_save).performClick();
        idle(1);
        // With no codes made, Save shows this toast and uploads nothing.
        assertEquals("获取当前时间失败.", lastToast());
        assertEquals(before, uploaded());
    }

    private static Bitmap qr(RecyclerView grid, int position) {
        // Needs the holder at this position to be laid out; findViewHolderForAdapterPosition
        // returns null otherwise.
        ImageView image = grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_time_code);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** The hash codes every TimeCode row (one per model) holds. */
    private static Set<String> uploaded() throws Exception {
        Set<String> codes = null;
        // A null column asks rows for every TimeCode row.
        for (TimeCode row : rows(TimeCode.class, null)) {
            Set<String> own = new HashSet<>();
            JSONArray a = new JSONArray(row.getTimeCodes());
            for (int i = 0; i < a.length(); i++) own.add(a.getJSONObject(i).getString("hashCode"));
            // The first row's codes start the running intersection, and each later row narrows it
            // with retainAll.
            if (codes == null) codes = own;
            codes.retainAll(own);
        }
        // Holds the codes present in every row, or null when the table has no rows.
        return codes;
    }
}
