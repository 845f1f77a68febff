/*
 * Room type converter that stores a list of strings in one column as a JSON array and parses it
 * back with Gson.
 */
package com.oplus.postmanservice.self.bean;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class StringInfoConvert {
    Gson mGson = new Gson();

    @TypeConverter
    public String someObjectListToString(List<String> someObjects) {

        return mGson.toJson(someObjects);
    }

    /**
     * A null column yields an immutable empty list, so callers must copy it before adding; the
     * TypeToken makes Gson build a List of String.
     */
    @TypeConverter
    public List<String> stringToSomeObjectList(String data) {

        if (data == null) {
            return Collections.emptyList();
        }

        Type listType = new TypeToken<List<String>>() {
        }.getType();

        return mGson.fromJson(data, listType);
    }
}
