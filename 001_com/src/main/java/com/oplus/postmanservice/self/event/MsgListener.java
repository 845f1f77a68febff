/*
 * Callback delivering four result strings and a list of detection-type beans in one onMessage
 * call.
 */
package com.oplus.postmanservice.self.event;

import com.oplus.postmanservice.self.bean.DetectTypeBean;

import java.util.List;

public interface MsgListener {

    void onMessage(String resultTypeOne, String resultTypeTwo, String resultTypeThree, String resultTypeFour, List<DetectTypeBean> card);
}
