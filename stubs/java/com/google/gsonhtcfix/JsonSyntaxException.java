// Stand-in for the renamed Gson copy the code imports (com.google.gsonhtcfix): malformed JSON.
package com.google.gsonhtcfix;

public class JsonSyntaxException extends RuntimeException {

    public JsonSyntaxException(Throwable cause) {
        super(cause);
    }
}
