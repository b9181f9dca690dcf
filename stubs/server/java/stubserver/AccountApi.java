// Plain stand-in for the app's backend: the accounts host (device tagging with the push token).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class AccountApi {

    static final String HOST = "accounts.site.example";
    /** Device identifier (the default "deviceIdentifier" query) to its push token. */
    static final Map<String, String> PUSH_TOKENS = new ConcurrentHashMap<String, String>();

    private AccountApi() {
    }

    static void register() {
        StubServer.route(HOST, "/v1/device/tag", AccountApi::tagDevice);
    }

    /** POST {"token": ..}: stores the token for the device and answers {"status":"success","token":..}. */
    private static void tagDevice(Call call) throws IOException {
        if (!call.is("POST")) {
            return;
        }
        JsonObject body = call.jsonBody();
        JsonElement token = body == null ? null : body.get("token");
        String device = call.param("deviceIdentifier");
        if (token == null || !token.isJsonPrimitive() || token.getAsString().isEmpty() || device == null) {
            call.fail(400, "Bad request", "A device identifier and a JSON body {\"token\": ..} are needed");
            return;
        }
        PUSH_TOKENS.put(device, token.getAsString());
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        reply.addProperty("token", token.getAsString());
        call.reply(200, reply);
    }
}
