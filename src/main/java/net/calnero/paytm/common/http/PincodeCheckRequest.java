/*
 * Base request of the http package. It sends a request with optional headers, decodes the reply
 * using the charset from its headers, and lets Gson fill the caller's model. The static helpers
 * bodyOf and errorOf are shared with JsonPostRequest, so success and failure are shaped the same
 * way there. Failures arrive through parseNetworkError or a failed parse, and both go into
 * errorOf, which builds the VolleyError the error listener receives.
 */
package net.calnero.paytm.common.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import net.calnero.paytm.common.entity.IJRDataModel;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Sends a request and parses the JSON reply into the given model.
 * Error replies reach the error listener as a VolleyError whose message is the HTTP status
 * (or "parsing_error") and which carries the URL and the alert of a reply shaped
 * {"status":{"message":{"title":..,"message":..}}}.
 */
public class PincodeCheckRequest extends Request<IJRDataModel> {

    /**
     * The message of the error raised when a reply cannot be decoded or parsed, used in place of
     * an HTTP status.
     */
    static final String PARSING_ERROR = "parsing_error";

    private final Response.Listener<? super IJRDataModel> listener;
    private final IJRDataModel model;
    private final Map<String, String> headers;

    public PincodeCheckRequest(String url, Response.Listener<? super IJRDataModel> listener,
                               Response.ErrorListener errorListener, IJRDataModel model) {
        this(url, listener, errorListener, model, null);
    }

    public PincodeCheckRequest(String url, Response.Listener<? super IJRDataModel> listener,
                               Response.ErrorListener errorListener, IJRDataModel model,
                               Map<String, String> headers) {
        // The public constructors always send GET; other methods come only through the
        // package-private constructor that subclasses use.
        this(Method.GET, url, listener, errorListener, model, headers);
    }

    PincodeCheckRequest(int method, String url, Response.Listener<? super IJRDataModel> listener,
                        Response.ErrorListener errorListener, IJRDataModel model,
                        Map<String, String> headers) {
        super(method, url, errorListener);
        this.listener = listener;
        this.model = model;
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Response<IJRDataModel> parseNetworkResponse(NetworkResponse response) {
        // With no model, the body is never read and the listener receives null.
        if (model == null) {
            return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
        }
        try {
            // The reply fills the given model, so fields its caller set beforehand stay.
            IJRDataModel result = new GsonBuilder()
                    .registerTypeAdapter(model.getClass(), (InstanceCreator<IJRDataModel>) type -> model)
                    .create().fromJson(bodyOf(response), model.getClass());
            // Since result is the model object itself, sending one model in two requests makes
            // both requests fill the same object.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonParseException | UnsupportedEncodingException e) {
            // Malformed JSON or an unknown charset gives a parsing_error; errorOf still tries to
            // read an alert from the same body.
            return Response.error(errorOf(PARSING_ERROR, getUrl(), response));
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return errorOf(volleyError, getUrl());
    }

    @Override
    protected void deliverResponse(IJRDataModel response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    static String bodyOf(NetworkResponse response) throws UnsupportedEncodingException {
        // Uses the charset named in Content-Type, or UTF-8 when absent; an unknown name throws
        // UnsupportedEncodingException.
        return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
    }

    /** The error the listeners get: the HTTP status as message, the URL and the server's alert. */
    static VolleyError errorOf(VolleyError error, String url) {
        NetworkResponse response = error.networkResponse;
        // No HTTP reply came back, as with a timeout or no connection: the original error is kept
        // and only the URL is attached, with no title or alert.
        if (response == null) {
            error.setRequestDetails(url, null, null);
            return error;
        }
        // A reply did come back, so a new error whose message is the status code replaces the
        // original; for example, 404 gives "404".
        return errorOf(String.valueOf(response.statusCode), url, response);
    }

    static VolleyError errorOf(String message, String url, NetworkResponse response) {
        VolleyError error = new VolleyError(message);
        String title = null;
        String alert = null;
        try {
            // Any step here can fail: a non-JSON body, or a missing status or message object,
            // throws a RuntimeException that is caught below.
            JsonObject alertJson = JsonParser.parseString(bodyOf(response)).getAsJsonObject()
                    .getAsJsonObject("status").getAsJsonObject("message");
            title = alertJson.get("title").getAsString();
            // title is assigned first, so the body {"status":{"message":{"title":"Oops"}}} leaves
            // title as "Oops" and alert as null.
            alert = alertJson.get("message").getAsString();
        } catch (RuntimeException | UnsupportedEncodingException e) {
            // no alert in the body
        }
        // Reached on every path, so the URL is set even when the body held no alert.
        error.setRequestDetails(url, title, alert);
        return error;
    }
}
