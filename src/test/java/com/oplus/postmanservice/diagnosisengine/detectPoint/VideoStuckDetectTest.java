/*
 * Feeds two stamp events, each carrying only a JSON log map, to VideoStuckDetect.detect and reads
 * two of its counters afterwards.
 */
package com.oplus.postmanservice.diagnosisengine.detectPoint;

import static org.junit.Assert.assertEquals;

import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The video stuck check counts the stamp events it gets as well as those with a weak signal. */
@RunWith(RobolectricTestRunner.class)
public class VideoStuckDetectTest {

    /**
     * All other StampEvent fields stay at their defaults; detect only gets the log map to work
     * from.
     */
    private static StampEvent event(String logMap) {
        StampEvent event = new StampEvent();
        event.setLogMap(logMap);
        return event;
    }

    @Test
    public void countsEveryEventAsABuriedPoint() {
        VideoStuckDetect detect = new VideoStuckDetect();
        detect.detect(Arrays.asList(event("{\"WifiRssi\":\"-80\",\"LteSignal\":\"2\"}"),
                event("{\"WifiRssi\":\"-60\",\"LteSignal\":\"4\"}")));
        // Only one of the two events, whose WifiRssi values are -80 and -60, enters the RSSI
        // total, while the buried point count on 80 covers both.
        assertEquals(1, detect.getWifiRssiTotalCount());
        assertEquals(2, detect.getBuriedPointCount());
    }
}
