package com.oplus.postmanservice.faulttree.update;

import com.oplus.postmanservice.faulttree.bean.FaultTreeConfig;
import com.oplus.postmanservice.lib.result.Result;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * http post api
 */
public interface FaultTreeConfigApi {
    /**
     * fault tree config interface
     * @param userFor        value of the use_for header
     * @param configParam    param for config
     */
    @POST("api/ftm/search")
    Observable<Result<FaultTreeConfig>> checkFaultTreeUpdate(@Header("use_for") String userFor, @Body ConfigParam configParam);

    /**
     * get rule data from server
     * @param userFor        value of the use_for header
     * @param getRuleParam   param for rule query
     */
    @POST("api/ftm/diag/search")
    Observable<Result<FaultTreeRuleData>> getFaultTreeRule(@Header("use_for") String userFor, @Body GetRuleParam getRuleParam);
}
