/*
 * Base class for a repair job. The constructor stores the context, task id, parameter map and
 * listener, and takes the EngineerCallbackManager singleton. Subclasses do their work in execute
 * and report through sendResult or sendMessage, which pass the task id and the text to the
 * listener.
 */
package com.oplus.postmanservice.repair;

import android.content.Context;

import com.oplus.postmanservice.engineer.EngineerCallbackManager;
import com.oplus.postmanservice.repair.listener.IRepairListener;

import java.util.HashMap;

/**
 * 任务抽象类
 */
public abstract class RepairTask {
    // 上下文
    public Context context;
    // 日志TAG
    public final String simpleName = this.getClass().getSimpleName();
    public IRepairListener listener;
    public String taskId;
    public HashMap params;
    public EngineerCallbackManager callbackManager;

    public RepairTask(Context context, String taskId, HashMap params, IRepairListener listener) {
        this.context = context;
        this.taskId = taskId;
        this.params = params;
        this.listener = listener;
        this.callbackManager = EngineerCallbackManager.getInstance();
    }

    public abstract void execute();

    /**
     * If no listener was given, the result is dropped without any error.
     */
    public void sendResult(String result) {
        if (this.listener != null) {
            this.listener.onRepairResult(this.taskId, result);
        }
    }

    public void sendMessage(String message) {
        this.sendResult(message);
    }
}
