/*
 * Base for signed request bodies: the constructor fixes a bizk value and a creation timestamp.
 * sign builds a string from the request via UCSignHelper, appends a key parameter and stores the
 * MD5 of the result as sign. Fields changed after sign runs are not reflected in the stored value
 * until sign is called again.
 */
package com.platform.account.net.netrequest.bean;

import android.text.TextUtils;

import com.platform.account.net.AppContext;
import com.platform.account.net.netrequest.annotation.NoSign;
import com.platform.account.net.utils.MD5Util;
import com.platform.account.net.utils.PackageSignUtil;
import com.platform.account.net.utils.UCCommonXor8Provider;
import com.platform.account.net.utils.UCSignHelper;

/**
 * bizk
 */
public abstract class BaseBizkRequestBean<Request extends BaseBizkRequestBean<Request>> {

    private final String bizk;
    private final long timestamp;

    @NoSign
    private String sign;

    @NoSign
    private static final String ADD = "&";

    public BaseBizkRequestBean() {
        // A request bizk key from the config wins; bizk is derived from the package signature only
        // when the config is missing or its key is empty.
        if(AppContext.getConfig() == null || TextUtils.isEmpty(AppContext.getConfig().getRequestBizKey())){
            this.bizk = PackageSignUtil.getBizk(AppContext.getContext(), UCCommonXor8Provider.getBizkKey());
        }else {
            this.bizk = AppContext.getConfig().getRequestBizKey();
        }
        timestamp = System.currentTimeMillis();
    }

    /**
     * 拼接key
     */
    public final String appendKey(String all) {
        // Adds "&" only after existing text: "a=1" becomes "a=1&key=...", "a=1&" is kept as is,
        // and an empty string gives just "key=...".
        if ((!TextUtils.isEmpty(all)) && (!all.endsWith(ADD))) {
            all = all + ADD;
        }
        return all + "key=" + UCCommonXor8Provider.getSignKey();
    }

    public String getBizk() {
        return bizk;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void sign(Request requestData) {
        // Overwrites any earlier sign on each call.
        sign = MD5Util.md5(appendKey(UCSignHelper.buildSignString(requestData)));
    }
}
