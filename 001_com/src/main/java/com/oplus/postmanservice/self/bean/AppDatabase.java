/*
 * Room database at schema version 1, holding only DetectResultInfo rows and handing out
 * DetectTypeDao for access.
 */
package com.oplus.postmanservice.self.bean;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {DetectResultInfo.class}, version = 1)
public abstract class AppDatabase extends RoomDatabase {
    public abstract DetectTypeDao detectTypeDao();
}
