// Stand-in for Volley 1.0.19's VolleyError as the app's patched Volley had it: the served class (its uncalled getNetworkTimeMs left out) plus the request URL and the server's alert title and message, filled by the request classes.
package com.android.volley;

public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;
    private String url;
    private String alertTitle;
    private String alertMessage;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        networkResponse = response;
    }

    public VolleyError(String exceptionMessage) {
        super(exceptionMessage);
        networkResponse = null;
    }

    public VolleyError(String exceptionMessage, Throwable reason) {
        super(exceptionMessage, reason);
        networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    /** Volley's NetworkDispatcher reports the time here; nothing reads it (getNetworkTimeMs has no caller). */
    void setNetworkTimeMs(long networkTimeMs) {
    }

    public void setRequestDetails(String url, String alertTitle, String alertMessage) {
        this.url = url;
        this.alertTitle = alertTitle;
        this.alertMessage = alertMessage;
    }

    public String getUrl() {
        return url;
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    public String getAlertMessage() {
        return alertMessage;
    }
}
