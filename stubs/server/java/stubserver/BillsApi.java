// Plain stand-in for the app's backend: bill product lists, the payment gateway page and order close.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Data: bills.json (bill lists by path in RechargeApi's shape, and past bill orders by mobile). */
final class BillsApi {

    private BillsApi() {
    }

    static void register() {
        StubServer.route(CartApi.HOST, "/v1/pg/page", BillsApi::paymentPage);
        StubServer.route(CartApi.HOST, "/v1/order/close", BillsApi::closeOrder);
        StubServer.route(CartApi.HOST, "/_test/paid", BillsApi::testPaid);
    }

    /** Adds the bill lists and past bill orders to RechargeApi's data, which serves lists, checkout and frequent orders. */
    static void addTo(JsonObject rechargeData) throws IOException {
        JsonObject bills = StubServer.data("bills.json").getAsJsonObject();
        for (Map.Entry<String, JsonElement> list : bills.getAsJsonObject("lists").entrySet()) {
            rechargeData.getAsJsonObject("lists").add(list.getKey(), list.getValue());
        }
        JsonObject past = rechargeData.getAsJsonObject("pastOrders");
        for (Map.Entry<String, JsonElement> orders : bills.getAsJsonObject("pastOrders").entrySet()) {
            if (!past.has(orders.getKey())) {
                past.add(orders.getKey(), new JsonArray());
            }
            past.getAsJsonArray(orders.getKey()).addAll(orders.getValue().getAsJsonArray());
        }
    }

    /**
     * The payment gateway's page: takes the posted PG parameters and sends the browser on to the app's
     * result address, http://trans-ORDER_ID/ for a paid order and http://trans-null/ otherwise.
     */
    private static void paymentPage(Call call) throws IOException {
        if (!call.is("POST")) {
            return;
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : call.body().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        Orders.Order order = form.get("ORDER_ID") == null ? null : Orders.get(form.get("ORDER_ID"));
        String result = order != null && "Successful".equals(order.status) ? "http://trans-" + order.id + "/" : "http://trans-null/";
        call.exchange.getResponseHeaders().set("Location", result);
        call.send(302, "text/html; charset=utf-8",
                ("<html><body><a href=\"" + result + "\">Continue</a></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** POST JsonData={"MID":..,"ORDER_ID":..}: an unpaid order is closed as failed (CJRRechargePayment). */
    private static void closeOrder(Call call) throws IOException {
        if (!call.is("POST")) {
            return;
        }
        String data = call.body().startsWith("JsonData=") ? call.body().substring("JsonData=".length()) : "";
        JsonElement json = data.isEmpty() ? null : JsonParser.parseString(data);
        Orders.Order order = json != null && json.isJsonObject() && json.getAsJsonObject().has("ORDER_ID")
                ? Orders.get(json.getAsJsonObject().get("ORDER_ID").getAsString()) : null;
        JsonObject reply = new JsonObject();
        if (order == null || !"Pending".equals(order.status)) {
            reply.addProperty("status", "FAILURE");
            reply.addProperty("code", 400);
        } else {
            Orders.settle(order.id, false);
            reply.addProperty("status", "SUCCESS");
            reply.addProperty("orderId", order.id);
        }
        call.reply(200, reply);
    }

    /** Test control: POST ?order_id= pays that pending order; one already closed or paid answers 409. */
    private static void testPaid(Call call) throws IOException {
        if (!call.is("POST")) {
            return;
        }
        Orders.Order order = call.param("order_id") == null ? null : Orders.get(call.param("order_id"));
        if (order == null || !"Pending".equals(order.status)) {
            call.fail(order == null ? 404 : 409, "Order", "Order " + call.param("order_id") + " is "
                    + (order == null ? "unknown." : order.status + "."));
            return;
        }
        Orders.settle(order.id, true);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", order.status);
        call.reply(200, reply);
    }
}
