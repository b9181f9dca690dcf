// Plain stand-in for the app's backend: each signed-in user's delivery addresses, pincode lookup, saved cards and wallet token.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps each signed-in user's delivery addresses in memory and answers the address, pincode,
 * saved-card and wallet-token routes. Addresses live only in ADDRESSES, keyed by user id, with ids
 * drawn from one counter for all users. Pincode places and saved cards are read from the JSON data
 * files. Who is signed in, and the tokens handed out, come from Users.
 */
final class AddressApi {

    /** User id to that user's addresses (CJRAddress objects). */
    static final Map<Long, List<JsonObject>> ADDRESSES = new ConcurrentHashMap<Long, List<JsonObject>>();
    /**
     * Shared by every user's addresses; an AtomicLong so two concurrent POSTs never get the same
     * id.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(3001);

    private AddressApi() {
    }

    /**
     * Addresses and the wallet token hang off the account host; pincode and saved cards hang off
     * the cart host.
     */
    static void register() {
        StubServer.route(AccountApi.HOST, "/v1/user/address", AddressApi::address);
        StubServer.route(CartApi.HOST, "/v1/pincode", AddressApi::pincode);
        StubServer.route(CartApi.HOST, "/v1/savedcards", AddressApi::savedCards);
        StubServer.route(AccountApi.HOST, "/oauth2/usertokens", AddressApi::walletToken);
    }

    /**
     * GET: the user's addresses (CJRAddresses). POST: adds one. PUT: updates the one with the body's id, or
     * deletes it when "isDeleted" is true. Both answer the address (CJRAddress).
     */
    private static void address(Call call) throws IOException {
        Users.User user = Users.of(call);
        if (user == null) {
            call.fail(401, "Sign in", "Please sign in to see your addresses.");
            return;
        }
        // putIfAbsent creates the list once even when two first requests race, and the
        // copy-on-write list lets a GET walk it while another request adds.
        ADDRESSES.putIfAbsent(user.id, new CopyOnWriteArrayList<JsonObject>());
        List<JsonObject> addresses = ADDRESSES.get(user.id);
        if (call.method.equalsIgnoreCase("GET")) {
            JsonArray list = new JsonArray();
            addresses.forEach(list::add);
            JsonObject reply = new JsonObject();
            reply.add("address", list);
            call.reply(200, reply);
            return;
        }
        JsonObject body = call.jsonBody();
        // Any method other than POST or PUT lands here as a 400, as does a body that jsonBody
        // cannot give as an object.
        if (body == null || !(call.method.equalsIgnoreCase("POST") || call.method.equalsIgnoreCase("PUT"))) {
            call.fail(400, "Address", "Send the address as JSON with POST or PUT.");
            return;
        }
        JsonObject old = null;
        // Ids are compared as strings, so a body id of 3001 matches a stored "3001"; a body with
        // no id never matches, so a POST without one always adds.
        for (JsonObject address : addresses) {
            if (body.has("id") && address.get("id").getAsString().equals(body.get("id").getAsString())) {
                old = address;
            }
        }
        // A POST whose id matches an existing address updates it rather than adding, so only PUT
        // requires the address to exist.
        if (call.method.equalsIgnoreCase("PUT") && old == null) {
            call.fail(404, "Address", "There is no such address.");
            return;
        }
        // The reply to a delete echoes the request body, not the stored address.
        if (body.has("isDeleted") && body.get("isDeleted").getAsBoolean()) {
            addresses.remove(old);
            call.reply(200, body);
            return;
        }
        // Reports only the first missing field in this order: a body lacking both city and pin
        // answers "The address has no city."
        String missing = null;
        for (String field : new String[] {"name", "address1", "city", "state", "pin", "mobile"}) {
            if (missing == null && (!body.has(field) || body.get(field).getAsString().trim().isEmpty())) {
                missing = field;
            }
        }
        // A check failure is still HTTP 200 with status "Failure", so the app reads it as a normal
        // reply; a pin of "56001" gives "A pincode has 6 digits."
        if (missing != null || !body.get("pin").getAsString().matches("\\d{6}")) {
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "Failure");
            reply.addProperty("message", missing != null ? "The address has no " + missing + "." : "A pincode has 6 digits.");
            call.reply(200, reply);
            return;
        }
        // The stored copy is detached from the request body, and its id is forced to the old one
        // on update or the next counter value on add.
        JsonObject saved = body.deepCopy();
        saved.addProperty("id", old != null ? old.get("id").getAsString() : String.valueOf(NEXT_ID.getAndIncrement()));
        saved.addProperty("country", "India");
        if (old != null) {
            // Replaces in place so the address keeps its position in the GET list.
            addresses.set(addresses.indexOf(old), saved);
        } else {
            addresses.add(saved);
        }
        call.reply(200, saved);
    }

    /** GET /v1/pincode/{pin}: CJRPincode with the city and state of the pin's first three digits. */
    private static void pincode(Call call) throws IOException {
        // Any method but GET returns without answering here.
        if (!call.is("GET")) {
            return;
        }
        String pin = call.rest("/v1/pincode");
        // The lookup key is the pin's first three digits: 560034 looks up "560". A pin that is not
        // six digits skips the lookup and gets the 404.
        JsonElement place = pin.matches("\\d{6}")
                ? StubServer.data("address-pincodes.json").getAsJsonObject().get(pin.substring(0, 3)) : null;
        if (place == null) {
            call.fail(404, "Pincode", "We don't deliver to " + pin + " yet.");
            return;
        }
        // Copied so adding the pincode leaves the object from StubServer.data unchanged.
        JsonObject reply = place.getAsJsonObject().deepCopy();
        reply.addProperty("pincode", pin);
        call.reply(200, reply);
    }

    /** POST /v1/savedcards?JsonData={"SSOToken":..}: CJRSavedCards of that user (address-savedcards.json by mobile). */
    private static void savedCards(Call call) throws IOException {
        Users.User user = null;
        try {
            // A missing JsonData turns into the text "null", which parses to JSON null;
            // getAsJsonObject then throws IllegalStateException, and a missing SSOToken throws
            // NullPointerException, both caught below.
            JsonObject data = JsonParser.parseString(String.valueOf(call.param("JsonData"))).getAsJsonObject();
            user = Users.BY_TOKEN.get(data.get("SSOToken").getAsString());
        } catch (JsonParseException | IllegalStateException | NullPointerException e) {
            // no token: answered below
        }
        if (user == null) {
            call.fail(401, "Sign in", "Please sign in to see your saved cards.");
            return;
        }
        // Cards are keyed by the user's mobile; a user with no entry gets an empty list, not an
        // error.
        JsonElement cards = StubServer.data("address-savedcards.json").getAsJsonObject().get(user.mobile);
        JsonObject reply = new JsonObject();
        reply.add("savedCardList", cards == null ? new JsonArray() : cards);
        call.reply(200, reply);
    }

    /** GET /oauth2/usertokens with header session_token (the sign-in token): CJRPGTokenList with a wallet token. */
    private static void walletToken(Call call) throws IOException {
        String session = call.header("session_token");
        if (session == null || Users.BY_TOKEN.get(session) == null) {
            call.fail(401, "Session expired", "Please sign in again.");
            return;
        }
        JsonObject wallet = new JsonObject();
        wallet.addProperty("scopes", "wallet");
        // The session header must already name a signed-in user; the wallet token is a further
        // token issued for that same user.
        wallet.addProperty("token", Users.issueToken(Users.BY_TOKEN.get(session)));
        JsonArray list = new JsonArray();
        list.add(wallet);
        JsonObject reply = new JsonObject();
        reply.add("pgTokenList", list);
        call.reply(200, reply);
    }
}
