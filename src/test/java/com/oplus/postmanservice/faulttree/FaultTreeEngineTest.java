/*
 * Inserts stamp rows through the content resolver and asks FaultTreeEngine for item 160101 twice.
 * The first call comes below the rule's count and the second at it, and the rows of both calls
 * stay in the same provider.
 */
package com.oplus.postmanservice.faulttree;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.net.Uri;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.detect.result.DiagnosisData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stampprovider.SystemStampDbProvider;

/** The shipped fault tree 160101 (rule: event 080000 seen 3 times in 7 days) over the stamp provider. */
@RunWith(RobolectricTestRunner.class)
public class FaultTreeEngineTest {

    /**
     * Each call inserts times rows dated today at hour 10 with an empty log map and the current
     * time in milliseconds.
     */
    private static void stamp(String eventId, int times) {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        for (int i = 0; i < times; i++) {
            ContentValues values = new ContentValues();
            values.put("eventid", eventId);
            values.put("dayno", today);
            values.put("timestamp", String.valueOf(System.currentTimeMillis()));
            values.put("hour", "10");
            values.put("otaversion", "V1");
            values.put("logmap", "{}");
            ContextUtils.getContext().getContentResolver()
                    .insert(Uri.parse("content://SystemStampDbProvider/systemstamp"), values);
        }
    }

    @Test
    public void ruleOverStampEventsDecidesTheResult() {
        // Registers the provider under its authority written out, so the inserts in stamp reach
        // it.
        Robolectric.setupContentProvider(SystemStampDbProvider.class, "SystemStampDbProvider");

        // Two events, below the rule's three, so the item passes with 0.
        stamp("080000", 2);
        List<DiagnosisData> below = FaultTreeEngine.obtain().detect("160101", null);
        assertEquals("0", below.get(0).getDiagnosisResult());

        // One more row brings the count to 3: 2 from before plus 1, which meets the rule and fails
        // the item.
        stamp("080000", 1);
        DiagnosisData faulty = FaultTreeEngine.obtain().detect("160101", null).get(0);
        assertEquals("160101", faulty.getItemNo());
        assertEquals("1", faulty.getDiagnosisResult());
        assertEquals("t16010101", faulty.getErrors().get(0).getErrorNo());
    }
}
