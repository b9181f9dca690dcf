package net.calnero.paytm.common.http;

import com.android.volley.Response;

import net.calnero.paytm.common.entity.IJRDataModel;

/** A GET whose reply is parsed into the class of the given model. */
public class GetDataRequest extends PincodeCheckRequest {

    public GetDataRequest(String url, Response.Listener<? super IJRDataModel> listener,
                          Response.ErrorListener errorListener, IJRDataModel model) {
        super(url, listener, errorListener, model);
    }
}
