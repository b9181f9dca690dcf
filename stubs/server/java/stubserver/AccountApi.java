// Plain stand-in for the app's backend: the accounts host (device tagging, sign-up, sign-in with a one-time code, profile, password, sign-out).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Accounts kept in {@link Users}. A password sign-in answers an authorization code, which the token
 * URL exchanges for a token. After a wrong password, the next sign-in of that account must also give
 * the one-time code the server sends to its mobile (kept here; a test reads it at /_test/otp).
 */
final class AccountApi {

    static final String HOST = "accounts.site.example";
    /** Device identifier (the default "deviceIdentifier" query) to its push token. */
    static final Map<String, String> PUSH_TOKENS = new ConcurrentHashMap<String, String>();

    /** What the account keeps besides Users.User: the current mobile, gender and what is verified. */
    private static final class Profile {
        String mobile;
        String gender = "";
        int emailVerified;
        int mobileVerified;
        boolean codeNeeded;
        String phoneCode;
    }

    private static final Map<Long, Profile> PROFILES = new ConcurrentHashMap<Long, Profile>();
    private static final Map<String, Users.User> AUTH_CODES = new ConcurrentHashMap<String, Users.User>();
    /** Sign-in state (handed to the app with the "01" reply) to the user and the code sent. */
    private static final Map<String, Object[]> LOGIN_STATES = new ConcurrentHashMap<String, Object[]>();
    /** The last one-time code sent to each mobile. */
    private static final Map<String, String> SENT_CODES = new ConcurrentHashMap<String, String>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountApi() {
    }

    static void register() {
        StubServer.route(HOST, "/v1/device/tag", AccountApi::tagDevice);
        StubServer.route(HOST, "/v1/signup", AccountApi::signUp);
        StubServer.route(HOST, "/oauth2/authorize", AccountApi::signIn);
        StubServer.route(HOST, "/login/validate/otp", AccountApi::validateLoginCode);
        StubServer.route(HOST, "/login/resend/otp", AccountApi::resendLoginCode);
        StubServer.route(HOST, "/oauth2/token", AccountApi::token);
        StubServer.route(HOST, "/oauth2/social", AccountApi::social);
        StubServer.route(HOST, "/v1/user/update", AccountApi::userInfo);
        StubServer.route(HOST, "/v1/user/details", AccountApi::profile);
        StubServer.route(HOST, "/v1/user/phone/availability", AccountApi::phoneStatus);
        StubServer.route(HOST, "/v1/user/email/availability", AccountApi::emailStatus);
        StubServer.route(HOST, "/v1/user/phone/otp", AccountApi::sendPhoneCode);
        StubServer.route(HOST, "/v1/user/phone/validate", AccountApi::validatePhone);
        StubServer.route(HOST, "/v1/user/email/verify", AccountApi::emailLink);
        StubServer.route(HOST, "/v1/user/email/autoverify", AccountApi::emailAutoVerify);
        StubServer.route(HOST, "/v1/password/change", AccountApi::changePassword);
        StubServer.route(HOST, "/v1/password/forgot", AccountApi::forgotPassword);
        StubServer.route(HOST, "/v1/signout", AccountApi::signOut);
        // Test control: a test's own call reads the last one-time code sent to a mobile.
        StubServer.route(HOST, "/_test/otp", AccountApi::testCode);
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

    private static Profile profileOf(Users.User user) {
        return PROFILES.computeIfAbsent(user.id, id -> {
            Profile profile = new Profile();
            profile.mobile = user.mobile;
            return profile;
        });
    }

    private static Users.User byEmail(String email) {
        for (Users.User user : Users.BY_MOBILE.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private static String json(JsonObject body, String key) {
        JsonElement value = body == null ? null : body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
    }

    private static Map<String, String> form(Call call) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : call.body().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String sendCode(String mobile) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        SENT_CODES.put(mobile, code);
        // Nothing reaches a phone: the code is only logged, without its value, and kept in
        // SENT_CODES, from which /_test/otp returns it.
        System.out.println("stub-server: one-time code sent to " + mobile);
        return code;
    }

    private static String authCode(Users.User user) {
        String code = UUID.randomUUID().toString();
        AUTH_CODES.put(code, user);
        return code;
    }

    /** POST {email, mobileNumber, loginPassword}: CJRAuthCode with a code, or httpCode 400 and the field's error. */
    private static void signUp(Call call) throws IOException {
        if (!call.is("POST")) {
            return;
        }
        JsonObject body = call.jsonBody();
        String mobile = json(body, "mobileNumber");
        String email = json(body, "email");
        String password = json(body, "loginPassword");
        JsonObject reply = new JsonObject();
        if (!mobile.matches("\\d{10}")) {
            reply.addProperty("mobileNo", "Please enter a valid 10 digit mobile number");
        } else if (Users.BY_MOBILE.containsKey(mobile)) {
            reply.addProperty("mobileNo", "An account with this mobile number already exists");
        } else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            reply.addProperty("email", "Please enter a valid email address");
        } else if (byEmail(email) != null) {
            reply.addProperty("email", "An account with this email already exists");
        } else if (password.length() < 4) {
            reply.addProperty("loginPassword", "The password must have at least 4 characters");
        } else {
            reply.addProperty("code", authCode(Users.add(mobile, email, password)));
            reply.addProperty("httpCode", 200);
            call.reply(200, reply);
            return;
        }
        reply.addProperty("httpCode", 400);
        call.reply(200, reply);
    }

    /** POST form username, password: a code; "01" and a state when a one-time code is needed; else "ERROR". */
    private static void signIn(Call call) throws IOException {
        if (!call.is("POST")) {
            return;
        }
        Map<String, String> form = form(call);
        String username = form.getOrDefault("username", "").trim();
        Users.User user = username.matches("\\d+") ? Users.BY_MOBILE.get(username) : byEmail(username);
        JsonObject reply = new JsonObject();
        if (user == null || !user.password.equals(form.get("password"))) {
            if (user != null) {
                profileOf(user).codeNeeded = true;
            }
            reply.addProperty("statusCode", "ERROR");
            reply.addProperty("statusMessage", "The mobile number, email or password is not correct");
        } else if (profileOf(user).codeNeeded) {
            Profile profile = profileOf(user);
            String state = UUID.randomUUID().toString();
            LOGIN_STATES.put(state, new Object[] {user, sendCode(profile.mobile)});
            reply.addProperty("statusCode", "01");
            reply.addProperty("state", state);
            reply.addProperty("displayMessage", "Enter the one-time password sent to " + profile.mobile);
        } else {
            reply.addProperty("code", authCode(user));
        }
        call.reply(200, reply);
    }

    /** POST {otp, state}: CJRLoginValidateOTP with a code, or responseCode 403 and a message. */
    private static void validateLoginCode(Call call) throws IOException {
        if (!call.is("POST")) {
            return;
        }
        JsonObject body = call.jsonBody();
        Object[] login = LOGIN_STATES.get(json(body, "state"));
        JsonObject reply = new JsonObject();
        if (login == null) {
            reply.addProperty("responseCode", "410");
            reply.addProperty("message", "This sign-in has expired, please sign in again");
        } else if (!login[1].equals(json(body, "otp"))) {
            reply.addProperty("responseCode", "403");
            reply.addProperty("message", "The one-time password is not correct");
        } else {
            LOGIN_STATES.remove(json(body, "state"));
            Users.User user = (Users.User) login[0];
            Profile profile = profileOf(user);
            profile.codeNeeded = false;
            profile.mobileVerified = 1;
            reply.addProperty("responseCode", "200");
            reply.addProperty("code", authCode(user));
        }
        call.reply(200, reply);
    }

    /** POST {state}: sends a new code for the sign-in; CJRLoginResendOTP. */
    private static void resendLoginCode(Call call) throws IOException {
        if (!call.is("POST")) {
            return;
        }
        String state = json(call.jsonBody(), "state");
        Object[] login = LOGIN_STATES.get(state);
        JsonObject reply = new JsonObject();
        if (login == null) {
            reply.addProperty("status", "FAILURE");
            reply.addProperty("message", "This sign-in has expired, please sign in again");
        } else {
            String mobile = profileOf((Users.User) login[0]).mobile;
            login[1] = sendCode(mobile);
            reply.addProperty("status", "SUCCESS");
            reply.addProperty("message", "A new one-time password has been sent to " + mobile);
            reply.addProperty("state", state);
        }
        call.reply(200, reply);
    }

    /** POST form code (grant_type authorization_code): CJRAccessToken, or error and errorDescription. */
    private static void token(Call call) throws IOException {
        if (!call.is("POST")) {
            return;
        }
        Users.User user = AUTH_CODES.remove(form(call).getOrDefault("code", ""));
        JsonObject reply = new JsonObject();
        if (user == null) {
            reply.addProperty("error", "invalid_grant");
            reply.addProperty("errorDescription", "The authorization code is not valid or has been used");
        } else {
            reply.addProperty("accessToken", Users.issueToken(user));
        }
        call.reply(200, reply);
    }

    /** POST {loginCode, loginType}: no social account is linked to any user here, so no code. */
    private static void social(Call call) throws IOException {
        if (!call.is("POST")) {
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("statusCode", "NOT_LINKED");
        reply.addProperty("statusMessage", "No account here is linked to this " + json(call.jsonBody(), "loginType")
                + " sign-in; please sign in with your mobile number or email");
        call.reply(200, reply);
    }

    private static JsonObject userInfoOf(Users.User user, String message) {
        Profile profile = profileOf(user);
        JsonObject info = new JsonObject();
        info.addProperty("id", String.valueOf(user.id));
        info.addProperty("firstName", user.firstName);
        info.addProperty("lastName", user.lastName);
        info.addProperty("email", user.email);
        info.addProperty("mobile", profile.mobile);
        info.addProperty("gender", profile.gender);
        info.addProperty("isVerifiedEmail", profile.emailVerified);
        info.addProperty("isVerifiedMobile", profile.mobileVerified);
        info.addProperty("uniqueMobile", true);
        info.addProperty("httpCode", 200);
        info.addProperty("status", "SUCCESS");
        info.addProperty("message", message);
        return info;
    }

    /**
     * GET: the user's CJRUserInfo. PUT {mobile | email | firstName, lastName, gender}: updates and answers
     * it; a new mobile is unverified and gets a code.
     */
    private static void userInfo(Call call) throws IOException {
        Users.User user = Users.signedIn(call);
        if (user == null) {
            return;
        }
        if (call.method.equals("GET")) {
            call.reply(200, userInfoOf(user, ""));
            return;
        }
        if (!call.is("PUT")) {
            return;
        }
        JsonObject body = call.jsonBody();
        Profile profile = profileOf(user);
        String mobile = json(body, "mobile");
        String email = json(body, "email");
        JsonObject failure = new JsonObject();
        failure.addProperty("httpCode", 409);
        failure.addProperty("status", "Not updated");
        if (body != null && body.has("mobile") && !mobile.equals(profile.mobile)) {
            if (!mobile.matches("\\d{10}") || Users.BY_MOBILE.containsKey(mobile)) {
                failure.addProperty("message", "The mobile number " + mobile + " cannot be used");
                call.reply(200, failure);
                return;
            }
            Users.BY_MOBILE.remove(profile.mobile);
            Users.BY_MOBILE.put(mobile, user);
            profile.mobile = mobile;
            profile.mobileVerified = 0;
            profile.phoneCode = sendCode(mobile);
        }
        if (body != null && body.has("email") && !email.equalsIgnoreCase(user.email)) {
            if (byEmail(email) != null) {
                failure.addProperty("message", "The email " + email + " is used by another account");
                call.reply(200, failure);
                return;
            }
            user.email = email;
            profile.emailVerified = 0;
        }
        if (body != null && body.has("firstName")) {
            user.firstName = json(body, "firstName");
            user.lastName = json(body, "lastName");
            profile.gender = json(body, "gender");
        }
        call.reply(200, userInfoOf(user, "Your profile has been updated"));
    }

    /** GET /v1/user/details[/cartId]: CJRProfile {"userInfo": ..}. */
    private static void profile(Call call) throws IOException {
        Users.User user = Users.signedIn(call);
        if (user == null || !call.is("GET")) {
            return;
        }
        JsonObject reply = new JsonObject();
        reply.add("userInfo", userInfoOf(user, ""));
        call.reply(200, reply);
    }

    /** POST {phone}: CJRPhoneStatus, available when no account has the number. */
    private static void phoneStatus(Call call) throws IOException {
        if (Users.signedIn(call) == null || !call.is("POST")) {
            return;
        }
        String phone = json(call.jsonBody(), "phone");
        JsonObject reply = new JsonObject();
        reply.addProperty("available", phone.matches("\\d{10}") && !Users.BY_MOBILE.containsKey(phone));
        reply.addProperty("phoneNo", phone);
        call.reply(200, reply);
    }

    /** POST {email}: CJREmailStatus, available when no account has the email. */
    private static void emailStatus(Call call) throws IOException {
        if (Users.signedIn(call) == null || !call.is("POST")) {
            return;
        }
        String email = json(call.jsonBody(), "email");
        JsonObject reply = new JsonObject();
        reply.addProperty("available", byEmail(email) == null);
        reply.addProperty("email", email);
        call.reply(200, reply);
    }

    private static JsonObject status(boolean success, String errorKey, String error) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", success ? "SUCCESS" : "FAILURE");
        if (!success) {
            reply.addProperty(errorKey, error);
        }
        return reply;
    }

    /** POST {userId, phone}: sends a code to the account's mobile; CJRGetOTP. */
    private static void sendPhoneCode(Call call) throws IOException {
        Users.User user = Users.signedIn(call);
        if (user == null || !call.is("POST")) {
            return;
        }
        Profile profile = profileOf(user);
        boolean own = profile.mobile.equals(json(call.jsonBody(), "phone"));
        if (own) {
            profile.phoneCode = sendCode(profile.mobile);
        }
        call.reply(200, status(own, "errorMsg", "This number is not the one on your account"));
    }

    /** POST {userId, otp}: the mobile is verified when the code is the one sent; CJROTPStatus. */
    private static void validatePhone(Call call) throws IOException {
        Users.User user = Users.signedIn(call);
        if (user == null || !call.is("POST")) {
            return;
        }
        Profile profile = profileOf(user);
        boolean right = profile.phoneCode != null && profile.phoneCode.equals(json(call.jsonBody(), "otp"));
        if (right) {
            profile.phoneCode = null;
            profile.mobileVerified = 1;
        }
        call.reply(200, status(right, "errorMsg", "The one-time password is not correct"));
    }

    /** POST {userId, email}: a verification link for the account's email (no mail leaves here); CJRStatus. */
    private static void emailLink(Call call) throws IOException {
        Users.User user = Users.signedIn(call);
        if (user == null || !call.is("POST")) {
            return;
        }
        boolean own = json(call.jsonBody(), "email").equalsIgnoreCase(user.email);
        JsonObject reply = status(own, "error", "This email is not the one on your account");
        reply.addProperty("message", own ? "A verification link has been sent to " + user.email : "");
        call.reply(200, reply);
    }

    /** POST {userId, emails[]} (header session_token): the email counts as verified when the device has it. */
    private static void emailAutoVerify(Call call) throws IOException {
        Users.User user = Users.BY_TOKEN.get(String.valueOf(call.header("session_token")));
        if (user == null) {
            call.fail(401, "Session expired", "Please sign in again");
            return;
        }
        JsonObject body = call.jsonBody();
        boolean found = false;
        if (body != null && body.has("emails")) {
            for (JsonElement email : body.getAsJsonArray("emails")) {
                found |= email.getAsString().equalsIgnoreCase(user.email);
            }
        }
        if (found) {
            profileOf(user).emailVerified = 1;
        }
        call.reply(200, status(found, "error", "None of the device's emails is the account's"));
    }

    /** POST {oldPassword, newPassword}: CJRStatus. */
    private static void changePassword(Call call) throws IOException {
        Users.User user = Users.signedIn(call);
        if (user == null || !call.is("POST")) {
            return;
        }
        JsonObject body = call.jsonBody();
        JsonObject reply;
        if (!user.password.equals(json(body, "oldPassword"))) {
            reply = status(false, "error", "The current password is not correct");
        } else if (json(body, "newPassword").length() < 4) {
            reply = status(false, "error", "The new password must have at least 4 characters");
        } else {
            user.password = json(body, "newPassword");
            reply = status(true, null, null);
            reply.addProperty("message", "Your password has been changed");
        }
        call.reply(200, reply);
    }

    /** POST {email}: a reset link for the account with that email (no mail leaves here); CJRStatus. */
    private static void forgotPassword(Call call) throws IOException {
        if (!call.is("POST")) {
            return;
        }
        String email = json(call.jsonBody(), "email");
        boolean known = byEmail(email) != null;
        JsonObject reply = status(known, "error", "No account uses the email " + email);
        reply.addProperty("message", known ? "A link to reset your password has been sent to " + email : "");
        call.reply(200, reply);
    }

    /** DELETE /v1/signout/{token or cart id}: the token in the path or the request's header no longer signs anyone in. */
    private static void signOut(Call call) throws IOException {
        if (!call.is("DELETE")) {
            return;
        }
        boolean known = Users.BY_TOKEN.remove(call.rest("/v1/signout")) != null;
        String header = call.header("Authorization");
        known |= header != null && Users.BY_TOKEN.remove(header) != null;
        call.reply(200, status(known, "error", "Not signed in"));
    }

    /** GET ?mobile=..: {"otp": the last code sent to it} (404 when none). */
    private static void testCode(Call call) throws IOException {
        String code = SENT_CODES.get(String.valueOf(call.param("mobile")));
        if (code == null) {
            call.fail(404, "Not found", "No code was sent to " + call.param("mobile"));
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("otp", code);
        call.reply(200, reply);
    }
}
