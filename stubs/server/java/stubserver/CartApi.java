// Plain stand-in for the app's backend: carts held in memory (CJRShoppingCart), place order, cart verify with deals and promo codes, the deals.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

final class CartApi {

    static final String HOST = "cart.shop.example";
    /** Cart id to its items (CJRCartProduct objects holding at least price and quantity). */
    static final Map<String, List<JsonObject>> CARTS = new ConcurrentHashMap<String, List<JsonObject>>();
    /** Cart id to the promo code applied to it, and to the delivery address set on it. */
    static final Map<String, String> PROMOS = new ConcurrentHashMap<String, String>();
    static final Map<String, JsonObject> ADDRESSES = new ConcurrentHashMap<String, JsonObject>();
    private static final AtomicLong NEXT_ID = new AtomicLong(1001);

    private CartApi() {
    }

    static void register() {
        StubServer.route(HOST, "/v1/cart", call -> {
            if ("POST".equalsIgnoreCase(call.method)) {
                action(call);
            } else {
                fetch(call);
            }
        });
        StubServer.route(HOST, "/v1/cart/verify", CartApi::verify);
        StubServer.route(HOST, "/v1/placeorder", CartApi::placeOrder);
        StubServer.route(HOST, "/v1/coupons", CartApi::coupons);
    }

    /** GET /v1/cart[/id]: that cart, or a new empty one when there is no id or it is unknown. */
    private static void fetch(Call call) throws IOException {
        if (!call.is("GET")) {
            return;
        }
        String id = call.rest("/v1/cart");
        if (id.isEmpty() || !CARTS.containsKey(id)) {
            id = String.valueOf(NEXT_ID.getAndIncrement());
            CARTS.put(id, new CopyOnWriteArrayList<JsonObject>());
        }
        call.reply(200, shoppingCart(id));
    }

    /** POST /v1/cart[/id] {"action": add|update|remove|applypromo|cancelpromo|setaddress, ...}: the changed cart. */
    private static void action(Call call) throws IOException {
        String id = call.rest("/v1/cart");
        if (id.isEmpty()) {
            id = String.valueOf(NEXT_ID.getAndIncrement());
        }
        CARTS.putIfAbsent(id, new CopyOnWriteArrayList<JsonObject>());
        List<JsonObject> items = CARTS.get(id);
        JsonObject body = call.jsonBody();
        String action = body == null || !body.has("action") ? "" : body.get("action").getAsString();
        JsonObject object = body != null && body.has("object") ? body.getAsJsonObject("object") : new JsonObject();
        String productId = object.has("product_id") ? object.get("product_id").getAsString() : "";
        JsonObject item = null;
        for (JsonObject line : items) {
            if (line.get("productId").getAsString().equals(productId)) {
                item = line;
            }
        }
        switch (action) {
            case "add":
            case "update":
                JsonObject product = null;
                for (JsonElement element : StubServer.data("products.json").getAsJsonObject().getAsJsonArray("products")) {
                    if (element.getAsJsonObject().get("id").getAsString().equals(productId)) {
                        product = element.getAsJsonObject();
                    }
                }
                if (product == null || (product.has("inStock") && !product.get("inStock").getAsBoolean())) {
                    refuse(call, id, "Cart", product == null ? "Product " + productId + " is not sold here."
                            : product.get("name").getAsString() + " is out of stock.");
                    return;
                }
                int quantity = object.get("quantity").getAsInt()
                        + (action.equals("add") && item != null ? item.get("quantity").getAsInt() : 0);
                if (item == null) {
                    item = new JsonObject();
                    item.addProperty("productId", productId);
                    item.add("name", product.get("name"));
                    item.add("brand", product.get("brand"));
                    item.addProperty("price", plain(product.get("price").getAsBigDecimal()));
                    item.add("discountedPrice", item.get("price"));
                    if (product.has("sellers")) {
                        item.add("merchantName", product.getAsJsonArray("sellers").get(0).getAsJsonObject().get("name"));
                    }
                    item.addProperty("needShipping", product.has("shippingNeeded") && product.get("shippingNeeded").getAsBoolean());
                    item.addProperty("shippingCharges", product.has("shippingCharges") ? product.get("shippingCharges").getAsInt() : 0);
                    item.addProperty("imageUrl", "https://assets.store.example/images/products/" + productId + ".png");
                    item.addProperty("url", "https://catalog.store.example/v1/products/" + productId);
                    items.add(item);
                }
                item.addProperty("quantity", String.valueOf(quantity));
                break;
            case "remove":
                items.remove(item);
                break;
            case "applypromo":
                String code = body.has("promocode") ? body.get("promocode").getAsString().trim().toUpperCase() : "";
                String refusal = promoRefusal(code, total(items));
                if (refusal != null) {
                    refuse(call, id, "Promo code", refusal);
                    return;
                }
                PROMOS.put(id, code);
                break;
            case "cancelpromo":
                PROMOS.remove(id);
                break;
            case "setaddress":
                ADDRESSES.put(id, body.getAsJsonObject("address"));
                break;
            default:
                call.fail(400, "Cart", "Unknown cart action: " + action);
                return;
        }
        call.reply(200, shoppingCart(id));
    }

    /** The cart unchanged, with a failure status carrying the reason (what the app shows). */
    private static void refuse(Call call, String id, String title, String message) throws IOException {
        JsonObject reply = shoppingCart(id);
        reply.getAsJsonObject("status").addProperty("result", "failure");
        reply.getAsJsonObject("status").add("message", Call.alert(title, message));
        call.reply(200, reply);
    }

    /** Why the code can't be applied to an order of that total, or null when it can. */
    static String promoRefusal(String code, BigDecimal total) throws IOException {
        JsonElement promo = StubServer.data("cart-promos.json").getAsJsonObject().get(code);
        if (promo == null) {
            return code + " is not a valid promo code.";
        }
        if (promo.getAsJsonObject().has("refused")) {
            return promo.getAsJsonObject().get("refused").getAsString();
        }
        BigDecimal minimum = promo.getAsJsonObject().get("minTotal").getAsBigDecimal();
        return total.compareTo(minimum) < 0 ? code + " needs an order of Rs " + plain(minimum) + " or more." : null;
    }

    private static BigDecimal total(List<JsonObject> items) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject item : items) {
            total = total.add(item.get("price").getAsBigDecimal().multiply(item.get("quantity").getAsBigDecimal()));
        }
        return total;
    }

    /** CJRShoppingCart: the cart's items with their totals, the promo discount, shipping and the sums. */
    static JsonObject shoppingCart(String id) throws IOException {
        JsonArray items = new JsonArray();
        BigDecimal total = total(CARTS.get(id));
        int count = 0;
        int shipping = 0;
        boolean needShipping = false;
        for (JsonObject item : CARTS.get(id)) {
            int quantity = item.get("quantity").getAsInt();
            JsonObject copy = item.deepCopy();
            copy.addProperty("totalPrice", plain(item.get("price").getAsBigDecimal().multiply(BigDecimal.valueOf(quantity))));
            items.add(copy);
            count += quantity;
            if (item.get("needShipping").getAsBoolean()) {
                needShipping = true;
                shipping += item.get("shippingCharges").getAsInt();
            }
        }
        JsonObject cart = new JsonObject();
        String code = PROMOS.get(id);
        BigDecimal discount = BigDecimal.ZERO;
        if (code != null && promoRefusal(code, total) == null) {
            JsonObject promo = StubServer.data("cart-promos.json").getAsJsonObject().getAsJsonObject(code);
            discount = promo.get("discount").getAsBigDecimal().min(total);
            cart.addProperty("promoStatus", "success");
            cart.addProperty("paytmPromocode", code);
            cart.addProperty("promoText", promo.get("text").getAsString());
        }
        cart.addProperty("cartId", id);
        cart.add("cartItems", items);
        cart.addProperty("count", count);
        cart.addProperty("orderTotal", plain(total));
        cart.addProperty("paytmDiscount", plain(discount));
        cart.addProperty("finalPriceExclShipping", plain(total.subtract(discount)));
        cart.addProperty("shippingCharges", String.valueOf(shipping));
        cart.addProperty("finalPrice", plain(total.subtract(discount).add(BigDecimal.valueOf(shipping))));
        cart.addProperty("needShipping", needShipping);
        cart.addProperty("placeOrderUrl", "https://" + HOST + "/v1/placeorder/" + id);
        JsonObject status = new JsonObject();
        status.addProperty("result", "success");
        JsonObject reply = new JsonObject();
        reply.add("cart", cart);
        reply.add("status", status);
        reply.addProperty("statusCode", 200);
        return reply;
    }

    /**
     * GET /v1/placeorder/{cartId}?sso_token=..&wallet_token=..: an order for the signed-in user's cart,
     * answered as CJRRechargePayment with the payment page and its parameters.
     */
    private static void placeOrder(Call call) throws IOException {
        if (!call.is("GET")) {
            return;
        }
        String id = call.rest("/v1/placeorder");
        Users.User user = Users.of(call);
        if (user == null || call.param("wallet_token") == null || call.param("wallet_token").isEmpty()) {
            call.reply(200, paymentFailure(401, "Session expired", "Please sign in again."));
            return;
        }
        if (!CARTS.containsKey(id) || CARTS.get(id).isEmpty()) {
            call.reply(200, paymentFailure(0, "Cart", "Your cart is empty."));
            return;
        }
        JsonObject cart = shoppingCart(id).getAsJsonObject("cart");
        if (cart.get("needShipping").getAsBoolean() && !ADDRESSES.containsKey(id)) {
            call.reply(200, paymentFailure(0, "Delivery address", "Select a delivery address first."));
            return;
        }
        call.reply(200, order(user, cart));
    }

    /** A refused checkout as the app reads it: {"status":"FAILURE","code","error":{"title","message"}}. */
    static JsonObject paymentFailure(int code, String title, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "FAILURE");
        reply.addProperty("code", code);
        reply.add("error", Call.alert(title, message));
        return reply;
    }

    /** Places the cart's order (Orders) and answers CJRRechargePayment: SUCCESS, order id, payment page and parameters. */
    private static JsonObject order(Users.User user, JsonObject cart) throws IOException {
        List<JsonObject> lines = new ArrayList<JsonObject>();
        cart.getAsJsonArray("cartItems").forEach(line -> lines.add(line.getAsJsonObject()));
        Orders.Order order = Orders.place(user, lines, true, false);
        order.cartId = cart.get("cartId").getAsString();
        JsonObject params = new JsonObject();
        params.addProperty("ORDER_ID", order.id);
        params.addProperty("MID", "STANDIN01");
        params.addProperty("CUST_ID", user.mobile);
        params.addProperty("TXN_AMOUNT", cart.get("finalPrice").getAsString());
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "SUCCESS");
        reply.addProperty("code", 200);
        reply.addProperty("orderId", order.id);
        reply.addProperty("MID", "STANDIN01");
        reply.addProperty("PGUrlToHit", RechargeApi.PG_PAGE);
        reply.add("PGParams", params);
        return reply;
    }

    /** POST /v1/cart/verify {"cart_items":[..],"promocode":..,"address":..} for the signed-in user: CJRRechargeCart. */
    private static void verify(Call call) throws IOException {
        if (!call.is("POST")) {
            return;
        }
        if (Users.signedIn(call) == null) {
            return;
        }
        call.reply(200, rechargeCart(call.jsonBody()));
    }

    /**
     * CJRRechargeCart of the posted items: a recharge line (RechargeApi's products) priced by its configuration's
     * "price", deals priced from cart-deals.json, the promo code applied or refused (promoFailureText).
     */
    static JsonObject rechargeCart(JsonObject body) throws IOException {
        Map<String, JsonObject> deals = new LinkedHashMap<String, JsonObject>();
        for (JsonElement deal : StubServer.data("cart-deals.json").getAsJsonObject().getAsJsonArray("deals")) {
            deals.put(deal.getAsJsonObject().get("productID").getAsString(), deal.getAsJsonObject());
        }
        JsonArray items = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        boolean needShipping = false;
        JsonArray lines = body != null && body.has("cart_items") ? body.getAsJsonArray("cart_items") : new JsonArray();
        for (JsonElement element : lines) {
            JsonObject line = element.getAsJsonObject();
            String productId = line.get("product_id").getAsString();
            int quantity = line.has("qty") ? line.get("qty").getAsInt() : 1;
            JsonObject configuration = line.has("configuration") ? line.getAsJsonObject("configuration") : new JsonObject();
            JsonObject deal = deals.get(productId);
            JsonObject item = new JsonObject();
            item.addProperty("productId", productId);
            item.addProperty("quantity", String.valueOf(quantity));
            BigDecimal price = BigDecimal.ZERO;
            JsonObject recharge = RechargeApi.findConfig(productId);
            if (recharge != null && configuration.has("price")) {
                price = configuration.get("price").getAsBigDecimal();
                String number = configuration.has("recharge_number") ? " for " + configuration.get("recharge_number").getAsString() : "";
                item.add("name", recharge.get("operator"));
                item.addProperty("title", recharge.get("operator").getAsString() + number);
                JsonObject configurationList = new JsonObject();
                configuration.entrySet().forEach(entry -> configurationList.addProperty(entry.getKey(), entry.getValue().getAsString()));
                item.add("configurationList", configurationList);
            } else if (deal != null) {
                price = deal.get("discountedPrice").getAsBigDecimal();
                item.addProperty("name", deal.get("name").getAsString());
                item.addProperty("title", deal.get("name").getAsString());
                item.addProperty("brand", deal.get("brand").getAsString());
                item.addProperty("needShipping", deal.get("needShipping").getAsBoolean());
                needShipping |= deal.get("needShipping").getAsBoolean();
            } else {
                JsonObject status = new JsonObject();
                status.addProperty("result", "FAILURE");
                status.add("message", Call.alert("Cart", "This product cannot be bought."));
                JsonObject refused = new JsonObject();
                refused.add("cartStatus", status);
                return refused;
            }
            item.addProperty("price", plain(price));
            item.addProperty("discountedPrice", plain(price));
            item.addProperty("totalPrice", plain(price.multiply(BigDecimal.valueOf(quantity))));
            items.add(item);
            total = total.add(price.multiply(BigDecimal.valueOf(quantity)));
        }
        JsonObject cart = new JsonObject();
        JsonObject status = new JsonObject();
        String code = body != null && body.has("promocode") ? body.get("promocode").getAsString().trim().toUpperCase() : "";
        BigDecimal discount = BigDecimal.ZERO;
        if (!code.isEmpty()) {
            String refusal = promoRefusal(code, total);
            if (refusal != null) {
                cart.addProperty("promoStatus", "FAILURE");
                cart.addProperty("promoFailureText", refusal);
                status.add("message", Call.alert("Promo code", refusal));
            } else if (items.size() > 0) {
                JsonObject promo = StubServer.data("cart-promos.json").getAsJsonObject().getAsJsonObject(code);
                discount = promo.get("discount").getAsBigDecimal().min(total);
                cart.addProperty("promoStatus", "SUCCESS");
                cart.addProperty("paytmPromocode", code);
                items.get(0).getAsJsonObject().addProperty("promoCode", code);
                items.get(0).getAsJsonObject().addProperty("promoText", promo.get("text").getAsString());
            }
        }
        cart.add("cartItems", items);
        cart.addProperty("count", items.size());
        cart.addProperty("orderTotal", plain(total));
        cart.addProperty("paytmDiscount", plain(discount));
        cart.addProperty("finalPriceExclShipping", plain(total.subtract(discount)));
        cart.addProperty("finalPrice", plain(total.subtract(discount)));
        cart.addProperty("shippingCharges", "0");
        cart.addProperty("needShipping", needShipping);
        status.addProperty("result", "SUCCESS");
        JsonObject reply = new JsonObject();
        reply.add("cart", cart);
        reply.add("cartStatus", status);
        return reply;
    }

    /**
     * GET /v1/coupons: the deal tabs (CJRCouponHeader); /v1/coupons/{tab}?page_count=&items_per_page=: a page of
     * that tab (CJRCouponGrid); /v1/coupons/deal/{id}: one deal (CJRDetailProduct).
     */
    private static void coupons(Call call) throws IOException {
        if (!call.is("GET")) {
            return;
        }
        JsonObject data = StubServer.data("cart-deals.json").getAsJsonObject();
        String rest = call.rest("/v1/coupons");
        if (rest.isEmpty()) {
            JsonArray tabs = new JsonArray();
            for (JsonElement tab : data.getAsJsonArray("tabs")) {
                JsonObject item = new JsonObject();
                item.addProperty("name", tab.getAsJsonObject().get("name").getAsString());
                item.addProperty("url", "https://" + HOST + "/v1/coupons/" + tab.getAsJsonObject().get("id").getAsString());
                tabs.add(item);
            }
            JsonObject header = new JsonObject();
            header.add("couponHeaderItemList", tabs);
            call.reply(200, header);
            return;
        }
        String tab = rest.startsWith("deal/") ? null : rest;
        int page = call.param("page_count") == null ? 1 : Integer.parseInt(call.param("page_count"));
        int perPage = call.param("items_per_page") == null ? 20 : Integer.parseInt(call.param("items_per_page"));
        JsonArray grid = new JsonArray();
        int index = 0;
        for (JsonElement element : data.getAsJsonArray("deals")) {
            JsonObject deal = element.getAsJsonObject().deepCopy();
            String id = deal.get("productID").getAsString();
            deal.addProperty("imageUrl", "https://assets.store.example/images/deals/" + id + ".png");
            deal.addProperty("url", "https://" + HOST + "/v1/coupons/deal/" + id);
            if (rest.equals("deal/" + id)) {
                deal.add("otherMedia", new JsonArray());
                call.reply(200, deal);
                return;
            }
            if (deal.get("tab").getAsString().equals(tab) && index++ >= (page - 1) * perPage && grid.size() < perPage) {
                grid.add(deal);
            }
        }
        if (tab == null) {
            call.fail(404, "Deal", "No such deal: " + rest);
            return;
        }
        JsonObject reply = new JsonObject();
        reply.add("gridLayout", grid);
        reply.addProperty("hasMore", index > page * perPage);
        call.reply(200, reply);
    }

    private static String plain(BigDecimal amount) {
        return amount.stripTrailingZeros().toPlainString();
    }
}
