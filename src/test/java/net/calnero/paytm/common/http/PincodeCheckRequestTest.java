/*
 * Drives a PincodeCheckRequest through Volley's parse and deliver steps with no request queue or
 * network. A canned NetworkResponse goes into parseNetworkResponse or parseNetworkError. The test
 * then hands the result to deliverResponse or deliverError itself, which reaches the listeners
 * that record into models and errors. The three cases are a good JSON body, a 401 error body and a
 * body that is not JSON.
 */
package net.calnero.paytm.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.shopping.CJRCatalog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PincodeCheckRequestTest {

    private static final String URL = "https://catalog.store.example/v1/catalog";

    /**
     * Filled only by the listeners on delivery. Each test delivers at most once, so the result it
     * checks sits at index 0.
     */
    private final List<IJRDataModel> models = new ArrayList<IJRDataModel>();
    private final List<VolleyError> errors = new ArrayList<VolleyError>();

    /**
     * The CJRCatalog passed last is the model the reply body is parsed into, which the cast in the
     * first test relies on.
     */
    private final PincodeCheckRequest request = new PincodeCheckRequest(URL,
            new Response.Listener<IJRDataModel>() {
                @Override
                public void onResponse(IJRDataModel response) {
                    models.add(response);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    errors.add(error);
                }
            }, new CJRCatalog());

    /**
     * Builds a reply with the given status, the body as UTF-8 bytes, no headers and notModified
     * set to false.
     */
    private static NetworkResponse reply(int status, String body) {
        return new NetworkResponse(status, body.getBytes(StandardCharsets.UTF_8),
                new HashMap<String, String>(), false);
    }

    @Test
    public void replyBodyBecomesTheModelWithItsNestedList() {
        Response<IJRDataModel> response = request.parseNetworkResponse(reply(200,
                "{\"catalogList\":[{\"name\":\"Recharge\",\"url\":\"https://catalog.store.example/r\","
                        + "\"subItems\":[{\"name\":\"DTH\"},{\"name\":\"Mobile\"}]},{\"name\":\"Deals\"}],"
                        + "\"homeItem\":{\"name\":\"Home\"}}"));
        // No queue runs here to deliver the parsed result, so the test passes it to the listener
        // by calling deliverResponse itself.
        request.deliverResponse(response.result);

        CJRCatalog catalog = (CJRCatalog) models.get(0);
        assertEquals(2, catalog.getCatalogList().size());
        assertEquals("https://catalog.store.example/r", catalog.getCatalogList().get(0).getURL());
        assertEquals("Mobile", catalog.getCatalogList().get(0).getSubItems().get(1).getName());
        assertEquals("Home", catalog.getHomeItem().getName());
    }

    @Test
    public void errorReplyBecomesStatusUrlAndAlert() {
        // The AuthFailureError carries the 401 response, so parseNetworkError can read both the
        // status and the alert title and message from its body.
        VolleyError error = request.parseNetworkError(new AuthFailureError(reply(401,
                "{\"status\":{\"result\":\"failure\",\"message\":{\"title\":\"Session expired\","
                        + "\"message\":\"Please sign in again\"}}}")));
        request.deliverError(error);

        VolleyError delivered = errors.get(0);
        // The HTTP status ends up as the error's message, in text form.
        assertEquals("401", delivered.getMessage());
        assertEquals(URL, delivered.getUrl());
        assertEquals("Session expired", delivered.getAlertTitle());
        assertEquals("Please sign in again", delivered.getAlertMessage());
    }

    @Test
    public void unreadableReplyIsAParsingError() {
        // An HTML body is not JSON, so parsing fails and the response carries an error in place of
        // a result.
        Response<IJRDataModel> response = request.parseNetworkResponse(reply(200, "<html>busy</html>"));

        assertTrue(!response.isSuccess());
        assertEquals("parsing_error", response.error.getMessage());
        assertEquals(URL, response.error.getUrl());
    }
}
