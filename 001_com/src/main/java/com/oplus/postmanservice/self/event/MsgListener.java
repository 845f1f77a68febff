package com.oplus.postmanservice.self.event;

import com.oplus.postmanservice.self.bean.DetectTypeBean;

import java.util.List;

public interface MsgListener {

    /**
     * One call per message, and all five values are passed straight through to the receiver.
     */
    void onMessage(String id, String title, String content, String url, List<DetectTypeBean> card);
}
