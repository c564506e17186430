/*
 * Exercises the Mine tab's feedback screen, its information pages and cache clearing, with each
 * test signing in a different phone number through mineTab. Feedback is checked both on screen and
 * in the Feedback table, keyed by phoneNumber, and toasts are compared as the full list in order.
 * Cache clearing is checked on disk in the garrovia folder and in the video preferences.
 */
package com.garrovia.hanfangbio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.garrovia.hanfangbio.data.bean.Feedback;
import com.garrovia.hanfangbio.ui.CommonQuestionActivity;
import com.garrovia.hanfangbio.ui.MainActivity;
import com.garrovia.hanfangbio.ui.MyFeedbackActivity;
import com.garrovia.hanfangbio.ui.PrivacyPolicyActivity;
import com.garrovia.hanfangbio.ui.ServiceTermsActivity;
import com.garrovia.hanfangbio.ui.login.LoginActivity;
import com.garrovia.hanfangbio.ui.mine.AboutUsActivity;
import com.garrovia.hanfangbio.ui.mine.HelpDocsActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.bmob.v3.BmobUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 19 to 21: feedback, the information pages and the version, clearing the cache. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest extends MineTabUser {

    /**
     * Taps the first Mine item and returns the MyFeedbackActivity it starts.
     */
    private MyFeedbackActivity feedbackScreen(String phone) {
        mineTab(phone).findViewById(R.id.rl_item0).performClick();
        return (MyFeedbackActivity) open(MyFeedbackActivity.class);
    }

    private static void send(Activity feedback, String text) {
        ((EditText) feedback.findViewById(R.id.et_feedback_info)).setText(text);
        feedback.findViewById(R.id.btn_feedback).performClick();
        // Idling lets the save and its toast finish before anything is asserted.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void feedbackCountsCharactersAndKeepsOneRowPerPhone() {
        MyFeedbackActivity feedback = feedbackScreen("13955550101");
        EditText text = feedback.findViewById(R.id.et_feedback_info);
        TextView limit = feedback.findViewById(R.id.tv_limit_info);
        // 100 characters is the limit: at 100 the counter stays black, and at 101 it turns red and
        // shows the limit message.
        text.setText(String.join("", Collections.nCopies(100, "字")));
        assertEquals("当前的字数100/100", limit.getText().toString());
        assertEquals(Color.BLACK, limit.getCurrentTextColor());
        text.setText(String.join("", Collections.nCopies(101, "字")));
        assertEquals("字数不能超过100", limit.getText().toString());
        assertEquals(Color.RED, limit.getCurrentTextColor());

        // Leading and trailing spaces are trimmed before the text is stored.
        send(feedback, "  第一条意见 ");
        List<Feedback> rows = rows(Feedback.class, "phoneNumber", "13955550101");
        assertEquals(1, rows.size());
        assertEquals("第一条意见", rows.get(0).getMessage());
        // A second send replaces that phone's row rather than adding another.
        send(feedback, "第二条意见");
        rows = rows(Feedback.class, "phoneNumber", "13955550101");
        assertEquals(1, rows.size());
        assertEquals("第二条意见", rows.get(0).getMessage());
        assertEquals(Arrays.asList("反馈信息已提交，感谢您的反馈", "反馈信息已提交，感谢您的反馈"), toasts());
    }

    @Test
    public void feedbackRefusesBlankTextAndSendsSignedOutUserToLogin() {
        MyFeedbackActivity feedback = feedbackScreen("13955550102");
        // Text of only spaces counts as empty and is refused, with only that toast.
        send(feedback, "   ");
        assertEquals(Collections.singletonList("提交的反馈信息不能为空"), toasts());
        // Once signed out, sending opens LoginActivity and no row is stored for the phone.
        BmobUser.logOut();
        send(feedback, "意见");
        open(LoginActivity.class);
        assertEquals(0, rows(Feedback.class, "phoneNumber", "13955550102").size());
    }

    @Test
    public void pagesOpenFromMineTabAndTheirLeftIconClosesThem() {
        MainActivity main = mineTab("13955550103");
        assertEquals("版本3.3.7", ((TextView) main.findViewById(R.id.tv_version_code)).getText().toString());
        // These are parallel arrays: each Mine item opens the page at the same index.
        int[] items = {R.id.rl_item1, R.id.rl_item3, R.id.rl_common_question, R.id.rl_service_terms, R.id.rl_privacy_policy};
        List<Class<? extends Activity>> pages = Arrays.asList(HelpDocsActivity.class, AboutUsActivity.class,
                CommonQuestionActivity.class, ServiceTermsActivity.class, PrivacyPolicyActivity.class);
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            Activity page = open(pages.get(i));
            page.findViewById(R.id.iv_left).performClick();
            // iv_left finishes each page while MainActivity stays open.
            assertTrue(pages.get(i).getSimpleName(), page.isFinishing());
        }
        assertFalse(main.isFinishing());
    }

    @Test
    public void clearCacheEmptiesTheAppFolderAndResetsTheVideoKeys() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "garrovia");
        // mkdirs returning true shows the folder did not exist before.
        assertTrue(folder.mkdirs());
        for (String name : new String[]{"H02A-1", "HOPE-S1", "timeCodes.txt"}) {
            assertTrue(new File(folder, name).createNewFile());
        }
        SPUtils video = SPUtils.getInstance("video");
        video.put("H02A-1", 2);
        video.put("H02A-1-Type", "H02A-1");
        video.put("H02A-1-done", true);
        video.put("HOPE-S1", 2);
        video.put("HOPE-S1-Type", "HOPE-S1");
        video.put("hopes1-doen", true);

        MainActivity main = mineTab("13955550104");
        // The first tap clears the files, and the second finds nothing and reports no cache.
        main.findViewById(R.id.rl_item6).performClick();
        main.findViewById(R.id.rl_item6).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("清除缓存成功", "没有缓存数据!"), toasts());
        assertEquals(0, folder.list().length);
        // Every video key is back at its default: 0, empty string or false.
        assertEquals(Arrays.asList(0, "", false, 0, "", false), Arrays.asList(video.getInt("H02A-1"), video.getString("H02A-1-Type"),
                video.getBoolean("H02A-1-done"), video.getInt("HOPE-S1"), video.getString("HOPE-S1-Type"), video.getBoolean("hopes1-doen")));
    }
}
