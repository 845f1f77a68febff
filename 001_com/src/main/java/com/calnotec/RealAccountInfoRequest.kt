/*
 * Fetches the signed-in account's profile through AccountAgent and reports the outcome as an
 * AcApiResponse on the supplied callback. The class is itself a function taking that callback, so
 * callers invoke the instance directly. A local login check answers not-authorized straight away.
 * Otherwise a sign-in request runs, and its finish handler picks one of three outcomes: null data,
 * an account that is not logged in with a mapped error code, or success carrying an AcAccountInfo
 * built from the user info. The client supplies only the context, and traceId only tags log lines.
 */
package com.calnotec

import com.heytap.usercenter.accountsdk.AccountAgent
import com.heytap.usercenter.accountsdk.http.AccountNameTask
import com.heytap.usercenter.accountsdk.model.SignInAccount
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.ipc.AcAccountInfo
import com.platform.usercenter.account.ams.ipc.ResponseEnum
import com.platform.usercenter.common.util.AcLogUtil

private const val TAG = "AcOldAccountClient"

internal class RealAccountInfoRequest(
    private val client: OldAccountClient,
    private val traceId: String,
) : (AcCallback<Any>) -> Unit {
    /**
     * The not-authorized reply is delivered before this returns; the other replies come from
     * onReqFinish, whenever the SDK calls it.
     */
    override fun invoke(innerCallback: AcCallback<Any>) {
        val isLogin = AccountAgent.isLogin(client.context, "")
        AcLogUtil.i(
            TAG,
            "realGetAccountInfo, isLogin? $isLogin，traceId: $traceId",
        )

        // Without a login there is nothing to fetch, so reply ERROR_NOT_AUTH with no data;
        // dropping the return would also start the remote request and answer the callback twice.
        if (!isLogin) {
            val responseEnum = ResponseEnum.ERROR_NOT_AUTH
            innerCallback.call(
                AcApiResponse(
                    responseEnum.code,
                    responseEnum.remark,
                ),
            )
            return
        }

        AccountAgent.getSignInAccount(
            client.context,
            "",
            object : AccountNameTask.onReqAccountCallback {
                // The start and loading hooks only log and never touch innerCallback.
                override fun onReqStart() {
                    AcLogUtil.i(TAG, "realGetAccountInfo start..traceId: $traceId")
                }

                override fun onReqLoading() {
                    AcLogUtil.i(TAG, "realGetAccountInfo loading..traceId: $traceId")
                }

                override fun onReqFinish(temp: Any?) {
                    // The SDK hands back an untyped result: null passes through, while an object
                    // of another type would throw ClassCastException here.
                    val signInAccount: SignInAccount? = temp as SignInAccount?
                    AcLogUtil.s(
                        TAG,
                        "request realGetAccountInfo finish, data: $signInAccount，traceId: $traceId",
                    )
                    AcLogUtil.i(
                        TAG,
                        "request realGetAccountInfo finish, data is null? ${signInAccount == null}，traceId: $traceId",
                    )
                    if (signInAccount == null) {
                        val responseEnum = ResponseEnum.REMOTE_DATA_NULL
                        innerCallback.call(
                            AcApiResponse(
                                responseEnum.code,
                                responseEnum.remark,
                                null,
                            ),
                        )
                    } else if (signInAccount.isLogin.not()) {
                        // A returned account that is not logged in becomes an error:
                        // ResultCodeMapper translates its resultCode, and a missing resultMsg
                        // becomes an empty string, so the message is never null.
                        val errorCode = ResultCodeMapper.map(signInAccount.resultCode)
                        val errorMsg = signInAccount.resultMsg ?: ""
                        AcLogUtil.e(
                            TAG,
                            "request realGetAccountInfo fail, code: $errorCode, msg: $errorMsg，traceId: $traceId",
                        )
                        innerCallback.call(
                            AcApiResponse(
                                errorCode,
                                errorMsg,
                                null,
                            ),
                        )
                    } else {
                        AcLogUtil.i(
                            TAG,
                            "realGetAccountInfo success，traceId: $traceId"
                        )
                        // userInfo may be null even on success; then the four constructor fields
                        // fall back to empty strings and each setter receives null.
                        val userInfo = signInAccount.userInfo
                        val acAccountInfo = AcAccountInfo(
                            userInfo?.avatarUrl ?: "",
                            userInfo?.userName ?: "",
                            userInfo?.accountName ?: "",
                            userInfo?.ssoid ?: "",
                        ).apply {
                            setSex(userInfo?.gender)
                            setClassifyByAge(userInfo?.classifyByAge)
                            setStatus(userInfo?.status)
                            setMaskedMobile(userInfo?.boundPhone)
                            setMaskedEmail(userInfo?.boundEmail)
                            setCountry(userInfo?.country)
                            // The flag is inverted: userNameNeedModify = true gives false, and a
                            // null userInfo also gives false.
                            setNameHasModified(userInfo != null && !userInfo.userNameNeedModify)
                            setRegisterTime(userInfo?.registerTime)
                        }
                        // Success is reported even when userInfo was null, with an AcAccountInfo
                        // of empty strings.
                        val responseEnum = ResponseEnum.SUCCESS
                        innerCallback.call(
                            AcApiResponse(
                                responseEnum.code,
                                responseEnum.remark,
                                acAccountInfo,
                            ),
                        )
                    }
                }
            },
        )
    }
}
