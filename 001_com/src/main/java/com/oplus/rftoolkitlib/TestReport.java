/*
 * Mutable holder for the outcome of a PA test run: status and exception codes, an optional
 * whole-run result, the failing bands and timestamps, optional condition details and a last-round
 * flag. The constructor starts from UNKNOWN and NO_ERROR with empty lists, so toString can walk
 * the lists without null checks and prints the whole report on one line.
 */
package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.PATestStatus;
import com.oplus.rftoolkitlib.enumtype.PaTestException;

import java.util.ArrayList;
import java.util.List;

public class TestReport {
    public PATestStatus status;
    public PaTestException exception;

    public WholeTestResult wholeRes;
    public List<Band> failBands;
    public List<String> failTimeStamps;
    public ConditionDetails details;
    public boolean isLastRound;

    public TestReport() {
        this.status = PATestStatus.UNKNOWN;
        this.exception = PaTestException.NO_ERROR;
        this.wholeRes = null;
        this.failBands = new ArrayList<>();
        this.failTimeStamps = new ArrayList<>();
        this.details = null;
        this.isLastRound = false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("status=" + status.name());
        sb.append(", exception=" + exception.name());

        // wholeRes is left out of the text when null, while details below is printed as the word
        // null.
        if (wholeRes != null) {
            sb.append(", wholeRes=" + wholeRes.toJs());
        }

        sb.append(", failbands=");
        // Each list entry is preceded by a space, so an empty list prints as "failbands=" followed
        // directly by the next comma.
        for(Band band : failBands) {
            sb.append(" " + band.toString());
        }

        sb.append(", failTimeStamps=");
        for(String failTimeStamp : failTimeStamps) {
            sb.append(" " + failTimeStamp.toString());
        }

        if (details != null) {
            sb.append(", details=" + details.toString());
        } else {
            sb.append(", details=" + "null");
        }

        sb.append(", isLastRound=" + isLastRound);
        return sb.toString();
    }
}
