/*
 * Stand-in for the vendor SAU client's rollout decision (by channel, share of users and retries),
 * which the SAU service's policy drives: the stand-in knows no rollout, so a record is offered (1)
 * and no record is not (0).
 */
package com.valberen.sau.common.compatible;

import android.content.Context;

import com.valberen.sau.common.client.InternalButtonAction;

public class UpdateDecision {
    private UpdateRecord record;

    public void configure(Context context, UpdateRecord record, InternalButtonAction buttonAction) {
        this.record = record;
    }

    public int evaluate(String channelName, Float ratio, Integer retryLimit) {
        return record == null ? 0 : 1;
    }
}
