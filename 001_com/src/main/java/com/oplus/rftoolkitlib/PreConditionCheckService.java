/*
 * Runs an ordered chain of precondition targets on a worker thread, either checking them or
 * recovering them, and reports each outcome to registered callbacks. check() and recover() post a
 * start event to EventHandler. EventHandler then sends itself one message per target, keyed by the
 * target id, and moves to the next target in targets only after a PASS. Modem test mode and SAR
 * control answer asynchronously: docheck or dorecovery records pendingTarget and pendingAction and
 * returns PENDING, and the reply event resumes the chain from that target. start() creates the
 * handler, initTarget fills targets, and isChecking, guarded by lock, allows one pass at a time.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.oplus.rftoolkitlib.enumtype.ConditionCheckStatus;
import com.oplus.rftoolkitlib.enumtype.PAAgingFeature;
import com.oplus.rftoolkitlib.enumtype.WizardMode;
import com.oplus.rftoolkitlib.interfaces.ConditionCheck;
import com.oplus.rftoolkitlib.interfaces.ConditionCheckCallback;
import com.oplus.rftoolkitlib.util.EngineerRfSTSManager;
import com.oplus.rftoolkitlib.util.EngineerRfSystemProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PreConditionCheckService implements ConditionCheck {
    /**
     * Check item ids double as target ids and as EventHandler message codes; all are below the
     * EVENT_ codes 100 to 103, so the two ranges do not overlap.
     */
    protected static final int CHECK_AIRPLANE_MODE = 5;
    protected static final int CHECK_BT_STATE = 7;
    protected static final int CHECK_GPS_STATE = 6;
    protected static final int CHECK_MODEM_LOG = 3;
    protected static final int CHECK_MODEM_OFFLINE = 2;
    protected static final int CHECK_SAR_CONTROL = 4;
    protected static final int CHECK_SIM_PRESENT = 1;
    /**
     * Error codes that lookupErrNumber falls back to when a target carries no error of its own.
     */
    protected static final String ERROR_NO_DEFAULT = "t05050102";
    public static final String ERROR_NO_MODEMSTATE = "t05050105";
    protected static final String ERROR_NO_SIMPRESENT = "t05050103";
    private static final int EVENT_DO_CHECK_CONDITIONS = 102;
    private static final int EVENT_DO_RECOVERY_CONDITIONS = 101;
    private static final int EVENT_SAR_CONTROL_DONE = 103;
    private static final int EVENT_SET_OPERATION_MODE_DONE = 100;
    private static final int INVALID_TARGET_INDEX = 0;
    private static final boolean IS_MTK_PLATFORM = EngineerRfSystemProperties.isMtkPlatform();
    private static final String LOG_TAG = "PreConditionCheckService";
    private static final int SAR_BACKOFF_DISABLE = 1;
    /**
     * Shared instance, created on the first getInstance call.
     */
    protected static PreConditionCheckService _instance = null;
    private Handler mAsyncEventsHandler;
    private Context mCtxt;
    private RfToolkitAgingHelper mRfToolkitAgingHelper;
    private final Object lock = new Object();
    private ArrayList<ConditionCheckCallback> notifiers;
    /**
     * Action of the outstanding async request, 0 for check and 1 for recovery, read back when the
     * reply event arrives.
     */
    private int pendingAction;
    /**
     * Id of the target waiting on an async reply, or -1 when none is waiting; the handler tests
     * for -1 to decide whether a PENDING status ends the pass.
     */
    private int pendingTarget;
    private RebootModemService rebootServ;
    private HandlerThread workHandlerThread = null;
    protected List<ConditionTarget> targets;
    /**
     * True while a check or recovery pass runs; check() and recover() ignore calls while it is
     * set, and finishcheck() or quit() clear it.
     */
    private Boolean isChecking;

    /**
     * Runs on the worker thread and handles three kinds of message: the two start events, the two
     * async reply events, and a bare target id, which runs that one target.
     */
    public class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            ConditionCheckStatus status = ConditionCheckStatus.UNKNOWN;
            // Id of the target whose outcome decides what runs next; for a target message this is
            // msg.what itself.
            int pendingTargetWaking = msg.what;
            int action = msg.arg1;
            Log.d(PreConditionCheckService.LOG_TAG, "handle message = " + msg.what + ", action =" + action + ", pendingTarget=" + PreConditionCheckService.this.pendingTarget);
            if (msg.what == EVENT_DO_RECOVERY_CONDITIONS || msg.what == EVENT_DO_CHECK_CONDITIONS) {
                if (PreConditionCheckService.this.targets.size() > 0) {
                    // The chain always begins at the first target, and arg1, 0 for check and 1 for
                    // recovery, is carried to every later step.
                    Message m = obtainMessage(PreConditionCheckService.this.targets.get(0).targetId);
                    m.arg1 = msg.what == EVENT_DO_CHECK_CONDITIONS ? 0 : 1;
                    m.sendToTarget();
                    return;
                } else {
                    Log.e(PreConditionCheckService.LOG_TAG, "no precondition targets!");
                    // With no targets, callbacks get a single PASS for a placeholder target with
                    // id 0, with msg.what (101 or 102) passed as the action, and the pass ends at
                    // once.
                    PreConditionCheckService.this.notifyCallbacks(new ConditionTarget(0, PreConditionCheckService.this), ConditionCheckStatus.PASS, msg.what);
                    PreConditionCheckService.this.finishcheck();
                    return;
                }
            } else if (msg.what == EVENT_SET_OPERATION_MODE_DONE || msg.what == EVENT_SAR_CONTROL_DONE) {
                Bundle bundle = msg.getData();
                ConditionCheckStatus result = ConditionCheckStatus.FAIL;
                // A reply counts as PASS only when its bundle holds result 0; a missing bundle or
                // any other value is FAIL.
                if (bundle != null && bundle.getInt("result") == 0) {
                    result = ConditionCheckStatus.PASS;
                }
                ConditionTarget cTarget = PreConditionCheckService.this.lookupTargetById(PreConditionCheckService.this.pendingTarget);
                if (cTarget != null) {
                    Log.d(PreConditionCheckService.LOG_TAG, (PreConditionCheckService.this.pendingAction == 0 ? "check  " : "recover ") + cTarget.getTarget() + " return " + result);
                    // Only a check stores the result on the target; a recovery reply is reported
                    // but not recorded.
                    if (PreConditionCheckService.this.pendingAction == 0) {
                        cTarget.setCheckStatus(result);
                    }
                    PreConditionCheckService.this.notifyCallbacks(cTarget, result, PreConditionCheckService.this.pendingAction);
                } else {
                    Log.e(PreConditionCheckService.LOG_TAG, " target is null!");
                }
                // Resume from the target that was waiting and clear pendingTarget, so the PASS
                // branch below picks the target after it; e.g. a reply for id 4 (SAR) in the
                // non-NPT order moves on to id 2 (modem offline).
                action = PreConditionCheckService.this.pendingAction;
                pendingTargetWaking = PreConditionCheckService.this.pendingTarget;
                PreConditionCheckService.this.pendingTarget = -1;
                status = result;
            } else {
                ConditionTarget cTarget = PreConditionCheckService.this.lookupTargetById(msg.what);
                if (cTarget != null) {
                    // arg1 0 runs the target's check; any other value runs its recovery.
                    status = msg.arg1 == 0 ? cTarget.docheck() : cTarget.dorecovery();
                    // A PENDING target is not reported here; its reply event reports it later.
                    if (status == ConditionCheckStatus.FAIL || status == ConditionCheckStatus.PASS) {
                        PreConditionCheckService.this.notifyCallbacks(cTarget, status, action);
                    }
                }
            }
            // PASS moves on to the next target in list order. A PENDING target with an async reply
            // outstanding keeps the pass open; any other status ends the pass and lets check() or
            // recover() start again.
            if (status == ConditionCheckStatus.PASS) {
                ConditionTarget nTarget = PreConditionCheckService.this.nextTargetAfter(pendingTargetWaking);
                if (nTarget != null) {
                    Message m = obtainMessage(nTarget.targetId);
                    m.arg1 = action;
                    // Check steps are spaced 500 ms apart; recovery steps are sent at once.
                    if (action == 0) {
                        sendMessageDelayed(m, 500);
                    } else {
                        sendMessage(m);
                    }
                } else {
                    PreConditionCheckService.this.finishcheck();
                }
            } else if (status != ConditionCheckStatus.PENDING || PreConditionCheckService.this.pendingTarget == -1) {
                PreConditionCheckService.this.finishcheck();
            }
        }
    }

    /**
     * Returns the target after the one with id tId in list order, or null when tId is last or
     * absent. The increment in the condition moves i only on a match; e.g. with ids [6, 4, 2], tId
     * 4 matches at index 1 and returns the id 2 target, while tId 2 gives null.
     */
    private ConditionTarget nextTargetAfter(int tId) {
        for (int i = 0; i < this.targets.size(); i++) {
            if (this.targets.get(i).targetId == tId && (i = i + 1) < this.targets.size()) {
                return this.targets.get(i);
            }
        }
        return null;
    }

    /**
     * Linear search by id; the first match wins if ids repeat, and null means no such target.
     */
    private ConditionTarget lookupTargetById(int tId) {
        for (ConditionTarget t : this.targets) {
            if (t.targetId == tId) {
                return t;
            }
        }
        return null;
    }

    /**
     * Ends the current pass so check() or recover() can start another; pendingTarget is left
     * unchanged.
     */
    private void finishcheck() {
        synchronized (this.lock) {
            this.isChecking = false;
        }
    }

    /**
     * Does not start the worker thread; start() must run before check(), recover() or a docheck
     * that posts a reply message, since only start() assigns mAsyncEventsHandler.
     */
    public PreConditionCheckService(Context ctxt) {
        this.mCtxt = ctxt;
        this.isChecking = false;
        this.mRfToolkitAgingHelper = RfToolkitAgingHelper.getInstance(ctxt);
        this.notifiers = new ArrayList<>();
        this.targets = new ArrayList();
        this.pendingTarget = -1;
        this.rebootServ = RebootModemService.getInstance(this.mCtxt);
    }

    /**
     * Builds one ConditionDetails per call and delivers it to each callback on the calling thread.
     * The callback list is copied under lock, so callbacks may register or unregister during
     * delivery without disturbing the loop. The detail text is position/size, target and result;
     * e.g. the second of five targets passing gives "2/5 " plus getTarget() plus ":PASS".
     */
    private void notifyCallbacks(ConditionTarget target, ConditionCheckStatus result, int action) {
        if (this.notifiers != null && this.notifiers.size() > 0) {
            String detail = String.format("%d/%d", Integer.valueOf(findTargetIndex(target)), Integer.valueOf(this.targets.size())) + " " + target.getTarget() + ":" + result;
            Iterator<ConditionCheckCallback> it;
            synchronized (this.lock) {
                it = new ArrayList<>(this.notifiers).iterator();
            }
            ConditionDetails cd = new ConditionDetails(action, result, detail, target.getTarget(), lookupErrNumber(target));
            // Compared by identity: quit is set for the last object in targets, or when targets is empty.
            if (this.targets.isEmpty() || target == this.targets.get(this.targets.size() - 1)) {
                cd.quit = true;
            }
            while (it.hasNext()) {
                it.next().notifyConditionStat(cd);
            }
        }
    }

    /**
     * A non-empty error on the target wins; otherwise SIM presence and modem offline have their
     * own codes, and every other id gets the default code.
     */
    private static String lookupErrNumber(ConditionTarget target) {
        String err;
        if (target.getErr() == null || target.getErr().length() <= 0) {
            switch (target.targetId) {
                case CHECK_SIM_PRESENT:
                    err = ERROR_NO_SIMPRESENT;
                    break;
                case CHECK_MODEM_OFFLINE:
                    err = ERROR_NO_MODEMSTATE;
                    break;
                default:
                    err = ERROR_NO_DEFAULT;
                    break;
            }
        } else {
            err = target.getErr();
        }
        return err;
    }

    /**
     * 1-based position found with equals; a target not in the list gives 0, because indexOf
     * returns -1.
     */
    private int findTargetIndex(ConditionTarget target) {
        if (this.targets != null) {
            return this.targets.indexOf(target) + 1;
        }
        return 0;
    }

    /**
     * Creates the shared instance on the first call; later calls return it and ignore their
     * context argument.
     */
    public static PreConditionCheckService getInstance(Context ctxt) {
        if (_instance == null) {
            _instance = new PreConditionCheckService(ctxt);
        }
        return _instance;
    }

    /**
     * Performs one check item. SIM presence passes only when neither slot 0 nor slot 1 reports a
     * card. Modem offline and SAR control start a request whose reply is delivered to
     * mAsyncEventsHandler, mark the item as pending and return PENDING. Any other item returns
     * FAIL.
     */
    @Override // com.oplus.rftoolkitlib.interfaces.ConditionCheck
    public ConditionCheckStatus docheck(int checkItem) {
        ConditionCheckStatus status = ConditionCheckStatus.FAIL;
        switch (checkItem) {
            case CHECK_SIM_PRESENT:
                TelephonyManager tm = (TelephonyManager) this.mCtxt.getSystemService(Context.TELEPHONY_SERVICE);
                boolean isSim1Exist = tm.hasIccCard(0);
                boolean isSim2Exist = tm.hasIccCard(1);
                Log.d(LOG_TAG, "mSim1Exists=" + isSim1Exist + ", mSim2Exists=" + isSim2Exist);
                if (!isSim1Exist && !isSim2Exist) {
                    status = ConditionCheckStatus.PASS;
                }
                break;
            case CHECK_MODEM_OFFLINE:
                Message m = this.mAsyncEventsHandler.obtainMessage(EVENT_SET_OPERATION_MODE_DONE);
                this.rebootServ.enterTestMode(m);
                // Marks this item as waiting, so the reply event can find it and the handler does
                // not end the pass on PENDING.
                this.pendingTarget = checkItem;
                this.pendingAction = 0;
                status = ConditionCheckStatus.PENDING;
                break;
            case CHECK_SAR_CONTROL:
                EngineerRfSTSManager.getInstance(-1).setSarControlState(SAR_BACKOFF_DISABLE, this.mAsyncEventsHandler.obtainMessage(EVENT_SAR_CONTROL_DONE));
                this.pendingTarget = checkItem;
                this.pendingAction = 0;
                status = ConditionCheckStatus.PENDING;
                break;
        }
        Log.d(LOG_TAG, "docheck  " + getName(checkItem) + " return " + status);
        return status;
    }

    /**
     * Recovery of SIM presence and SAR control needs no work and passes at once; modem offline
     * asks to leave test mode and waits for the reply as docheck does; any other item returns
     * FAIL.
     */
    @Override // com.oplus.rftoolkitlib.interfaces.ConditionCheck
    public ConditionCheckStatus dorecovery(int checkItem) {
        ConditionCheckStatus status = ConditionCheckStatus.FAIL;
        switch (checkItem) {
            case CHECK_SIM_PRESENT:
                status = ConditionCheckStatus.PASS;
                break;
            case CHECK_MODEM_OFFLINE:
                Message m = this.mAsyncEventsHandler.obtainMessage(EVENT_SET_OPERATION_MODE_DONE);
                this.rebootServ.quiteTestMode(m);
                this.pendingTarget = checkItem;
                this.pendingAction = 1;
                status = ConditionCheckStatus.PENDING;
                break;
            case CHECK_SAR_CONTROL:
                status = ConditionCheckStatus.PASS;
                break;
        }
        Log.d(LOG_TAG, "dorecovery  " + getName(checkItem) + " return " + status);
        return status;
    }

    /**
     * Display name for logs; ids without a case here, such as GPS, BT and airplane mode, give
     * "Unknown".
     */
    @Override // com.oplus.rftoolkitlib.interfaces.ConditionCheck
    public String getName(int check) {
        String n = "Unknown";
        switch (check) {
            case CHECK_SIM_PRESENT:
                n = "Sim card";
                break;
            case CHECK_MODEM_OFFLINE:
                n = "Modem status";
                break;
            case CHECK_MODEM_LOG:
                n = "Modem Log";
                break;
            case CHECK_SAR_CONTROL:
                n = "SAR";
                break;
        }
        return n;
    }

    /**
     * Rebuilds targets from scratch, and list order is the order the chain runs in. NPT mode takes
     * the optional GPS and BT targets plus SAR. Other modes add GPS and BT when their features are
     * defined, then SIM presence unless the mode is CLSS or RSETEST, then SAR and modem offline.
     * Airplane mode goes before SAR on non-MTK platforms and after modem offline on MTK.
     */
    public void initTarget(WizardMode mode) {
        Log.e(LOG_TAG, "init target with mode = " + mode);
        this.targets.clear();
        if (mode == WizardMode.NPT) {
            Log.e(LOG_TAG, "NPT mode, just check GPS conditions");
            if (TestCaseManager.getInstance(this.mCtxt).featureDefined(PAAgingFeature.SWITCHOFF_GPS) || TestCaseManager.getInstance(this.mCtxt).featureDefined(PAAgingFeature.SWITCHON_GPS)) {
                Log.e(LOG_TAG, "add GPS in pre-conditions");
                this.targets.add(new GPSConditionTarget(CHECK_GPS_STATE, this, this.mCtxt));
            }
            if (TestCaseManager.getInstance(this.mCtxt).featureDefined(PAAgingFeature.SWITCHON_BT)) {
                Log.e(LOG_TAG, "add BT in pre-conditions");
                this.targets.add(new BTConditionTarget(CHECK_BT_STATE, this, this.mCtxt));
            }
            this.targets.add(new ConditionTarget(CHECK_SAR_CONTROL, this));
            return;
        }
        if (TestCaseManager.getInstance(this.mCtxt).featureDefined(PAAgingFeature.SWITCHOFF_GPS) || TestCaseManager.getInstance(this.mCtxt).featureDefined(PAAgingFeature.SWITCHON_GPS)) {
            Log.e(LOG_TAG, "add GPS in pre-conditions");
            this.targets.add(new GPSConditionTarget(CHECK_GPS_STATE, this, this.mCtxt));
        }
        if (TestCaseManager.getInstance(this.mCtxt).featureDefined(PAAgingFeature.SWITCHON_BT)) {
            Log.e(LOG_TAG, "add BT in pre-conditions");
            this.targets.add(new BTConditionTarget(CHECK_BT_STATE, this, this.mCtxt));
        }
        if (!(mode == WizardMode.CLSS || mode == WizardMode.RSETEST)) {
            this.targets.add(new ConditionTarget(CHECK_SIM_PRESENT, this));
        }
        if (!IS_MTK_PLATFORM) {
            this.targets.add(new AirplaneConditionTarget(CHECK_AIRPLANE_MODE, this, this.mCtxt, mode));
        }
        this.targets.add(new ConditionTarget(CHECK_SAR_CONTROL, this));
        this.targets.add(new ConditionTarget(CHECK_MODEM_OFFLINE, this));
        if (IS_MTK_PLATFORM) {
            this.targets.add(new AirplaneConditionTarget(CHECK_AIRPLANE_MODE, this, this.mCtxt, mode));
        }
    }

    /**
     * Stops the worker thread with quitSafely, which handles messages already due and drops
     * delayed ones, then resets isChecking and pendingTarget and stops the reboot service. A later
     * start() creates a new thread and handler because workHandlerThread is null again.
     */
    public void quit() {
        synchronized (this.lock) {
            if (this.workHandlerThread != null) {
                Log.d(LOG_TAG, "quit thread ...");
                this.workHandlerThread.quitSafely();
                this.workHandlerThread = null;
            }
            this.isChecking = false;
            this.pendingTarget = -1;
            this.rebootServ.quit();
        }
    }

    /**
     * Starts a recovery pass unless one is already running, in which case the call is ignored.
     */
    public void recover() {
        synchronized (this.lock) {
            if (!this.isChecking.booleanValue()) {
                this.isChecking = true;
                this.mAsyncEventsHandler.sendEmptyMessage(EVENT_DO_RECOVERY_CONDITIONS);
            }
        }
    }

    public void registerCallback(ConditionCheckCallback notifier) {
        synchronized (this.lock) {
            this.notifiers.add(notifier);
        }
    }

    /**
     * Starts the reboot service on every call, but creates the worker thread and handler only when
     * no thread exists; if the looper is null, no handler is created.
     */
    public void start() {
        synchronized (this.lock) {
            this.rebootServ.start();
            if (this.workHandlerThread == null) {
                Log.d(LOG_TAG, "start thread ...");
                this.workHandlerThread = new HandlerThread("PreConditionCheck-thread");
                this.workHandlerThread.start();
                Looper looper = this.workHandlerThread.getLooper();
                if (looper != null) {
                    this.mAsyncEventsHandler = new EventHandler(looper);
                } else {
                    Log.e(LOG_TAG, "workThread looper is null!");
                }
            }
        }
    }

    /**
     * Starts a check pass and is ignored while a pass runs; the work happens on the worker thread,
     * so results arrive later through the callbacks.
     */
    public void check() {
        synchronized (this.lock) {
            if (!this.isChecking.booleanValue()) {
                this.isChecking = true;
                this.mAsyncEventsHandler.sendEmptyMessage(EVENT_DO_CHECK_CONDITIONS);
            }
        }
    }

    public void unregisterCallback(ConditionCheckCallback notifier) {
        synchronized (this.lock) {
            this.notifiers.remove(notifier);
        }
    }
}
