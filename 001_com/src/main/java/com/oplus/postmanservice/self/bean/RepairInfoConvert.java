/*
 * Room type converter that stores a RepairInfo list in one column as a JSON string and parses it
 * back with Gson.
 */
package com.oplus.postmanservice.self.bean;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class RepairInfoConvert {
    Gson mGson = new Gson();

    @TypeConverter
    public String someObjectListToString(List<RepairInfo> someObjects) {
        return mGson.toJson(someObjects);
    }

    /**
     * A null column yields an immutable empty list. The anonymous TypeToken keeps the element type
     * that erasure would drop, so elements come back as RepairInfo.
     */
    @TypeConverter
    public List<RepairInfo> stringToSomeObjectList(String data) {
        if (data == null) {
            return Collections.emptyList();
        }

        Type listType = new TypeToken<List<RepairInfo>>() {}.getType();

        return mGson.fromJson(data, listType);
    }
}
