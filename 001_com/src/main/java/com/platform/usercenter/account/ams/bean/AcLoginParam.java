/*
 * Carries one login ticket, copied from a Builder's public field when constructed, and accepted by
 * the account client's loginWithParam.
 */
package com.platform.usercenter.account.ams.bean;

import androidx.annotation.Keep;

@Keep
public class AcLoginParam {
    private String mTicket;

    private AcLoginParam(Builder builder) {
        // A null ticket on the builder is copied as null.
        mTicket = Builder.extractTicket(builder);
    }


    public String getTicket() {
        return mTicket;
    }


    public static class Builder {
        public String ticket;

        public static String extractTicket(Builder builder) {
            return builder.ticket;
        }
    }
}
