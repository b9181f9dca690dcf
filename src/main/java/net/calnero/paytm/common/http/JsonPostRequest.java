/*
 * Same request shape as CartAddRequest, but the reply is not parsed into a model: the decoded body
 * text goes to the listener as a String. Body decoding and error shaping reuse the static helpers
 * of PincodeCheckRequest, so both request types hand their listeners errors of the same form.
 */
package net.calnero.paytm.common.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Sends a JSON body with the given method and hands the reply text (the String model's type) to the listener. */
public class JsonPostRequest extends Request<String> {

    private final Response.Listener<? super String> listener;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    private final String body;

    public JsonPostRequest(String url, Response.Listener<? super String> listener,
                           Response.ErrorListener errorListener, String model, Map<String, String> params,
                           Map<String, String> headers, String body, int method) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
        this.headers = headers;
        this.body = body;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Null headers fall back to Volley's defaults.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    public String getBodyContentType() {
        // As in CartAddRequest, a non-null body is sent as UTF-8 JSON, and params apply only when
        // body is null.
        return body != null ? "application/json; charset=utf-8" : super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return body != null ? body.getBytes(StandardCharsets.UTF_8) : super.getBody();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, or UTF-8 when none is given. Cache
            // headers are parsed so that Volley can cache the reply.
            return Response.success(PincodeCheckRequest.bodyOf(response), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name ends as a parsing_error VolleyError that still carries the
            // URL and any alert in the body.
            return Response.error(PincodeCheckRequest.errorOf(PincodeCheckRequest.PARSING_ERROR, getUrl(), response));
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Volley passes errors through here before delivering them, so the error listener gets the
        // shaped error.
        return PincodeCheckRequest.errorOf(volleyError, getUrl());
    }

    @Override
    protected void deliverResponse(String response) {
        // With no listener, the reply is dropped without notice.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
