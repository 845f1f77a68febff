/*
 * One stored detection record, mapped to a detectResult row. Scalar fields map to columns of the
 * same name. The DetectTypeBean list is held as JSON text through DetectTypeBeanConvert, and
 * checkId is the row key that DetectTypeDao uses for update and delete.
 */
package com.oplus.postmanservice.self.bean;

import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import java.io.Serializable;
import java.util.List;

@Entity(tableName = "detectResult")
public class DetectResultInfo implements Serializable {

    private static final long serialVersionUID = 4618356315216102393L;
    /**
     * A value of 0 means the record is unsaved: the insert turns 0 into NULL so SQLite assigns the
     * next id. The assigned id is not written back into this object, so reload through getAll
     * before calling update or delete.
     */
    @PrimaryKey(autoGenerate = true)
    public int checkId;
    private long mStorageTime;
    private String mResultType;
    private boolean mSelected;
    /**
     * On read, an SQL NULL in this column becomes an immutable empty list rather than null.
     */
    @TypeConverters({DetectTypeBeanConvert.class})
    private List<DetectTypeBean> mDetectTypeBeanList;

    public List<DetectTypeBean> getDetectTypeBeanList() {
        return mDetectTypeBeanList;
    }

    public String getResultType() {
        return mResultType;
    }

    public long getStorageTime() {
        return mStorageTime;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setDetectTypeBeanList(List<DetectTypeBean> detectTypeBeanList) {
        mDetectTypeBeanList = detectTypeBeanList;
    }

    public void setResultType(String resultType) {
        mResultType = resultType;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public void setStorageTime(long storageTime) {
        mStorageTime = storageTime;
    }
}
