// Plain stand-in for the app's backend: the maintenance (contingency) state and the web pages the shell opens (help too).
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class ShellApi {

    static final String WEB_HOST = "www.site.example";
    /** The running maintenance as the launch lead answers it (status, url, message, close), or null. */
    static volatile JsonObject maintenance;

    private ShellApi() {
    }

    static void register() {
        StubServer.route(WEB_HOST, "/maintenance", ShellApi::maintenancePage);
        StubServer.route(WEB_HOST, "/notification-settings", ShellApi::settingsPage);
        StubServer.route(WEB_HOST, "/help", call -> {
            if (call.is("GET")) {
                page(call, "Help: for an order, a recharge or a payment, write to us from the Messages page.");
            }
        });
        // Test control: a test's own call starts (POST {"message","close"}) or ends (DELETE) a maintenance.
        StubServer.route(CatalogApi.HOST, "/_test/maintenance", ShellApi::testMaintenance);
    }

    private static void testMaintenance(Call call) throws IOException {
        if (call.method.equalsIgnoreCase("DELETE")) {
            maintenance = null;
            call.send(204, "text/plain", new byte[0]);
            return;
        }
        if (!call.is("POST")) {
            return;
        }
        JsonObject body = call.jsonBody();
        if (body == null || !body.has("message")) {
            call.fail(400, "Bad request", "A JSON body {\"message\": .., \"close\": ..} is needed");
            return;
        }
        JsonObject lead = new JsonObject();
        lead.addProperty("status", true);
        lead.addProperty("url", "https://" + WEB_HOST + "/maintenance");
        lead.addProperty("message", body.get("message").getAsString());
        lead.addProperty("close", body.has("close") && body.get("close").getAsBoolean());
        maintenance = lead;
        call.reply(200, lead);
    }

    /** The maintenance page: the running maintenance's message, or that none is running. */
    private static void maintenancePage(Call call) throws IOException {
        if (!call.is("GET")) {
            return;
        }
        JsonObject lead = maintenance;
        page(call, lead == null ? "No maintenance is running." : lead.get("message").getAsString());
    }

    /** The notification settings page of the device the push token names (token and deviceIdentifier queries). */
    private static void settingsPage(Call call) throws IOException {
        if (!call.is("GET")) {
            return;
        }
        String token = call.param("token");
        String device = call.param("deviceIdentifier");
        if (token == null || device == null || !token.equals(AccountApi.PUSH_TOKENS.get(device))) {
            call.fail(403, "Unknown device", "This push token is not registered for the device");
            return;
        }
        page(call, "Notifications for this device are on.");
    }

    private static void page(Call call, String text) throws IOException {
        String html = "<html><body><p>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>";
        call.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
