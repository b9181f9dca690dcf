// Plain stand-in for the app's backend: product grids and search (sorted, filtered, paged), product detail and delivery check.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Serves the catalog host from products.json: category grids and search share one handler that
 * scopes, filters, sorts and pages the products, and product detail builds one seller's view with
 * links to the other sellers and to variant members. Each handler reads the data through
 * StubServer.data on every call, and the class keeps no state of its own. A grid request takes the
 * products in scope, builds each filter over that whole scope, narrows the shown list by the
 * applied filters, sorts it, then cuts one page into grid entries. The URLs it emits point back at
 * HOST and the image host, so the app's next request lands on these routes again.
 */
final class BrowseApi {

    /**
     * Product URLs are built on this host, so opening a product or another seller comes back to
     * product().
     */
    static final String HOST = "catalog.store.example";

    private BrowseApi() {
    }

    static void register() {
        // The grid key is the path after /v1/grid, e.g. "books" for /v1/grid/books; search always
        // uses the grid definition named "search".
        StubServer.route(HOST, "/v1/grid", call -> grid(call, call.rest("/v1/grid")));
        StubServer.route(HOST, "/v1/search", call -> grid(call, "search"));
        StubServer.route(HOST, "/v1/products", BrowseApi::product);
        StubServer.route(HOST, "/v1/products/chart", BrowseApi::chart);
        StubServer.route(HOST, "/v1/availability", BrowseApi::availability);
    }

    private static JsonObject data() throws IOException {
        return StubServer.data("products.json").getAsJsonObject();
    }

    private static List<JsonObject> products(JsonObject data) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement product : data.getAsJsonArray("products")) {
            list.add(product.getAsJsonObject());
        }
        return list;
    }

    /**
     * Linear scan over all products; null when no id matches, which callers turn into a 404.
     */
    private static JsonObject find(JsonObject data, String id) {
        for (JsonObject product : products(data)) {
            if (product.get("id").getAsString().equals(id)) {
                return product;
            }
        }
        return null;
    }

    static String url(JsonObject product) {
        return "https://" + HOST + "/v1/products/" + product.get("id").getAsString();
    }

    private static String image(String id) {
        return "https://assets.store.example/images/products/" + id + ".png";
    }

    private static String text(JsonObject product, String field) {
        return product.has(field) ? product.get(field).getAsString() : null;
    }

    private static boolean flag(JsonObject product, String field, boolean otherwise) {
        return product.has(field) ? product.get(field).getAsBoolean() : otherwise;
    }

    /**
     * Drops trailing zeros without exponent form: 499.00 gives "499", 1.50 gives "1.5", and 1000
     * (which stripTrailingZeros makes 1E+3) still gives "1000".
     */
    private static String plain(BigDecimal amount) {
        return amount.stripTrailingZeros().toPlainString();
    }

    /** The id a filter value is sent by: its name in lower case, spaces as '-'. */
    private static String slug(String name) {
        // Only spaces are replaced: "Science Fiction" gives "science-fiction". passes() compares
        // the app's ids against this same form.
        return name.toLowerCase(Locale.ROOT).replace(' ', '-');
    }

    /**
     * GET /v1/grid/{category} or /v1/search?userQuery=..[&current_category=..]: CJRGrid of the products in
     * scope, filtered by the filter params of the query, sorted by the sort param (or the default) and paged
     * by page_count and items_per_page.
     */
    private static void grid(Call call, String key) throws IOException {
        if (!call.is("GET")) {
            return;
        }
        JsonObject data = data();
        JsonObject def = data.getAsJsonObject("grids").getAsJsonObject(key);
        // No definition under the key, or an empty key from a bare /v1/grid, gives a 404.
        if (def == null || key.isEmpty()) {
            call.fail(404, "Not found", "There is no product list at " + call.path);
            return;
        }
        List<JsonObject> scope = new ArrayList<JsonObject>();
        String query = call.param("userQuery");
        String category = call.param("current_category");
        for (JsonObject product : products(data)) {
            String inCategory = product.get("category").getAsString();
            // Search keeps products matching the query and, if current_category is sent, only that
            // category; a grid keeps products whose category equals the key exactly.
            boolean in = key.equals("search")
                    ? matches(product, query) && (category == null || category.equals(inCategory))
                    : key.equals(inCategory);
            if (in) {
                scope.add(product);
            }
        }
        JsonArray filterList = new JsonArray();
        List<JsonObject> shown = new ArrayList<JsonObject>(scope);
        // Filters are built from the whole scope, not the narrowed list, so the offered values do
        // not shrink as filters are applied. A filter with no values in scope is neither listed
        // nor applied, even if its parameter was sent.
        for (JsonElement param : def.getAsJsonArray("filters")) {
            String name = param.getAsString();
            JsonObject filter = filterItem(data, name, scope);
            if (filter != null) {
                filterList.add(filter);
                String applied = call.param(name);
                if (applied != null) {
                    // Each applied filter narrows what earlier ones left, so several filters
                    // combine as AND.
                    shown.removeIf(product -> !passes(product, name, filter.get("type").getAsString(), applied));
                }
            }
        }
        sort(shown, data, call);
        // Pages count from 1. With 45 products and 30 per page, page 2 gives from 30 to 45 and
        // hasMore false; page 3 gives from 45 to 45, an empty page.
        int page = Math.max(1, intParam(call, "page_count", 1));
        int perPage = Math.max(1, intParam(call, "items_per_page", 30));
        int from = Math.min(shown.size(), (page - 1) * perPage);
        int to = Math.min(shown.size(), from + perPage);
        JsonArray gridLayout = new JsonArray();
        for (JsonObject product : shown.subList(from, to)) {
            gridLayout.add(gridProduct(product));
        }
        JsonObject grid = new JsonObject();
        grid.add("gridLayout", gridLayout);
        grid.add("sortingKeys", data.get("sortingKeys"));
        grid.add("filterList", filterList);
        grid.add("defaultSortParam", data.get("defaultSortParam"));
        grid.addProperty("hasMore", to < shown.size());
        for (String field : Arrays.asList("gridHeader", "offerText", "termsConditions")) {
            if (def.has(field)) {
                grid.add(field, def.get(field));
            }
        }
        call.reply(200, grid);
    }

    /**
     * A missing parameter reaches parseInt as null, which also throws NumberFormatException, so
     * absent and malformed values both fall back.
     */
    private static int intParam(Call call, String name, int otherwise) {
        try {
            return Integer.parseInt(call.param(name));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** Every word of the query is in the product's name, brand, genre or category. */
    private static boolean matches(JsonObject product, String query) {
        // A blank or missing query matches nothing, so search without one answers an empty grid.
        if (query == null || query.trim().isEmpty()) {
            return false;
        }
        String haystack = (text(product, "name") + " " + text(product, "brand") + " " + text(product, "genre") + " "
                + text(product, "category")).toLowerCase(Locale.ROOT);
        for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            // A trailing "s" is dropped before the substring test, so "novels" matches a product
            // named "Novel".
            if (!haystack.contains(word.endsWith("s") ? word.substring(0, word.length() - 1) : word)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The sort key the query names (sort_FIELD, FIELD a number of the product or discount: the share off its
     * MRP; value 0 ascending, 1 descending), else the default; ties by id.
     */
    private static void sort(List<JsonObject> products, JsonObject data, Call call) {
        // The default is a "sort_FIELD=VALUE" string; the first sorting key, in sortingKeys order,
        // whose urlParams is present in the query replaces it.
        String sort = data.get("defaultSortParam").getAsString();
        for (JsonElement key : data.getAsJsonArray("sortingKeys")) {
            String param = key.getAsJsonObject().get("urlParams").getAsString();
            if (call.param(param) != null) {
                sort = param + "=" + call.param(param);
                break;
            }
        }
        // The field is the text between "sort_" and '=': "sort_price=1" gives price, descending.
        String field = sort.substring("sort_".length(), sort.indexOf('='));
        // Discount is 1 minus price/mrp to four places: price 750 on mrp 1000 gives 0.25, so a
        // descending sort puts the biggest share off first.
        Comparator<JsonObject> order = Comparator.comparing(product -> field.equals("discount")
                ? BigDecimal.ONE.subtract(product.get("price").getAsBigDecimal().divide(product.get("mrp").getAsBigDecimal(),
                        4, java.math.RoundingMode.HALF_UP)) : product.get(field).getAsBigDecimal());
        // Only a value of exactly 1 reverses; "sort_price=0" and any other value sort ascending.
        if (sort.endsWith("=1")) {
            order = order.reversed();
        }
        // Ties break by id string, so equal keys keep one fixed order across pages.
        products.sort(order.thenComparing(product -> product.get("id").getAsString()));
    }

    /** CJRFilterItem of one filter over the products in scope, or null when none of them has the field. */
    private static JsonObject filterItem(JsonObject data, String name, List<JsonObject> scope) {
        JsonObject def = data.getAsJsonObject("filters").getAsJsonObject(name);
        String type = def.get("type").getAsString();
        JsonArray values = new JsonArray();
        // A range slider reports the lowest and highest value in scope, widened to whole numbers:
        // prices 149.5 and 899.99 give 149 and 900.
        if (type.equals("range-slider")) {
            BigDecimal min = null;
            BigDecimal max = null;
            for (JsonObject product : scope) {
                BigDecimal price = product.get(name).getAsBigDecimal();
                min = min == null || price.compareTo(min) < 0 ? price : min;
                max = max == null || price.compareTo(max) > 0 ? price : max;
            }
            // An empty scope leaves min null, and the filter is dropped.
            if (min == null) {
                return null;
            }
            JsonObject value = new JsonObject();
            value.addProperty("absoluteMin", min.setScale(0, java.math.RoundingMode.FLOOR).intValue());
            value.addProperty("absoluteMax", max.setScale(0, java.math.RoundingMode.CEILING).intValue());
            value.add("filterValuePrefix", def.get("prefix"));
            values.add(value);
        } else if (!type.equals("boolean")) {
            Set<String> names = new LinkedHashSet<String>();
            for (JsonObject product : scope) {
                if (product.has(name)) {
                    names.add(product.get(name).getAsString());
                }
            }
            if (names.isEmpty()) {
                return null;
            }
            for (String value : names) {
                JsonObject json = new JsonObject();
                json.addProperty("id", slug(value));
                json.addProperty("name", value);
                values.add(json);
            }
        } else if (scope.stream().noneMatch(product -> product.has(name))) {
            return null;
        }
        JsonObject item = new JsonObject();
        item.add("title", def.get("title"));
        item.addProperty("type", type);
        item.addProperty("filterParam", name);
        item.add("displayValue", def.get("title"));
        item.add("filterValues", values);
        return item;
    }

    /** Whether the product passes a filter as the app sends it: "min,max", "1"/"0", or ids joined by ','. */
    private static boolean passes(JsonObject product, String name, String type, String applied) {
        // A product without the field fails any applied filter on it.
        if (!product.has(name)) {
            return false;
        }
        if (type.equals("range-slider")) {
            // "100,500" keeps values from 100 to 500 inclusive; anything that does not split into
            // exactly two parts keeps nothing.
            String[] range = applied.split(",");
            BigDecimal price = product.get(name).getAsBigDecimal();
            return range.length == 2 && price.compareTo(new BigDecimal(range[0].trim())) >= 0
                    && price.compareTo(new BigDecimal(range[1].trim())) <= 0;
        }
        if (type.equals("boolean")) {
            // "1" asks for true; any other value asks for false.
            return product.get(name).getAsBoolean() == applied.equals("1");
        }
        // Matches the product's slug against the sent ids, e.g. "fiction,poetry".
        return Arrays.asList(applied.split(",")).contains(slug(product.get(name).getAsString()));
    }

    /** CJRGridProduct. */
    private static JsonObject gridProduct(JsonObject product) {
        BigDecimal mrp = product.get("mrp").getAsBigDecimal();
        BigDecimal price = product.get("price").getAsBigDecimal();
        JsonObject json = new JsonObject();
        json.add("name", product.get("name"));
        json.addProperty("url", url(product));
        json.addProperty("urlType", "product");
        json.add("productID", product.get("id"));
        json.add("ancestorID", product.get("category"));
        json.add("brand", product.get("brand"));
        json.addProperty("imageUrl", image(product.get("id").getAsString()));
        json.addProperty("actualPrice", plain(mrp));
        json.addProperty("discountedPrice", plain(price));
        // Only set when there is a saving: mrp 999 and price 499 give 50000/999 = 50.05, rounded
        // to "50".
        if (mrp.compareTo(price) > 0) {
            json.addProperty("discountPercent", mrp.subtract(price).multiply(BigDecimal.valueOf(100))
                    .divide(mrp, 0, java.math.RoundingMode.HALF_UP).toPlainString());
        }
        return json;
    }

    /**
     * GET /v1/products/{id}[?seller=merchantID]: CJRDetailProduct as sold by that seller (the first one by
     * default), the other sellers with their own URLs, and the variants of its group as filters.
     */
    private static void product(Call call) throws IOException {
        if (!call.is("GET")) {
            return;
        }
        JsonObject data = data();
        JsonObject product = find(data, call.rest("/v1/products"));
        if (product == null) {
            call.fail(404, "Product not found", "There is no product at " + call.path);
            return;
        }
        String id = product.get("id").getAsString();
        JsonArray sellers = product.getAsJsonArray("sellers");
        // The first seller is the default; a seller param that names no merchant also leaves it,
        // and if several match, the last one wins.
        JsonObject seller = sellers.get(0).getAsJsonObject();
        for (JsonElement other : sellers) {
            if (other.getAsJsonObject().get("merchantID").getAsString().equals(call.param("seller"))) {
                seller = other.getAsJsonObject();
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("productID", id);
        json.add("name", product.get("name"));
        json.add("bargainName", product.get("name"));
        json.add("brand", product.get("brand"));
        json.addProperty("url", url(product));
        json.addProperty("imageUrl", image(id));
        JsonArray media = new JsonArray();
        media.add(image(id + "-back"));
        json.add("otherMedia", media);
        json.addProperty("actualPrice", plain(product.get("mrp").getAsBigDecimal()));
        // The list price is the product's mrp, but the selling price is the chosen seller's.
        json.addProperty("discountedPrice", plain(seller.get("price").getAsBigDecimal()));
        json.add("shortDesc", product.get("shortDesc"));
        if (product.has("promoText")) {
            json.add("promoText", product.get("promoText"));
            JsonObject terms = new JsonObject();
            terms.addProperty("title", "Offer terms");
            terms.addProperty("message", product.get("promoText").getAsString() + " applies to this order only.");
            json.add("termsAndConditions", terms);
        }
        json.addProperty("inStock", flag(product, "inStock", true));
        json.addProperty("shippingNeeded", flag(product, "shippingNeeded", false));
        json.addProperty("isBargainable", flag(product, "bargainable", false));
        JsonObject merchant = new JsonObject();
        merchant.add("merchantID", seller.get("merchantID"));
        merchant.add("merchantName", seller.get("name"));
        json.add("merchant", merchant);
        JsonArray others = new JsonArray();
        for (JsonElement other : sellers) {
            // Compared by reference: seller is the very element taken from this array, so only the
            // chosen one is skipped.
            if (other != seller) {
                JsonObject entry = new JsonObject();
                entry.add("name", other.getAsJsonObject().get("name"));
                entry.addProperty("offerPrice", plain(other.getAsJsonObject().get("price").getAsBigDecimal()));
                entry.add("offerText", other.getAsJsonObject().get("offerText"));
                // Each other seller's URL carries ?seller=, so opening it re-runs this handler
                // with that seller chosen.
                entry.addProperty("url", url(product) + "?seller=" + other.getAsJsonObject().get("merchantID").getAsString());
                others.add(entry);
            }
        }
        JsonObject otherSellers = new JsonObject();
        otherSellers.add("otherSellers", others);
        json.add("otherSellers", otherSellers);
        JsonObject attributes = new JsonObject();
        for (String field : Arrays.asList("genre", "validity", "picture", "language", "colour", "model")) {
            if (product.has(field)) {
                // Attributes are labelled by their filter's title, so each of these fields present
                // on a product needs an entry under "filters".
                attributes.add(data.getAsJsonObject("filters").getAsJsonObject(field).get("title").getAsString(),
                        product.get(field));
            }
        }
        JsonObject description = new JsonObject();
        description.addProperty("title", "Details");
        description.add("description", product.get("shortDesc"));
        description.add("attributes", attributes);
        JsonArray longRichDesc = new JsonArray();
        longRichDesc.add(description);
        json.add("longRichDesc", longRichDesc);
        variants(data, product, json);
        call.reply(200, json);
    }

    /** Per variant field of the product's group: a filter whose values open the member with that value. */
    private static void variants(JsonObject data, JsonObject product, JsonObject json) {
        // Products without a group get no configurations, variant filters or attribute chart.
        if (!product.has("group")) {
            return;
        }
        JsonObject configurations = new JsonObject();
        JsonArray filterList = new JsonArray();
        JsonObject chart = new JsonObject();
        List<String> caption = new ArrayList<String>();
        // Each variant dimension adds one filter; the caption joins the product's own values in
        // variantBy order, e.g. "Black, 64 GB".
        for (JsonElement dimension : product.getAsJsonArray("variantBy")) {
            String field = dimension.getAsString();
            String current = product.get(field).getAsString();
            caption.add(current);
            JsonArray values = new JsonArray();
            Set<String> seen = new LinkedHashSet<String>();
            for (JsonObject member : products(data)) {
                String value = member.has(field) ? member.get(field).getAsString() : null;
                // seen.add lists each value once across group members; group values are compared
                // as JSON elements.
                if (product.get("group").equals(member.get("group")) && value != null && seen.add(value)) {
                    JsonObject json2 = new JsonObject();
                    json2.addProperty("id", slug(value));
                    json2.addProperty("name", value);
                    // Each value links to the nearest member having it, so switching one dimension
                    // keeps the others where it can.
                    json2.addProperty("url", url(closest(data, product, field, value)));
                    // The product's own value is marked both applied and checked.
                    json2.addProperty("applied", value.equals(current));
                    json2.addProperty("checked", value.equals(current));
                    values.add(json2);
                }
            }
            JsonObject item = new JsonObject();
            String title = data.getAsJsonObject("filters").getAsJsonObject(field).get("title").getAsString();
            item.addProperty("title", title);
            item.addProperty("type", "rectangular");
            item.addProperty("filterParam", field);
            item.addProperty("displayValue", title);
            item.add("filterValues", values);
            filterList.add(item);
            // A dimension's chart is copied only when the data has one for that field.
            JsonObject charts = data.getAsJsonObject("charts");
            if (charts.has(field)) {
                chart.add(field, charts.get(field));
            }
        }
        configurations.addProperty("caption", String.join(", ", caption));
        json.add("configurations", configurations);
        json.add("filterList", filterList);
        json.add("attributeChart", chart);
    }

    /** The member of the product's group with that value which shares most of the product's other variant fields. */
    private static JsonObject closest(JsonObject data, JsonObject product, String field, String value) {
        JsonObject best = null;
        int bestShared = -1;
        for (JsonObject member : products(data)) {
            if (product.get("group").equals(member.get("group")) && member.has(field)
                    && member.get(field).getAsString().equals(value)) {
                // Counts the variant fields the member shares with the product. For Black/64 GB
                // asking colour White, White/64 GB shares 1 and White/128 GB shares 0, so White/64
                // GB wins.
                int shared = 0;
                for (JsonElement other : product.getAsJsonArray("variantBy")) {
                    shared += product.get(other.getAsString()).equals(member.get(other.getAsString())) ? 1 : 0;
                }
                // Strict greater-than keeps the earliest member in file order when shares tie.
                if (shared > bestShared) {
                    best = member;
                    bestShared = shared;
                }
            }
        }
        return best;
    }

    /** GET /v1/products/chart/{field}: an HTML table of every product that has the field, with its price. */
    private static void chart(Call call) throws IOException {
        if (!call.is("GET")) {
            return;
        }
        String field = call.rest("/v1/products/chart");
        StringBuilder html = new StringBuilder("<html><body><table><tr><th>Product</th><th>")
                .append(field).append("</th><th>Price</th></tr>");
        for (JsonObject product : products(data())) {
            // Only grouped products that have the field are listed.
            if (product.has(field) && product.has("group")) {
                html.append("<tr><td>").append(text(product, "name")).append("</td><td>").append(text(product, field))
                        .append("</td><td>Rs ").append(plain(product.get("price").getAsBigDecimal())).append("</td></tr>");
            }
        }
        call.send(200, "text/html; charset=utf-8", html.append("</table></body></html>").toString()
                .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * GET /v1/availability?code=PIN&product_id=ID: CJRPincodeCheck. A PIN code is six digits not starting
     * with 0 (else a failure status); delivery reaches it when its first digit (postal region) is one of the
     * product's zones.
     */
    private static void availability(Call call) throws IOException {
        if (!call.is("GET")) {
            return;
        }
        String code = call.param("code");
        // String.valueOf turns a missing product_id into "null", which matches no product and
        // answers 404.
        JsonObject product = find(data(), String.valueOf(call.param("product_id")));
        if (product == null) {
            call.fail(404, "Product not found", "There is no product " + call.param("product_id"));
            return;
        }
        JsonObject status = new JsonObject();
        JsonObject reply = new JsonObject();
        // Six digits with a non-zero first digit: "012345" fails. A bad code still answers 200
        // with result failure and no enabled flag.
        if (code == null || !code.matches("[1-9][0-9]{5}")) {
            status.addProperty("result", "failure");
            status.add("message", Call.alert("Invalid pincode", code + " is not a valid pincode."));
        } else {
            status.addProperty("result", "success");
            // The zone test uses the first digit as a JSON string, so 560034 needs "5" in zones; a
            // numeric 5 would not match.
            boolean delivers = product.has("zones")
                    && product.getAsJsonArray("zones").contains(new com.google.gson.JsonPrimitive(code.substring(0, 1)));
            reply.addProperty("enabled", delivers);
            // Products with no shippingCharges report 0.
            reply.addProperty("shippingCharges", product.has("shippingCharges") ? product.get("shippingCharges").getAsInt() : 0);
        }
        reply.add("status", status);
        call.reply(200, reply);
    }
}
