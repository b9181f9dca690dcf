// Stand-in for the renamed Gson copy the code imports (com.google.gsonhtcfix): hands on to com.google.gson.JsonObject.
package com.google.gsonhtcfix;

public class JsonObject {
    private final com.google.gson.JsonObject object = new com.google.gson.JsonObject();

    public void addProperty(String property, String value) {
        object.addProperty(property, value);
    }

    public void addProperty(String property, Boolean value) {
        object.addProperty(property, value);
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
