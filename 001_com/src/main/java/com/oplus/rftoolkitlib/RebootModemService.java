/*
 * Runs a modem reboot, and optionally entry into or exit from an RF test mode, as one shared
 * object whose steps all run as messages on a single HandlerThread. Each caller queues a reply
 * Message and posts EVENT_WAKE_WORK_THREAD. The handler then asks STSTimeoutHandler for a reboot
 * and waits for radio power callbacks, which RadioStateMachine tracks per slot. If those don't
 * arrive within 30 seconds, it polls the operation mode instead. For REBOOTTEST it then sets the
 * test mode on slot 0 and, on MTK, powers off each present SIM in turn, and notifyRebootStatus
 * sends one result to every queued reply. start must run before any request method, because those
 * methods post to mAsyncEventsHandler, which start creates.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerExecutor;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.oplus.rftoolkitlib.util.EngineerRfSTSManager;
import com.oplus.rftoolkitlib.util.EngineerRfSystemProperties;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;

public class RebootModemService {

  private final String LOG_TAG = "RebootModemService";
  /**
   * Created by the first getInstance call; the Context passed to later calls is not used.
   */
  private static RebootModemService _instance = null;
  /**
   * REBOOTONLY reboots and reports, REBOOTTEST reboots and then enters test mode, and
   * ENTERTESTMODE and QUITTESTMODE skip the reboot and go straight to setting the operation mode.
   */
  public enum OperationType {
    REBOOTONLY,
    REBOOTTEST,
    ENTERTESTMODE,
    QUITTESTMODE
  }

  /**
   * Guards responseCallbackMap and workHandlerThread, and is also held while the handler picks the
   * step that follows a reboot.
   */
  private final Object lock = new Object();
  private Context mCtxt;
  private RfToolkitAgingHelper mRfToolkitAgingHelper = null;
  private int mNumPhones;
  /**
   * Limit on 3 second polls after the radio timeout, so polling can add about 40 × 3 = 120 seconds
   * to the first 30 second wait.
   */
  private static final int MAX_CHECK = 40;
  /**
   * Number of polls made so far; reset to 0 whenever a new operation is accepted.
   */
  private int retry;
  /**
   * True from the moment a request is accepted until a result is reported or the radio comes on;
   * while set, new requests are not started.
   */
  private boolean inPending;
  /**
   * Set only on MTK, when the reboot request returns success; used to work out how much of the
   * minimum wait remains.
   */
  private Instant mBeginTime;
  private Instant mEndTime;
  /**
   * Minimum number of seconds on MTK between reboot success and the switch to test mode.
   */
  private static final int M_MODEM_REBOOT_SECOND = 15;
  private RadioStateListener mRadioStateCallback = null;
  private Handler mAsyncEventsHandler;
  private TelephonyManager mTelephonyManager = null;
  /**
   * Read once, when the class loads; decides which radio states count as ready, what poll result
   * counts as success, and whether SIMs are powered off.
   */
  private static final boolean IS_MTK_PLATFORM = EngineerRfSystemProperties.isMtkPlatform();
  private HandlerThread workHandlerThread = null;
  /**
   * Reply messages from callers; each one gets a "reboot_status" boolean once, and then the list
   * is cleared.
   */
  private ArrayList<Message> responseCallbackMap = new ArrayList<>();
  /**
   * One manager per active modem slot, indexed by slot number.
   */
  private ArrayList<EngineerRfSTSManager> stsMgr = new ArrayList<>();
  private static final String ACTION_RADIO_POWER_STATE_CHANGED =
      "org.codeaurora.intent.action.RADIO_POWER_STATE";
  private static final String EXTRA_STATE = "state";

  private static final int EVENT_WAKE_WORK_THREAD = 1;
  private static final int EVENT_REQUIRE_REBOOT_DONE = 2;
  private static final int EVENT_CHECK_MODEM_STATE = 3;
  private static final int EVENT_CHECK_MODEM_STATE_DONE = 4;
  private static final int EVENT_RADIO_STATE_CHANGE = 5;
  private static final int EVENT_RADIO_STATE_TIMEOUT = 6;
  private static final int EVENT_SET_MODEM_STATE = 7;
  private static final int EVENT_RECOVER_TESTMODE_MED = 8;
  private static final int EVENT_POWER_OFF_SIM_DONE = 9;

  /**
   * On non-MTK, a polled mode counts as a responsive modem only if it is one of these four values.
   */
  private static final int Q_OPERATION_MODE_ONLINE = 0;
  private static final int Q_OPERATION_MODE_LPM = 1;
  private static final int Q_OPERATION_MODE_FTM = 2;
  private static final int Q_OPERATION_MODE_OFFLINE = 3;

  /**
   * Holds the last radio power state for one slot and whether that state counts as ready.
   * UNAVAILABLE is never ready, OFF is ready only on MTK, and ON is always ready; any other value
   * is ignored.
   */
  public class RadioStateMachine {
    int state = -1;
    boolean ready = false;
    public void transfer(int newState){
      // A repeated state changes nothing and is not logged.
      if (state != newState) {
        Log.i("RebootModemService", "transfer: old state = " + state
              + ", new state = " + newState
              + ", ready = " + ready);
        if (newState == TelephonyManager.RADIO_POWER_UNAVAILABLE) {
          state = newState;
          ready = false;
        } else if (newState == TelephonyManager.RADIO_POWER_OFF){
          state = newState;
          if (IS_MTK_PLATFORM) {
            ready = true;
          } else {
            ready = false;
          }
        } else if (newState == TelephonyManager.RADIO_POWER_ON){
          state = newState;
          ready = true;
        }
      }
    }
  }
  private ArrayList<RadioStateMachine> radioStates = null;
  /**
   * Slot and mode value for one set-operation-mode call.
   */
  public class OperationInfo {

    int slot;
    int mode;
    public OperationInfo( int slot, int mode ){

      this.slot = slot;
      this.mode = mode;
    }
    public String toString() {
      StringBuilder str = new StringBuilder();
      str.append("{ slot: ");
      str.append(slot);
      str.append(", mode: ");
      str.append(mode);
      str.append("}");

      return str.toString();
    }
  }

  /**
   * Runs the reboot and test mode steps on the work thread.
   */
  public class EventHandler extends Handler {

    /**
     * Set when a request is accepted; every later step branches on it.
     */
    OperationType curOp;
    /**
     * Pending set-mode steps; handleOperationMode sends the head of this list.
     */
    private ArrayList<OperationInfo> mSubOpMode = new ArrayList();
    /**
     * Slots whose SIM is still to be powered off; EVENT_POWER_OFF_SIM_DONE removes the head after
     * each reply.
     */
    private ArrayList<Integer> mSubSimPwr = new ArrayList();
    /**
     * Card presence for cards 0 and 1, filled once and kept for the life of the handler.
     */
    private ArrayList<Boolean> mSimPresent = null;
    public EventHandler(Looper looper) {
      super(looper);
    }

    private void detectSims () {

      if (mSimPresent != null) return;

      mSimPresent = new ArrayList();

      if (mTelephonyManager != null) {
        mSimPresent.add(mTelephonyManager.hasIccCard(0) ? Boolean.TRUE: Boolean.FALSE);
        mSimPresent.add(mTelephonyManager.hasIccCard(1) ? Boolean.TRUE: Boolean.FALSE);
      }
    }

    /**
     * A result of 1 fails the operation. Any other result, including 2 for no manager, goes on: a
     * queued mode step is sent to its slot's manager with EVENT_RECOVER_TESTMODE_MED as the reply,
     * and once the list is empty the SIM power step begins.
     */
    private void handleOperationMode(int rc) {
      Log.e(LOG_TAG,"mSubOpMode = " + mSubOpMode.toString() +", result = " + rc);
      if ( rc == 1 ) {
        notifyRebootStatus(false);
      } else {
        // EVENT_RECOVER_TESTMODE_MED clears the whole list before calling back here, so each
        // operation makes at most one set-mode call.
        if ( mSubOpMode.size() > 0 ) {
          Message setState = obtainMessage(EVENT_RECOVER_TESTMODE_MED);
          EngineerRfSTSManager stsMgr = getSTSMgr(mSubOpMode.get(0).slot);

          if (stsMgr!= null) {
            stsMgr.setOperationMode(mSubOpMode.get(0).mode, setState);
          } else {
            responseSTSNotSupport(setState);
          }

        } else { //move to next step.
          handleSimPower(rc);
        }
      }
      return;
    }

    /**
     * Works like handleOperationMode but for SIM power-off: one slot per round trip, and success
     * is reported once no slots are left.
     */
    private void handleSimPower(int rc) {
      //check return result
      // send next EVENT_POWER_OFF_SIM_DONE to next
      // notify reboot status

      Log.e(LOG_TAG,"mSubSimPwr = " + mSubSimPwr.toString() + ", result = " + rc);
      if ( rc == 1 ) {
        notifyRebootStatus(false);
      } else {
        if ( mSubSimPwr.size() > 0 ) {
          Message setPwrOff = obtainMessage(EVENT_POWER_OFF_SIM_DONE);
          EngineerRfSTSManager stsMgr = getSTSMgr(mSubSimPwr.get(0));

          if (stsMgr!= null) {
            stsMgr.setSimPower(false, setPwrOff);
          } else {
            responseSTSNotSupport(setPwrOff);
          }
        } else {
          Log.e(LOG_TAG,"handleSimPower - no subs and notify.");
          notifyRebootStatus(true);
        }
      }
    }

    /**
     * Every operation except REBOOTONLY queues a single step for slot 0 with the given mode.
     */
    private void prepareSubInfo(int testMode) {

      mSubOpMode.clear();

      if ( curOp == OperationType.ENTERTESTMODE
            || curOp == OperationType.QUITTESTMODE
            || curOp == OperationType.REBOOTTEST) {
        OperationInfo op = new OperationInfo( 0, testMode );
        mSubOpMode.add(op);
      }

      return;
    }

    /**
     * Only REBOOTTEST on MTK powers off SIMs. Adding at index 0 puts slot 1 ahead of slot 0, so
     * with both cards present the list is [1, 0].
     */
    private void prepareSubInfo4SimPower(){

      mSubSimPwr.clear();
      if (curOp == OperationType.REBOOTTEST && IS_MTK_PLATFORM) {
        if (mSimPresent.get(0)) {
          mSubSimPwr.add(0, 0);
        }

        if (mSimPresent.get(1)) {
          mSubSimPwr.add(0, 1);
        }
      }
    }
    @Override
    public void handleMessage(Message msg) {
      int rc = -1;
      Message apply;
      Log.d(LOG_TAG, "handle message = " + msg.what);
      switch (msg.what) {
        case EVENT_WAKE_WORK_THREAD:
          // The reply was already queued by the caller, so an ignored duplicate request still
          // receives the result of the operation in progress.
          if (!inPending) {
            inPending = true;
            retry = 0;
            OperationType op = (OperationType) msg.obj;
            this.curOp = op;

            detectSims();
            if ((OperationType.REBOOTONLY == op) || (OperationType.REBOOTTEST == op)) {
              Message reboot = obtainMessage(EVENT_REQUIRE_REBOOT_DONE);
              STSTimeoutHandler rebootModemNV =
                new STSTimeoutHandler(mCtxt, false);
              rebootModemNV.requireModemReboot(reboot);
            } else {
              OperationType moType = (OperationType) msg.obj;

              obtainMessage(EVENT_SET_MODEM_STATE, moType).sendToTarget();
            }
          } else {
            Log.d(LOG_TAG, "still in reboot now ... ");
          }
          break;
        case EVENT_REQUIRE_REBOOT_DONE:
          BaseBundle data = msg.getData();
          rc = data.getInt("result");
          // A nonzero result means the reboot request was refused, and the failure is reported at
          // once.
          if (rc != 0) {
            notifyRebootStatus(false);
          } else {

            if ( IS_MTK_PLATFORM ) {
              mBeginTime = Instant.now();
            }

            // Starts the window in which radio callbacks can finish the reboot; if it expires,
            // modem-state polling takes over.
            sendEmptyMessageDelayed(EVENT_RADIO_STATE_TIMEOUT, 30 * 1000);
          }
          break;
        case EVENT_CHECK_MODEM_STATE:
          Message getState = obtainMessage(EVENT_CHECK_MODEM_STATE_DONE);
          STSTimeoutHandler getOperationMode = new STSTimeoutHandler(mCtxt, false);
          getOperationMode.getOperationMode(getState);
          break;
        case EVENT_CHECK_MODEM_STATE_DONE:
          BaseBundle checkState = msg.getData();
          int modemStateNV = -1;
          // modemStateNV stays -1 when the query itself fails, and the modem is then treated as
          // not yet up.
          if (checkState.getInt("result") == 0) {
            modemStateNV = checkState.getInt("keyInt");
          }
          Log.d(
              LOG_TAG,
              "Modem state response, radio State="
                  + modemStateNV
                  + ", inReboot="
                  + inPending);

          // On MTK any returned mode counts as up; on other platforms only the four known modes
          // do.
          if ((IS_MTK_PLATFORM && (modemStateNV != -1))
                || (!IS_MTK_PLATFORM && (modemStateNV == Q_OPERATION_MODE_ONLINE
                                  || modemStateNV == Q_OPERATION_MODE_LPM
                                  || modemStateNV == Q_OPERATION_MODE_FTM
                                  || modemStateNV == Q_OPERATION_MODE_OFFLINE))) {
            // The radio-on path may already have finished this operation and cleared inPending, so
            // nothing is sent twice.
            if (inPending) {
              synchronized (lock) {
                if (this.curOp == OperationType.REBOOTTEST) {
                  // Blocks the work thread for 3 seconds, so every other event waits behind it.
                  sleep(3000);
                  obtainMessage(EVENT_SET_MODEM_STATE, OperationType.ENTERTESTMODE)
                    .sendToTarget();
                } else {
                  notifyRebootStatus(true);
                }
              }
            }
          } else {
            if (retry < MAX_CHECK) {
              sendEmptyMessageDelayed(EVENT_CHECK_MODEM_STATE, 3 * 1000);
              retry++;
            } else {
              Log.d(LOG_TAG, "exceed max retry, notify error.");
              notifyRebootStatus(false);
            }
          }
          break;
        case EVENT_RADIO_STATE_CHANGE:
          int slot = msg.arg1;
          int newState = msg.arg2;
          // Posts from RadioStateListener carry slot -1 and skip this update, because the listener
          // has already updated every slot.
          if ( slot >= 0 && slot < mNumPhones) {
             radioStates.get(slot).transfer(newState);
          }
          // Acts only while the timeout is still queued; once it has fired, the polling path owns
          // completion.
          if (isRadioStateON() && inPending && hasMessages(EVENT_RADIO_STATE_TIMEOUT)) {
            inPending = false;
            if (hasMessages(EVENT_RADIO_STATE_TIMEOUT)) {
              removeMessages(EVENT_RADIO_STATE_TIMEOUT);
              Log.d(LOG_TAG, "remove timeout ");
            }
            synchronized (lock) {
              if (this.curOp == OperationType.REBOOTTEST) {
                long delayTime = 0;
                if (IS_MTK_PLATFORM && (mBeginTime != null)) {
                  mEndTime = Instant.now();
                  // Example: a callback 4 seconds after reboot success gives 15 - 4 = 11, so 11000
                  // ms of delay; after 20 seconds the value is negative and becomes 0.
                  delayTime = M_MODEM_REBOOT_SECOND -
                              Duration.between(mBeginTime,mEndTime).getSeconds();
                  if (delayTime > 0) {
                    delayTime = delayTime * 1000;
                  } else {
                    delayTime = 0;
                  }
                } else {
                  // With no begin time recorded, a fixed delay is used: 15 s on MTK, 2 s
                  // elsewhere.
                  if ( IS_MTK_PLATFORM ) {
                    delayTime = 15 * 1000;
                  } else {
                    delayTime = 2000;
                  }
                }
                apply = obtainMessage(EVENT_SET_MODEM_STATE, OperationType.ENTERTESTMODE);
                Log.d(LOG_TAG,"delayTime：" + delayTime);
                sendMessageDelayed(apply, delayTime);
              } else {
                notifyRebootStatus(true);
              }
            }
          }
          break;
        case EVENT_RADIO_STATE_TIMEOUT:
          // If the radio path has already finished, the timeout does nothing.
          if (inPending) {
            sendEmptyMessage(EVENT_CHECK_MODEM_STATE);
          }
          break;
        case EVENT_SET_MODEM_STATE:
          // Set Test Mode
          int testMode;
          if (this.curOp == OperationType.ENTERTESTMODE
              || this.curOp == OperationType.REBOOTTEST) {
            testMode = RfToolkitUtils.getExpectedTestMode(mCtxt);
          } else {
            // QUITTESTMODE uses the fixed mode value 4.
            testMode = 4;
          }

          prepareSubInfo(testMode);
          prepareSubInfo4SimPower();
          // Starts the chain with a success code, so the first queued step runs.
          handleOperationMode(0);

          break;
        case EVENT_RECOVER_TESTMODE_MED:
          BaseBundle subOpResult = msg.getData();
          int subRet = subOpResult.getInt("result");

          Log.e(LOG_TAG,"set operation mode with result = " + subRet);
          mSubOpMode.clear();
          handleOperationMode(subRet);

          break;

        case EVENT_POWER_OFF_SIM_DONE:
          BaseBundle subPwrResult = msg.getData();
          int simPwrRet = subPwrResult.getInt("result");

          Log.d(LOG_TAG,"set sim power for with result =" + simPwrRet );

          // Removes the slot that has just been handled, so the next call moves on to the
          // following slot or reports success.
          mSubSimPwr.remove(0);
          handleSimPower(simPwrRet);
          break;
        default:
          break;
      }
    }
  }

  /**
   * Delivered on the work thread through the HandlerExecutor set up in startListenRadioState. The
   * callback carries no slot, so the same state is applied to every slot.
   */
  public class RadioStateListener extends TelephonyCallback
      implements TelephonyCallback.RadioPowerStateListener {

    @Override
    public void onRadioPowerStateChanged(int state) {

      Log.d(LOG_TAG, "onRadioPowerStateChanged =" + state);
    for (int i = 0 ; i < mNumPhones; i++) {
      radioStates.get(i).transfer(state);
    }
      mAsyncEventsHandler.obtainMessage(EVENT_RADIO_STATE_CHANGE, -1, state).sendToTarget();
    }
  }

  /**
   * Without a TelephonyManager, mNumPhones stays 0, no state machines or managers are created, and
   * isRadioStateON returns true at once.
   */
  private RebootModemService(Context context) {
    mCtxt = context;
    mRfToolkitAgingHelper = RfToolkitAgingHelper.getInstance(context);
    mRadioStateCallback = new RadioStateListener();
    radioStates = new ArrayList<>();
    mTelephonyManager = (TelephonyManager)
        mCtxt.getSystemService(Context.TELEPHONY_SERVICE);
    if (mTelephonyManager != null) {
      mNumPhones = mTelephonyManager.getActiveModemCount();
    }
    for (int i = 0; i < mNumPhones; i++) {
      radioStates.add(new RadioStateMachine());
      stsMgr.add(EngineerRfSTSManager.getInstanceBySlot(mCtxt, i));
    }
  }

  public static RebootModemService getInstance(Context context) {
    if (_instance == null) {
      _instance = new RebootModemService(context);
    }
    return _instance;
  }

  /**
   * Returns null for a slot outside the range of created managers, which callers answer with
   * result 2.
   */
  private EngineerRfSTSManager getSTSMgr(int slot) {

    EngineerRfSTSManager stsm = null;

    if (slot >= 0 && slot < stsMgr.size()) {
      stsm = stsMgr.get(slot);
    }
    Log.e(LOG_TAG, "sts manager is " + stsm);

    return stsm;
  }

  /**
   * True only when every slot is ready; with zero slots the loop never runs and the method returns
   * true.
   */
  private boolean isRadioStateON() {
    int i = 0;
    while (i < mNumPhones) {
      boolean isReady = radioStates.get(i).ready;
      if (!isReady) break;
      i++;
    }

    if (i >= mNumPhones) {
      return true;
    }

    return false;
  }

  /**
   * Every queued caller receives the same Bundle. Clearing inPending lets the next request start.
   */
  private void notifyRebootStatus(boolean status) {
    Bundle bundle = new Bundle();
    bundle.putBoolean("reboot_status", status);
    synchronized (lock) {
      for (Message message : responseCallbackMap) {
        message.setData(bundle);
        message.sendToTarget();
      }
      responseCallbackMap.clear();
    }
    inPending = false;
  }

  /**
   * Sends result 2 back to the handler so the step chain goes on, since only 1 is treated as
   * failure.
   */
  private void responseSTSNotSupport(Message msg) {
    if (msg != null) {
      msg.getData().putInt("result", 2);
      msg.sendToTarget();
    }
  }

  /**
   * An interrupt is printed and swallowed, so the sleep may end early with no signal to the
   * caller.
   */
  private void sleep(int millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /* registerTelephonyCallback with a callback object to request events. */
  private void startListenRadioState() {
    Log.d(LOG_TAG, "start listen ...");
    try {
      if (mTelephonyManager != null) {
        mTelephonyManager.registerTelephonyCallback(new HandlerExecutor(mAsyncEventsHandler),
                                                    mRadioStateCallback);
      }
    } catch (Exception e) {
      Log.e(LOG_TAG, "reg error:" + e);
    }
  }

  private void stopListenRadioState() {
    Log.d(LOG_TAG, "stop listen ...");
    try {
      if (mTelephonyManager != null) {
        mTelephonyManager.unregisterTelephonyCallback(mRadioStateCallback);
      }
    } catch (Exception e) {
      Log.e(LOG_TAG, "unreg error:" + e);
    }
  }

  /**
   * Queues the reply before posting, so the reply is already in the list when the result is sent.
   */
  public void enterTestMode(Message message) {
    synchronized (lock) {
      responseCallbackMap.add(message);
    }
    mAsyncEventsHandler.obtainMessage(EVENT_WAKE_WORK_THREAD, OperationType.ENTERTESTMODE)
        .sendToTarget();
  }

  /**
   * Resets request state and starts the thread but creates no handler; start does that right
   * after.
   */
  public void initThread() {
    Log.d(LOG_TAG, "start ...");
    this.inPending = false;
    this.retry = 0;
    workHandlerThread = new HandlerThread("rebootModem-thread");
    workHandlerThread.start();
  }

  /**
   * Unregisters the radio listener and quits the thread once queued messages have run; a second
   * call does nothing while the thread is null.
   */
  public void quit() {
    synchronized (lock) {
      if (workHandlerThread != null) {
        Log.d(LOG_TAG, "quit ...");
        stopListenRadioState();
        workHandlerThread.quitSafely();
        workHandlerThread = null;
      }
    }
  }

  public void quiteTestMode(Message message) {
    synchronized (lock) {
      responseCallbackMap.add(message);
    }
    mAsyncEventsHandler.obtainMessage(EVENT_WAKE_WORK_THREAD, OperationType.QUITTESTMODE)
        .sendToTarget();
  }

  /**
   * Always requests a reboot followed by test mode.
   */
  public void requireReboot(Message message) {
    synchronized (lock) {
      responseCallbackMap.add(message);
    }
    mAsyncEventsHandler.obtainMessage(EVENT_WAKE_WORK_THREAD, OperationType.REBOOTTEST)
        .sendToTarget();
  }

  /**
   * A false flag reduces the request to a plain reboot.
   */
  public void requireReboot(Message message, boolean isNeedEnterTestMode) {
    synchronized (lock) {
      responseCallbackMap.add(message);
    }
    OperationType ops = OperationType.REBOOTTEST;
    if (!isNeedEnterTestMode) {
      ops = OperationType.REBOOTONLY;
    }
    mAsyncEventsHandler.obtainMessage(EVENT_WAKE_WORK_THREAD, ops).sendToTarget();
  }

  /**
   * The order matters: the thread must exist before the handler, and the handler before listener
   * registration, which uses it as the executor. Calls made while a thread exists do nothing.
   */
  public void start() {
    synchronized (lock) {
      if (workHandlerThread == null) {
        initThread();
        mAsyncEventsHandler = new EventHandler(workHandlerThread.getLooper());
        startListenRadioState();
      }
    }
  }
}
