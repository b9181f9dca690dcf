package net.calnero.paytm.common.http;

import com.android.volley.Response;

import net.calnero.paytm.common.entity.IJRDataModel;

import java.util.Map;

/** Same as CartAddRequest: a JSON body sent with the given method, the reply parsed into the model's class. */
public class JsonBodyRequest extends CartAddRequest {

    public JsonBodyRequest(String url, Response.Listener<? super IJRDataModel> listener,
                           Response.ErrorListener errorListener, IJRDataModel model,
                           Map<String, String> params, Map<String, String> headers, String body, int method) {
        super(url, listener, errorListener, model, params, headers, body, method);
    }
}
