/*
 * Builds the camera diagnosis check items from what the device reports through the Camera2 API. A
 * background thread lists every camera, picks up to two rear and two front ids ordered by camera
 * type, and reads a sensor check mode from the first camera, while the caller waits on a shared
 * lock for at most 2 seconds. Any sensor self-check then runs, and one CameraPreviewItem is added
 * for each camera role found plus an optional flash item. A value of -1 in any id field means no
 * camera was found for that role.
 */
package com.oplus.postmanservice.realtimediagengine.camera;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.oplus.postmanservice.realtimediagengine.diagnosis.checkcategory.CheckCategory;
import com.oplus.postmanservice.realtimediagengine.utils.FoldScreenUtil;
import com.oplus.postmanservice.common.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class CameraCheckCategory extends CheckCategory {

    /**
     * Camera id per role, or -1 when none was found; written only by the init thread.
     */
    private int backCameraId;

    private int backSecondCameraId;

    private int frontCameraId;

    private int frontSecondCameraId;

    /**
     * Lets the init thread's notify end the caller's timed wait early.
     */
    private Object lock;

    private Thread initThread;

    private boolean supportSensorCheck = false;

    private boolean allSensorCheckPass = false;

    /**
     * Stays -1 unless the first camera reports sensor check type 1 or 2; it is the first argument
     * to every getSensorCheckKey lookup.
     */
    private int sensorCameraType = -1;

    /**
     * Filled only when sensor check is supported; otherwise it stays empty and every lookup
     * returns null.
     */
    private Map<Integer, Boolean> sensorCheckResult = new HashMap();

    public CameraCheckCategory(Context context, String name) {
        super(context, name);
    }

    @Override
    protected void initCheckItemList(final Context context) {
        this.backCameraId = -1;
        this.backSecondCameraId = -1;
        this.frontCameraId = -1;
        this.frontSecondCameraId = -1;
        this.lock = new Object();
        initThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Both maps go from camera type to camera id, and their ascending key order
                    // decides primary and second cameras. A repeated type keeps the camera listed
                    // last.
                    TreeMap<Integer, Integer> rearCameras = new TreeMap<Integer, Integer>();
                    TreeMap<Integer, Integer> frontCameras = new TreeMap<Integer, Integer>();
                    boolean flag = false;
                    CameraManager cameraManager = (CameraManager) context.getSystemService("camera");
                    String[] cameraIds = cameraManager.getCameraIdList();
                    Log.d("CameraCheckCategory", "Camera id count = " + cameraIds.length);
                    for (int i = 0; i < cameraIds.length; i++) {
                        String cameraId = cameraIds[i];
                        CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                        int[] cameraTypes = characteristics.get(CameraSensorKeys.CAMERA_TYPE);
                        // The sensor check type is read from the first camera only
                        if (!flag) {
                            try {
                                // The null check must come before the comparison, because unboxing
                                // a null Integer would throw; values other than 1 and 2 leave
                                // sensor check off.
                                if (characteristics.get(CameraSensorKeys.SENSOR_CHECK_TYPE) != null && characteristics.get(CameraSensorKeys.SENSOR_CHECK_TYPE) == 1) {
                                    sensorCameraType = 1;
                                    supportSensorCheck = true;
                                } else if (characteristics.get(CameraSensorKeys.SENSOR_CHECK_TYPE) != null && characteristics.get(CameraSensorKeys.SENSOR_CHECK_TYPE) == 2) {
                                    sensorCameraType = 2;
                                    supportSensorCheck = true;
                                }
                            } catch (IllegalArgumentException illegalArgumentException) {
                                Log.d("CameraCheckCategory", "IllegalArgumentException, device lack so libs");
                            }
                            // Set even when the lookup threw, so later cameras are never consulted
                            // for the sensor check type.
                            flag = true;
                        }
                        // Cameras with no type count as type 0, so two such cameras share key 0
                        // and the later one wins.
                        if (cameraTypes == null || cameraTypes.length == 0) {
                            cameraTypes = new int[] {0};
                        }
                        // Arrays.binarySearch only works on an ascending-sorted array, and a
                        // negative return means the camera's first type is not excluded.
                        if (Arrays.binarySearch(CameraSensorKeys.EXCLUDED_CAMERA_TYPES, cameraTypes[0]) < 0)
                            if (characteristics.get(CameraCharacteristics.LENS_FACING) == 0) {
                                if (cameraId != null)
                                    frontCameras.put(Integer.valueOf(cameraTypes[0]), Integer.valueOf(Integer.parseInt(cameraId)));
                            } else if (cameraId != null) {
                                rearCameras.put(Integer.valueOf(cameraTypes[0]), Integer.valueOf(Integer.parseInt(cameraId)));
                            }
                    }
                    // With no rear camera the rear ids stay -1.
                    if (!rearCameras.isEmpty())
                        backCameraId = rearCameras.get(rearCameras.firstKey()).intValue();
                    // higherKey gives the next larger type. Example: rear types {0: id 0, 3: id 2,
                    // 7: id 4} give back id 0 and second id 2, and id 4 is not used.
                    if (!rearCameras.isEmpty() && rearCameras.higherKey(rearCameras.firstKey()) != null)
                        backSecondCameraId = rearCameras.get(rearCameras.higherKey(rearCameras.firstKey())).intValue();
                    if (frontCameras.firstKey() != null)
                        frontCameraId = frontCameras.get(frontCameras.firstKey()).intValue();
                    if (frontCameras.higherKey(frontCameras.firstKey()) != null)
                        frontSecondCameraId = frontCameras.get(frontCameras.higherKey(frontCameras.firstKey())).intValue();
                    // Type 25 replaces the primary front camera. Example: front types {1: id 1,
                    // 25: id 3} first give front id 1 and second id 3, and this loop then makes
                    // front id 3 too.
                    for (Integer cameraType : frontCameras.keySet()) {
                        if (cameraType.intValue() == 25)
                            frontCameraId = frontCameras.get(cameraType).intValue();
                        Log.d("CameraCheckCategory", "initCheckItemList, front camera list, cameraid: " + frontCameras.get(cameraType) + ", cameraType: " + cameraType);
                    }
                    for (Integer cameraType : rearCameras.keySet()) {
                        Log.d("CameraCheckCategory", "initCheckItemList, rear camera list, cameraid: " + rearCameras.get(cameraType) + ", cameraType: " + cameraType);
                    }
                    // On fold screens, camera type 25 as front camera means no second front camera
                    if (FoldScreenUtil.isFoldScreen(context) && frontCameras.containsKey(Integer.valueOf(25)) && frontCameraId == frontCameras.get(Integer.valueOf(25)).intValue() && frontSecondCameraId != -1)
                        frontSecondCameraId = -1;
                } catch (Exception exception) {
                    // Any exception ends the query early, ids already set keep their values, and
                    // the notify below still runs.
                    Log.d("CameraCheckCategory", "getCameraInfo error: " + exception.getMessage());
                }
                Log.d("CameraCheckCategory", "camera init success!");
                // notify needs the lock, and the thread can only take it once the caller has
                // released it inside wait or has left the block.
                synchronized (lock) {
                    lock.notify();
                    return;
                }
            }
        };
        // Wait up to 2 seconds for the camera query to finish
        synchronized (this.lock) {
            // Started while the lock is held, so the notify cannot come before the wait.
            this.initThread.start();
            try {
                // The wait ends on notify or after 2 seconds, whichever comes first. Ids not yet
                // found by then stay -1.
                this.lock.wait(2000L);
                // Sent whether or not the thread finished; interrupting a thread that has already
                // terminated has no effect.
                this.initThread.interrupt();
            } catch (InterruptedException interruptedException) {
                // Reached only if the calling thread is interrupted while waiting, in which case
                // initThread is not interrupted.
                Log.e("CameraCheckCategory", "initCheckItemList InterruptedException");
            }
        }
        Log.v("CameraCheckCategory", "backCameraId=" + this.backCameraId + " backSecondCameraId=" + this.backSecondCameraId + " frontCameraId=" + this.frontCameraId + " frontSecondCameraId=" + this.frontSecondCameraId);
        // Runs after the wait whether the query finished or timed out, using the ids as they
        // stand.
        checkSensors(context);
    }

    @Override
    public boolean isSupportByDevice() {
        // True when at least one camera role was found by the query.
        return (this.backCameraId != -1 || this.backSecondCameraId != -1 || this.frontCameraId != -1 || this.frontSecondCameraId != -1);
    }

    private void checkSensors(Context context) {
        Log.d("CameraCheckCategory", "sensorCheck, mIsSupportSensorCheck: " + this.supportSensorCheck);
        if (this.supportSensorCheck) {
            // The results and the all-pass flag are taken before release() is called.
            SensorCheckHelper sensorCheckHelper = new SensorCheckHelper();
            sensorCheckHelper.runCheck();
            this.sensorCheckResult = sensorCheckHelper.getCheckResults();
            this.allSensorCheckPass = sensorCheckHelper.isAllPass();
            sensorCheckHelper.release();
            Log.d("CameraCheckCategory", "supportSensorCheck, mSensorCheckResult: " + this.sensorCheckResult + ", mIsAllSensorCheckPass: " + this.allSensorCheckPass);
        }
        // Always runs, so camera items are added even without sensor check support.
        addCheckItems(this.backCameraId, this.backSecondCameraId, this.frontCameraId, this.frontSecondCameraId, context);
    }

    private void addCheckItems(int backId, int backSecondId, int frontId, int frontSecondId, Context context) {
        boolean backResult = false;
        boolean backSecondResult = false;
        boolean frontResult = false;
        boolean hasBackResult = false;
        boolean hasBackSecondResult = false;
        boolean hasFrontResult = false;
        boolean hasFrontSecondResult = false;
        boolean frontSecondResult = false;
        // Items go in a fixed order: back, flash, back second, front, front second. Preview flags
        // below depend on this position.
        ArrayList<CheckItemResult> arrayList = new ArrayList();
        if (this.supportSensorCheck) {
            // Position codes 0 to 3 for back, front, back second and front second are used both
            // here and as the first CheckItemResult argument. The has* flags tell a missing result
            // apart from a false one.
            if (this.sensorCheckResult.get(CameraSensorKeys.getSensorCheckKey(this.sensorCameraType, 0)) != null) {
                hasBackResult = true;
                backResult = ((Boolean)this.sensorCheckResult.get(CameraSensorKeys.getSensorCheckKey(this.sensorCameraType, 0))).booleanValue();
            }
            if (this.sensorCheckResult.get(CameraSensorKeys.getSensorCheckKey(this.sensorCameraType, 2)) != null) {
                hasBackSecondResult = true;
                backSecondResult = ((Boolean)this.sensorCheckResult.get(CameraSensorKeys.getSensorCheckKey(this.sensorCameraType, 2))).booleanValue();
            }
            if (this.sensorCheckResult.get(CameraSensorKeys.getSensorCheckKey(this.sensorCameraType, 1)) != null) {
                hasFrontResult = true;
                frontResult = ((Boolean)this.sensorCheckResult.get(CameraSensorKeys.getSensorCheckKey(this.sensorCameraType, 1))).booleanValue();
            }
            if (this.sensorCheckResult.get(CameraSensorKeys.getSensorCheckKey(this.sensorCameraType, 3)) != null) {
                hasFrontSecondResult = true;
                frontSecondResult = ((Boolean)this.sensorCheckResult.get(CameraSensorKeys.getSensorCheckKey(this.sensorCameraType, 3))).booleanValue();
            }
        }
        // A role is also added when only a sensor result exists, and in that case its camera id
        // stays -1.
        if (backId != -1 || (this.supportSensorCheck && hasBackResult)) {
            arrayList.add(new CheckItemResult(0, backId, "220301", this.supportSensorCheck, this.allSensorCheckPass, backResult));
            // The flash item reuses the back camera id and is only added with it; its own result
            // is always true.
            if (context.getPackageManager().hasSystemFeature("android.hardware.camera.flash"))
                arrayList.add(new CheckItemResult(10, backId, "250101", this.supportSensorCheck, this.allSensorCheckPass, true));
        }
        // Both rear roles share item code "220301", and both front roles share "220302".
        if (backSecondId != -1 || (this.supportSensorCheck && hasBackSecondResult))
            arrayList.add(new CheckItemResult(2, backSecondId, "220301", this.supportSensorCheck, this.allSensorCheckPass, backSecondResult));
        if (frontId != -1 || (this.supportSensorCheck && hasFrontResult))
            arrayList.add(new CheckItemResult(1, frontId, "220302", this.supportSensorCheck, this.allSensorCheckPass, frontResult));
        if (frontSecondId != -1 || (this.supportSensorCheck && hasFrontSecondResult))
            arrayList.add(new CheckItemResult(3, frontSecondId, "220302", this.supportSensorCheck, this.allSensorCheckPass, frontSecondResult));
        // With no camera and no sensor result nothing is added, and the category has no items.
        if (arrayList.size() == 0)
            return;
        for (int index = 0; index < arrayList.size(); index++) {
            CameraPreviewItem cameraPreviewItem;
            // Only the first item gets true. Example: back id 0, flash and front id 1 give three
            // items, where index 0 gets true and index 2 finishes the preview.
            if (index == 0) {
                cameraPreviewItem = new CameraPreviewItem(this.mContext, (CheckItemResult)arrayList.get(index), true);
            } else {
                cameraPreviewItem = new CameraPreviewItem(this.mContext, (CheckItemResult)arrayList.get(index), false);
            }
            // A single item is both first and last, so it gets both flags.
            if (index == arrayList.size() - 1)
                cameraPreviewItem.setFinishPreview(true);
            // The result's name is copied from the preview item's title.
            cameraPreviewItem.getCheckResult().setItemName(cameraPreviewItem.getTitleWrapper().toString());
            addCheckItem(cameraPreviewItem);
        }
    }
}
