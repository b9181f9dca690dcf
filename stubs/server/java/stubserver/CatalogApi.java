// Plain stand-in for the app's backend: services list, catalog, tab menu, home pages and the launch lead.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

final class CatalogApi {

    static final String HOST = "catalog.store.example";
    /** Fields a test's own call set on the selected server of the services list (webViewUrl, androidUpdatedVersion), or fail. */
    static volatile JsonObject serverFields = new JsonObject();

    private CatalogApi() {
    }

    static void register() {
        StubServer.route(HOST, "/services", CatalogApi::services);
        StubServer.route("catalog.example", "/services", CatalogApi::services);
        StubServer.route(HOST, "/v1/catalog", call -> file(call, "catalog.json"));
        StubServer.route(HOST, "/v1/tabmenu", call -> file(call, "tabmenu.json"));
        StubServer.route(HOST, "/v1/home", CatalogApi::homePage);
        StubServer.route(HOST, "/v1/lead/app-launch", CatalogApi::launchLead);
        // Test control: POST {"webViewUrl": .., "androidUpdatedVersion": ..} sets those fields
        // ({"fail": true}: the services list answers 503); DELETE ends it.
        StubServer.route(HOST, "/_test/server", CatalogApi::testServer);
    }

    private static void testServer(Call call) throws IOException {
        if (call.method.equalsIgnoreCase("DELETE")) {
            serverFields = new JsonObject();
            call.send(204, "text/plain", new byte[0]);
        } else if (call.is("POST")) {
            JsonObject fields = new JsonObject();
            JsonObject body = call.jsonBody();
            for (String name : new String[] {"webViewUrl", "androidUpdatedVersion", "fail"}) {
                if (body != null && body.has(name)) {
                    fields.add(name, body.get(name));
                }
            }
            serverFields = fields;
            call.reply(200, fields);
        }
    }

    /**
     * CJRServers: the app's own services list, so both hosts name the same URLs as its first-run copy,
     * with the fields a test set on its selected server.
     */
    private static void services(Call call) throws IOException {
        if (call.is("GET") && serverFields.has("fail")) {
            call.fail(503, "Service unavailable", "The services list is down");
        } else if (call.is("GET")) {
            JsonObject services = StubServer.read(StubServer.SERVICES).getAsJsonObject();
            for (JsonElement server : services.getAsJsonArray("servers")) {
                if (server.getAsJsonObject().get("serverName").equals(services.get("selectedServerName"))) {
                    for (Map.Entry<String, JsonElement> field : serverFields.entrySet()) {
                        server.getAsJsonObject().add(field.getKey(), field.getValue());
                    }
                }
            }
            call.reply(200, services);
        }
    }

    private static void file(Call call, String name) throws IOException {
        if (call.is("GET")) {
            call.reply(200, StubServer.data(name));
        }
    }

    /** CJRHomePage: the page homepages.json holds under the request path. */
    private static void homePage(Call call) throws IOException {
        if (!call.is("GET")) {
            return;
        }
        JsonElement page = StubServer.data("homepages.json").getAsJsonObject().get(call.path);
        if (page == null) {
            call.fail(404, "Page not found", "There is no page at " + call.path);
        } else {
            call.reply(200, page);
        }
    }

    /** CJRContingency: status is true while a maintenance runs (ShellApi). */
    private static void launchLead(Call call) throws IOException {
        if (!call.is("GET")) {
            return;
        }
        JsonObject reply = ShellApi.maintenance;
        if (reply == null) {
            reply = new JsonObject();
            reply.addProperty("status", false);
            reply.addProperty("close", false);
        }
        call.reply(200, reply);
    }
}
