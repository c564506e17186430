/*
 * Checks two time-code rules on the Treatment tab prepared by TreatmentTab: the label text and
 * colour that a scanned string produces, and the minutes an authorise press adds to a connected
 * device for each kind and age of made code. Each test opens MainActivity once and runs its case
 * rows in order on that one screen and device.
 */
package com.garrovia.hanfangbio;

import static java.util.concurrent.TimeUnit.DAYS;
import static java.util.concurrent.TimeUnit.HOURS;
import static org.junit.Assert.assertEquals;

import com.garrovia.hanfangbio.host.HostGeocoder;
import com.garrovia.hanfangbio.host.TherapyDevice;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The time codes' rules: what a scanned text shows, and which made codes still authorise. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class TimeCodeRulesTest extends TreatmentTab {

    /** Labels for the known kinds only; errors in red, times in black again after an error. */
    @Test
    public void scannedTextsAndTheirLabels() {
        open();
        String error = main.getString(R.string.time_code_error);
        String clear = main.getString(R.string.clear_device_code);
        int red = main.getColor(R.color.red);
        int black = main.getColor(R.color.black);
        Date now = new Date();
        // Rows are scanned text, expected label and expected colour. Strings passed through code()
        // are first written into the TimeCode rows, while plain strings are not. The third row
        // differs from the second only by a letter O where the zero stands.
        Object[][] cases = {
                {"no code of ours", error, red},
                {"ZhenGarroVia-A-30H-APP", "30H", black},
                {"ZhenGarroVia-A-3OH-APP", error, red},
                {"ZhenGarroVia-A-CLEAR-APP", clear, black},
                {"ZhenGarroVia-B-30H-APP", error, red},
                {code("ZhenGarroVia-Factory-0H-APP", now), clear, black},
                {code("ZhenGarroVia-TrustUser-40H-APP", now), "40H", black},
                {code("ZhenGarroVia-Other-30H-APP", now), error, red},
        };
        for (Object[] c : cases) {
            scan((String) c[0]);
            // Each message names the scanned text so a failure shows its row, and an error row
            // followed by a time row checks that the colour returns to black.
            assertEquals((String) c[0], c[1], timeCode().getText().toString());
            assertEquals((String) c[0], c[2], timeCode().getCurrentTextColor());
        }
    }

    /** Auth/Limit codes made within 30 days, TrustUser/NoTrustUser within 30 minutes, NoLimit always (past the cap). */
    @Test
    public void madeCodesAuthoriseWhileValid() {
        login("13700000801");
        TherapyDevice d = device("H02A-3", "C0:FF:EE:08:09:01", -50);
        connectSaved(d);
        open();
        // Rows are code kind, creation time and the minutes expected to be added, where 0 means
        // the expired toast is expected instead. Hours become minutes, so 30H gives 30 * 60 = 1800
        // and 40H gives 2400.
        Object[][] cases = {
                {"ZhenGarroVia-Limit-30H-APP", ago(400, DAYS), 0},
                {"ZhenGarroVia-Limit-30H-APP", ago(40, DAYS), 0},
                {"ZhenGarroVia-Limit-30H-APP", new Date(), 1800},
                {"ZhenGarroVia-Auth-30H-APP", ago(40, DAYS), 0},
                {"ZhenGarroVia-Auth-30H-APP", new Date(), 1800},
                {"ZhenGarroVia-TrustUser-40H-APP", ago(2, HOURS), 0},
                {"ZhenGarroVia-TrustUser-40H-APP", new Date(), 2400},
                {"ZhenGarroVia-NoTrustUser-40H-APP", ago(2, HOURS), 0},
                {"ZhenGarroVia-NoTrustUser-40H-APP", new Date(), 2400},
                {"ZhenGarroVia-NoLimit-16666H-APP", ago(800, DAYS), 16666 * 60},
        };
        for (Object[] c : cases) {
            // The device keeps every earlier row's minutes, so each row compares against the count
            // read just before its own press.
            int before = d.authorisedMinutes;
            int added = (int) c[2];
            scan(code((String) c[0], (Date) c[1]));
            pressAuth();
            if (added == 0) {
                waitFor(c[0] + " expired", () -> shown(R.string.auth_time_expired));
            } else {
                waitFor(c[0] + " authorised", () -> d.authorisedMinutes == before + added);
            }
        }
    }
}
