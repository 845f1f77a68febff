/*
 * Track sequence whose duration comes from its header, and which can also work out an end time
 * from the segment of its last item.
 */
package com.lanratro.haptic.pattern.track;

import com.lanratro.haptic.pattern.core.Item;
import com.lanratro.haptic.pattern.core.Segment;
import com.lanratro.haptic.pattern.core.Timed;

import java.util.ArrayList;

public class TrackSequence implements Timed {

    public SequenceHeader header;

    public ArrayList items;

    @Override
    public int getDuration() {
        return header.duration;
    }

    /**
     * End time of the last item's segment, or 0 if it cannot be determined.
     */
    public int getEndTime() {
        // This 0 is returned unchanged whenever the lookup below throws.
        int endTime = 0;
        try {
            // Only the last item counts, so this assumes items are in time order; for example
            // startTime 200 and duration 50 give an end time of 250.
            Segment segment = ((Item) items.get(items.size()-1)).segment;
            endTime = segment.startTime + segment.duration;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return endTime;
    }

}
