/*
 * Turns calls into requests to a system binder service looked up by name, for modem, SIM lock, RF
 * test, SAR and 5G operations. There are two kinds of call. The blocking ones call the AIDL
 * interface directly and return a fallback value when the service is missing or throws
 * RemoteException. The asynchronous ones pack the caller's Message "what", this instance's
 * subscription id and the parameters into a Bundle. That Bundle goes to the service's Messenger
 * under a fixed request code, with replyTo set to the caller's handler, and answers arrive later
 * on that handler. Service-down and service-up notifications keep lists of Message templates, fed
 * by a binder death recipient and a broadcast receiver, and post copies of those templates. The
 * lists, the two registration flags and the cached binder are shared state, each guarded by
 * locking the list it belongs to.
 */
package com.oplus.telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.telephony.SubscriptionManager;
import android.util.Log;

import com.tencent.shadow.core.runtime.PluginPartInfoManager;
import com.tencent.shadow.core.runtime.ShadowApplication;
import com.valsaro.echolocate.DlCarrierLog;
import com.valsaro.echolocate.RrcLog;
import com.valsaro.echolocate.UlCarrierLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Instances come in two kinds: getInstance returns one shared instance kept in sInstance, while
 * createForSubscriptionId returns a fresh, uncached instance. Every instance owns its subscription
 * id, its notification lists and its receiver, so a registration made on one instance must be
 * undone on the same instance.
 */
public class RadioManager {
    final static String LOG_TAG = "RadioManager";

    public static final int SIMLOCK_RESULT_OK = 0;
    /**
     * Works out to -1 and is the fallback for the blocking int and byte getters and setters below.
     * It differs from RADIO_MANAGER_RESULT_ERROR, which is 1.
     */
    public static final int SIMLOCK_RESULT_ERROR = SIMLOCK_RESULT_OK - 1;

    /**
     * Each UI_RAT_* value after this one adds one to the one before: WCDMA 0, TDSCDMA 1, LTE 2,
     * GSM 3, CDMA 4, LTE_HB 5, NR5G 6, NR5G_HB 7. Putting a new entry in the middle shifts every
     * later value.
     */
    public static final int UI_RAT_UNKONW = -1;

    /**
     * Indicate the band prefer set to WCDMA
     */
    public static final int UI_RAT_WCDMA = 0;
    /**
     * Indicate the band prefer set to TDSCDMA
     */
    public static final int UI_RAT_TDSCDMA = UI_RAT_WCDMA + 1;
    /**
     * Indicate the band prefer set to LTE
     */
    public static final int UI_RAT_LTE = UI_RAT_TDSCDMA + 1;
    /**
     * Indicate the band prefer set to GSM
     */
    public static final int UI_RAT_GSM = UI_RAT_LTE + 1;
    /**
     * Indicate the band prefer set to CDMA
     */
    public static final int UI_RAT_CDMA = UI_RAT_GSM + 1;
    /**
     * Indicate the band prefer set to Hybrid Lte.
     */
    public static final int UI_RAT_LTE_HB = UI_RAT_CDMA + 1;
    /**
     * Indicate the band prefer set to 5G.
     */
    public static final int UI_RAT_NR5G = UI_RAT_LTE_HB + 1;
    /**
     * Indicate the band prefer set to Hybrid 5G.
     */
    public static final int UI_RAT_NR5G_HB = UI_RAT_NR5G + 1;

    /**
     * Bundle keys for identifiers. Every Messenger request in this class puts PARAMETER_KEY_SUBID,
     * and only the radio event requests put PARAMETER_KEY_REGID.
     */
    public static final String PARAMETER_KEY_SLOTID = "slotId";
    public static final String PARAMETER_KEY_REGID = "regId";
    public static final String PARAMETER_KEY_SUBID = "subId";

    /**
     * Scalar keys. A single value of a type goes under the bare key, for example a long under
     * "keyLong". When several values share one class, putParameters appends a position starting at
     * 1, so two ints become "keyInt1" and "keyInt2".
     */
    public static final String PARAMETER_KEY_BYTE = "keyByte";
    public static final String PARAMETER_KEY_SHORT = "keyShort";
    public static final String PARAMETER_KEY_BOOLEAN = "keyBoolean";
    public static final String PARAMETER_KEY_INT = "keyInt";
    public static final String PARAMETER_KEY_LONG = "keyLong";
    public static final String PARAMETER_KEY_STRING = "keyString";
    public static final String PARAMETER_KEY_OBJECT = "keyObject";

    /**
     * Array keys, numbered the same way as the scalar keys when several arrays of one class are
     * sent together.
     */
    public static final String PARAMETER_KEY_BYTE_ARRAY = "keyByteArray";
    public static final String PARAMETER_KEY_SHORT_ARRAY = "keyShortArray";
    public static final String PARAMETER_KEY_BOOLEAN_ARRAY = "keyBooleanArray";
    public static final String PARAMETER_KEY_INT_ARRAY = "keyIntArray";
    public static final String PARAMETER_KEY_LONG_ARRAY = "keyLongArray";
    public static final String PARAMETER_KEY_STRING_ARRAY = "keyStringArray";
    public static final String PARAMETER_KEY_ARRAY_OBJECT = "keyObjectArray";

    /**
     * The RADIO_MANAGER_RESULT_* codes count up from OK 0 and ERROR 1. The later ones continue the
     * sequence: NOT_SUPPORT 2, EFS_FILE_NOT_FOUND 3, NO_PERMISSION 4, SVC_NOT_AVAILABLE 5, the SIM
     * codes 6 to 9, TIMEOUT 10 and INTERNAL_ERROR 11.
     */
    public static final int RADIO_MANAGER_RESULT_OK = 0;
    public static final int RADIO_MANAGER_RESULT_ERROR = RADIO_MANAGER_RESULT_OK+1;

    // callback
    public static final String RADIO_CLIENT_MSG_WHAT = "what";

    // call reply
    public static final String RADIO_MANAGER_RESULT = "result";

    public static final int RADIO_MANAGER_RESULT_NOT_SUPPORT = RADIO_MANAGER_RESULT_OK+2;
    public static final int RADIO_MANAGER_RESULT_EFS_FILE_NOT_FOUND = RADIO_MANAGER_RESULT_OK+3;
    public static final int RADIO_MANAGER_RESULT_NO_PERMISSION = RADIO_MANAGER_RESULT_OK+4;

    public static final int RADIO_MANAGER_RESULT_SVC_NOT_AVAILABLE = RADIO_MANAGER_RESULT_OK+5;

    public static final int RADIO_MANAGER_RESULT_SIM_ABSENT = RADIO_MANAGER_RESULT_OK+6;
    public static final int RADIO_MANAGER_RESULT_SIM_ERROR = RADIO_MANAGER_RESULT_OK+7;
    public static final int RADIO_MANAGER_RESULT_SIM_NO_ELEMENT = RADIO_MANAGER_RESULT_OK+8;
    public static final int RADIO_MANAGER_RESULT_SIM_INVALID_STATE = RADIO_MANAGER_RESULT_OK+9;
    public static final int RADIO_MANAGER_RESULT_TIMEOUT = RADIO_MANAGER_RESULT_OK+10;
    public static final int RADIO_MANAGER_RESULT_INTERNAL_ERROR = RADIO_MANAGER_RESULT_OK+11;
    /**
     * Name passed to ServiceManager by getRadioService, registerDeathRecipient and
     * unregisterDeathRecipient. All three look the service up again on every call instead of
     * keeping a proxy.
     */
    public static final String SERVICE_NAME = "ISubsysRadio";

    /**
     * Put under "subId" in every request Bundle. It is fixed at construction and never changes
     * afterwards.
     */
    private int mSubId;
    /**
     * Can be null when the instance was made through getInstance() or
     * createForSubscriptionId(int). In that case only the service-up registration methods refuse
     * to work; everything else needs no context.
     */
    private Context mContext;
    /**
     * Read and written only while holding the RadioManager class lock, so concurrent first calls
     * create a single instance.
     */
    private static RadioManager sInstance = null;
    /**
     * The binder that mDeathRecipient is linked to. registerDeathRecipient and
     * unregisterDeathRecipient overwrite it with a fresh lookup, which is null while the service
     * is not registered.
     */
    private IBinder mSubsysRadioBinder;

    /**
     * Holds Message templates, one for each service-down registration. The list is its own lock,
     * and that lock also guards mDeathRecipientRegister.
     */
    private ArrayList mServiceDownList = new ArrayList();
    /**
     * Holds Message templates, one for each service-up registration. The list is its own lock, and
     * that lock also guards mUpRecipientRegister.
     */
    private ArrayList mServiceUpList = new ArrayList();
    /**
     * True once a down registration or the completion broadcast has tried to link mDeathRecipient.
     * binderDied and the last down unregistration set it back to false.
     */
    private boolean mDeathRecipientRegister = false;
    /**
     * True while mReceiver is registered with mContext, which is from the first up registration
     * until the up list empties.
     */
    private boolean mUpRecipientRegister = false;

    /**
     * Uses the invalid subscription id, so requests from the default shared instance carry that id
     * as "subId".
     */
    private RadioManager(Context context) {
        this(context, SubscriptionManager.INVALID_SUBSCRIPTION_ID);
    }

    private RadioManager(Context context, int subId) {
        mContext = context;
        mSubId = subId;
    }

    /**
     * Create an instance of {@link RadioManager} associated with a subscription from provided
     * subscription id.
     *
     * @param subscriptionId A subscription id
     * @return a new {@link RadioManager} associated with the given {@code subscriptionId}.
     */
    public static RadioManager createForSubscriptionId(int subscriptionId) {
        // A null context means this instance cannot take service-up registrations.
        return createForSubscriptionId(null, subscriptionId);
    }

    /**
     * Create an instance of {@link RadioManager} associated with a subscription from provided
     * subscription id.
     *
     * @param subscriptionId A subscription id
     * @return a new {@link RadioManager} associated with the given {@code subscriptionId}.
     */
    public static RadioManager createForSubscriptionId(Context context, int subscriptionId) {
        // Each call makes a separate instance that sInstance never sees. Its lists, flags and
        // receiver are independent of the shared instance's.
        return new RadioManager(context, subscriptionId);
    }

    /**
     * Get the {@link RadioManager} object for the default subscription.
     *
     * @return the {@link RadioManager} object for the default subscription.
     */
    public static RadioManager getInstance() {
       // The shared instance created this way has no context. A later getInstance(context) cannot
       // add one, because the existing instance is returned unchanged.
       return getInstance(null);
    }

    /**
     * Get the {@link RadioManager} object for the default subscription.
     *
     * @return the {@link RadioManager} object for the default subscription.
     */
    public static RadioManager getInstance(Context context) {
        synchronized (RadioManager.class) {
            if (sInstance == null) {
                // Only the context of the first call is kept. Contexts passed by later callers are
                // ignored.
                sInstance = new RadioManager(context);
            }
            return sInstance;
        }
    }

    /**
     * Get the shared {@link RadioManager} object, creating it for the given subscription
     * if it does not exist yet.
     */
    public static RadioManager getInstance(Context context, int subId) {
        synchronized (RadioManager.class) {
            if (sInstance == null) {
                // The subId only matters on the first call. Example: getInstance(ctx, 1) followed
                // by getInstance(ctx, 2) returns the same instance, and its requests still send
                // subId 1.
                sInstance = new RadioManager(context, subId);
            }
            return sInstance;
        }
    }

    /**
     * Builds and sends a request carrying at most one parameter. The Bundle carries the caller's
     * "what" and "subId", plus obj under its type's bare key. The request Message's own "what" is
     * the request code, and replyTo is a Messenger on the caller's handler, so the service's
     * answer comes back to that handler.
     */
    private void sendMessengerRequest(Object obj, int request, Message message) {
        // The result Message must have a target handler, for example one obtained from
        // Handler.obtainMessage, because both the reply Messenger and the request Message are
        // built from it.
        Handler handler = message.getTarget();
        Messenger msg = new Messenger(handler);
        try {
            // The service is looked up again for each request. A null result means it is not
            // registered right now.
            Messenger server = getServerMessenger();
            if (server != null) {
                final Bundle bundle = new Bundle();
                // Carries the caller's "what" in the Bundle, because the request Message's own
                // "what" field holds the request code.
                bundle.putInt(RADIO_CLIENT_MSG_WHAT, message.what);
                bundle.putInt(PARAMETER_KEY_SUBID, mSubId);
                // A null obj adds no parameter. A type not in this chain, such as Float or
                // Object[], is skipped without any log, and the request still goes with only
                // "what" and "subId".
                if (obj != null) {
                    // Unnumbered keys are used here. Example: setTestModeMask(5L, msg) boxes a
                    // Long, so the Bundle gets "keyLong" = 5.
                    if (obj instanceof Boolean) {
                        bundle.putBoolean(PARAMETER_KEY_BOOLEAN, (boolean)obj);
                    } else if (obj instanceof Byte) {
                        bundle.putByte(PARAMETER_KEY_BYTE, (byte)obj);
                    } else if (obj instanceof Short) {
                        bundle.putShort(PARAMETER_KEY_SHORT, (short)obj);
                    } else if (obj instanceof Integer) {
                        bundle.putInt(PARAMETER_KEY_INT, (int)obj);
                    } else if (obj instanceof Long) {
                        bundle.putLong(PARAMETER_KEY_LONG, (long)obj);
                    } else if (obj instanceof String) {
                        bundle.putString(PARAMETER_KEY_STRING, (String)obj);
                    } else if (obj instanceof boolean[]) {
                        bundle.putBooleanArray(PARAMETER_KEY_BOOLEAN_ARRAY, (boolean[])obj);
                    } else if (obj instanceof byte[]) {
                        bundle.putByteArray(PARAMETER_KEY_BYTE_ARRAY, (byte[])obj);
                    } else if (obj instanceof int[]) {
                        bundle.putIntArray(PARAMETER_KEY_INT_ARRAY, (int[])obj);
                    } else if (obj instanceof long[]) {
                        bundle.putLongArray(PARAMETER_KEY_LONG_ARRAY, (long[])obj);
                    } else if (obj instanceof String[]) {
                        bundle.putStringArray(PARAMETER_KEY_STRING_ARRAY, (String[])obj);
                    }
                }
                // The handler only supplies a pooled Message here. The Message is delivered
                // through the server Messenger, not to this handler.
                Message msgRequest = handler.obtainMessage(request);
                msgRequest.setData(bundle);
                msgRequest.replyTo = msg;
                // Messenger.send is one-way and returns without waiting. A RemoteException is only
                // printed, so nothing signals the failure to the caller.
                server.send(msgRequest);
            } else {
                // When the service is absent, the request is only logged and the caller's result
                // Message receives nothing.
                Log.e(LOG_TAG, "getServerMessenger error");
            }
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
    }

    private void sendMessengerRequest( int request, Message message) {
        // The cast to Object selects the one-parameter overload with a null value, so the Bundle
        // carries only "what" and "subId".
        sendMessengerRequest((Object)null, request, message);
    }

    /**
     * Two-parameter request. The Bundle keys depend on whether both values have exactly the same
     * class. Both values must be non-null, because getClass is called on each of them.
     */
    private void sendMessengerRequest(Object obj1, Object obj2, int request, Message message) {
        Handler handler = message.getTarget();
        Messenger msg = new Messenger(handler);
        try {
            Messenger server = getServerMessenger();
            if (server != null) {
                final Bundle bundle = new Bundle();
                bundle.putInt(RADIO_CLIENT_MSG_WHAT, message.what);
                bundle.putInt(PARAMETER_KEY_SUBID, mSubId);

                // Exact class equality decides the numbering. Example: readNv(7, (byte) 0, msg)
                // boxes an Integer and a Byte, which differ, so the keys are "keyInt" and
                // "keyByte". setGsmPclPwr(a, b, msg) boxes two Integers, so the keys are "keyInt1"
                // and "keyInt2".
                if (obj1.getClass().equals(obj2.getClass())){
                    putParameters(bundle, obj1, obj2);
                }else {
                    // With two different classes the bare keys cannot collide, because every
                    // supported class has its own key.
                    putParameter(bundle, obj1);
                    putParameter(bundle, obj2);
                }
                Message msgRequest = handler.obtainMessage(request);
                msgRequest.setData(bundle);
                msgRequest.replyTo = msg;
                server.send(msgRequest);
            } else {
                Log.e(LOG_TAG, "getServerMessenger error");
            }
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
    }

    /**
     * Three-parameter request. If all three share a class, putParameters numbers them. If all
     * three differ, each value gets its bare key. If exactly two share a class, only an error is
     * logged and no parameters are added.
     */
    private void sendMessengerRequest(Object obj1, Object obj2, Object obj3, int request, Message message) {
        Handler handler = message.getTarget();
        Messenger msg = new Messenger(handler);
        try {
            Messenger server = getServerMessenger();
            if (server != null) {
                final Bundle bundle = new Bundle();
                bundle.putInt(RADIO_CLIENT_MSG_WHAT, message.what);
                bundle.putInt(PARAMETER_KEY_SUBID, mSubId);

                if(obj1.getClass().equals(obj2.getClass())
                        && obj1.getClass().equals(obj3.getClass())) {
                    // Example: getBandsTxNum(slot, tech, num, msg) boxes three Integers, giving
                    // "keyInt1" to "keyInt3" in argument order.
                    putParameters(bundle, obj1, obj2, obj3);
                } else if(obj1.getClass().equals(obj2.getClass())
                        || obj1.getClass().equals(obj3.getClass())
                        || obj2.getClass().equals(obj3.getClass())){
                    Log.e(LOG_TAG, "sendMessengerRequest : can not use the API to sendMessengerRequest");
                }else {
                    putParameter(bundle, obj1);
                    putParameter(bundle, obj2);
                    // Example: setCABandCombo(int, byte, byte[], msg) has three different classes,
                    // so the keys are "keyInt", "keyByte" and "keyByteArray".
                    putParameter(bundle, obj3);
                }
                Message msgRequest = handler.obtainMessage(request);
                msgRequest.setData(bundle);
                msgRequest.replyTo = msg;
                server.send(msgRequest);
            } else {
                Log.e(LOG_TAG, "getServerMessenger error");
            }
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
    }

    /**
     * Four-parameter request. Parameters are added only when all four values have the same class;
     * any mix logs an error instead.
     */
    private void sendMessengerRequest(Object obj1, Object obj2, Object obj3, Object obj4, int request, Message message) {
        Handler handler = message.getTarget();
        Messenger msg = new Messenger(handler);
        try {
            Messenger server = getServerMessenger();
            if (server != null) {
                final Bundle bundle = new Bundle();
                bundle.putInt(RADIO_CLIENT_MSG_WHAT, message.what);
                bundle.putInt(PARAMETER_KEY_SUBID, mSubId);

                if(obj1.getClass().equals(obj2.getClass())
                        && obj1.getClass().equals(obj3.getClass())
                        && obj1.getClass().equals(obj4.getClass())) {
                    // Example: setTasForceIdxByRat passes four ints, which go as "keyInt1" to
                    // "keyInt4" in argument order.
                    putParameters(bundle, obj1, obj2, obj3, obj4);
                } else {
                    Log.e(LOG_TAG, "sendMessengerRequest : can not use the API to sendMessengerRequest");
                }
                Message msgRequest = handler.obtainMessage(request);
                msgRequest.setData(bundle);
                msgRequest.replyTo = msg;
                server.send(msgRequest);
            } else {
                Log.e(LOG_TAG, "getServerMessenger error");
            }
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
    }

    /**
     * Five-parameter request, with the same all-one-class rule as the four-parameter form.
     */
    private void sendMessengerRequest(Object obj1, Object obj2, Object obj3, Object obj4, Object obj5, int request, Message message) {
        Handler handler = message.getTarget();
        Messenger msg = new Messenger(handler);
        try {
            Messenger server = getServerMessenger();
            if (server != null) {
                final Bundle bundle = new Bundle();
                bundle.putInt(RADIO_CLIENT_MSG_WHAT, message.what);
                bundle.putInt(PARAMETER_KEY_SUBID, mSubId);

                if(obj1.getClass().equals(obj2.getClass())
                        && obj1.getClass().equals(obj3.getClass())
                        && obj1.getClass().equals(obj4.getClass())
                        && obj1.getClass().equals(obj5.getClass())) {
                    // Example: lockCellAndBand sends band_mask, arfcn, pci, mcc and mnc as
                    // "keyInt1" to "keyInt5".
                    putParameters(bundle, obj1, obj2, obj3, obj4, obj5);
                } else {
                    Log.e(LOG_TAG, "sendMessengerRequest : can not use the API to sendMessengerRequest");
                }
                Message msgRequest = handler.obtainMessage(request);
                msgRequest.setData(bundle);
                msgRequest.replyTo = msg;
                server.send(msgRequest);
            } else {
                Log.e(LOG_TAG, "getServerMessenger error");
            }
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
    }

    /**
     * Wraps the binder returned by the service's getMessenger in a new client Messenger on each
     * call. A RemoteException from that call propagates to the sender method, which catches it.
     */
    private Messenger getServerMessenger() throws RemoteException {
        ISubsysRadio radio = getRadioService();
        if (radio != null) {
            return new Messenger(radio.getMessenger());
        }
        return null;
    }

    /**
     * Puts one value under its type's bare key. Calling this twice with values of the same class
     * would overwrite the first value, which is why same-class groups go through putParameters.
     */
    private void putParameter(Bundle bundle, Object obj) {
        if (obj instanceof Boolean) {
            bundle.putBoolean(PARAMETER_KEY_BOOLEAN, (boolean)obj);
        } else if (obj instanceof Byte) {
            bundle.putByte(PARAMETER_KEY_BYTE, (byte)obj);
        } else if (obj instanceof Short) {
            bundle.putShort(PARAMETER_KEY_SHORT, (short)obj);
        } else if (obj instanceof Integer) {
            bundle.putInt(PARAMETER_KEY_INT, (int)obj);
        } else if (obj instanceof Long) {
            bundle.putLong(PARAMETER_KEY_LONG, (long)obj);
        } else if (obj instanceof String) {
            bundle.putString(PARAMETER_KEY_STRING, (String)obj);
        } else if (obj instanceof boolean[]) {
            bundle.putBooleanArray(PARAMETER_KEY_BOOLEAN_ARRAY, (boolean[])obj);
        } else if (obj instanceof byte[]) {
            bundle.putByteArray(PARAMETER_KEY_BYTE_ARRAY, (byte[])obj);
        } else if (obj instanceof int[]) {
            bundle.putIntArray(PARAMETER_KEY_INT_ARRAY, (int[])obj);
        } else if (obj instanceof long[]) {
            bundle.putLongArray(PARAMETER_KEY_LONG_ARRAY, (long[])obj);
        } else if (obj instanceof String[]) {
            bundle.putStringArray(PARAMETER_KEY_STRING_ARRAY, (String[])obj);
        }
    }

    /**
     * Keys are built by string concatenation, for example "keyInt" + 1 gives "keyInt1". Example:
     * putParameters(b, 7, 9) stores "keyInt1" = 7 and "keyInt2" = 9.
     */
    private void putParameters(Bundle bundle, Object... obj) {
        int count = 1;
        for(Object o : obj){
            if (o instanceof Boolean) {
                bundle.putBoolean(PARAMETER_KEY_BOOLEAN + count, (boolean)o);
            } else if (o instanceof Byte) {
                bundle.putByte(PARAMETER_KEY_BYTE + count, (byte)o);
            } else if (o instanceof Short) {
                bundle.putShort(PARAMETER_KEY_SHORT + count, (short)o);
            } else if (o instanceof Integer) {
                bundle.putInt(PARAMETER_KEY_INT + count, (int)o);
            } else if (o instanceof Long) {
                bundle.putLong(PARAMETER_KEY_LONG + count, (long)o);
            } else if (o instanceof String) {
                bundle.putString(PARAMETER_KEY_STRING +count, (String)o);
            } else if (o instanceof boolean[]) {
                bundle.putBooleanArray(PARAMETER_KEY_BOOLEAN_ARRAY + count, (boolean[])o);
            } else if (o instanceof byte[]) {
                bundle.putByteArray(PARAMETER_KEY_BYTE_ARRAY + count, (byte[])o);
            } else if (o instanceof int[]) {
                bundle.putIntArray(PARAMETER_KEY_INT_ARRAY + count, (int[])o);
            } else if (o instanceof long[]) {
                bundle.putLongArray(PARAMETER_KEY_LONG_ARRAY + count, (long[])o);
            } else if (o instanceof String[]) {
                bundle.putStringArray(PARAMETER_KEY_STRING_ARRAY + count, (String[])o);
            }
            // count advances for every element, even one whose type adds nothing, so each key
            // number always matches the argument's 1-based position.
            count++;
        }
    }

    /***
     * Reads an NV item; the reply goes to the handler of {@code result}.
     */
    private static final int MSG_READ_NV_RESPONSE = 2033;
    /***
     * Reads an NV item for the given slot; the reply goes to the handler of {@code result}.
     */
    public void readNv(int nv, byte emslot, Message result) {
        // nv is boxed as an Integer and emslot as a Byte. Since they differ, the service reads
        // them from "keyInt" and "keyByte".
        sendMessengerRequest(nv, emslot, MSG_READ_NV_RESPONSE, result);
    }

    /***
     * Reads an NV item without a slot (slot value -1).
     */
    public void readNv(int nv, Message result) {
        // The slot travels as "keyByte" = -1.
        readNv(nv, (byte) -1, result);
    }

    /**
     * The zero-parameter requests below all follow one shape: the MSG_* code becomes the request's
     * "what", and the Bundle holds only the caller's "what" and "subId".
     */
    private static final int MSG_GET_DEVICE_LOCK_STATUS_RESPONSE = 2009;
    public void getDeviceLockStatus(Message result) {
        sendMessengerRequest(MSG_GET_DEVICE_LOCK_STATUS_RESPONSE, result);
    }

    private static final int MSG_GET_DEVICE_LOCKINFO_RESPONSE = 2013;
    public void getDeviceLockinfo(Message result) {
        sendMessengerRequest( MSG_GET_DEVICE_LOCKINFO_RESPONSE, result);
    }

    private static final int MSG_GET_SIMLOCK_ACTIVATE_TIME_RESPONSE = 2018;
    public void getSimlockActivateTime(Message result) {
        sendMessengerRequest(MSG_GET_SIMLOCK_ACTIVATE_TIME_RESPONSE, result);
    }

    private static final int MSG_GET_SIMLOCK_DELAY_LOCK_STATE_RESPONSE = 2014;
    public void getSimlockDelayLockState(Message result) {
        sendMessengerRequest( MSG_GET_SIMLOCK_DELAY_LOCK_STATE_RESPONSE, result);
    }

    private static final int MSG_GET_SIMLOCK_FACTORY_RESET_TIME_RESPONSE = 2016;
    public void getSimlockFactoryResetTime(Message result) {
        sendMessengerRequest( MSG_GET_SIMLOCK_FACTORY_RESET_TIME_RESPONSE, result);
    }

    private static final int MSG_GET_SIMLOCK_FEATURE_RESPONSE = 2015;
    public void getSimlockFeature(Message result) {
        sendMessengerRequest( MSG_GET_SIMLOCK_FEATURE_RESPONSE, result);
    }

    private static final int MSG_GET_SIMLOCK_FEE_STATE_RESPONSE = 2010;
    public void getSimlockFeeState(Message result) {
        sendMessengerRequest( MSG_GET_SIMLOCK_FEE_STATE_RESPONSE, result);
    }

    private static final int MSG_GET_SIMLOCK_LOCKMARK_RESPONSE = 2012;
    public void getSimlockLockmark(Message result) {
        sendMessengerRequest( MSG_GET_SIMLOCK_LOCKMARK_RESPONSE, result);
    }

    private static final int MSG_GET_SIMLOCK_OPERATOR_ID = 2007;
    public void getSimlockOperatorId(Message result) {
        sendMessengerRequest( MSG_GET_SIMLOCK_OPERATOR_ID, result);
    }

    private static final int MSG_GET_SIMLOCK_UNLOCK_STATE = 2008;
    public void getSimlockUnlockState(Message result) {
        sendMessengerRequest( MSG_GET_SIMLOCK_UNLOCK_STATE, result);
    }

    private static final int MSG_GET_SIMLOCK_VERSION_RESPONSE = 2020;
    public void getSimlockVersion(Message result) {
        sendMessengerRequest(MSG_GET_SIMLOCK_VERSION_RESPONSE, result);
    }

    private static final int MSG_SET_SIMLOCK_ACTIVATE_TIME_RESPONSE = 2019;
    public void setSimlockActivateTime(long time, Message result) {
        // time is boxed to a Long and sent as "keyLong". The blocking overload
        // setSimlockActivateTime(long) further down returns an int code instead of replying to a
        // handler.
        sendMessengerRequest( time, MSG_SET_SIMLOCK_ACTIVATE_TIME_RESPONSE, result);
    }

    private static final int MSG_SET_SIMLOCK_FACTORY_RESET_TIME_RESPONSE = 2017;
    public void setSimlockFactoryResetTime(long time, Message result) {
        sendMessengerRequest( time, MSG_SET_SIMLOCK_FACTORY_RESET_TIME_RESPONSE, result);
    }

    private static final int MSG_SET_SIMLOCK_FEE_STATE_RESPONSE = 2011;
    public void setSimlockFeeState(byte state, Message result) {
        // Sent as "keyByte".
        sendMessengerRequest( state, MSG_SET_SIMLOCK_FEE_STATE_RESPONSE, result);
    }

    private static final int MSG_UNLOCK_SIMLOCK = 2006;
    public void unlockSimlock(byte[] unlockParamters, Message result) {
        // Sent as "keyByteArray". The blocking unlockSimlock(byte[]) further down talks to the
        // same service over AIDL instead.
        sendMessengerRequest(unlockParamters,  MSG_UNLOCK_SIMLOCK, result);
    }

    private static final int MSG_UPDATE_KDDI_SIMLOCK_BLOB = 2005;
    public void updateKddiSimlockBlob(byte[] blob, Message result) {
        sendMessengerRequest( blob, MSG_UPDATE_KDDI_SIMLOCK_BLOB, result);
    }

    private static final int MSG_UPDATE_SIMLOCK_BLOB = 2004;
    public void updateSimlockBlob(byte[] blob, Message result) {
        sendMessengerRequest(blob, MSG_UPDATE_SIMLOCK_BLOB, result);
    }

    private static final int MSG_SET_TEST_MODE_MASK = 2003;
    public void setTestModeMask(long mask, Message result) {
        // Sent as "keyLong". getTestModeMask reads the mask back through the blocking interface.
        sendMessengerRequest(mask, MSG_SET_TEST_MODE_MASK, result);
    }

    /* Enable/Disable radio event listener */
    private static final int MSG_REGISTER_RADIO_EVENT = 2001;
    /**
     * Request codes used by registerRadioEvent and unregisterRadioEvent. MSG_SET_BAND_MODE,
     * declared with them, is used by setBandMode.
     */
    private static final int MSG_UNREGISTER_RADIO_EVENT = 2002;

    /* NR5G */
    private static final int MSG_SET_BAND_MODE = 2030;

    /**
     * Registered with mContext only while the up list is non-empty. It handles only the completion
     * broadcast named in registerSubsysServiceUpNotification.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        // These hold the context and intent as delivered for the length of one onReceive call.
        // They are cleared in its finally block, so nothing carries over to a later broadcast on
        // the same thread.
        ThreadLocal originalOnReceiveContext = new ThreadLocal();
        ThreadLocal originalOnReceiveIntent = new ThreadLocal();

        private void onReceiveShadowContext(Context context, android.content.Intent intent) {
            if(intent.getAction().equals("oplus.intent.action.SUBSYS_SERVICE_COMPLETED")) {
                // The down-list lock and the up-list lock are taken one after the other, never
                // nested, so this path cannot deadlock against the register methods, which each
                // take only one of them.
                synchronized (mServiceDownList) {
                    // A down registration made while the service was not up found no binder and
                    // linked nothing, so that case links now.
                    if (!mDeathRecipientRegister || mSubsysRadioBinder == null) {
                        registerDeathRecipient();
                        mDeathRecipientRegister = true;
                    }
                }
                synchronized (mServiceUpList) {
                    for (int i = 0; i < mServiceUpList.size(); i++) {
                        Message upMsg = (Message)mServiceUpList.get(i);
                        // Message.obtain(upMsg) posts a copy. The template stays in the list
                        // unused and can be copied again on the next broadcast. Sending the stored
                        // Message itself would let its queue recycle it after dispatch.
                        Message.obtain(upMsg).sendToTarget();
                    }
                }
            }
        }

        @Override
        public final void onReceive(Context context, android.content.Intent intent) {
            try {
                originalOnReceiveContext.set(context);
                originalOnReceiveIntent.set(intent);

                // This receiver's class loader identifies the plugin whose ShadowApplication is
                // looked up.
                ClassLoader classLoader = this.getClass().getClassLoader();
                // The context passed on is the plugin's ShadowApplication; the context given to
                // onReceive is only kept in the thread-local.
                ShadowApplication application = PluginPartInfoManager.getPluginInfo(classLoader).application;
                // pass the plugin application and a copy of the intent whose extras use the plugin class loader
                android.content.Intent pluginIntent = new android.content.Intent(intent);
                // Extras of the copied intent are unmarshalled with the plugin's class loader, so
                // Parcelable extras resolve to the plugin's classes.
                pluginIntent.setExtrasClassLoader(classLoader);
                onReceiveShadowContext(application, pluginIntent);
            } finally {
                originalOnReceiveContext.remove();
                originalOnReceiveIntent.remove();
            }
        }
    };

    /**
     * Runs when the linked service process dies. It unlinks from that binder, marks the link as
     * gone and posts a copy of each down template.
     */
    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.d(LOG_TAG, "Subsys radio binderDied");
            // The binder is null only if the last lookup found no service, in which case there is
            // no link to undo.
            if (mSubsysRadioBinder != null) {
                // Unlinking the dead binder leaves mDeathRecipient free to be linked to the next
                // service instance.
                mSubsysRadioBinder.unlinkToDeath(mDeathRecipient, 0);
                synchronized (mServiceDownList) {
                    // Clearing the flag under the down-list lock means the next down registration,
                    // or the completion broadcast, links again.
                    mDeathRecipientRegister = false;
                    for (int i = 0; i < mServiceDownList.size(); i++) {
                        Message downMsg = (Message)mServiceDownList.get(i);
                        // Copies are posted for the same reason as for up templates: the stored
                        // template must stay unsent so it can be reused.
                        Message.obtain(downMsg).sendToTarget();
                    }
                }
            }
        }
    };

    /**
     * Looks the service up again and links mDeathRecipient to it. If the service is not
     * registered, nothing is linked, although callers still set the flag. The completion broadcast
     * path checks for a null binder to recover from that case.
     */
    private void registerDeathRecipient() {
        mSubsysRadioBinder = ServiceManager.getService(SERVICE_NAME);
        if (mSubsysRadioBinder != null) {
            try {
                // Throws RemoteException when the binder is already dead. That exception is only
                // printed, so the death recipient is then not linked.
                mSubsysRadioBinder.linkToDeath(mDeathRecipient, 0);
            } catch (RemoteException remoteException) {
                remoteException.printStackTrace();
            }
        }
    }

    /**
     * Unlinks mDeathRecipient from the binder currently registered under SERVICE_NAME. Any
     * exception is printed and otherwise ignored.
     */
    private void unregisterDeathRecipient() {
        mSubsysRadioBinder = ServiceManager.getService(SERVICE_NAME);
        if (mSubsysRadioBinder != null) {
            try {
                mSubsysRadioBinder.unlinkToDeath(mDeathRecipient, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call stores one template for handler with this "what". Registering the same handler
     * twice gives two templates, and so two messages on each death. Only the first registration
     * links the death recipient.
     */
    public void registerSubsysServiceDownNotification(Handler handler, int what) {
        Log.d(LOG_TAG, "registerSubsysServiceDownNotification");
        synchronized (mServiceDownList) {
            // The template is obtained from handler, so handler is its target and unregistration
            // can find it by that target.
            Message msg = handler.obtainMessage(what);
            mServiceDownList.add(msg);
            if (!mDeathRecipientRegister) {
                registerDeathRecipient();
                mDeathRecipientRegister = true;
            }
        }
    }

    /**
     * Removes every template whose target is this handler, whatever its "what". The death link is
     * dropped only once the list becomes empty.
     */
    public void unregisterSubsysServiceDownNotification(Handler handler) {
        Log.d(LOG_TAG, "unregisterSubsysServiceDownNotification");
        synchronized (mServiceDownList) {
            for (Iterator iterator = mServiceDownList.iterator(); iterator.hasNext();) {
                if (((Message)iterator.next()).getTarget() == handler)
                    iterator.remove();
            }
            // The flag check prevents unlinking when nothing was linked, for example after
            // binderDied already cleared it.
            if (mServiceDownList.size() == 0 && mDeathRecipientRegister) {
                unregisterDeathRecipient();
                mDeathRecipientRegister = false;
            }
        }
    }

    /**
     * Needs a non-null context, because the broadcast receiver is registered through mContext. The
     * receiver is registered only for the first template, and later templates share it.
     */
    public void registerSubsysServiceUpNotification(Handler handler, int what) {
        Log.d(LOG_TAG, "registerSubsysServiceUpNotification");
        synchronized (mServiceUpList) {
            // The check runs under the list lock but before any change, so a refused call leaves
            // the list and flag untouched.
            if (mContext == null || handler == null) {
                Log.e(LOG_TAG, "registerSubsysServiceUpNotification check parameter error");
                return;
            }
            Message msg = handler.obtainMessage(what);
            mServiceUpList.add(msg);
            if (!mUpRecipientRegister) {
                IntentFilter filter =  new IntentFilter("oplus.intent.action.SUBSYS_SERVICE_COMPLETED");
                // The permission argument makes the system deliver this action only from
                // broadcasters that hold that permission.
                mContext.registerReceiver(mReceiver, filter, "oplus.permission.ACCESS_SUBSYS_SERVICE", null);
                mUpRecipientRegister = true;
            }
        }
    }

    /**
     * Removes every up template whose target is handler. The receiver is unregistered once none
     * remain.
     */
    public void unregisterSubsysServiceUpNotification(Handler handler) {
        Log.d(LOG_TAG, "unregisterSubsysServiceUpNotification");
        synchronized (mServiceUpList) {
            if (mContext == null || handler == null) {
                Log.e(LOG_TAG, "unregisterSubsysServiceUpNotification check parameter error");
                return;
            }
            for (Iterator iterator = mServiceUpList.iterator(); iterator.hasNext();) {
                if (((Message)iterator.next()).getTarget() == handler)
                    iterator.remove();
            }
            if (mServiceUpList.size() == 0 && mUpRecipientRegister) {
                // unregisterReceiver must get the same receiver instance that was registered,
                // which is why mReceiver is a field.
                mContext.unregisterReceiver(mReceiver);
                mUpRecipientRegister = false;
            }
        }
    }

    /* Asks the service to report the event with the given registration id to the handler as message "what" */
    private void registerRadioEvent(int regId, Handler handler, int what) {
        // The replyTo Messenger on handler is where the service posts later events, using the
        // "what" stored in the Bundle. If the service is absent, the registration is only logged
        // and no events arrive.
        Messenger msg = new Messenger(handler);
        try {
            Messenger server = getServerMessenger();
            if (server != null) {
                final Bundle bundle = new Bundle();
                bundle.putInt(RADIO_CLIENT_MSG_WHAT, what);
                bundle.putInt(PARAMETER_KEY_SUBID, mSubId);
                bundle.putInt(PARAMETER_KEY_REGID, regId);
                // The request Message gets the fixed register code as its own "what", separate
                // from the caller's event "what" carried in the Bundle.
                Message msgRequest = handler.obtainMessage(MSG_REGISTER_RADIO_EVENT);
                msgRequest.setData(bundle);
                msgRequest.replyTo = msg;
                server.send(msgRequest);
            } else {
                Log.e(LOG_TAG, "getServerMessenger error");
            }
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
    }

    private void unregisterRadioEvent(int regId, Handler handler) {
        // Unregistration carries only "subId", "regId" and a replyTo Messenger on the same
        // handler; no "what" is sent.
        Messenger msg = new Messenger(handler);
        try {
            Messenger server = getServerMessenger();
            if (server != null) {
                final Bundle bundle = new Bundle();
                bundle.putInt(PARAMETER_KEY_SUBID, mSubId);
                bundle.putInt(PARAMETER_KEY_REGID, regId);
                Message msgRequest = handler.obtainMessage(MSG_UNREGISTER_RADIO_EVENT);
                msgRequest.setData(bundle);
                msgRequest.replyTo = msg;
                server.send(msgRequest);
            } else {
                Log.e(LOG_TAG, "getServerMessenger error");
            }
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
    }

    public void registerSimlockStateChanged(Handler handler, int what) {
        // Each register and unregister pair passes one fixed regId. SimlockStateChanged uses 0,
        // NrFiveGStateChanged 1, NrDcParamChanged 2, NrBearerAllocationChanged 3,
        // Nr5gConfigInfoChanged 4, NrIconTypeChanged 5, NrUpperLayerIndInfoChanged 6,
        // NrSignalStrengthChanged 7, LteCaInfoChanged 8, Nr5gDrxChanged 9, Nr5gFreqTypeChanged 10,
        // LteRegDomainChanged 11, ImsRtpStateNotification 12 and ImsMessageNotification 13.
        registerRadioEvent(0, handler, what);
    }

    public void unregisterSimlockStateChanged(Handler handler) {
        unregisterRadioEvent(0, handler);
    }

    public void registerNrFiveGStateChanged(Handler handler, int what) {
        registerRadioEvent(1, handler, what);
    }

    public void unregisterNrFiveGStateChanged(Handler handler) {
        unregisterRadioEvent(1, handler);
    }

    public void registerNrDcParamChanged(Handler handler, int what) {
        registerRadioEvent(2, handler, what);
    }

    public void unregisterNrDcParamChanged(Handler handler) {
        unregisterRadioEvent(2, handler);
    }

    public void registerNrBearerAllocationChanged(Handler handler, int what) {
        registerRadioEvent(3, handler, what);
    }

    public void unregisterNrBearerAllocationChanged(Handler handler) {
        unregisterRadioEvent(3, handler);
    }

    public void registerNr5gConfigInfoChanged(Handler handler, int what) {
        registerRadioEvent(4, handler, what);
    }

    public void unregisterNr5gConfigInfoChanged(Handler handler) {
        unregisterRadioEvent(4, handler);
    }

    public void registerNrIconTypeChanged(Handler handler, int what) {
        registerRadioEvent(5, handler, what);
    }

    public void unregisterNrIconTypeChanged(Handler handler) {
        unregisterRadioEvent(5, handler);
    }

    public void registerNrUpperLayerIndInfoChanged(Handler handler, int what) {
        registerRadioEvent(6, handler, what);
    }

    public void unregisterNrUpperLayerIndInfoChanged(Handler handler) {
        unregisterRadioEvent(6, handler);
    }

    public void registerNrSignalStrengthChanged(Handler handler, int what) {
        registerRadioEvent(7, handler, what);
    }

    public void unregisterSignalStrengthChanged(Handler handler) {
        // This undoes registerNrSignalStrengthChanged, since both use regId 7 despite the
        // different names.
        unregisterRadioEvent(7, handler);
    }

    public void registerLteCaInfoChanged(Handler handler, int what) {
        registerRadioEvent(8, handler, what);
    }

    public void unregisterLteCaInfoChanged(Handler handler) {
        unregisterRadioEvent(8, handler);
    }

    public void registerNr5gDrxChanged(Handler handler, int what) {
        registerRadioEvent(9, handler, what);
    }

    public void unregisterNr5gDrxChanged(Handler handler) {
        unregisterRadioEvent(9, handler);
    }

    public void registerNr5gFreqTypeChanged(Handler handler, int what) {
        registerRadioEvent(10, handler, what);
    }

    public void unregisterNr5gFreqTypeChanged(Handler handler) {
        unregisterRadioEvent(10, handler);
    }

    public void registerLteRegDomainChanged(Handler handler, int what) {
        registerRadioEvent(11, handler, what);
    }

    public void unregisterLteRegDomainChanged(Handler handler) {
        unregisterRadioEvent(11, handler);
    }

    public void registerImsRtpStateNotification(Handler handler, int what) {
        registerRadioEvent(12, handler, what);
    }

    public void unregisterImsRtpStateNotification(Handler handler) {
        unregisterRadioEvent(12, handler);
    }

    public void registerImsMessageNotification(Handler handler, int what) {
        registerRadioEvent(13, handler, what);
    }

    public void unregisterImsMessageNotification(Handler handler) {
        unregisterRadioEvent(13, handler);
    }

    /**
     * asInterface returns null for a null binder, so callers get null while the service is not
     * registered. The lookup is repeated on every call.
     */
    public ISubsysRadio getRadioService() {
        return ISubsysRadio.Stub.asInterface(ServiceManager.getService(SERVICE_NAME));
    }

    /**
     * The blocking calls below share one pattern: a fallback value, a fresh service lookup, and
     * any RemoteException swallowed. Here false means disabled, service absent or call failed,
     * with no way to tell these apart.
     */
    public boolean isSimlockEnabled() {
        boolean result = false;
        try {
            ISubsysRadio radio = getRadioService();
            if (radio != null) {
                result = radio.isSimlockEnabled();
            }
        } catch (RemoteException e) {
        }
        return result;
    }

    public boolean isImsUssdEnabled(int slot) {
        boolean result = false;
        try {
            ISubsysRadio radio = getRadioService();
            if (radio != null) {
                result = radio.isImsUssdEnabled(slot);
            }
        } catch (RemoteException e) {
        }
        return result;
    }

    public int getSimlockLockType() {
        // -1 is returned on absence or failure, so a caller cannot tell it from a service that
        // itself returns -1.
        int result = SIMLOCK_RESULT_ERROR;
        try {
            ISubsysRadio radio = getRadioService();
            if (radio != null) {
                result = radio.getSimlockLockType();
            }
        } catch (RemoteException e) {
        }
        return result;
    }

    public int getSimlockMaxRetry() {
        int result = SIMLOCK_RESULT_ERROR;
        try {
            ISubsysRadio radio = getRadioService();
            if (radio != null) {
                result = radio.getSimlockMaxRetry();
            }
        } catch (RemoteException e) {
        }
        return result;
    }

    public int getSimlockCurrentRetry() {
        int result = SIMLOCK_RESULT_ERROR;
        try {
            ISubsysRadio radio = getRadioService();
            if (radio != null) {
                result = radio.getSimlockCurrentRetry();
            }
        } catch (RemoteException e) {
        }
        return result;
    }

    public int getSimlockComboType() {
        int result = SIMLOCK_RESULT_ERROR;
        try {
            ISubsysRadio radio = getRadioService();
            if (radio != null) {
                result = radio.getSimlockComboType();
            }
        } catch (RemoteException e) {
        }
        return result;
    }

    public int getSimlockIsRegionVietnam() {
        int result = SIMLOCK_RESULT_ERROR;
        try {
            ISubsysRadio radio = getRadioService();
            if (radio != null) {
                result = radio.getSimlockIsRegionVietnam();
            }
        } catch (RemoteException e) {
        }
        return result;
    }

    public int getSimlockSimState(int slot) {
        int result = SIMLOCK_RESULT_ERROR;
        try {
            ISubsysRadio radio = getRadioService();
            if (radio != null) {
                result = radio.getSimlockSimState(slot);
            }
        } catch (RemoteException e) {
        }
        return result;
    }

    /**
     * Has no return value, so an absent service or a failed call goes unnoticed.
     */
    public void setSimlockAccumulatedTime(long accumulatedTime) {
        try {
            ISubsysRadio radio = getRadioService();
            if (radio != null) {
                radio.setSimlockAccumulatedTime(accumulatedTime);
            }
        } catch (RemoteException e) {
        }
    }

    public long getSimlockActivateTime() {
        // -1 marks a missing service or a failed call.
        long time = -1;
        try {
            ISubsysRadio radio = getRadioService();
            if (radio != null) {
                time = radio.getSimlockActivateTime();
            }
        } catch (RemoteException e) {
        }
        return time;
    }

    /**
     * Blocking counterpart of the Message-based setSimlockActivateTime. It returns the service's
     * int result, or -1 on failure.
     */
    public int setSimlockActivateTime(long time) {
        int result = SIMLOCK_RESULT_ERROR;
        try {
            ISubsysRadio radio = getRadioService();
            if (radio != null) {
                result = radio.setSimlockActivateTime(time);
            }
        } catch (RemoteException e) {
        }
        return result;
    }

    public long getSimlockFactoryResetTime() {
        long time = -1;
        try {
            ISubsysRadio radio = getRadioService();
            if (radio != null) {
                time = radio.getSimlockFactoryResetTime();
            }
        } catch (RemoteException e) {
        }
        return time;
    }

    public int setSimlockFactoryResetTime(long time) {
        int result = SIMLOCK_RESULT_ERROR;
        try {
            ISubsysRadio radio = getRadioService();
            if (radio != null) {
                result = radio.setSimlockFactoryResetTime(time);
            }
        } catch (RemoteException e) {
        }
        return result;
    }

    public byte getDeviceLockStatus() {
        // SIMLOCK_RESULT_ERROR is a constant that fits in a byte, so it narrows without a cast and
        // the fallback is the byte -1.
        byte result = SIMLOCK_RESULT_ERROR;
        try {
            ISubsysRadio radio = getRadioService();
            if (radio != null) {
                result = radio.getDeviceLockStatus();
            }
        } catch (RemoteException e) {
        }
        return result;
    }

    public byte[] getDeviceLockinfo() {
        // null on absence or failure, so callers must check before reading the array.
        byte[] result = null;
        try {
            ISubsysRadio radio = getRadioService();
            if (radio != null) {
                result = radio.getDeviceLockinfo();
            }
        } catch (RemoteException e) {
        }
        return result;
    }

    public byte getSimlockDelayLockState() {
        byte result = SIMLOCK_RESULT_ERROR;
        try {
            ISubsysRadio radio = getRadioService();
            if (radio != null) {
                result = radio.getSimlockDelayLockState();
            }
        } catch (RemoteException e) {
        }
        return result;
    }

    public byte getSimlockFeature() {
        byte result = SIMLOCK_RESULT_ERROR;
        try {
            ISubsysRadio radio = getRadioService();
            if (radio != null) {
                result = radio.getSimlockFeature();
            }
        } catch (RemoteException e) {
        }
        return result;
    }

    public byte getSimlockFeeState() {
        byte result = SIMLOCK_RESULT_ERROR;
        try {
            ISubsysRadio radio = getRadioService();
            if (radio != null) {
                result = radio.getSimlockFeeState();
            }
        } catch (RemoteException e) {
        }
        return result;
    }

    public int setSimlockFeeState(byte state) {
        int result = SIMLOCK_RESULT_ERROR;
        try {
            ISubsysRadio radio = getRadioService();
            if (radio != null) {
                result = radio.setSimlockFeeState(state);
            }
        } catch (RemoteException e) {
        }
        return result;
    }

    public byte[] getSimlockLockmark() {
        byte[] result = null;
        try {
            ISubsysRadio radio = getRadioService();
            if (radio != null) {
                result = radio.getSimlockLockmark();
            }
        } catch (RemoteException e) {
        }
        return result;
    }

    public byte getSimlockOperatorId() {
        byte result = SIMLOCK_RESULT_ERROR;
        try {
            ISubsysRadio radio = getRadioService();
            if (radio != null) {
                result = radio.getSimlockOperatorId();
            }
        } catch (RemoteException e) {
        }
        return result;
    }

    public byte getSimlockUnlockState(int slot) {
        // slot is passed straight to the service without any range check here.
        byte result = SIMLOCK_RESULT_ERROR;
        try {
            ISubsysRadio radio = getRadioService();
            if (radio != null) {
                result = radio.getSimlockUnlockState(slot);
            }
        } catch (RemoteException e) {
        }
        return result;
    }

    public byte[] getSimlockVersion() {
        byte[] result = null;
        try {
            ISubsysRadio radio = getRadioService();
            if (radio != null) {
                result = radio.getSimlockVersion();
            }
        } catch (RemoteException e) {
        }
        return result;
    }

    public int unlockSimlock(byte[] unlockParamters) {
        // Blocking form of unlockSimlock. It returns the service's int result, or -1 when the call
        // could not be made.
        int result = SIMLOCK_RESULT_ERROR;
        try {
            ISubsysRadio radio = getRadioService();
            if (radio != null) {
                result = radio.unlockSimlock(unlockParamters);
            }
        } catch (RemoteException e) {
        }
        return result;
    }

    public int updateKddiSimlockBlob(byte[] blob) {
        int result = SIMLOCK_RESULT_ERROR;
        try {
            ISubsysRadio radio = getRadioService();
            if (radio != null) {
                result = radio.updateKddiSimlockBlob(blob);
            }
        } catch (RemoteException e) {
        }
        return result;
    }

    public int updateSimlockBlob(byte[] blob) {
        int result = SIMLOCK_RESULT_ERROR;
        try {
            ISubsysRadio radio = getRadioService();
            if (radio != null) {
                result = radio.updateSimlockBlob(blob);
            }
        } catch (RemoteException e) {
        }
        return result;
    }

    public List<DlCarrierLog> getEchoLocateDlCarrierLog() {
        // null means no answer; an empty list would be the service's own answer.
        List<DlCarrierLog> result = null;
        try {
            ISubsysRadio radio = getRadioService();
            if (radio != null) {
                result = radio.getEchoLocateDlCarrierLog();
            }
        } catch (RemoteException e) {
        }
        return result;
    }

    public List<UlCarrierLog> getEchoLocateUlCarrierLog() {
        List<UlCarrierLog> result = null;
        try {
            ISubsysRadio radio = getRadioService();
            if (radio != null) {
                result = radio.getEchoLocateUlCarrierLog();
            }
        } catch (RemoteException e) {
        }
        return result;
    }

    public RrcLog getRrcLog() {
        // null when the service is missing or the call threw.
        RrcLog result = null;
        try {
            ISubsysRadio radio = getRadioService();
            if (radio != null) {
                result = radio.getRrcLog();
            }
        } catch (RemoteException e) {
        }
        return result;
    }

    private static final int MSG_GET_SYSTEM_SELECTION_PREFERENCE_RESPONSE = 2118;
    public void getSystemSelectionPreference(Message result) {
        sendMessengerRequest(MSG_GET_SYSTEM_SELECTION_PREFERENCE_RESPONSE, result);
    }


    private static final int MSG_SET_BAR_CELL_RESPONSE = 2109;

    public void setBarCell(int[] memberValues, Message result) {
        // int[] is sent as "keyIntArray".
        sendMessengerRequest(memberValues, MSG_SET_BAR_CELL_RESPONSE, result);
    }

    /**
     * These codes are used by setSimPath and getSimPath further down.
     */
    private static final int MSG_GET_SIMPATH_RESPONSE = 2106;
    private static final int MSG_SET_SIMPATH_RESPONSE = 2105;
    public static final int TEST_MODE_SMART_5G = 1;

    public long getTestModeMask() {
        // 0 is the fallback, so an absent service reads as an empty mask.
        long testModeMask = 0;
        try {
            ISubsysRadio radio = getRadioService();
            if (radio != null) {
                testModeMask = radio.getTestModeMask();
            }
        } catch (RemoteException e) {
        }
        return testModeMask;
    }

    private static final int MSG_NV_RESTORE_ALLOWED = 2051;
    public void restoreNvBackupAllowed(Message result) {
        sendMessengerRequest(MSG_NV_RESTORE_ALLOWED, result);
    }

    private static final int MSG_GET_NV_BACKUP_STAT = 2050;
    public void getNvBackupStat(byte emslot, Message result) {
        // A byte here, so the slot goes as "keyByte". getGsmPclPwr takes an int slot, which goes
        // as "keyInt".
        sendMessengerRequest(emslot, MSG_GET_NV_BACKUP_STAT, result);
    }

    private static final int MSG_NV_BACKUP = 2049;
    public void backupNvBackup(Message result) {
        sendMessengerRequest(MSG_NV_BACKUP, result);
    }

    private static final int MSG_NV_RESTORE = 2048;
    public void restoreNvBackup(Message result) {
        sendMessengerRequest(MSG_NV_RESTORE, result);
    }

    private static final int MSG_GET_MODEM_MODE_INFO = 2047;
    public void getOperationMode(Message result) {
        sendMessengerRequest(MSG_GET_MODEM_MODE_INFO, result);
    }

    private static final int MSG_SET_MODEM_MODE_INFO = 2059;
    public void setOperationMode(int modemOpMode,Message result) {
        // Sent as "keyInt".
        sendMessengerRequest(modemOpMode, MSG_SET_MODEM_MODE_INFO, result);
    }

    private static final int MSG_DETECT_MIPI_DEVICE = 2046;
    public void detectMipiDevice(Message result) {
        sendMessengerRequest(MSG_DETECT_MIPI_DEVICE, result);
    }

    private static final int MSG_SET_GSM_PCL_PWR_RESPONSE = 2044;
    public void setGsmPclPwr(int paddrPllRef, int rfTuned, Message result) {
        // Two Integers, so paddrPllRef becomes "keyInt1" and rfTuned "keyInt2".
        sendMessengerRequest(paddrPllRef, rfTuned, MSG_SET_GSM_PCL_PWR_RESPONSE, result);
    }

    private static final int MSG_GET_GSM_PCL_PWR_RESPONSE = 2045;
    public void getGsmPclPwr(int emslot, Message result) {
        // The int slot goes as "keyInt", unlike the byte slot of getNvBackupStat.
        sendMessengerRequest(emslot, MSG_GET_GSM_PCL_PWR_RESPONSE, result);
    }

    private static final int MSG_GET_NR5G_SUPPORT_RESPONSE = 2043;
    public void getNrSupport(Message result) {
        sendMessengerRequest( MSG_GET_NR5G_SUPPORT_RESPONSE, result);
    }

    private static final int MSG_SET_ACL_STATE_RESPONSE = 2042;
    public void setAclState(byte aclState, Message result) {
        // Sent as "keyByte".
        sendMessengerRequest(aclState, MSG_SET_ACL_STATE_RESPONSE, result);

    }

    private static final int MSG_SET_ASDIV_FIX_POSITION_RESPONSE = 2040;
    public void setAsdivFixPosition(int fixPos, int rfMode, Message result) {
        // fixPos becomes "keyInt1" and rfMode "keyInt2"; getAsdivFixPosition sends rfMode alone as
        // "keyInt".
        sendMessengerRequest(fixPos, rfMode, MSG_SET_ASDIV_FIX_POSITION_RESPONSE, result);
    }

    private static final int MSG_GET_ASDIV_FIX_POSITION_RESPONSE = 2041;
    public void getAsdivFixPosition(int rfMode, Message result) {
        sendMessengerRequest(rfMode, MSG_GET_ASDIV_FIX_POSITION_RESPONSE, result);
    }

    private static final int MSG_GET_SERVING_CELL_INFO_RESPONSE = 2039;
    public void getServingCellInfo(Message result) {
        sendMessengerRequest(MSG_GET_SERVING_CELL_INFO_RESPONSE, result);
    }

    private static final int MSG_DEL_EFS_CMD_RESPONSE = 2038;
    public void deleteEfsItem(int itemId, Message result) {
        // Sent as "keyInt".
        sendMessengerRequest(itemId, MSG_DEL_EFS_CMD_RESPONSE, result);
    }

    private static final int MSG_WRITE_EFS_CMD_RESPONSE = 2037;
    public void writeEfsItem(int itemId, byte[] itemContent, Message result) {
        // Integer and byte[] differ, so the values go as "keyInt" and "keyByteArray". writeNv uses
        // the same keys under another request code.
        sendMessengerRequest(itemId, itemContent, MSG_WRITE_EFS_CMD_RESPONSE, result);
    }

    private static final int MSG_READ_EFS_CMD_RESPONSE = 2036;
    public void readEfsItem(int itemId, Message result) {
        sendMessengerRequest(itemId, MSG_READ_EFS_CMD_RESPONSE, result);
    }

    private static final int MSG_SET_CARRIER_OMACP_FQDN_RESPONSE = 2035;
    public void setCarrierOmacpFqdn(String capr, Message result) {
        // Sent as "keyString".
        sendMessengerRequest(capr, MSG_SET_CARRIER_OMACP_FQDN_RESPONSE, result);
    }

    private static final int MSG_WRITE_NV_RESPONSE = 2034;
    public void writeNv(int itemId, byte[] itemContent, Message result) {
        sendMessengerRequest(itemId, itemContent, MSG_WRITE_NV_RESPONSE, result);
    }

    /**
     * @param gpioNum GPIO number
     * @param value value to send
     * @param result
     */
    private static final int MSG_SET_GPIO_STATUS = 2032;

    public void setGpioStatus(int gpioNum, byte value, Message result) {
            // gpioNum goes as "keyInt" and value as "keyByte"; getGpioStatus sends gpioNum alone
            // as "keyInt".
            sendMessengerRequest(gpioNum, value, MSG_SET_GPIO_STATUS, result);
        }

    private static final int MSG_GET_QLINK_SLAVE_ID = 2058;
    public void testQlinkSlaveId(int qlinkPort, Message result) {
        sendMessengerRequest(qlinkPort, MSG_GET_QLINK_SLAVE_ID, result);
    }

    private static final int MSG_GET_QLINK_PING = 2057;
    public void testQlinkPing(int qlinkPort, Message result) {
        sendMessengerRequest(qlinkPort, MSG_GET_QLINK_PING, result);
    }

    private static final int MSG_GET_QLINK_BLER = 2056;
    public void testQlinkBler(int value, Message result) {
        sendMessengerRequest(value, MSG_GET_QLINK_BLER, result);
    }


    private static final int MSG_GET_DIG_ANT_ID = 2055;
    public void getAntId(int emslot, int ant, Message result) {
        // emslot becomes "keyInt1" and ant "keyInt2".
        sendMessengerRequest(emslot, ant, MSG_GET_DIG_ANT_ID, result);
    }

    private static final int MSG_GET_BAND_RESPONSE = 2054;
    public void getBand(int emslot, Message result) {
        sendMessengerRequest(emslot,  MSG_GET_BAND_RESPONSE, result);
    }

    private static final int MSG_GET_RF_TX_INFO_RESPONSE = 2053;
    /**
     * The Bundle is built by hand with numbered keys "keyInt1" to "keyInt9", the names
     * putParameters would give nine ints. No helper takes that many values. info must be non-null,
     * and the key order is what the service reads.
     */
    public void getTxAdc(RfTxAdcInfo info, Message result) {

        Handler handler = result.getTarget();
        Messenger msg = new Messenger(handler);
        try {
            Messenger server = getServerMessenger();
            if (server != null) {
                final Bundle bundle = new Bundle();
                bundle.putInt(RADIO_CLIENT_MSG_WHAT, result.what);
                bundle.putInt(PARAMETER_KEY_SUBID, mSubId);
                // The order runs radioTech, band, bandwidth, ulChannel, dlChannel, dbm, ant,
                // subband, paIndex. This is not setRfTxInfo's order: there "keyInt7" is onOff
                // rather than ant.
                bundle.putInt("keyInt1", info.radioTech);
                bundle.putInt("keyInt2", info.band);
                bundle.putInt("keyInt3", info.bandwidth);
                bundle.putInt("keyInt4", info.ulChannel);
                bundle.putInt("keyInt5", info.dlChannel);
                bundle.putInt("keyInt6", info.dbm);
                bundle.putInt("keyInt7", info.ant);
                bundle.putInt("keyInt8", info.subband);
                bundle.putInt("keyInt9", info.paIndex);

                Message msgRequest = handler.obtainMessage(MSG_GET_RF_TX_INFO_RESPONSE);
                msgRequest.setData(bundle);
                msgRequest.replyTo = msg;
                server.send(msgRequest);
            } else {
                Log.e(LOG_TAG, "getServerMessenger error");
            }
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
    }

    private static final int MSG_GET_MODEM_MODEM_TASK_HEAP_RESPONSE = 2052;
    public void getModemTaskHeapInfo(Message result) {
        sendMessengerRequest(MSG_GET_MODEM_MODEM_TASK_HEAP_RESPONSE, result);
    }


    private static final int MSG_GET_BANDS_TX_NUM_RESPONSE = 2066;
    public void getBandsTxNum(int slot_id, int techType, int bandNum, Message result) {
        // Three Integers, so slot_id, techType and bandNum become "keyInt1" to "keyInt3".
        sendMessengerRequest(slot_id, techType, bandNum,  MSG_GET_BANDS_TX_NUM_RESPONSE, result);
    }

    private static final int MSG_SEND_DCI_TX_SYNC_REQ_AND_RSP = 2065;

    /**
     * Built by hand because the three-parameter helper adds nothing when two values share a class.
     * Here the array goes under the bare "keyByteArray" while the two lengths are numbered.
     */
    public void sendDciSyncReqAndRsp(byte[] dciReq, int dciReqLen, int dciRspLen, Message result) {
        Handler handler = result.getTarget();
        Messenger msg = new Messenger(handler);
        try {
            Messenger server = getServerMessenger();
            if (server != null) {
                final Bundle bundle = new Bundle();
                bundle.putInt(RADIO_CLIENT_MSG_WHAT, result.what);
                bundle.putInt(PARAMETER_KEY_SUBID, mSubId);
                bundle.putByteArray("keyByteArray", dciReq);
                bundle.putInt("keyInt1", dciReqLen);
                bundle.putInt("keyInt2", dciRspLen);

                Message msgRequest = handler.obtainMessage(MSG_SEND_DCI_TX_SYNC_REQ_AND_RSP);
                msgRequest.setData(bundle);
                msgRequest.replyTo = msg;
                server.send(msgRequest);
            } else {
                Log.e(LOG_TAG, "getServerMessenger error");
            }
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
    }

    private static final int MSG_CONFIG_GSM_TIMING_DATA_RESPONSE = 2067;
    /**
     * Built by hand because the five-parameter helper needs one class for all values. The two ints
     * and the three arrays are numbered separately, each group from 1.
     */
    public void configGsmTimingData(int value1, int value2, int[] array1, int[] array2, int[] array3, Message result) {

        Handler handler = result.getTarget();
        Messenger msg = new Messenger(handler);
        try {
            Messenger server = getServerMessenger();
            if (server != null) {
                final Bundle bundle = new Bundle();
                bundle.putInt(RADIO_CLIENT_MSG_WHAT, result.what);
                bundle.putInt(PARAMETER_KEY_SUBID, mSubId);
                bundle.putInt("keyInt1", value1);
                bundle.putInt("keyInt2", value2);
                // The array keys restart at 1 independently of the int keys, so "keyInt1" and
                // "keyIntArray1" coexist.
                bundle.putIntArray("keyIntArray1", array1);
                bundle.putIntArray("keyIntArray2", array2);
                bundle.putIntArray("keyIntArray3", array3);

                Message msgRequest = handler.obtainMessage(MSG_CONFIG_GSM_TIMING_DATA_RESPONSE);
                msgRequest.setData(bundle);
                msgRequest.replyTo = msg;
                server.send(msgRequest);
            } else {
                Log.e(LOG_TAG, "getServerMessenger error");
            }
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
    }

    private static final int MSG_CLEAN_RX_CHAIN_CONFIG_RESPONSE = 2093;

    public void cleanRxChainConfig(Message result) {
        sendMessengerRequest(MSG_CLEAN_RX_CHAIN_CONFIG_RESPONSE, result);
    }

    private static final int MSG_REQUIRE_MODEM_REBOOT_RESPONSE = 2085;
    public void requireModemReboot(Message result) {
        sendMessengerRequest(MSG_REQUIRE_MODEM_REBOOT_RESPONSE, result);
    }

    private static final int MSG_CLEAR_FILTER_ARFCN_RESPONSE = 2087;
    public void clearFilterArfcn(Message result) {
        sendMessengerRequest(MSG_CLEAR_FILTER_ARFCN_RESPONSE, result);
    }

    private static final int MSG_SET_FILTER_ARFCN_RESPONSE = 2086;
    public void setFilterArfcn(short arfcn, Message result) {
        // A short, so it is sent as "keyShort".
        sendMessengerRequest(arfcn, MSG_SET_FILTER_ARFCN_RESPONSE, result);
    }

    private static final int MSG_UNLOCK_CELL_AND_BAND_RESPONSE = 2080;
    public void unlockCellAndBand(int band_mask, Message result) {
        // Sent as "keyInt".
        sendMessengerRequest(band_mask, MSG_UNLOCK_CELL_AND_BAND_RESPONSE, result);
    }

    private static final int MSG_LOCK_CELL_AND_BAND_RESPONSE = 2079;
    public void lockCellAndBand(int band_mask, int arfcn, int pci, int mcc, int mnc, Message result) {
        // Five Integers, sent in argument order as "keyInt1" to "keyInt5".
        sendMessengerRequest(band_mask, arfcn, pci, mcc, mnc, MSG_LOCK_CELL_AND_BAND_RESPONSE, result);
    }

    private static final int MSG_REGISTER_NR5G_STATE_EVENT_RESPONSE = 2078;
    public void registerNr5gStatsEvent(byte enable, Message result) {
        // Sent as "keyByte".
        sendMessengerRequest(enable, MSG_REGISTER_NR5G_STATE_EVENT_RESPONSE, result);
    }

    private static final int MSG_SET_DIAGNOSE_CONFIG_RESPONSE = 2077;
    public void setDiagnoseConfig(int type, int[] config, Message result) {
        // type goes as "keyInt" and config as "keyIntArray".
        sendMessengerRequest(type, config, MSG_SET_DIAGNOSE_CONFIG_RESPONSE, result);
    }

    private static final int MSG_GET_NR5G_BLER = 2076;
    public void getNr5gBler(Message result) {
        sendMessengerRequest(MSG_GET_NR5G_BLER, result);
    }

    private static final int MSG_GET_SAR_REGION_CODE_RESPONSE = 2075;
    public void getSarRegionCode(Message result) {
        sendMessengerRequest(MSG_GET_SAR_REGION_CODE_RESPONSE, result);
    }

    private static final int MSG_SET_SAR_REGION_CODE_RESPONSE = 2074;
    public void setSarRegionCode(int regionCode, Message result) {
        sendMessengerRequest(regionCode, MSG_SET_SAR_REGION_CODE_RESPONSE, result);
    }

    private static final int MSG_GET_SAR_DSI_STATE_RESPONSE = 2073;

    public void getSarDsiState(Message result) {
        sendMessengerRequest(MSG_GET_SAR_DSI_STATE_RESPONSE, result);
    }

    private static final int MSG_SET_SAR_DSI_STATE_RESPONSE = 2072;
    public void setSarDsiState(int state, Message result) {
        // Sent as "keyInt", like the other single-int SAR setters here.
        sendMessengerRequest(state, MSG_SET_SAR_DSI_STATE_RESPONSE, result);
    }


    private static final int MSG_SET_SAR_CONTROL_STATE_RESPONSE = 2071;
    public void setSarControlState(int state, Message result) {
        sendMessengerRequest(state, MSG_SET_SAR_CONTROL_STATE_RESPONSE, result);
    }

    private static final int MSG_CALIBRATION_STATE_RESPONSE = 2068;
    public void setCalibrationState(int state, Message result) {
        sendMessengerRequest(state, MSG_CALIBRATION_STATE_RESPONSE, result);
    }

    private static final int MSG_INIT_RF_PATH_RESPONSE = 2069;

    public void initRfPath(Message result) {
        sendMessengerRequest(MSG_INIT_RF_PATH_RESPONSE, result);
    }

    private static final int MSG_GET_PHY_SLOT_STATE_RESPONSE = 2091;
    public void getPhySlotState(Message result) {
        sendMessengerRequest(MSG_GET_PHY_SLOT_STATE_RESPONSE, result);
    }

    private static final int MSG_SET_ANT_MAX_TX_PWR = 2090;
    public void setAntMaxPower(byte pwrlimit, Message result) {
        // Sent as "keyByte".
        sendMessengerRequest(pwrlimit, MSG_SET_ANT_MAX_TX_PWR, result);
    }


    private static final int MSG_SET_MAX_TX_PWR = 2083;

    public void setMaxTxPower(int tech_type, int band, int max_tx_power, Message result) {
        // Three Integers, so tech_type, band and max_tx_power become "keyInt1" to "keyInt3".
        sendMessengerRequest(tech_type, band, max_tx_power,MSG_SET_MAX_TX_PWR, result);
    }

    private static final int MSG_SET_TAS_FORCE_IDX_BY_RAT_RESPONSE = 2082;
    public void setTasForceIdxByRat(int mRadioTech, int mInd, int mSubId, int enbale, Message result) {
        // The mSubId parameter hides the field of the same name. The Bundle's "subId" key still
        // comes from the field, and this argument travels as "keyInt3" after mRadioTech and mInd,
        // with enbale as "keyInt4".
        sendMessengerRequest(mRadioTech, mInd, mSubId, enbale, MSG_SET_TAS_FORCE_IDX_BY_RAT_RESPONSE, result);
    }

    private static final int MSG_ENABLE_MODEM_SAR_COMMAND_RESPONSE = 2081;

    public void setSarEvent(int enable, boolean msgType, Message result) {
        // Integer and Boolean differ, so the values go as "keyInt" and "keyBoolean".
        sendMessengerRequest(enable, msgType, MSG_ENABLE_MODEM_SAR_COMMAND_RESPONSE, result);
    }

    private static final int MSG_GET_ANT_FORCE_STATE_BY_RAT_RESPONSE = 2089;
    public void getAntForceStateByRat(int radioTech, Message result) {
        sendMessengerRequest(radioTech, MSG_GET_ANT_FORCE_STATE_BY_RAT_RESPONSE, result);
    }

    private static final int MSG_SET_ANT_FORCE_STATE_BY_RAT_RESPONSE = 2088;
    public void setAntForceStateByRat(int radioTech, int state, Message result) {
        // radioTech becomes "keyInt1" and state "keyInt2".
        sendMessengerRequest(radioTech, state, MSG_SET_ANT_FORCE_STATE_BY_RAT_RESPONSE, result);
    }

    private static final int MSG_INIT_PA_AGING_TEST = 2084;
    public void initPaAgingTest(int configFileIdx, Message result) {
        sendMessengerRequest(configFileIdx, MSG_INIT_PA_AGING_TEST, result);
    }

    private static final int MSG_TRIGGER_MODEM_CRASH = 2062;
    public void triggerModemCrash(Message result) {
        sendMessengerRequest(MSG_TRIGGER_MODEM_CRASH, result);
    }

    private static final int MSG_SET_NSA_AND_SA_MODE = 2028;
    public void setFiveGSaNsaMode(int mode, Message result) {
        // Sent as "keyInt".
        sendMessengerRequest(mode, MSG_SET_NSA_AND_SA_MODE, result);

    }

    private static final int MSG_GET_NSA_AND_SA_MODE = 2029;
    public void getFiveGSaNsaMode(Message result) {
        sendMessengerRequest(MSG_GET_NSA_AND_SA_MODE, result);
    }

    private static final int MSG_SET_RX_CHAINS_NUMBER_RESPONSE = 2064;
    public void setRxChainsNumber(int rxChains, Message result) {
        sendMessengerRequest( rxChains, MSG_SET_RX_CHAINS_NUMBER_RESPONSE, result);
    }

    private static final int MSG_SET_RF_DEBUG_MASK_RESPONSE = 2063;
    public void setRfDebugMask(int mask, Message result) {
        sendMessengerRequest( mask, MSG_SET_RF_DEBUG_MASK_RESPONSE, result);
    }

    private static final int MSG_CONFIG_PA_ICQ_DATA_RESPONSE = 2061;
    /**
     * Nineteen values are more than any helper overload takes, so the Bundle is filled by hand as
     * "keyInt1" to "keyInt19". info must be non-null.
     */
    public void configPaIcqData(RfCfgPaInfo info, Message result) {

        Handler handler = result.getTarget();
        Messenger msg = new Messenger(handler);
        try {
            Messenger server = getServerMessenger();
            if (server != null) {
                final Bundle bundle = new Bundle();
                bundle.putInt(RADIO_CLIENT_MSG_WHAT, result.what);
                bundle.putInt(PARAMETER_KEY_SUBID, mSubId);
                // The order runs onOff, techType, band and rfMode, then the three register
                // addresses, then four range values for each address in turn.
                bundle.putInt("keyInt1", info.onOff);
                bundle.putInt("keyInt2", info.techType);
                bundle.putInt("keyInt3", info.band);
                bundle.putInt("keyInt4", info.rfMode);
                bundle.putInt("keyInt5", info.regAddr0);
                bundle.putInt("keyInt6", info.regAddr1);
                bundle.putInt("keyInt7", info.regAddr2);
                bundle.putInt("keyInt8", info.addr0Range0);
                bundle.putInt("keyInt9", info.addr0Range1);
                bundle.putInt("keyInt10", info.addr0Range2);
                bundle.putInt("keyInt11", info.addr0Range3);
                bundle.putInt("keyInt12", info.addr1Range0);
                bundle.putInt("keyInt13", info.addr1Range1);
                bundle.putInt("keyInt14", info.addr1Range2);
                bundle.putInt("keyInt15", info.addr1Range3);
                bundle.putInt("keyInt16", info.addr2Range0);
                bundle.putInt("keyInt17", info.addr2Range1);
                bundle.putInt("keyInt18", info.addr2Range2);
                bundle.putInt("keyInt19", info.addr2Range3);

                Message msgRequest = handler.obtainMessage(MSG_CONFIG_PA_ICQ_DATA_RESPONSE);
                msgRequest.setData(bundle);
                msgRequest.replyTo = msg;
                server.send(msgRequest);
            } else {
                Log.e(LOG_TAG, "getServerMessenger error");
            }
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
    }

    private static final int MSG_SET_RF_TX_INFO_RESPONSE = 2060;
    /**
     * Sends sixteen values as "keyInt1" to "keyInt16". txInfoValues lists the same fields in the
     * same order for setRfTxInfo2, setComboRfTxInfo and setRfTxPower, so a change here has to be
     * mirrored there.
     */
    public void setRfTxInfo(SubsysRadioTxInfo subsysRadioTxInfo, Message result) {

        Handler handler = result.getTarget();
        Messenger msg = new Messenger(handler);
        try {
            Messenger server = getServerMessenger();
            if (server != null) {
                final Bundle bundle = new Bundle();
                bundle.putInt(RADIO_CLIENT_MSG_WHAT, result.what);
                bundle.putInt(PARAMETER_KEY_SUBID, mSubId);
                bundle.putInt("keyInt1", subsysRadioTxInfo.radioTech);
                bundle.putInt("keyInt2", subsysRadioTxInfo.band);
                bundle.putInt("keyInt3", subsysRadioTxInfo.bandwidth);
                bundle.putInt("keyInt4", subsysRadioTxInfo.ulChannel);
                bundle.putInt("keyInt5", subsysRadioTxInfo.dlChannel);
                bundle.putInt("keyInt6", subsysRadioTxInfo.dbm);
                bundle.putInt("keyInt7", subsysRadioTxInfo.onOff);
                bundle.putInt("keyInt8", subsysRadioTxInfo.ant);
                bundle.putInt("keyInt9", subsysRadioTxInfo.startRb);
                bundle.putInt("keyInt10", subsysRadioTxInfo.rbNumber);
                bundle.putInt("keyInt11", subsysRadioTxInfo.subband);
                bundle.putInt("keyInt12", subsysRadioTxInfo.paIndex);
                bundle.putInt("keyInt13", subsysRadioTxInfo.dutycycle);
                bundle.putInt("keyInt14", subsysRadioTxInfo.waveform);
                bundle.putInt("keyInt15", subsysRadioTxInfo.modulation);
                bundle.putInt("keyInt16", subsysRadioTxInfo.scs);

                Message msgRequest = handler.obtainMessage(MSG_SET_RF_TX_INFO_RESPONSE);
                msgRequest.setData(bundle);
                msgRequest.replyTo = msg;
                server.send(msgRequest);
            } else {
                Log.e(LOG_TAG, "getServerMessenger error");
            }
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
    }

    private static final int MSG_SET_SAR_STATE_RESPONSE = 2070;

    public void setSarState(int state, int value, Message result) {
        // state becomes "keyInt1" and value "keyInt2".
        sendMessengerRequest(state, value, MSG_SET_SAR_STATE_RESPONSE, result);
    }

    public void setBandMode(int band, Message result) {
            // The request code is MSG_SET_BAND_MODE, declared near the event codes; band goes as
            // "keyInt".
            sendMessengerRequest(band, MSG_SET_BAND_MODE, result);
        }

    private static final int MSG_GET_AVAILABLE_MODE_RESPONSE = 2031;
    public void getAvailableBandModes(Message msg) {
        sendMessengerRequest(MSG_GET_AVAILABLE_MODE_RESPONSE, msg);
    }

    private static final int MSG_GET_GPIO_STATUS_RESPONSE = 2099;
    public void getGpioStatus(int gpioNum, Message result) {
        // Sent as "keyInt".
        sendMessengerRequest(gpioNum, MSG_GET_GPIO_STATUS_RESPONSE, result);
    }

    private static final int MSG_GET_SIM_TRAY_STATUS_RESPONSE = 2098;

    public void getSimTrayStatus( Message result) {
        sendMessengerRequest(MSG_GET_SIM_TRAY_STATUS_RESPONSE, result);
    }

    private static final int MSG_SET_SAR_SENSOR_CHANNEL_RESPONSE = 2097;
    public void setSarSensorChannel(int channel, Message result) {
        sendMessengerRequest(channel, MSG_SET_SAR_SENSOR_CHANNEL_RESPONSE, result);
    }

    private static final int MSG_CONNECT_SAR_SENSOR_RESPONSE = 2095;
    public void connectSarSensor(Message result) {
        sendMessengerRequest(MSG_CONNECT_SAR_SENSOR_RESPONSE, result);
    }

    private static final int MSG_DISCONNECT_SAR_SENSOR_RESPONSE = 2096;
    public void disconnectSarSensor(Message result) {
        sendMessengerRequest(MSG_DISCONNECT_SAR_SENSOR_RESPONSE, result);
    }

    private static final int MSG_GET_TX_RX_INFO_RESPONSE = 2094;
    public void getTxRxInfo(int radioTech, Message result) {
        sendMessengerRequest(radioTech, MSG_GET_TX_RX_INFO_RESPONSE, result);
    }

    private static final int MSG_SET_RX_DIVERSITY_RESPONSE = 2114;

    public void setRxDiversity(int packet_type, byte antInfo, Message result) {
        // Integer and Byte differ, so the values go as "keyInt" and "keyByte".
        sendMessengerRequest(packet_type, antInfo, MSG_SET_RX_DIVERSITY_RESPONSE, result);
    }

    private static final int MSG_SET_RX_CHAIN_CONFIG_RESPONSE = 2092;

    public void setRxChainConfig(byte chainPolicy, Message result) {
        sendMessengerRequest(chainPolicy, MSG_SET_RX_CHAIN_CONFIG_RESPONSE, result);
    }

    private static final int MSG_GET_LTE_CA_BAND_COMBO_RESPONSE = 2116;

    public void getCABandCombo(int ratMode, Message result) {
        sendMessengerRequest(ratMode, MSG_GET_LTE_CA_BAND_COMBO_RESPONSE, result);
    }


    private static final int MSG_GET_AUTO_ANSWER_STATUS_RESPONSE = 2108;

    public void getAutoAnswerStatus( Message result) {
        sendMessengerRequest(MSG_GET_AUTO_ANSWER_STATUS_RESPONSE, result);
    }

    private static final int MSG_SET_AUTO_ANSWER_STATUS_RESPONSE = 2107;

    public void setAutoAnswerStatus(boolean enable, Message result) {
        // A boolean is boxed and sent as "keyBoolean".
        sendMessengerRequest(enable, MSG_SET_AUTO_ANSWER_STATUS_RESPONSE, result);
    }

    private static final int MSG_GET_CAPABILITY_RESPONSE = 2111;

    public void getCapability(Message result) {
        sendMessengerRequest( MSG_GET_CAPABILITY_RESPONSE, result);
    }

    private static final int MSG_SET_CAPABILITY_RESPONSE = 2110;

    public void setCapability(byte mode, Message result) {
        // Sent as "keyByte".
        sendMessengerRequest(mode, MSG_SET_CAPABILITY_RESPONSE, result);
    }

    public void setSimPath(int advancedMode, Message result) {
        // Uses MSG_SET_SIMPATH_RESPONSE, declared earlier next to MSG_GET_SIMPATH_RESPONSE.
        sendMessengerRequest(advancedMode, MSG_SET_SIMPATH_RESPONSE, result);
    }

    public void getSimPath(Message result) {
        sendMessengerRequest(MSG_GET_SIMPATH_RESPONSE, result);
    }


    private static final int MSG_SET_UIM_POWER_STATUS_RESPONSE = 2100;

    public void setUimPowerStatus(byte status, Message result) {
        sendMessengerRequest(status, MSG_SET_UIM_POWER_STATUS_RESPONSE, result);
    }

    private static final int MSG_GET_ASDIV_STATES_RESPONSE = 2104;

    public void getAsdivStates(int scenarios, Message result) {
        sendMessengerRequest(scenarios, MSG_GET_ASDIV_STATES_RESPONSE, result);
    }

    private static final int MSG_GET_SIM_CARD_TYPE = 2103;

    public void getSimCardType(int slot, Message result) {
        sendMessengerRequest(slot, MSG_GET_SIM_CARD_TYPE, result);
    }

    private static final int MSG_SET_PREFER_NR_MODE_RESPONSE = 2102;

    public void setPreferNrMode(byte preferMode, Message result) {
        // Sent as "keyByte".
        sendMessengerRequest(preferMode, MSG_SET_PREFER_NR_MODE_RESPONSE, result);
    }

    private static final int MSG_GET_PREFER_NR_MODE_RESPONSE = 2101;

    public void getPreferNrMode(Message result) {
        sendMessengerRequest(MSG_GET_PREFER_NR_MODE_RESPONSE, result);
    }


    private static final int MSG_GET_LTE_POWER_CLASS_RESPONSE = 2115;

    public void getLtePowerClass(Message result) {
        sendMessengerRequest(MSG_GET_LTE_POWER_CLASS_RESPONSE, result);
    }

    private static final int MSG_SET_NR_BAND_PREFER_RESPONSE = 2112;
    public void setNrBandPrefer(int ratMode, byte[] nrBand, Message result) {
        // Sent as "keyInt" and "keyByteArray".
        sendMessengerRequest(ratMode, nrBand, MSG_SET_NR_BAND_PREFER_RESPONSE, result);
    }

    private static final int MSG_GET_NR_BAND_PREFER_RESPONSE = 2113;
    public void getNrBandPrefer(Message result) {
        sendMessengerRequest(MSG_GET_NR_BAND_PREFER_RESPONSE, result);
    }

    private static final int MSG_SET_CA_BAND_COMBO_RESPONSE = 2117;

    public void setCABandCombo(int modemId, byte enable, byte[] ca, Message nv) {

        // All three classes differ, so modemId, enable and ca go as "keyInt", "keyByte" and
        // "keyByteArray". The reply Message is the one named nv.
        sendMessengerRequest(modemId, enable, ca, MSG_SET_CA_BAND_COMBO_RESPONSE, nv);
    }

    private static final int MSG_GET_PROT_INFO_RESPONSE = 2140;
    public void getProtInfo(Message nv) {
        sendMessengerRequest( MSG_GET_PROT_INFO_RESPONSE, nv);
    }

    private static final int MSG_GET_SIMLOCK_CATEGORY_DATA = 2127;

    public void getSimlockCategoryData( Message result) {
        sendMessengerRequest(MSG_GET_SIMLOCK_CATEGORY_DATA, result);
    }

    private static final int MSG_GET_FULLVOICE_STATUS = 2145;
    public void getNr5gFullVoiceSupport(Message nv) {
        sendMessengerRequest( MSG_GET_FULLVOICE_STATUS, nv);
    }

    private static final int MSG_GET_VOICE_CONFIG_RESPONSE = 2142;
    public void getVoiceConfig(Message nv) {
        sendMessengerRequest(MSG_GET_VOICE_CONFIG_RESPONSE, nv);
    }
    private static final int MSG_GET_CALL_INFO_RESPONSE = 2143;

    public void getCallInfo(Message nv) {
        sendMessengerRequest( MSG_GET_CALL_INFO_RESPONSE, nv);
    }

    private static final int MSG_SET_FULLVOICE_SETTING = 2146;
    public void setNr5gFullVoiceSupport(byte sub_cmd ,Message nv) {
        // Sent as "keyByte".
        sendMessengerRequest( sub_cmd, MSG_SET_FULLVOICE_SETTING, nv);
    }

    private static final int MSG_SET_VOICE_ROAMING_RESPONSE = 2144;

    public void setVoiceRoaming(byte reason, byte mode, Message nv) {
        // Two Bytes, so reason becomes "keyByte1" and mode "keyByte2".
        sendMessengerRequest(reason, mode, MSG_SET_VOICE_ROAMING_RESPONSE, nv);
    }

    private static final int MSG_SET_UST_5GUC_MODE_RESPONSE = 2153;

    public void setUst5gUCConfig(byte subId, byte operation, byte mmsEnable, Message nv){
        // Three Bytes, sent as "keyByte1" to "keyByte3". The byte subId argument is one of them
        // and is separate from the Bundle's "subId", which still comes from the field.
        sendMessengerRequest(subId, operation, mmsEnable, MSG_SET_UST_5GUC_MODE_RESPONSE, nv);
    }

    private final static int  MSG_GET_UST_5GUC_INFO_RESPONSE = 2152;

    public void getUst5gUCConfig(Message nv) {
        sendMessengerRequest(MSG_GET_UST_5GUC_INFO_RESPONSE, nv);
    }

    private static final int MSG_SET_RAT_ACQUISITION_ORDER = 2147;

    public void setRatAcqOrder(int order, Message nv) {
        sendMessengerRequest(order, MSG_SET_RAT_ACQUISITION_ORDER, nv);
    }

    private static final int MSG_GET_MODEM_HEAP_LIST_RESPONSE = 2148;
    public void getModemHeapList( Message nv) {
        sendMessengerRequest(MSG_GET_MODEM_HEAP_LIST_RESPONSE, nv);
    }

    private static final int MSG_GET_MODEM_HEAP_INFO_RESPONSE = 2149;

    public void getModemHeapInfo(String name, Message nv) {
        // Sent as "keyString".
        sendMessengerRequest( name, MSG_GET_MODEM_HEAP_INFO_RESPONSE, nv);
    }

    private static final int MSG_GET_MOTION_SENSOR_RESPONSE = 2151;

    public void getMotionState(Message nv) {
        sendMessengerRequest( MSG_GET_MOTION_SENSOR_RESPONSE, nv);
    }

    private static final int MSG_SET_MOTION_SENSOR_RESPONSE = 2150;
    public void setMotionConfig(int[] sub_cmd ,Message nv) {

        // Sent as "keyIntArray".
        sendMessengerRequest( sub_cmd, MSG_SET_MOTION_SENSOR_RESPONSE, nv);
    }

    private static final int MSG_DEACTIVATE_PDC_REQ = 2154;
    public void setPdcDeactivate(int index, Message nv) {
        sendMessengerRequest(index, MSG_DEACTIVATE_PDC_REQ, nv);
    }

    private static final int MSG_ACTIVATE_PDC_REQ = 2155;
    public void setPdcActivate(int index, Message nv) {
        sendMessengerRequest(index, MSG_ACTIVATE_PDC_REQ, nv);
    }

    private static final int MSG_GET_POL_MGR_APN_REQ = 2156;
    public void getImsPolMgrApn(Message nv) {
        sendMessengerRequest( MSG_GET_POL_MGR_APN_REQ, nv);
    }

    private static final int MSG_GET_IMS_PROFILE_LIST = 2157;
    public void getImsProfileList(Message nv) {
        sendMessengerRequest( MSG_GET_IMS_PROFILE_LIST, nv);
    }

    private static final int MSG_GET_NETWORK_APN = 2158;
    public void getImsProfileApn(byte itemId ,Message nv) {
        sendMessengerRequest( itemId, MSG_GET_NETWORK_APN, nv);
    }

    private static final int MSG_SET_ULTIMATE_5G_EXPERIENCE_MODE = 2159;
    public void setUltimateFiveGExperienceMode(byte state, Message nv) {
        sendMessengerRequest(state, MSG_SET_ULTIMATE_5G_EXPERIENCE_MODE, nv);
    }

    private static final int MSG_ENABLE_OOS_LPM_CFG_MODEM = 2162;

    public void setOosLpmCfg(byte[] features, Message nv) {
        // Sent as "keyByteArray".
        sendMessengerRequest(features, MSG_ENABLE_OOS_LPM_CFG_MODEM, nv);

    }

    private static final int MSG_DEPRIORITIZE_NR = 2161;
    public void deprioritizeNr(byte bitmap, Message result) {
        // Sent as "keyByte".
        sendMessengerRequest(bitmap, MSG_DEPRIORITIZE_NR, result);
    }

    private static final int MSG_ENABLE_ENDC = 2160;
    public void enableEndc(byte enable, Message result) {
        sendMessengerRequest( enable, MSG_ENABLE_ENDC, result);
    }

    private static final int MSG_SET_RT_SAR_MODE = 2163;
    public void setRtSarMode(int set, Message result) {

        sendMessengerRequest( set, MSG_SET_RT_SAR_MODE, result);
    }

    private static final int MSG_GET_SNS_DATA_RESPONSE = 2164;
    public void getSarSnsData(Message result) {
        sendMessengerRequest( MSG_GET_SNS_DATA_RESPONSE, result);
    }

    private static final int MSG_GET_SAR_EVENT = 2165;
    public void getSarEvent(int type, Message result) {
        // Sent as "keyInt".
        sendMessengerRequest( type, MSG_GET_SAR_EVENT, result);
    }

    private static final int MSG_GET_DIAG_PKT_VERSION_MISMATCH_DB = 2166;
    public void getDiagPktVersionMismatchDb(Message result) {
        sendMessengerRequest(MSG_GET_DIAG_PKT_VERSION_MISMATCH_DB, result);
    }

    private static final int MSG_GET_LPH_5G_NR_SERVING_CELL_REPORT = 2167;
    public void getNrServingCellInfo(Message nv) {
        sendMessengerRequest( MSG_GET_LPH_5G_NR_SERVING_CELL_REPORT, nv);
    }

    private static final int MSG_GET_ANT_STATE_RESPONSE = 2135;
    public void getAnStatus(Message nv) {
        sendMessengerRequest( MSG_GET_ANT_STATE_RESPONSE, nv);
    }

    private static final int MSG_GET_LTE_CDMA_POSITION_RESPONSE = 2137;
    public void getCdmaPosition(Message nv) {
        sendMessengerRequest(MSG_GET_LTE_CDMA_POSITION_RESPONSE, nv);
    }

    private static final int MSG_GET_3GPP2_SUBSCRIPTION_INFORMATION_RESPONSE = 2136;
    public void get3gpp2SubInfo(Message nv) {
        sendMessengerRequest( MSG_GET_3GPP2_SUBSCRIPTION_INFORMATION_RESPONSE, nv);
    }

    private static final int MSG_GET_NAS_ACCOLC_CLASS_RESPONSE = 2138;
    public void getNasAccolc(Message nv) {
        sendMessengerRequest( MSG_GET_NAS_ACCOLC_CLASS_RESPONSE, nv);
    }

    private static final int MSG_GET_LTE_CA_INFO_RESPONSE = 2139;
    public void getLteCaInfo(Message nv) {
        sendMessengerRequest( MSG_GET_LTE_CA_INFO_RESPONSE, nv);
    }

    private static final int MSG_GET_NAS_SERVICE_DOMAIN_RESPONSE = 2141;
    public void getNasSysInfo(Message nv) {
        sendMessengerRequest( MSG_GET_NAS_SERVICE_DOMAIN_RESPONSE, nv);
    }

    private static final int MSG_GET_HDR_3GPP2_COLOR_CODE_RESPONSE = 2134;
    public void getHdrColorCode(Message nv) {
        sendMessengerRequest( MSG_GET_HDR_3GPP2_COLOR_CODE_RESPONSE, nv);
    }

    private static final int MSG_GET_ERR_RATE_RESPONSE = 2133;
    public void getErrRate(Message nv) {
        sendMessengerRequest( MSG_GET_ERR_RATE_RESPONSE, nv);
    }

    private static final int MSG_GET_HDR_3GPP2_INFORMATION_RESPONSE = 2130;
    public void getHdrInfo(Message nv) {
        sendMessengerRequest( MSG_GET_HDR_3GPP2_INFORMATION_RESPONSE, nv);
    }

    private static final int MSG_GET_MIP_PROFILE_RESPONSE = 2129;
    public void getMipProfile(Message nv) {
        sendMessengerRequest( MSG_GET_MIP_PROFILE_RESPONSE, nv);
    }

    private static final int MSG_GET_NAS_DEVICE_CONFIG_RESPONSE = 2128;

    public void getNasDeviceConfig(Message nv){
        sendMessengerRequest(MSG_GET_NAS_DEVICE_CONFIG_RESPONSE, nv);
    }

    private static final int MSG_RESTORE_RTN_RELATED_NV_RESPONSE = 2131;
    public void restoreRtnRelatedNv( Message nv) {
        sendMessengerRequest( MSG_RESTORE_RTN_RELATED_NV_RESPONSE, nv);
    }

    private static final int MSG_RESTORE_SCRTN_RELATED_NV_RESPONSE = 2132;
    public void restoreScrtnRelatedNv( Message nv) {
        sendMessengerRequest( MSG_RESTORE_SCRTN_RELATED_NV_RESPONSE, nv);
    }

    private static final int MSG_GET_PRL_VERSION_RESPONSE = 2121;
    public void getPrlVersion( Message nv) {
        sendMessengerRequest( MSG_GET_PRL_VERSION_RESPONSE, nv);
    }

    private static final int MSG_GET_DEVICE_REV_ID_RESPONSE = 2122;
    public void getDeviceRevId( Message nv) {
        sendMessengerRequest( MSG_GET_DEVICE_REV_ID_RESPONSE, nv);
    }

    private static final int MSG_GET_RATE_REDUCE_RESPONSE = 2123;
    public void getRateReduce( Message nv) {
        sendMessengerRequest( MSG_GET_RATE_REDUCE_RESPONSE, nv);
    }

    public static final int SAR_EVENT_TEST_CARD = 0;
    public static final int SAR_EVENT_HEAD_NEAR = 1;
    public static final int SAR_EVENT_5G_WIFI = 2;
    public static final int SAR_EVENT_2P4G_WIFI = 3;
    public static final int SAR_EVENT_SWTP_OTA = 4;
    public static final int SAR_EVENT_HOTSPOT = 5;
    public static final int SAR_EVENT_BLUETOOTH = 6;
    public static final int SAR_EVENT_FCC_ROMING = 7;

    private static final int MSG_GET_SIMLOCK_RSU_MODE = 2125;
    public void getSimlockRsuMode(Message msg) {
        sendMessengerRequest( MSG_GET_SIMLOCK_RSU_MODE, msg);
    }

    private static final int MSG_GET_SIMLOCK_FUSE = 2124;
    public void getSimlockFuseStatus(Message msg) {
        sendMessengerRequest( MSG_GET_SIMLOCK_FUSE, msg);
    }

    private static final int MSG_GET_SIMLOCK_LOCK_STATUS = 2126;
    public void getSimlockLockStatus(Message msg) {
        sendMessengerRequest( MSG_GET_SIMLOCK_LOCK_STATUS, msg);
    }

	private static final int MSG_GET_CELL_LOCATION_INFO = 2119;
    public void getCellLocationInfo(Message msg) {
        sendMessengerRequest( MSG_GET_CELL_LOCATION_INFO, msg);
    }

    private static final int MSG_GET_RF_BAND_INFO = 2120;
    public void getRfBandInfo(Message msg) {
        sendMessengerRequest( MSG_GET_RF_BAND_INFO, msg);
    }

    /**
     * Sends a request whose parameters are already in params, with the caller's "what" and this
     * instance's "subId" added, the same way sendMessengerRequest does.
     */
    private void sendBundleRequest(Bundle params, int request, Message result) {
        // Same contract as sendMessengerRequest, but for a Bundle the caller has already filled.
        // "what" and "subId" are written into that same Bundle, overwriting any entries under
        // those keys, and the Bundle then goes out as the request data.
        Handler handler = result.getTarget();
        try {
            Messenger server = getServerMessenger();
            if (server != null) {
                params.putInt(RADIO_CLIENT_MSG_WHAT, result.what);
                params.putInt(PARAMETER_KEY_SUBID, mSubId);
                Message msgRequest = handler.obtainMessage(request);
                msgRequest.setData(params);
                // The reply Messenger is built from the result's handler, as in the other senders,
                // so answers come back where the caller expects them.
                msgRequest.replyTo = new Messenger(handler);
                server.send(msgRequest);
            } else {
                Log.e(LOG_TAG, "getServerMessenger error");
            }
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
    }

    /**
     * The TX setting as setRfTxInfo sends it: keyInt1 to keyInt16.
     */
    private static int[] txInfoValues(SubsysRadioTxInfo info) {
        // Sixteen values in setRfTxInfo's key order. Index i ends up as "keyInt(i+1)" once passed
        // through intParameters, so radioTech is "keyInt1" and scs "keyInt16".
        return new int[]{info.radioTech, info.band, info.bandwidth, info.ulChannel, info.dlChannel,
                info.dbm, info.onOff, info.ant, info.startRb, info.rbNumber, info.subband,
                info.paIndex, info.dutycycle, info.waveform, info.modulation, info.scs};
    }

    /**
     * Numbers the values from 1. Example: {5, 7} gives "keyInt1" = 5 and "keyInt2" = 7, and an
     * empty array gives an empty Bundle.
     */
    private static Bundle intParameters(int[] values) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < values.length; i++) {
            bundle.putInt(PARAMETER_KEY_INT + (i + 1), values[i]);
        }
        return bundle;
    }

    private static final int MSG_SET_RF_TX_INFO2_RESPONSE = 2168;
    /**
     * keyInt1 to keyInt16 as setRfTxInfo, then the TX route, TX state, RX state and the five
     * reserved values as keyInt17 to keyInt24.
     */
    public void setRfTxInfo2(SubsysRadioTxInfo2 info, Message result) {
        int[] tx = txInfoValues(info);
        // copyOf keeps the sixteen TX values and zero-fills the rest. With five reserved values
        // the array holds 16 + 3 + 5 = 24 entries.
        int[] values = java.util.Arrays.copyOf(tx, tx.length + 3 + info.reserved.length);
        // Indexes 16, 17 and 18 become "keyInt17", "keyInt18" and "keyInt19".
        values[tx.length] = info.txRoute;
        values[tx.length + 1] = info.txState;
        values[tx.length + 2] = info.rxState;
        // The reserved values start at index 19, so the first reserved value becomes "keyInt20".
        System.arraycopy(info.reserved, 0, values, tx.length + 3, info.reserved.length);
        sendBundleRequest(intParameters(values), MSG_SET_RF_TX_INFO2_RESPONSE, result);
    }

    private static final int MSG_SET_COMBO_RF_TX_INFO_RESPONSE = 2169;
    /**
     * The bands of one combination: "keyInt" is their number and "keyIntArray" their TX settings,
     * 16 values a band in setRfTxInfo's order.
     */
    public void setComboRfTxInfo(SubsysRadioTxInfo[] infos, Message result) {
        // Sixteen slots per band, so band i fills indexes i * 16 to i * 16 + 15. Example: three
        // bands give 48 values, and the second band starts at index 16.
        int[] values = new int[infos.length * 16];
        for (int i = 0; i < infos.length; i++) {
            // The copy length of 16 requires txInfoValues to return at least sixteen values.
            System.arraycopy(txInfoValues(infos[i]), 0, values, i * 16, 16);
        }
        Bundle bundle = new Bundle();
        // The band count lets the service split the flat array back into sixteen-value groups. An
        // empty infos array sends a count of 0 and an empty array.
        bundle.putInt(PARAMETER_KEY_INT, infos.length);
        bundle.putIntArray(PARAMETER_KEY_INT_ARRAY, values);
        sendBundleRequest(bundle, MSG_SET_COMBO_RF_TX_INFO_RESPONSE, result);
    }

    private static final int MSG_SET_RF_TX_POWER_RESPONSE = 2170;
    /**
     * Changes the power of the running TX; the values go as setRfTxInfo sends them.
     */
    public void setRfTxPower(SubsysRadioTxInfo info, Message result) {
        // The keys are exactly those of setRfTxInfo; only the request code differs.
        sendBundleRequest(intParameters(txInfoValues(info)), MSG_SET_RF_TX_POWER_RESPONSE, result);
    }

    private static final int MSG_SET_POWER_BOOST_STATE_RESPONSE = 2171;
    public void setPowerBoostState(int state, Message result) {
        // Sent as "keyInt".
        sendMessengerRequest(state, MSG_SET_POWER_BOOST_STATE_RESPONSE, result);
    }

    private static final int MSG_SEND_ICC_CMD_RESPONSE = 2172;
    /**
     * The command goes as "keyObject"; the answer carries a SubsysIccRespInfo under "keyObject".
     */
    public void sendIccCmd(SubsysIccReqInfo info, Message result) {
        Bundle bundle = new Bundle();
        // putParcelable compiles only because SubsysIccReqInfo is Parcelable. The object is
        // marshalled into the Bundle when the request is sent.
        bundle.putParcelable(PARAMETER_KEY_OBJECT, info);
        sendBundleRequest(bundle, MSG_SEND_ICC_CMD_RESPONSE, result);
    }

    private static final int MSG_SET_ICC_SATELLITE_ANT_STATE_RESPONSE = 2173;
    /**
     * Sent as "keyInt1" to "keyInt3": the satellite antenna type, enable (1) or disable (0), and
     * whether the device is folded (1).
     */
    public void setIccSatelliteAntState(int type, int enable, int folded, Message result) {
        // Three Integers, sent in argument order as "keyInt1" to "keyInt3".
        sendMessengerRequest(type, enable, folded, MSG_SET_ICC_SATELLITE_ANT_STATE_RESPONSE, result);
    }

    private static final int MSG_SATELLITE_FIRMWARE_DOWNLOAD_RESPONSE = 2174;
    public void satelliteFirmwareDownLoad(Message result) {
        sendMessengerRequest(MSG_SATELLITE_FIRMWARE_DOWNLOAD_RESPONSE, result);
    }

    private static final int MSG_GET_REGION_LOCK_INFO_RESPONSE = 2175;
    /**
     * reason "1" queries, "2" updates and queries; the answer carries a RegionLockInfo under
     * "keyObject".
     */
    public void getRegionLockInfo(String reason, Message result) {
        // The reason string is sent as "keyString".
        sendMessengerRequest(reason, MSG_GET_REGION_LOCK_INFO_RESPONSE, result);
    }

    private static final int MSG_UPDATE_REGION_LOCK_BLOB_RESPONSE = 2176;
    public void updateRegionLockBlob(String blob, Message result) {
        // Sent as "keyString", the same key getRegionLockInfo uses for its reason, under a
        // different request code.
        sendMessengerRequest(blob, MSG_UPDATE_REGION_LOCK_BLOB_RESPONSE, result);
    }
}
