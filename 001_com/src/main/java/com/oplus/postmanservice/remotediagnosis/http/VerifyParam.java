/*
 * Request body for the verify call, carrying only the verification code that sendVerifyCode passes
 * in.
 */
package com.oplus.postmanservice.remotediagnosis.http;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The model of the verification code request param.
 */
public class VerifyParam implements Serializable {
    private static final long serialVersionUID = -185112510907467554L;

    /**
     * Serialized under the key verifyCode; mVerifyCode is also accepted when reading JSON.
     */
    @SerializedName(value = "verifyCode", alternate = {"mVerifyCode"})
    private String mVerifyCode;

    public VerifyParam(String verifyCode) {
        mVerifyCode = verifyCode;
    }

    public String getVerifyCode() {
        return mVerifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        mVerifyCode = verifyCode;
    }

    @Override
    public String toString() {
        return "VerifyParam{" +
            "mVerifyCode='" + mVerifyCode + '\'' +
            '}';
    }
}
