// Plain stand-in for the app's backend: wallet balance and ledger, order history, search and detail, from Orders.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

final class WalletApi {

    private static final DateTimeFormatter ORDER_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter TXN_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneOffset.UTC);

    private WalletApi() {
    }

    static void register() {
        StubServer.route(AccountApi.HOST, "/v1/wallet/balance", WalletApi::balance);
        StubServer.route(AccountApi.HOST, "/v1/wallet", WalletApi::paytmCash);
        StubServer.route(AccountApi.HOST, "/v1/wallet/ledger", WalletApi::ledger);
        StubServer.route(CartApi.HOST, "/v1/myOrders/search", WalletApi::orders);
        StubServer.route(CartApi.HOST, "/v1/order/detail", WalletApi::detail);
    }

    /** POST, header ssotoken: CJRCashWallet; without a known user only a status message with its code. */
    private static void balance(Call call) throws IOException {
        Users.User user = Users.of(call);
        JsonObject reply = new JsonObject();
        if (user == null) {
            reply.addProperty("statusMessage", "GE_1001: session timed out");
        } else {
            JsonObject response = new JsonObject();
            response.addProperty("amount", Orders.balance(user));
            reply.add("response", response);
            reply.addProperty("statusMessage", "SUCCESS");
        }
        call.reply(200, reply);
    }

    /** GET ?sso_token=: CJRPaytmCash. */
    private static void paytmCash(Call call) throws IOException {
        Users.User user = Users.signedIn(call);
        if (user == null) {
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("paytmCashBalance", Orders.balance(user).toPlainString());
        call.reply(200, reply);
    }

    /**
     * POST {"request":{"startLimit","lastLimit"}}, header ssotoken (a wallet token): CJRLedger with the
     * user's wallet transactions from startLimit up to lastLimit, newest first; paid add-money orders
     * are credits, orders paid from the wallet debits.
     */
    private static void ledger(Call call) throws IOException {
        Users.User user = Users.of(call);
        JsonObject body = call.jsonBody();
        if (user == null || body == null || !body.has("request")) {
            call.fail(user == null ? 401 : 400, "Ledger", "A wallet token and a request are needed.");
            return;
        }
        JsonObject request = body.getAsJsonObject("request");
        int start = request.get("startLimit").getAsInt();
        int end = request.get("lastLimit").getAsInt();
        JsonArray transactions = new JsonArray();
        int index = 0;
        for (Orders.Order order : Orders.of(user)) {
            BigDecimal added = BigDecimal.ZERO;
            for (JsonObject line : order.lines) {
                if (Orders.ADD_MONEY_PRODUCT.equals(line.get("productId").getAsString())) {
                    added = added.add(Orders.lineTotal(line));
                }
            }
            boolean credit = added.signum() > 0;
            if (!credit && !order.fromWallet) {
                continue;
            }
            if (index++ < start || index > end) {
                continue;
            }
            JsonObject txn = new JsonObject();
            txn.addProperty("txnDate", TXN_DATE.format(order.placed));
            txn.addProperty("narration", credit ? "Money added to wallet" : "Paid for " + name(order));
            txn.addProperty("txnStatus", "Successful".equals(order.status) ? "Success"
                    : "Failed".equals(order.status) ? "Failure" : "Pending");
            txn.addProperty("walletOrderId", "W" + order.id);
            txn.addProperty("txnDesc1", "Order #" + order.id);
            txn.addProperty("txnType", credit ? "CR" : "DR");
            txn.addProperty("txnAmount", (credit ? added : order.amount()).toPlainString());
            if (credit) {
                // Adding money again opens the app's add-money dialog with this amount.
                JsonObject button = new JsonObject();
                button.addProperty("buttonName", "Add again");
                button.addProperty("action", "Page");
                button.addProperty("actionPage", "paytmCash");
                JsonArray buttons = new JsonArray();
                buttons.add(button);
                txn.add("buttonList", buttons);
            }
            transactions.add(txn);
        }
        JsonObject reply = new JsonObject();
        reply.add("transactionList", transactions);
        call.reply(200, reply);
    }

    /**
     * GET ?sso_token=&key=[&pagesize=10][&page=1]: CJRsearchOrderList, the user's orders whose number or
     * item names contain the key, newest first, a page at a time; nextUrl asks for the next page.
     */
    private static void orders(Call call) throws IOException {
        Users.User user = Users.signedIn(call);
        if (user == null) {
            return;
        }
        String key = call.param("key") == null ? "" : call.param("key").toLowerCase();
        int size = call.param("pagesize") == null ? 10 : Integer.parseInt(call.param("pagesize"));
        int page = call.param("page") == null ? 1 : Integer.parseInt(call.param("page"));
        JsonArray list = new JsonArray();
        int matched = 0;
        for (Orders.Order order : Orders.of(user)) {
            if (!(order.id + " " + name(order)).toLowerCase().contains(key)) {
                continue;
            }
            if (matched++ < (page - 1) * size || matched > page * size) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("orderId", order.id);
            row.addProperty("name", name(order));
            row.addProperty("amount", order.amount().toPlainString());
            row.addProperty("date", ORDER_DATE.format(order.placed));
            row.addProperty("itemCount", order.lines.size());
            row.addProperty("status", "Pending".equals(order.status) ? "In Process" : order.status);
            row.addProperty("statusIcon", "Successful".equals(order.status) ? "SUCCESS"
                    : "Failed".equals(order.status) ? "FAILURE" : "PENDING");
            list.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.add("orderList", list);
        if (matched > page * size) {
            StringBuilder next = new StringBuilder("https://" + call.host + call.path + "?page=" + (page + 1));
            for (Map.Entry<String, String> param : call.query.entrySet()) {
                if (!param.getKey().equals("page")) {
                    next.append('&').append(param.getKey()).append('=')
                            .append(java.net.URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
            reply.addProperty("nextUrl", next.toString());
        }
        call.reply(200, reply);
    }

    /** GET /v1/order/detail/{id}?sso_token=[&actions=1]: CJROrderSummary of one of the user's orders. */
    private static void detail(Call call) throws IOException {
        Users.User user = Users.of(call);
        Orders.Order order = Orders.get(call.rest("/v1/order/detail"));
        if (user == null || order == null || order.user != user) {
            call.fail(user == null ? 401 : 404, "Order", "No such order.");
            return;
        }
        JsonArray items = new JsonArray();
        for (JsonObject line : order.lines) {
            JsonObject product = new JsonObject();
            product.addProperty("id", Long.parseLong(line.get("productId").getAsString()));
            product.addProperty("productType", order.marketplace ? "Marketplace" : "Recharge");
            JsonObject item = new JsonObject();
            item.add("productDetail", product);
            item.addProperty("quantity", Integer.parseInt(line.get("quantity").getAsString()));
            item.addProperty("price", new BigDecimal(line.get("price").getAsString()));
            if (line.has("configurationList")) {
                item.add("rechargeConfiguration", line.get("configurationList"));
            }
            items.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("orderedCartList", items);
        call.reply(200, reply);
    }

    /** The add-money product in the shape RechargeApi.findConfig gives a recharge product, so cart verify and checkout take it. */
    static JsonObject addMoneyProduct() {
        JsonObject product = new JsonObject();
        product.addProperty("productId", Orders.ADD_MONEY_PRODUCT);
        product.addProperty("operator", "Add money");
        return product;
    }

    private static String name(Orders.Order order) {
        List<JsonObject> lines = order.lines;
        return lines.isEmpty() || !lines.get(0).has("name") ? "" : lines.get(0).get("name").getAsString();
    }
}
