/*
 * Stand-in for the cloud video SDK's JSON helper (no registry serves that SDK): Gson does the work.
 */
package com.videogo.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonTools {
    /** The object that json describes, or null when json is null or malformed. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return new Gson().fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
