// Stand-in for the renamed Gson copy the code imports (com.google.gsonhtcfix): hands on to com.google.gson.Gson.
package com.google.gsonhtcfix;

import java.io.Reader;

public class Gson {
    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public <T> T fromJson(String json, Class<T> classOfT) throws JsonSyntaxException {
        try {
            return gson.fromJson(json, classOfT);
        } catch (com.google.gson.JsonSyntaxException e) {
            throw new JsonSyntaxException(e);
        }
    }

    /** fromJson, under the name the SDK calls. */
    public <T> T a(String json, Class<T> classOfT) throws JsonSyntaxException {
        return fromJson(json, classOfT);
    }

    /** fromJson, under the name the SDK calls. */
    public <T> T a(Reader json, Class<T> classOfT) throws JsonSyntaxException {
        try {
            return gson.fromJson(json, classOfT);
        } catch (com.google.gson.JsonSyntaxException e) {
            throw new JsonSyntaxException(e);
        }
    }

    /** toJson, under the name the SDK calls. */
    public String a(Object src) {
        return gson.toJson(src);
    }
}
