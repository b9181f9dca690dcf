/*
 * Extends PincodeCheckRequest with a chosen HTTP method, form params and an optional raw JSON
 * body. Reply parsing, headers and error shaping stay in the parent.
 */
package net.calnero.paytm.common.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import net.calnero.paytm.common.entity.IJRDataModel;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/** A request of any method with a JSON body (or form params); the reply is parsed into the class of the given model. */
public class CartAddRequest extends PincodeCheckRequest {

    private final Map<String, String> params;
    private final String body;

    public CartAddRequest(String url, Response.Listener<? super IJRDataModel> listener,
                          Response.ErrorListener errorListener, IJRDataModel model,
                          Map<String, String> params, Map<String, String> headers, String body, int method) {
        // Goes through the package-private constructor so that the method and headers reach Volley
        // and getHeaders.
        super(method, url, listener, errorListener, model, headers);
        this.params = params;
        this.body = body;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    public String getBodyContentType() {
        // A non-null body wins: it is sent as UTF-8 JSON and params are ignored. With a null body,
        // Volley's default form encoding of getParams applies, and null or empty params send no
        // body.
        return body != null ? "application/json; charset=utf-8" : super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return body != null ? body.getBytes(StandardCharsets.UTF_8) : super.getBody();
    }
}
