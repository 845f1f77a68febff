/*
 * Receives request frames from a PC over an Apache MINA session and pushes each JSON payload
 * through a protocol interceptor chain built from the handlers registered in the constructor.
 * Replies and update notices leave through PcDataHandler, which writes to the session stored by
 * the last received frame, so nothing is sent before the first frame arrives. The signature
 * listener reports the PC link as connected or failed, and the detect listener reports diagnosis
 * outcomes. Close and exception paths clear the AES key during field or idle diagnosis and reset
 * connection state. The static disconnectReported flag lets an abnormal disconnect suppress the
 * later normal-disconnect event.
 */
package com.oplus.postmanservice;

import android.content.Context;

import com.oplus.postmanservice.connector.ConnectionHolder;
import com.oplus.postmanservice.common.eventreport.EventReporter;
import com.oplus.postmanservice.common.utils.CommonUtils;
import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.DetectTypeEnum;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detectrepair.api.requst.DetectCommand;
import com.oplus.postmanservice.detectrepair.api.requst.NewDetectCommand;
import com.oplus.postmanservice.observer.FieldStatus;
import com.oplus.postmanservice.protocol.BurnCameraFile;
import com.oplus.postmanservice.protocol.CreateLogChannel;
import com.oplus.postmanservice.protocol.DataHandler;
import com.oplus.postmanservice.protocol.GetLogFile;
import com.oplus.postmanservice.protocol.GiveUpCatchLog;
import com.oplus.postmanservice.protocol.MobileDetectCompleted;
import com.oplus.postmanservice.protocol.MobileDetectionRepair;
import com.oplus.postmanservice.protocol.PcServerHello;
import com.oplus.postmanservice.protocol.PrepareLog;
import com.oplus.postmanservice.protocol.ProtocolInterceptorChain;
import com.oplus.postmanservice.protocol.StartCatchLog;
import com.oplus.postmanservice.protocol.StopCatchLog;
import com.oplus.postmanservice.protocol.UpdateEnd;
import com.oplus.postmanservice.protocol.UpdateProgress;
import com.oplus.postmanservice.protocol.UpdateStart;
import com.oplus.postmanservice.protocol.UploadFile;
import com.oplus.postmanservice.protocol.common.CancelMobileDetect;
import com.oplus.postmanservice.protocol.common.HeartBeat;
import com.oplus.postmanservice.protocol.common.MobileDetect;
import com.oplus.postmanservice.protocol.common.MobileEsimClear;
import com.oplus.postmanservice.protocol.common.MobileInfo;
import com.oplus.postmanservice.protocol.common.MobileMasterclear;
import com.oplus.postmanservice.protocol.common.MobileSignSignature;
import com.oplus.postmanservice.protocol.common.MobileSignStart;
import com.oplus.postmanservice.protocol.encrypt.AesKeyUtils;
import com.oplus.postmanservice.protocol.exception.HandleException;
import com.oplus.postmanservice.protocol.listener.MobileDetectListener;
import com.oplus.postmanservice.protocol.listener.SignatureListener;
import com.oplus.postmanservice.protocol.utils.SignatureVerifyHelper;
import com.oplus.postmanservice.protocol.utils.UnifyResultStructure;
import com.oplus.postmanservice.socket.NotBlockingIoSessionDataStructureFactory;
import com.oplus.postmanservice.socket.data.RequestFrame;
import com.oplus.postmanservice.socket.data.ResponseFrame;
import com.oplus.postmanservice.wirelessconnection.utils.WirelessStatus;
import com.oplus.postmanservice.wirelessconnection.utils.WlanConnectHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.session.IoSessionDataStructureFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandHandler extends IoHandlerAdapter {
    private static final String TAG = "CommandHandler";
    // IoSession reference.
    protected IoSession mIoSession;
    /**
     * Built once in the constructor and shared by incoming frames, update notices and detection
     * results, which all enter through proceed.
     */
    protected ProtocolInterceptorChain mProtocolChain;
    /**
     * Session data structure factory handed to the server so a listener can watch the write
     * request queue, see setWriteRequestQueueListener.
     */
    private final NotBlockingIoSessionDataStructureFactory mFactory =
            new NotBlockingIoSessionDataStructureFactory();
    private final Context mContext;
    private final CommandListener mCommandListener;

    /**
     * The handler list is passed to the chain in this order. MobileSignSignature and MobileDetect
     * are given the inner listeners that tie chain events back to this class. The app version name
     * is passed with PcDataHandler as the chain's sender.
     */
    public CommandHandler(Context context, CommandListener listener) {
        mContext = context;
        mCommandListener = listener;
        List list = new ArrayList<>();
        list.add(new PcServerHello());
        list.add(new MobileInfo());
        list.add(new MobileSignStart());
        MobileSignSignature mobileSignSignature =
                new MobileSignSignature(new PcSignatureListener());
        list.add(mobileSignSignature);
        list.add(new HeartBeat());
        list.add(new PrepareLog());
        list.add(new GetLogFile());
        MobileDetect mobileDetect = new MobileDetect(new PcMobileDetectListener());
        list.add(mobileDetect);
        list.add(new MobileDetectionRepair());
        list.add(new CancelMobileDetect());
        list.add(new MobileMasterclear());
        list.add(new StartCatchLog());
        list.add(new StopCatchLog());
        list.add(new GiveUpCatchLog());
        list.add(new UploadFile());
        list.add(new BurnCameraFile());
        list.add(new MobileEsimClear());
        list.add(new CreateLogChannel());
        mProtocolChain =
                new ProtocolInterceptorChain(
                        list,
                        new PcDataHandler(),
                        CommonUtils.getVersionName(context));
    }

    /**
     * Handles all exceptions thrown by an IoFilter.
     *
     * @param session the session associated with the event
     * @param cause   the exception that was thrown
     */
    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        // The abnormal-disconnect event is reported before the session closes. It sets
        // disconnectReported, so if sessionClosed runs afterwards its request_disconnect event is
        // skipped.
        super.exceptionCaught(session, cause);
        Log.e(TAG, "exceptionCaught() ", cause);
        Reporter.reportDisconnectAbnormal(mContext, cause.getMessage());
        session.close();
        // The session key is dropped only for field or idle diagnosis. Other detect types keep it.
        if (DetectFilter.getCurrentDetectType() == DetectTypeEnum.FIELD_DIAGNOSIS
                || DetectFilter.getCurrentDetectType() == DetectTypeEnum.IDLE_DIAGNOSIS) {
            AesKeyUtils.clearKey();
        }
        PcConnectHelper.getInstance().onDisconnect();
    }

    public IoSessionDataStructureFactory getIoSessionDataStructureFactory() {
        return mFactory;
    }

    /**
     * get socket write queue size.
     *
     * @return queue.size
     */
    public int getWriteRequestQueueSize() {
        // Returns 0 until a frame has stored a session.
        return mIoSession != null ? mIoSession.getWriteRequestQueue().size() : 0;
    }

    /**
     * get message from pc and process it.
     *
     * @param session IoSession
     * @param message message
     */
    @Override
    public void messageReceived(IoSession session, Object message) {
        // Objects that are not RequestFrame are ignored, and the session is not recorded for them.
        if (message instanceof RequestFrame) {
            // Kept for PcDataHandler.send, sessionIdle and the queue size, and published through
            // ConnectionHolder for other components.
            mIoSession = session;
            ConnectionHolder.session = session;
            FieldStatus.getInstance().setStatus(FieldStatus.STATUS_PC);
            String dataJson;
            int dataLength;
            RequestFrame requestFrame = (RequestFrame) message;
            dataLength = requestFrame.getSize();
            // A frame with no payload is logged and dropped. The session is still recorded and the
            // status is still set to PC.
            if (requestFrame.getPayload() == null) {
                Log.d(TAG, "!!!!!! messageReceived dataLength = " + dataLength
                        + ", dataJson is NULL");
                return;
            }
            // The raw payload string is the fallback. If it parses as JSON, it is replaced by the
            // re-serialized object. Invalid JSON is passed on unchanged rather than rejected.
            dataJson = requestFrame.getPayload().toString();
            try {
                // data correctness verification
                JSONObject jsonObject = new JSONObject(requestFrame.getPayload().toString());
                dataJson = jsonObject.toString();
            } catch (JSONException e) {
                // ignore
            }
            try {
                // set the certification switch
                SignatureVerifyHelper.enableVerified(true);
                mProtocolChain.proceed(dataJson);
            } catch (HandleException e) {
                Log.e(TAG, "proceed error:" + e);
            }
        }
    }

    /**
     * The three update methods pass message objects into the same chain as PC requests.
     * ConnectionService.checkUpdate calls them from its update listener.
     */
    public void sendUpdateCompleted() {
        mProtocolChain.proceed(new UpdateEnd());
    }

    public void sendUpdateProgress(int percent) {
        mProtocolChain.proceed(new UpdateProgress(String.valueOf(percent)));
    }

    public void sendUpdateStart() {
        mProtocolChain.proceed(new UpdateStart());
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        Log.i(TAG, "sessionClosed");
        super.sessionClosed(session);
        // Teardown order: clear the key for diagnosis modes, report a normal disconnect unless an
        // abnormal one was already reported, set the field status to idle, notify the connect
        // helper, then forget the WLAN network and reset the wireless status to 0.
        if (DetectFilter.getCurrentDetectType() == DetectTypeEnum.FIELD_DIAGNOSIS
                || DetectFilter.getCurrentDetectType() == DetectTypeEnum.IDLE_DIAGNOSIS) {
            AesKeyUtils.clearKey();
        }
        Reporter.reportRequestDisconnect(mContext);
        FieldStatus.getInstance().setStatus(FieldStatus.STATUS_IDLE);
        PcConnectHelper.getInstance().onDisconnect();
        WlanConnectHelper.setShouldForgetWlanWifi(true);
        WlanConnectHelper.forgetWlanWifi();
        WirelessStatus.getInstance().setStatus(0);
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus idleStatus) throws Exception {
        Log.i(TAG, "sessionIdle");
        super.sessionIdle(session, idleStatus);
        // On idle, only an established wireless connection is closed. It uses the session stored
        // from the last frame, not the idle session argument.
        if (WirelessStatus.getInstance().isConnectSuccess()) {
            Log.e(TAG, "wireless connection receive not heart beat, socket close. isConnected:"
                    + mIoSession.isConnected() + ",isActive:" + mIoSession.isActive());
            mIoSession.closeNow();
        }
    }

    public void setWriteRequestQueueListener(
            NotBlockingIoSessionDataStructureFactory.WriteRequestQueueListener listener) {
        mFactory.setQueueListener(listener);
    }

    /**
     * Static event helpers. The detect_Type field always carries the FIELD_DIAGNOSIS ordinal,
     * whatever the current detect type.
     */
    public static class Reporter {
        public static boolean disconnectReported = false;

        /**
         * report Disconnect Abnormal
         *
         * @param context Context
         * @param error   error
         */
        public static void reportDisconnectAbnormal(Context context, String error) {
            // Set before reporting so the later request_disconnect report stays silent.
            disconnectReported = true;
            new EventReporter.Builder("start_type", "disconnect_abnormal")
                    .setContext(context)
                    .setLogMap("detect_Type", DetectTypeEnum.FIELD_DIAGNOSIS.ordinal() + "")
                    .setLogMap("error_info", error)
                    .report();
        }

        /**
         * report Request Disconnect
         *
         * @param context Context
         */
        public static void reportRequestDisconnect(Context context) {
            if (!disconnectReported) {
                new EventReporter.Builder("start_type", "request_disconnect")
                        .setContext(context)
                        .setLogMap("detect_Type", DetectTypeEnum.FIELD_DIAGNOSIS.ordinal() + "")
                        .report();
            }
        }

        /**
         * report Diag Result
         *
         * @param result result
         * @param errMsg errMsg
         */
        public static void reportDiagResult(String result, String errMsg) {
            // Two events are sent per result. connect_type is "1" when wireless is connected and
            // "0" otherwise, and a separate upload event follows.
            new EventReporter.Builder("diag_type", "return_diag_result")
                    .setLogMap("detect_Type", DetectTypeEnum.FIELD_DIAGNOSIS.ordinal() + "")
                    .setLogMap("connect_type",
                            WirelessStatus.getInstance().isConnected() ? "1" : "0")
                    .setLogMap("result", result)
                    .setLogMap("error_info", errMsg)
                    .report();
            new EventReporter.Builder("upload_type", "upload_diag_result_pc").report();
        }
    }

    /**
     * Sender used by the chain. Each outgoing string is wrapped in a ResponseFrame of type "data"
     * with 0 as its second argument.
     */
    public class PcDataHandler extends DataHandler {
        public CommandHandler getCommandHandler() {
            return CommandHandler.this;
        }

        @Override
        public void send(String message) {
            // Messages produced before any frame has arrived are silently dropped.
            if (mIoSession == null) {
                return;
            }
            mIoSession.write(new ResponseFrame("data", 0, message));
        }
    }

    /**
     * Receives the outcome of MobileSignSignature's signature step.
     */
    public class PcSignatureListener implements SignatureListener {
        @Override
        public void signatureStart() {
        }

        @Override
        public void signatureSuccess() {
            // The listener is notified first, then the connect helper is told of success.
            // ConnectionService passes checkUpdate here, so a successful signature starts an
            // update check.
            if (mCommandListener != null) {
                mCommandListener.onConnected();
            }
            PcConnectHelper.getInstance().onConnectSuccess();
        }

        @Override
        public void signatureFail() {
            PcConnectHelper.getInstance().onConnectFail();
        }
    }

    /**
     * Receives MobileDetect progress and outcome callbacks. Progress is ignored.
     */
    public class PcMobileDetectListener implements MobileDetectListener {
        @Override
        public void onProgress(String progress) {
        }

        @Override
        public void onDetectCancel() {
            Reporter.reportDiagResult("cancel", "");
        }

        @Override
        public void onDetectStart(DetectCommand command, NewDetectCommand newDetectCommand) {
            // The connection type is stamped onto the command before detection runs: 1 for a
            // wireless link, 0 otherwise.
            command.setConnectType(WirelessStatus.getInstance().isConnected() ? 1 : 0);
        }

        @Override
        public void onDetectCompleted(String detectCompletedResult) {
            Reporter.reportDiagResult("success", "");
            // The result and the collected detail are pushed back through the chain to the PC. The
            // shared result store is then cleared so the next run starts empty.
            mProtocolChain.proceed(new MobileDetectCompleted(detectCompletedResult,
                    UnifyResultStructure.getDetectDetail()));
            UnifyResultStructure.clearTotalResult();
        }

        @Override
        public void onDetectError(int errCode, String errMsg) {
            Reporter.reportDiagResult("error", errMsg);
        }
    }

    /**
     * Called once the PC signature step succeeds.
     */
    public interface CommandListener {
        void onConnected();
    }
}
