// Plain stand-in for the app's backend: the users it knows and the sign-in tokens it handed out.
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Users by mobile number, and tokens to users; the account API signs users up and in here. */
final class Users {

    static final class User {
        final String mobile;
        String email;
        String password;
        String firstName = "";
        String lastName = "";
        final long id;

        User(long id, String mobile, String email, String password) {
            this.id = id;
            this.mobile = mobile;
            this.email = email;
            this.password = password;
        }
    }

    static final Map<String, User> BY_MOBILE = new ConcurrentHashMap<String, User>();
    static final Map<String, User> BY_TOKEN = new ConcurrentHashMap<String, User>();
    private static long nextId = 5001;

    private Users() {
    }

    static void register() {
        // Test control: a test's own call makes a user and gets a token, as a sign-in would.
        StubServer.route(AccountApi.HOST, "/_test/user", Users::testUser);
    }

    static synchronized User add(String mobile, String email, String password) {
        User user = new User(nextId++, mobile, email, password);
        BY_MOBILE.put(mobile, user);
        return user;
    }

    static String issueToken(User user) {
        String token = UUID.randomUUID().toString();
        BY_TOKEN.put(token, user);
        return token;
    }

    /** The user whose token the request carries (the "ssotoken" or "Authorization" header, or the sso_token query). */
    static User of(Call call) {
        String token = call.header("ssotoken");
        if (token == null) {
            token = call.header("Authorization");
        }
        if (token == null) {
            token = call.param("sso_token");
        }
        return token == null ? null : BY_TOKEN.get(token);
    }

    /** The signed-in user, or a 401 reply (the app then asks to sign in again) and null. */
    static User signedIn(Call call) throws IOException {
        User user = of(call);
        if (user == null) {
            call.fail(401, "Session expired", "Please sign in again.");
        }
        return user;
    }

    /** POST {"mobile","email","password"}: makes (or reuses) the user and answers {"token": ..}. */
    private static void testUser(Call call) throws IOException {
        if (!call.is("POST")) {
            return;
        }
        JsonObject body = call.jsonBody();
        String mobile = body.get("mobile").getAsString();
        User user = BY_MOBILE.get(mobile);
        if (user == null) {
            user = add(mobile, body.get("email").getAsString(), body.get("password").getAsString());
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("token", issueToken(user));
        reply.addProperty("id", user.id);
        call.reply(200, reply);
    }
}
