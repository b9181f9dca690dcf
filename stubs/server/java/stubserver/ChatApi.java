// Plain stand-in for the messaging SDK's HTTP API (chat.example, api.chatsdk.example); its chat host is a real prosody.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * Chat accounts: connect (with the store's sign-in token) or sign-up makes one, registers its XMPP
 * account on prosody and hands out a session. Merchants' agents (data/chat-agents.json) are
 * registered on prosody when it starts. Replies have the SDK's shape {status, message, data, extra};
 * status 0 is success. Chat traffic goes through prosody (which keeps offline messages); its module
 * mod_chat_record (stubs/prosody) records each message, from which the ping and the merchant history answer.
 */
final class ChatApi {

    static final String CHAT = "chat.example";
    static final String API = "api.chatsdk.example";
    private static final Path CONFIG = Paths.get("stubs/prosody/prosody.cfg.lua").toAbsolutePath();
    private static final Path PROSODY_DATA = Paths.get("target/prosody").toAbsolutePath();
    private static final Path RECORD = PROSODY_DATA.resolve("messages.jsonl");
    private static final String LOGGED_OUT = "You have been logged out. Try logging in again.";

    private static final class Account {
        final String tegoId;
        final String password;
        String email;
        String phone;
        String name;
        String secret;
        String deviceId;
        /** Ids of the messages the user deleted: no longer in the user's history. */
        final Set<String> deleted = ConcurrentHashMap.newKeySet();

        Account(String tegoId) {
            this.tegoId = tegoId;
            password = UUID.randomUUID().toString().substring(0, 8);
        }
    }

    private static final Map<Long, Account> BY_USER = new ConcurrentHashMap<Long, Account>();
    private static final Map<String, Account> BY_EMAIL = new ConcurrentHashMap<String, Account>();
    private static final Map<String, Account> BY_TEGO = new ConcurrentHashMap<String, Account>();
    private static final Map<String, Account> SESSIONS = new ConcurrentHashMap<String, Account>();
    private static int nextSignup = 1;

    private ChatApi() {
    }

    static void register() {
        startProsody();
        StubServer.route(CHAT, "/accounts/connect", ChatApi::connect);
        StubServer.route(CHAT, "/accounts/signup", ChatApi::signUp);
        StubServer.route(API, "/accounts/login", ChatApi::login);
        StubServer.route(API, "/accounts/update-device-info", ChatApi::login);
        StubServer.route(CHAT, "/cm/ping", call -> history(call, null));
        StubServer.route(CHAT, "/api/get-merchant-messages", call -> history(call, agentOf(form(call).get("merchant_id"))));
        StubServer.route(CHAT, "/cm/get-details", ChatApi::details);
        StubServer.route(API, "/partner/get-agent", ChatApi::agent);
        StubServer.route(API, "/partner/get-agent-status", ChatApi::agent);
        StubServer.route(CHAT, "/messages/delete-messages", ChatApi::deleteMessages);
        StubServer.route(CHAT, "/attachment/download", ChatApi::download);
    }

    /** Form fields: access_token (the store's sign-in token), email, first_name, last_name. */
    private static void connect(Call call) throws IOException {
        Map<String, String> form = form(call);
        Users.User user = Users.BY_TOKEN.get(String.valueOf(form.get("access_token")));
        if (user == null) {
            reply(call, 1, "Invalid access token", new JsonObject());
            return;
        }
        Account account = BY_USER.get(user.id);
        if (account == null) {
            account = new Account("u" + user.id);
            account.phone = user.mobile;
            BY_USER.put(user.id, account);
        }
        account.email = form.get("email");
        account.name = (blank(form.get("first_name")) + " " + blank(form.get("last_name"))).trim();
        startSession(call, account);
    }

    /** Form fields: email, phone, first_name, last_name, password1, password2, device_id. */
    private static void signUp(Call call) throws IOException {
        Map<String, String> form = form(call);
        String email = form.get("email");
        if (email == null || email.isEmpty() || !String.valueOf(form.get("password1")).equals(form.get("password2"))) {
            reply(call, 1, "An email and two equal passwords are needed", new JsonObject());
            return;
        }
        if (BY_EMAIL.containsKey(email)) {
            reply(call, 1, "This email is already registered", new JsonObject());
            return;
        }
        Account account;
        synchronized (ChatApi.class) {
            account = new Account("signup" + (nextSignup++));
        }
        account.email = email;
        account.phone = form.get("phone");
        account.name = (blank(form.get("first_name")) + " " + blank(form.get("last_name"))).trim();
        account.secret = form.get("password1");
        account.deviceId = form.get("device_id");
        BY_EMAIL.put(email, account);
        startSession(call, account);
    }

    /** Sign-in of a signed-up account; from another device only through update-device-info. */
    private static void login(Call call) throws IOException {
        Map<String, String> form = form(call);
        Account account = BY_EMAIL.get(String.valueOf(form.get("email")));
        if (account == null || !account.secret.equals(form.get("password"))) {
            reply(call, 1, "Invalid email or password", new JsonObject());
        } else if (call.path.startsWith("/accounts/update-device-info")) {
            account.deviceId = form.get("device_id");
            startSession(call, account);
        } else if (!String.valueOf(account.deviceId).equals(form.get("device_id"))) {
            reply(call, 1, "Device id mismatch", new JsonObject());
        } else {
            startSession(call, account);
        }
    }

    /** Registers the XMPP account (the SDK logs in with password + the id's first three characters). */
    private static void startSession(Call call, Account account) throws IOException {
        if (!registerOnProsody(account.tegoId, account.password + account.tegoId.substring(0, 3))) {
            reply(call, 1, "The chat host could not register the account", new JsonObject());
            return;
        }
        BY_TEGO.put(account.tegoId, account);
        String session = UUID.randomUUID().toString();
        SESSIONS.put(session, account);
        JsonObject data = details(account.tegoId, account.name, account.phone, account.email);
        data.addProperty("session_id", session);
        data.addProperty("password", account.password);
        reply(call, 0, "", data);
    }

    /**
     * Ping (agent null: with anyone) or a merchant's history: the messages between the session's user and the
     * agent that passed the chat host after last_ts (ms; from the start without it), as the SDK reads them.
     */
    private static void history(Call call, String agent) throws IOException {
        Account account = session(call);
        if (account == null) {
            return;
        }
        String merchant = form(call).get("merchant_id");
        if (merchant != null && agent == null) {
            reply(call, 1, "No such merchant: " + merchant, messages(null));
            return;
        }
        String lastTs = form(call).get("last_ts");
        JsonObject data = messages(agent);
        for (String line : Files.exists(RECORD) ? Files.readAllLines(RECORD) : new ArrayList<String>()) {
            JsonObject passed = JsonParser.parseString(line).getAsJsonObject();
            String from = passed.get("from").getAsString();
            String to = passed.get("to").getAsString();
            if (passed.get("at").getAsLong() <= (lastTs == null ? 0 : Long.parseLong(lastTs))
                    || account.deleted.contains(passed.get("id").getAsString())
                    || !(from.equals(account.tegoId) && (agent == null || to.equals(agent))
                    || to.equals(account.tegoId) && (agent == null || from.equals(agent)))) {
                continue;
            }
            JsonObject message = new JsonObject();
            message.add("mid", passed.get("id"));
            message.addProperty("txt", b64(passed.get("body").getAsString()));
            message.addProperty("sent_on", String.valueOf(passed.get("at").getAsLong() / 1000));
            message.addProperty("sender", from);
            message.addProperty("receiver", to);
            message.addProperty("can_download", passed.has("aclCanDownload") && passed.get("aclCanDownload").getAsBoolean());
            message.addProperty("can_forward", passed.has("aclCanForward") && passed.get("aclCanForward").getAsBoolean());
            message.addProperty("delete_after", passed.has("aclDeleteAfter") ? passed.get("aclDeleteAfter").getAsInt() : -1);
            data.getAsJsonArray("messages").add(message);
            if (passed.has("mmId")) {
                JsonObject multimedia = new JsonObject();
                multimedia.add("mid", passed.get("id"));
                multimedia.add("id", passed.get("mmId"));
                multimedia.add("mimetype", passed.get("mmMime"));
                multimedia.add("thumbnail", passed.get("mmThumb"));
                data.getAsJsonArray("multimedias").add(multimedia);
            }
        }
        reply(call, 0, "", data);
    }

    /** /cm/get-details/<tego id>/: the user's name (Base64), phone and email. */
    private static void details(Call call) throws IOException {
        if (session(call) == null) {
            return;
        }
        String id = call.rest("/cm/get-details").replace("/", "");
        Account account = BY_TEGO.get(id);
        JsonObject agent = agentRecord("agent", id);
        if (account != null) {
            reply(call, 0, "", details(id, account.name, account.phone, account.email));
        } else if (agent != null) {
            reply(call, 0, "", details(id, agent.get("name").getAsString(), null, null));
        } else {
            reply(call, 1, "No such user: " + id, new JsonObject());
        }
    }

    /** The agent of merchant_id, in data.agent. */
    private static void agent(Call call) throws IOException {
        if (session(call) == null) {
            return;
        }
        String merchant = form(call).get("merchant_id");
        String agent = agentOf(merchant);
        if (agent == null) {
            reply(call, 1, "No agent for merchant " + merchant, messages(null));
        } else {
            reply(call, 0, "", messages(agent));
        }
    }

    /** messages: a JSON list of message ids, which leave the user's history. */
    private static void deleteMessages(Call call) throws IOException {
        Account account = session(call);
        if (account == null) {
            return;
        }
        JsonArray ids = JsonParser.parseString(String.valueOf(form(call).get("messages"))).getAsJsonArray();
        ids.forEach(id -> account.deleted.add(id.getAsString()));
        reply(call, 0, ids.size() + " messages deleted", new JsonObject());
    }

    /** multimedia_id: one of data/chat-attachments.json, its text sent Base64-encoded as the file. */
    private static void download(Call call) throws IOException {
        if (session(call) == null) {
            return;
        }
        String id = form(call).get("multimedia_id");
        for (JsonElement item : StubServer.data("chat-attachments.json").getAsJsonArray()) {
            JsonObject attachment = item.getAsJsonObject();
            if (attachment.get("multimedia_id").getAsString().equals(id)) {
                JsonObject data = new JsonObject();
                data.addProperty("multimedia_id", id);
                data.addProperty("mimetype", attachment.get("mimetype").getAsString());
                data.addProperty("thumburl", attachment.get("thumburl").getAsString());
                data.addProperty("file", b64(attachment.get("text").getAsString()));
                reply(call, 0, "", data);
                return;
            }
        }
        reply(call, 1, "No such attachment: " + id, new JsonObject());
    }

    /** The account of the request's session_id; otherwise answers the SDK's logged-out reply and gives null. */
    private static Account session(Call call) throws IOException {
        Account account = SESSIONS.get(String.valueOf(form(call).get("session_id")));
        if (account == null) {
            reply(call, 1, LOGGED_OUT, messages(null));
        }
        return account;
    }

    private static String agentOf(String merchant) throws IOException {
        JsonObject agent = agentRecord("merchant_id", merchant);
        return agent == null ? null : agent.get("agent").getAsString();
    }

    private static JsonObject agentRecord(String key, String value) throws IOException {
        for (JsonElement item : StubServer.data("chat-agents.json").getAsJsonArray()) {
            if (item.getAsJsonObject().get(key).getAsString().equals(value)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject details(String tegoId, String name, String phone, String email) {
        JsonObject data = new JsonObject();
        data.addProperty("tego_id", tegoId);
        data.addProperty("name", b64(name == null || name.isEmpty() ? tegoId : name));
        data.addProperty("phone", phone);
        data.addProperty("email", email);
        return data;
    }

    private static JsonObject messages(String agent) {
        JsonObject data = new JsonObject();
        data.addProperty("agent", agent);
        data.add("messages", new JsonArray());
        data.add("multimedias", new JsonArray());
        return data;
    }

    private static void reply(Call call, int status, String message, JsonObject data) throws IOException {
        JsonObject extra = new JsonObject();
        extra.add("cc", JsonNull.INSTANCE);
        extra.add("suggestions", new JsonArray());
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        reply.add("data", data);
        reply.add("extra", extra);
        call.reply(200, reply);
    }

    /** The form-encoded body; a value the SDK sends as JSON null (or a bare key) comes back null. */
    private static Map<String, String> form(Call call) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : call.body().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), value.equals("null") ? null : value);
            }
        }
        return form;
    }

    private static String blank(String value) {
        return value == null ? "" : value;
    }

    private static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    // ---- the chat host ----

    /**
     * Starts prosody on this server's address with an empty data directory (ends one a killed run
     * left, by its pid file), registers the agents and stops it when this JVM ends. Without prosody
     * the chat API still answers, and registrations fail.
     */
    private static void startProsody() {
        try {
            Path pidFile = PROSODY_DATA.resolve("prosody.pid");
            if (Files.exists(pidFile)) {
                ProcessHandle.of(Long.parseLong(new String(Files.readAllBytes(pidFile)).trim()))
                        .ifPresent(ProcessHandle::destroy);
            }
            if (Files.exists(PROSODY_DATA)) {
                try (Stream<Path> files = Files.walk(PROSODY_DATA)) {
                    files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
                }
            }
            Files.createDirectories(PROSODY_DATA);
            Process prosody = prosody("prosody", "-F").redirectOutput(PROSODY_DATA.resolve("out.txt").toFile()).start();
            Runtime.getRuntime().addShutdownHook(new Thread(prosody::destroy));
            for (int i = 0; i < 100 && !listening(); i++) {
                Thread.sleep(100);
            }
            for (JsonElement agent : StubServer.data("chat-agents.json").getAsJsonArray()) {
                registerOnProsody(agent.getAsJsonObject().get("agent").getAsString(),
                        agent.getAsJsonObject().get("password").getAsString());
            }
            System.out.println("stub-server: chat host (prosody) on " + StubServer.IP + ":5222: " + prosody.isAlive());
        } catch (Exception e) {
            System.out.println("stub-server: chat host (prosody) not started: " + e);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(StubServer.IP, 5222), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean registerOnProsody(String user, String password) {
        try {
            Process register = prosody("prosodyctl", "register", user, CHAT, password).start();
            String output = new String(register.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (register.waitFor() != 0) {
                System.out.println("stub-server: prosodyctl register " + user + " failed: " + output);
            }
            return register.exitValue() == 0;
        } catch (IOException | InterruptedException e) {
            System.out.println("stub-server: prosodyctl register " + user + " failed: " + e);
            return false;
        }
    }

    private static ProcessBuilder prosody(String command, String... args) {
        List<String> line = new ArrayList<String>(Arrays.asList(command, "--config", CONFIG.toString()));
        line.addAll(Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(line).redirectErrorStream(true);
        builder.environment().put("PROSODY_IP", StubServer.IP);
        builder.environment().put("PROSODY_DATA", PROSODY_DATA.toString());
        builder.environment().put("PROSODY_MODULES", CONFIG.getParent().toString());
        return builder;
    }
}
