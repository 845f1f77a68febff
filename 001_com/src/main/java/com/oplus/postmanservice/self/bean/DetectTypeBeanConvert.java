/*
 * Room type converter that stores a DetectTypeBean list as a Gson JSON string and parses it back.
 * A TypeToken keeps the element type, so beans come back as DetectTypeBean.
 */
package com.oplus.postmanservice.self.bean;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class DetectTypeBeanConvert {
    /**
     * One Gson per converter instance. DetectTypeDao_Impl uses one instance for both writing and
     * reading.
     */
    Gson mGson = new Gson();

    @TypeConverter
    public String someObjectListToString(List<DetectTypeBean> someObjects) {
        // A null list becomes the JSON text null, which parses back to null rather than to an
        // empty list.
        return mGson.toJson(someObjects);
    }

    @TypeConverter
    public List<DetectTypeBean> stringToSomeObjectList(String data) {
        if (data == null) {
            // A NULL column yields an immutable empty list, so callers that add to the result
            // would throw.
            return Collections.emptyList();
        }
        Type listType = new TypeToken<List<DetectTypeBean>>() {
        }.getType();
        return mGson.fromJson(data, listType);
    }
}
