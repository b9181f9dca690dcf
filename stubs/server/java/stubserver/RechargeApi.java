// Plain stand-in for the app's backend: recharge product lists, operator detection, plans, recharge checkout, frequent orders.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Data: recharge-products.json (lists by path, detection prefixes, plans by operator, past orders by mobile). */
final class RechargeApi {

    /** The payment page checkouts send the app to (BillsApi serves it). */
    static final String PG_PAGE = "https://" + CartApi.HOST + "/v1/pg/page";

    private RechargeApi() {
    }

    static void register() throws IOException {
        for (String path : data().getAsJsonObject("lists").keySet()) {
            StubServer.route(CatalogApi.HOST, path, RechargeApi::productList);
        }
        StubServer.route(CatalogApi.HOST, "/v1/operator-detection", RechargeApi::detect);
        StubServer.route(CatalogApi.HOST, "/v1/browse-plans", RechargeApi::browsePlans);
        StubServer.route(CatalogApi.HOST, "/v1/indicative-plans", RechargeApi::indicativePlans);
        StubServer.route(CartApi.HOST, "/v1/cart/checkout", RechargeApi::checkout);
        StubServer.route(CartApi.HOST, "/v1/frequent-orders", RechargeApi::frequentOrders);
    }

    private static JsonObject data() throws IOException {
        JsonObject data = StubServer.data("recharge-products.json").getAsJsonObject();
        BillsApi.addTo(data);
        return data;
    }

    /** CJRRechargeProductList: the operators held under the request path. */
    private static void productList(Call call) throws IOException {
        if (!call.is("GET")) {
            return;
        }
        JsonObject list = data().getAsJsonObject("lists").getAsJsonObject(call.path);
        if (list == null) {
            call.fail(404, "Not found", "No recharge products at " + call.path);
            return;
        }
        JsonObject reply = new JsonObject();
        reply.add("rechargeProduct", list.get("rechargeProduct"));
        call.reply(200, reply);
    }

    /** CJRInstantOperator for ?number=: the operator and circle of the longest matching prefix, empty when none. */
    private static void detect(Call call) throws IOException {
        String number = call.param("number") == null ? "" : call.param("number");
        JsonObject best = null;
        for (JsonElement entry : data().getAsJsonArray("detection")) {
            String prefix = entry.getAsJsonObject().get("prefix").getAsString();
            if (number.length() == 10 && number.startsWith(prefix) && (best == null
                    || prefix.length() > best.get("prefix").getAsString().length())) {
                best = entry.getAsJsonObject();
            }
        }
        JsonObject reply = new JsonObject();
        if (best != null) {
            reply.add("operator", best.get("operator"));
            reply.add("circle", best.get("circle"));
        }
        call.reply(200, reply);
    }

    /** The operator's plans, of the circle asked for (all when none or "all"). */
    private static JsonArray plans(Call call) throws IOException {
        JsonArray matching = new JsonArray();
        String circle = call.param("circle");
        JsonElement plans = call.param("operator") == null ? null : data().getAsJsonObject("plans").get(call.param("operator"));
        if (plans != null) {
            for (JsonElement plan : plans.getAsJsonArray()) {
                if (circle == null || circle.equalsIgnoreCase("all")
                        || circle.equalsIgnoreCase(plan.getAsJsonObject().get("circle").getAsString())) {
                    matching.add(plan);
                }
            }
        }
        return matching;
    }

    /** CJRBrowsePlansHeader for /v1/browse-plans/<type>?operator=&circle=: one page per plan type (short description). */
    private static void browsePlans(Call call) throws IOException {
        Map<String, JsonArray> pages = new LinkedHashMap<String, JsonArray>();
        for (JsonElement element : plans(call)) {
            JsonObject plan = element.getAsJsonObject();
            JsonObject attributes = new JsonObject();
            attributes.add("talktime", plan.get("talktime"));
            attributes.add("validity", plan.get("validity"));
            JsonObject rich = new JsonObject();
            rich.add("attributes", attributes);
            rich.add("description", plan.get("fullDescription"));
            JsonArray richList = new JsonArray();
            richList.add(rich);
            JsonObject description = new JsonObject();
            description.add("offerPrice", plan.get("value"));
            description.add("longRichDesc", richList);
            pages.computeIfAbsent(plan.get("shortDescription").getAsString(), k -> new JsonArray()).add(description);
        }
        JsonArray browsePlans = new JsonArray();
        for (JsonArray page : pages.values()) {
            JsonObject descriptions = new JsonObject();
            descriptions.add("description", page);
            browsePlans.add(descriptions);
        }
        JsonObject reply = new JsonObject();
        reply.add("browsePlans", browsePlans);
        call.reply(200, reply);
    }

    /** CJRIndicativePlanList for ?type=&operator=&circle=. */
    private static void indicativePlans(Call call) throws IOException {
        JsonArray plans = new JsonArray();
        for (JsonElement element : plans(call)) {
            JsonObject plan = element.getAsJsonObject().deepCopy();
            plan.addProperty("operator", call.param("operator"));
            plans.add(plan);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", plans.size() > 0 ? "SUCCESS" : "FAILURE");
        reply.add("plans", plans);
        call.reply(200, reply);
    }

    /** The configuration (product sold in a circle) with this id, with its operator's name and list added; null if none. */
    static JsonObject findConfig(String productId) throws IOException {
        if (Orders.ADD_MONEY_PRODUCT.equals(productId)) {
            return WalletApi.addMoneyProduct();
        }
        JsonObject lists = data().getAsJsonObject("lists");
        for (String path : lists.keySet()) {
            for (JsonElement operator : lists.getAsJsonObject(path).getAsJsonArray("rechargeProduct")) {
                for (JsonElement circle : operator.getAsJsonObject().getAsJsonArray("circles")) {
                    for (JsonElement config : circle.getAsJsonObject().getAsJsonArray("congigList")) {
                        if (config.getAsJsonObject().get("productId").getAsString().equals(productId)) {
                            JsonObject found = config.getAsJsonObject().deepCopy();
                            found.add("operator", operator.getAsJsonObject().get("name"));
                            found.add("frequentKey", lists.getAsJsonObject(path).get("frequentKey"));
                            return found;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * POST ?sso_token=..&wallet_token=..[&withdraw=1] with {"cart_items":[{product_id, qty, configuration}]}: places
     * the signed-in user's order (Orders) and answers CJRRechargePayment with the payment page and its parameters.
     */
    private static void checkout(Call call) throws IOException {
        if (!call.is("POST")) {
            return;
        }
        Users.User user = Users.of(call);
        JsonObject body = call.jsonBody();
        JsonObject item = body == null || !body.has("cart_items") ? null
                : body.getAsJsonArray("cart_items").get(0).getAsJsonObject();
        JsonObject config = item == null ? null : findConfig(item.get("product_id").getAsString());
        JsonObject reply = new JsonObject();
        if (user == null || call.param("wallet_token") == null || config == null || !item.has("configuration")
                || !item.getAsJsonObject("configuration").has("price")) {
            call.reply(200, CartApi.paymentFailure(user == null ? 401 : 400, "Checkout",
                    config == null || user == null ? "This product cannot be bought."
                    : "Your session has expired. Please sign in again."));
            return;
        }
        JsonObject configuration = item.getAsJsonObject("configuration");
        JsonObject line = new JsonObject();
        line.add("productId", item.get("product_id"));
        line.add("name", config.get("operator"));
        line.addProperty("quantity", item.has("qty") ? item.get("qty").getAsString() : "1");
        line.addProperty("price", configuration.get("price").getAsBigDecimal().toPlainString());
        JsonObject configurationList = new JsonObject();
        configuration.entrySet().forEach(e -> configurationList.addProperty(e.getKey(), e.getValue().getAsString()));
        line.add("configurationList", configurationList);
        List<JsonObject> lines = new ArrayList<JsonObject>();
        lines.add(line);
        // Deals picked beside the recharge are charged too, at their price.
        JsonArray items = body.getAsJsonArray("cart_items");
        for (int i = 1; i < items.size(); i++) {
            JsonObject picked = items.get(i).getAsJsonObject();
            for (JsonElement deal : StubServer.data("cart-deals.json").getAsJsonObject().getAsJsonArray("deals")) {
                if (deal.getAsJsonObject().get("productID").getAsString().equals(picked.get("product_id").getAsString())) {
                    JsonObject dealLine = new JsonObject();
                    dealLine.add("productId", picked.get("product_id"));
                    dealLine.add("name", deal.getAsJsonObject().get("name"));
                    dealLine.addProperty("quantity", picked.has("qty") ? picked.get("qty").getAsString() : "1");
                    dealLine.addProperty("price", deal.getAsJsonObject().get("discountedPrice").getAsBigDecimal().toPlainString());
                    lines.add(dealLine);
                }
            }
        }
        Orders.Order order = Orders.place(user, lines, false, "1".equals(call.param("withdraw")));
        JsonObject params = new JsonObject();
        params.addProperty("ORDER_ID", order.id);
        params.addProperty("MID", "STANDIN0001");
        params.addProperty("CUST_ID", String.valueOf(user.id));
        params.addProperty("TXN_AMOUNT", order.amount().toPlainString());
        params.addProperty("CHANNEL_ID", "WAP");
        reply.addProperty("status", "SUCCESS");
        reply.addProperty("code", 200);
        reply.addProperty("orderId", order.id);
        reply.addProperty("MID", "STANDIN0001");
        reply.addProperty("PGUrlToHit", PG_PAGE);
        reply.add("PGParams", params);
        call.reply(200, reply);
    }

    /**
     * CJRFrequentOrderList of the signed-in user: the recharges of their orders (Orders, newest first), then the
     * past ones recharge-products.json holds for their mobile; one entry per product and number, in its type's list.
     */
    private static void frequentOrders(Call call) throws IOException {
        Users.User user = Users.signedIn(call);
        if (user == null) {
            return;
        }
        List<JsonObject> recharges = new ArrayList<JsonObject>();
        for (Orders.Order order : Orders.of(user)) {
            for (JsonObject line : order.lines) {
                if (line.has("configurationList") && line.getAsJsonObject("configurationList").has("recharge_number")) {
                    JsonObject recharge = new JsonObject();
                    recharge.add("productID", line.get("productId"));
                    recharge.add("rechargeNumber", line.getAsJsonObject("configurationList").get("recharge_number"));
                    recharge.add("rechargeAmount", line.get("price"));
                    recharges.add(recharge);
                }
            }
        }
        JsonElement past = data().getAsJsonObject("pastOrders").get(user.mobile);
        for (JsonElement order : past == null ? new JsonArray() : past.getAsJsonArray()) {
            recharges.add(order.getAsJsonObject());
        }
        JsonObject reply = new JsonObject();
        Set<String> seen = new HashSet<String>();
        for (JsonObject recharge : recharges) {
            JsonObject config = findConfig(recharge.get("productID").getAsString());
            if (config == null || !seen.add(recharge.get("productID").getAsString() + "/" + recharge.get("rechargeNumber").getAsString())) {
                continue;
            }
            JsonObject order = recharge.deepCopy();
            order.add("operator", config.get("operator"));
            order.add("operatorLabel", config.get("operator"));
            String key = config.get("frequentKey").getAsString();
            if (!reply.has(key)) {
                reply.add(key, new JsonArray());
            }
            reply.getAsJsonArray(key).add(order);
        }
        call.reply(200, reply);
    }
}
