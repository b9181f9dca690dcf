// Plain stand-in for the app's backend: carts held in memory, replied as CJRShoppingCart.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

final class CartApi {

    static final String HOST = "cart.shop.example";
    /** Cart id to its items (CJRCartProduct objects holding at least price and quantity). */
    static final Map<String, List<JsonObject>> CARTS = new ConcurrentHashMap<String, List<JsonObject>>();
    private static final AtomicLong NEXT_ID = new AtomicLong(1001);

    private CartApi() {
    }

    static void register() {
        StubServer.route(HOST, "/v1/cart", CartApi::fetch);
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

    /** CJRShoppingCart: the cart's items with their totals, and the sums over them. */
    static JsonObject shoppingCart(String id) {
        JsonArray items = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        int count = 0;
        for (JsonObject item : CARTS.get(id)) {
            int quantity = Integer.parseInt(item.get("quantity").getAsString());
            BigDecimal itemTotal = new BigDecimal(item.get("price").getAsString()).multiply(BigDecimal.valueOf(quantity));
            JsonObject copy = item.deepCopy();
            copy.addProperty("totalPrice", plain(itemTotal));
            items.add(copy);
            total = total.add(itemTotal);
            count += quantity;
        }
        JsonObject cart = new JsonObject();
        cart.addProperty("cartId", id);
        cart.add("cartItems", items);
        cart.addProperty("count", count);
        cart.addProperty("finalPrice", plain(total));
        cart.addProperty("finalPriceExclShipping", plain(total));
        cart.addProperty("orderTotal", plain(total));
        cart.addProperty("shippingCharges", "0");
        cart.addProperty("needShipping", false);
        JsonObject status = new JsonObject();
        status.addProperty("result", "success");
        JsonObject reply = new JsonObject();
        reply.add("cart", cart);
        reply.add("status", status);
        reply.addProperty("statusCode", 200);
        return reply;
    }

    private static String plain(BigDecimal amount) {
        return amount.stripTrailingZeros().toPlainString();
    }
}
