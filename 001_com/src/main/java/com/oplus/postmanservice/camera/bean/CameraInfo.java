/*
 * Describes one camera by type, id, diagnosis id and facing, with equality and hashing based on
 * the camera type alone.
 */
package com.oplus.postmanservice.camera.bean;

import java.util.Objects;

/**
 * 摄像头基本信息
 */
public class CameraInfo {
    public final int cameraType;

    public final boolean isFrontCamera;

    public int cameraId;

    public String diagnosisId;

    public CameraInfo(int cameraType, int cameraId, String diagnosisId, boolean isFrontCamera) {
        this.cameraType = cameraType;
        this.cameraId = cameraId;
        this.diagnosisId = diagnosisId;
        this.isFrontCamera = isFrontCamera;
    }

    public int getCameraId() {
        return cameraId;
    }

    public int getCameraType() {
        return cameraType;
    }

    public String getDiagnosisId() {
        return diagnosisId;
    }

    public boolean isFrontCamera() {
        return isFrontCamera;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CameraInfo)) {
            return false;
        }
        CameraInfo that = (CameraInfo) o;
        return cameraType == that.cameraType;
    }

    public void setDiagnosisId(String diagnosisId) {
        this.diagnosisId = diagnosisId;
    }

    @Override
    public int hashCode() {
        // Hashes only cameraType, which agrees with equals; because cameraType is final, calling
        // setCameraId on a stored instance does not move it within a hash set.
        return Objects.hash(cameraType);
    }

    @Override
    public String toString() {
        return "CameraInfo{" + "cameraType=" + cameraType + ", isFrontCamera=" + isFrontCamera + ", cameraId=" + cameraId
            + ", diagnosisId='" + diagnosisId + '\'' + '}';
    }
}
