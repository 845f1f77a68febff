/*
 * Forwards each account-client call to a replaceable inner IAcAccountClient, so callers keep one
 * object while the delegate is swapped through setClient. When no delegate is set, callback
 * methods do nothing and never invoke the callback. The synchronous methods instead return
 * fallbacks: an ERROR_UNKNOWN_INNER_ERROR response, or false for the two boolean queries.
 */
package com.platform.usercenter.account.ams.clients;

import android.content.Context;

import com.platform.usercenter.account.ams.apis.AcCallback;
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse;
import com.platform.usercenter.account.ams.bean.AcLoginParam;
import com.platform.usercenter.account.ams.ipc.ResponseEnum;

public class AcAccountClientWrapper implements IAcAccountClient {
    /**
     * Null is allowed and routes every method to its fallback branch; the field can also be
     * assigned directly, bypassing setClient.
     */
    public IAcAccountClient client;

    public AcAccountClientWrapper(IAcAccountClient client) {
        setClient(client);
    }

    public void setClient(IAcAccountClient client) {
        this.client = client;
    }

    @Override
    public void getAccountInfo(AcCallback callback) {
        // Without a delegate the callback is dropped, so a caller waiting on it receives no result
        // at all.
        if (client != null) {
            client.getAccountInfo(callback);
        }
    }

    @Override
    public AcApiResponse getAccountToken() {
        if (client != null) {
            return client.getAccountToken();
        } else {
            // This fallback response carries null as its data, whereas the getId fallback carries
            // an empty string.
            return new AcApiResponse(
                    ResponseEnum.ERROR_UNKNOWN_INNER_ERROR.getCode(),
                    ResponseEnum.ERROR_UNKNOWN_INNER_ERROR.getRemark(),
                    null);
        }
    }

    @Override
    public void getAccountTokenAsync(AcCallback callback) {
        if (client != null) {
            client.getAccountTokenAsync(callback);
        }
    }

    @Override
    public void getH5Token(AcCallback callback) {
        if (client != null) {
            client.getH5Token(callback);
        }
    }

    @Override
    public AcApiResponse getId() {
        if (client != null) {
            return client.getId();
        } else {
            return new AcApiResponse(
                    ResponseEnum.ERROR_UNKNOWN_INNER_ERROR.getCode(),
                    ResponseEnum.ERROR_UNKNOWN_INNER_ERROR.getRemark(),
                    "");
        }
    }

    @Override
    public void getSdkToken(AcCallback callback) {
        if (client != null) {
            client.getSdkToken(callback);
        }
    }

    @Override
    public boolean isTokenExist() {
        if (client != null) {
            return client.isTokenExist();
        } else {
            return false;
        }
    }

    @Override
    public void login(Context context, boolean isOverseaLogin, AcCallback callback) {
        if (client != null) {
            client.login(context, isOverseaLogin, callback);
        }
    }

    @Override
    public void loginWithParam(Context context, boolean isOverseaLogin, AcLoginParam param, AcCallback callback) {
        // Forwards to the delegate's own loginWithParam, whose interface default logs, ignores the
        // parameter and calls plain login.
        if (client != null) {
            client.loginWithParam(context, isOverseaLogin, param, callback);
        }
    }

    @Override
    public void refreshToken(AcCallback callback) {
        if (client != null) {
            client.refreshToken(callback);
        }
    }

    @Override
    public boolean switchEnv(int envType, Boolean isOverseaLogin) {
        // Returns false with no delegate, which a caller cannot tell apart from a failed switch.
        if (client != null) {
            return client.switchEnv(envType, isOverseaLogin);
        } else {
            return false;
        }
    }
}
