/*
 * Room DAO over the detectResult table: load every row, insert one record, and update or delete
 * one record matched by its checkId.
 */
package com.oplus.postmanservice.self.bean;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface DetectTypeDao {
    @Query("SELECT * FROM detectResult")
    List<DetectResultInfo> getAll();

    @Insert
    void insert(DetectResultInfo detectResultInfo);

    @Update
    void update(DetectResultInfo detectResultInfo);

    @Delete
    void delete(DetectResultInfo detectResultInfo);
}
