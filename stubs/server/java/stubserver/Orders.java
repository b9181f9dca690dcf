// Plain stand-in for the app's backend: the orders every checkout places, and the wallet money they move.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One store for every checkout (cart place-order, recharge/bill/add-money checkout): they call
 * {@link #place}, the payment page calls {@link #settle}; order history, order detail, the wallet
 * balance and the ledger are computed from it. A user's past orders come from wallet-history.json
 * (by mobile) the first time the store is asked about that user.
 */
final class Orders {

    /** The add-money product (servers.json "paytCashProductId"): a paid order with it credits the wallet. */
    static final String ADD_MONEY_PRODUCT = "1001";

    static final class Order {
        final String id;
        final Users.User user;
        /** CJRCartProduct objects: productId, name, quantity, price[, configurationList]. */
        final List<JsonObject> lines;
        final boolean marketplace;
        /** Paid from the wallet (checkout with withdraw=1): a paid order debits the wallet. */
        final boolean fromWallet;
        final Instant placed;
        /** "Pending" until the payment page settles it "Successful" or "Failed". */
        volatile String status = "Pending";
        /** The cart it was placed from (cart checkout), emptied once the order is paid. */
        volatile String cartId;

        Order(String id, Users.User user, List<JsonObject> lines, boolean marketplace, boolean fromWallet, Instant placed) {
            this.id = id;
            this.user = user;
            this.lines = lines;
            this.marketplace = marketplace;
            this.fromWallet = fromWallet;
            this.placed = placed;
        }

        BigDecimal amount() {
            BigDecimal total = BigDecimal.ZERO;
            for (JsonObject line : lines) {
                total = total.add(lineTotal(line));
            }
            return total;
        }

        /** The money this order moved into (+) or out of (-) the wallet; zero until it is paid. */
        BigDecimal walletChange() {
            if (!"Successful".equals(status)) {
                return BigDecimal.ZERO;
            }
            BigDecimal change = fromWallet ? amount().negate() : BigDecimal.ZERO;
            for (JsonObject line : lines) {
                if (ADD_MONEY_PRODUCT.equals(line.get("productId").getAsString())) {
                    change = change.add(lineTotal(line));
                }
            }
            return change;
        }
    }

    private static final List<Order> ALL = new ArrayList<Order>();
    private static final Map<Users.User, Boolean> SEEDED = new ConcurrentHashMap<Users.User, Boolean>();
    private static final AtomicLong NEXT_ID = new AtomicLong(800001);

    private Orders() {
    }

    /** Places an order for the user's lines; its id is the ORDER_ID the payment page reports back. */
    static Order place(Users.User user, List<JsonObject> lines, boolean marketplace, boolean fromWallet) throws IOException {
        of(user);
        return add(String.valueOf(NEXT_ID.getAndIncrement()), user, lines, marketplace, fromWallet, Instant.now());
    }

    /** The payment's outcome: paid makes the order "Successful" (moves its wallet money, empties its cart), else "Failed". */
    static void settle(String id, boolean paid) {
        Order order = get(id);
        if (order != null && "Pending".equals(order.status)) {
            order.status = paid ? "Successful" : "Failed";
            if (paid && order.cartId != null) {
                CartApi.CARTS.get(order.cartId).clear();
                CartApi.PROMOS.remove(order.cartId);
            }
        }
    }

    static synchronized Order get(String id) {
        for (Order order : ALL) {
            if (order.id.equals(id)) {
                return order;
            }
        }
        return null;
    }

    /** The user's orders, newest first. */
    static List<Order> of(Users.User user) throws IOException {
        if (SEEDED.putIfAbsent(user, Boolean.TRUE) == null) {
            JsonElement past = StubServer.data("wallet-history.json").getAsJsonObject().get(user.mobile);
            for (JsonElement entry : past == null ? new com.google.gson.JsonArray() : past.getAsJsonArray()) {
                JsonObject o = entry.getAsJsonObject();
                List<JsonObject> lines = new ArrayList<JsonObject>();
                for (JsonElement line : o.getAsJsonArray("lines")) {
                    lines.add(line.getAsJsonObject());
                }
                add(o.get("id").getAsString(), user, lines, o.get("marketplace").getAsBoolean(), o.get("fromWallet").getAsBoolean(),
                        Instant.parse(o.get("placed").getAsString())).status = o.get("status").getAsString();
            }
        }
        List<Order> mine = new ArrayList<Order>();
        synchronized (Orders.class) {
            for (Order order : ALL) {
                if (order.user == user) {
                    mine.add(0, order);
                }
            }
        }
        return mine;
    }

    static BigDecimal balance(Users.User user) throws IOException {
        BigDecimal balance = BigDecimal.ZERO;
        for (Order order : of(user)) {
            balance = balance.add(order.walletChange());
        }
        return balance;
    }

    static BigDecimal lineTotal(JsonObject line) {
        return new BigDecimal(line.get("price").getAsString())
                .multiply(new BigDecimal(line.get("quantity").getAsString()));
    }

    private static synchronized Order add(String id, Users.User user, List<JsonObject> lines, boolean marketplace,
                                          boolean fromWallet, Instant placed) {
        Order order = new Order(id, user, lines, marketplace, fromWallet, placed);
        ALL.add(order);
        return order;
    }
}
