/*
 * Robolectric tests drive the app's updates tab end to end: the push inbox pages, bargain chat
 * through the SDK against a live chat server, and sign-out on the account tab. Each test starts
 * the main activity through the splash, signs in with its own phone number and email, and opens
 * bottom tab 3 to find the fragment under test. For chat, the nested Agent class logs in as
 * merchant "1"'s agent over Smack and sends chat bodies or receipt properties whose values are
 * packet ids, so both sides' message states can be checked. newProcess runs before each test, and
 * some tests call it again midway to mimic an app restart by disconnecting and dropping each SDK
 * instance the factory holds.
 */
package com.calnero.videocon.d2h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.calnero.videocon.d2h.fragment.BargainMessagesFragment;
import com.calnero.videocon.d2h.fragment.InboxFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvanix.sdk.Lanvanix;
import com.lanvanix.sdk.LanvanixFactory;
import com.lanvanix.sdk.PTMessage;
import com.urbanairship.richpush.RichPushInbox;
import com.urbanairship.richpush.RichPushManager;
import com.urbanairship.richpush.RichPushMessage;

import net.calnero.paytm.common.entity.CJRPTMessage;
import net.calnero.paytm.common.entity.shopping.CJRHomePageItem;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The updates tab: the push inbox, the bargain messages over the SDK and prosody, and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    /**
     * Passed to the factory on every SDK lookup, so all tests resolve to the same cached instance
     * until newProcess clears it.
     */
    private static final String APP_ID = "YOUR_APP_ID_HERE";

    @BeforeClass
    public static void server() throws Exception {
        // Runs once for the class, before any test and before the first newProcess.
        AppRun.startServer();
    }

    /** Each test is a new run of the app: the SDK object of an earlier one goes, as with its process. */
    @Before
    public void newProcess() throws Exception {
        // The factory's static map of instances is reached by reflection, because clearing it is
        // the only way the next createInstance call builds a fresh SDK.
        Field field = LanvanixFactory.class.getDeclaredField("mapPlustxts");
        field.setAccessible(true);
        Map<?, ?> instances = (Map<?, ?>) field.get(null);
        for (Object instance : instances.values()) {
            Lanvanix sdk = (Lanvanix) instance;
            // Its threads stay (a contact lookup may still connect it): disconnected until it stays so.
            do {
                sdk.disconnect();
                waitFor(10000, () -> !sdk.isConnected());
                // The condition is never true, so this always waits the full second before the
                // loop checks again whether a background thread reconnected the SDK.
                AppRun.settle(1000, () -> false);
            } while (sdk.isConnected());
        }
        // Cleared only after every instance reports disconnected; the next sdk(...) call then
        // creates a new one that must authenticate again.
        instances.clear();
    }

    // ---- helpers ----

    private static AJRMainActivty startMain() {
        // Written synchronously before the splash is built, so the launch already reads the flag.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("home_first_launch", false).commit();
        AJRJarvisSplash splash = Robolectric.buildActivity(AJRJarvisSplash.class).setup().get();
        AJRMainActivty main = AppRun.follow(splash, AJRMainActivty.class, 10000);
        // The home feed text appearing is taken as the sign that the main activity finished
        // loading.
        assertTrue(AppRun.settle(20000, () -> AppRun.visibleTexts(main).contains("Top Channel Packs")));
        return main;
    }

    private static void clickTab(AJRMainActivty main, int position) {
        AdapterView<?> tabs = (AdapterView<?>) main.findViewById(R.id.list_bottom_bar);
        // The item id passed is the position itself.
        tabs.performItemClick(tabs.getChildAt(position), position, position);
    }

    /** Opens the updates tab (bottom tab 3) and gives its page of the given class once built. */
    private static <T extends Fragment> T updatesPage(AJRMainActivty main, Class<T> page) {
        clickTab(main, 3);
        // A one-element array lets the lambda store the page it finds, since a local captured by a
        // lambda cannot be reassigned.
        Object[] found = new Object[1];
        AppRun.settle(10000, () -> {
            Fragment updates = main.getSupportFragmentManager().findFragmentByTag("updates");
            if (updates != null && updates.getView() != null) {
                for (Fragment child : updates.getChildFragmentManager().getFragments()) {
                    // A child counts only once its view exists; until then settle keeps polling
                    // for up to 10 s.
                    if (page.isInstance(child) && child.getView() != null) {
                        found[0] = child;
                    }
                }
            }
            return found[0] != null;
        });
        assertNotNull(page.getSimpleName() + " not shown", found[0]);
        return page.cast(found[0]);
    }

    private static Lanvanix sdk(Context context) {
        return LanvanixFactory.createInstance(context, APP_ID);
    }

    /** The user's chat id, as the SDK keeps it after the connect. */
    private static String chatId(Context context) {
        // Falls back to the empty string when nothing is stored; the sign-out test checks for
        // exactly that.
        return context.getSharedPreferences("LanvaNix", Context.MODE_PRIVATE).getString("tego", "");
    }

    private static boolean waitFor(long timeoutMs, java.util.function.BooleanSupplier done) {
        return AppRun.settle(timeoutMs, done);
    }

    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item must be a CJRPTMessage, otherwise the cast throws and the test
            // fails.
            texts.add(((CJRPTMessage) list.getAdapter().getItem(i)).getMessage());
        }
        return texts;
    }

    /** The merchant's agent as a chat client of its own (data/chat-agents.json), straight on prosody. */
    private static final class Agent {
        final String id;
        final XMPPConnection connection;
        final LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<Message>();

        Agent() throws Exception {
            JsonObject agent = null;
            for (JsonElement item : JsonParser.parseString(new String(Files.readAllBytes(
                    Paths.get("stubs/server/data/chat-agents.json")), "UTF-8")).getAsJsonArray()) {
                if (item.getAsJsonObject().get("merchant_id").getAsString().equals("1")) {
                    agent = item.getAsJsonObject();
                }
            }
            id = agent.get("agent").getAsString();
            // Connects straight to the chat host on port 5222 with SASL turned off, independently
            // of the app's SDK.
            ConnectionConfiguration config = new ConnectionConfiguration("chat.example", 5222);
            config.setSASLAuthenticationEnabled(false);
            connection = new XMPPConnection(config);
            connection.connect();
            // The listener is added before login, so messages the server delivers as soon as the
            // session starts, including ones held offline, are already queued.
            connection.addPacketListener(packet -> received.add((Message) packet), new PacketTypeFilter(Message.class));
            connection.login(id, agent.get("password").getAsString(), "agent");
        }

        Message send(String to, String body, String receipt, String messageId) {
            Message message = new Message(to + "@chat.example", Message.Type.chat);
            // The agent id plus the current nanosecond time makes a fresh packet id per send,
            // which the app's receipts echo back as their property value.
            message.setPacketID(id + "-c-" + System.nanoTime());
            if (body != null) {
                message.setBody(body);
                // Chat messages carry the three access properties; receipt messages instead carry
                // a single property named after the receipt whose value is the id of the
                // acknowledged message.
                message.setProperty("aclDeleteAfter", -1);
                message.setProperty("aclCanForward", true);
                message.setProperty("aclCanDownload", true);
            } else {
                message.setProperty(receipt, messageId);
            }
            connection.sendPacket(message);
            return message;
        }

        /**
         * Waits for the read receipt of the message, passing over receipts for earlier tests' messages
         * that prosody kept offline for this agent; fails after 20 s without one.
         */
        void awaitRead(Message message) throws InterruptedException {
            // Each call to next consumes and discards anything without a "read" property, so chat
            // messages queued at this point are lost to later next(null) calls.
            while (!message.getPacketID().equals(next("read").getProperty("read"))) {
                // an earlier receipt
            }
        }

        /** The next message carrying the property (a receipt) or a body, within 20 s. */
        Message next(String property) throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            Message message;
            // The wait left shrinks with each poll; once the deadline passes, poll returns null at
            // once and the loop ends.
            while ((message = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
                // A null property selects any message with a body; otherwise any message carrying
                // that property matches, and non-matching ones are dropped from the queue.
                if (property == null ? message.getBody() != null : message.getProperty(property) != null) {
                    return message;
                }
            }
            throw new AssertionError("the agent got no " + (property == null ? "chat message" : property));
        }
    }

    // ---- jobs ----

    // The notifications page and the push inbox screen list the inbox; a tap marks read and opens
    // its target; "Clear All" empties the inbox.
    @Test
    public void pushInboxListsOpensAndClears() throws Exception {
        RichPushInbox inbox = RichPushManager.b().c().d();
        for (RichPushMessage old : inbox.<RichPushMessage>c()) {
            old.i();
        }
        // The first message carries a grid target URL, while the second has only a name, so only
        // tapping the first should start an activity.
        Bundle extras = new Bundle();
        extras.putString("name", "HD packs");
        extras.putString("url_type", "grid");
        extras.putString("url", "https://catalog.example/hd");
        inbox.add(new RichPushMessage("New HD channels this week", new Date(1000), extras));
        Bundle other = new Bundle();
        other.putString("name", "Recharge reminder");
        inbox.add(new RichPushMessage("Your pack ends in 3 days", new Date(2000), other));

        AJRMainActivty main = startMain();
        AppRun.signIn(main, "9814000001", "inbox14@mail.example", "secret14");
        InboxFragment notifications = updatesPage(main, InboxFragment.class);
        ListView list = (ListView) notifications.getView().findViewById(R.id.message_list);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the HD message, as the started intent carries its catalog URL.
        list.performItemClick(null, 1, 0);
        assertTrue(inbox.<RichPushMessage>c().get(1).d());
        Intent target = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(AJRMainActivty.class.getName(), target.getComponent().getClassName());
        assertEquals("pushnotification", target.getStringExtra("origin"));
        assertEquals("https://catalog.example/hd", ((CJRHomePageItem) target.getSerializableExtra("extra_home_data")).getURL());

        // The standalone inbox screen is built from the same inbox, so it lists both names and the
        // second message's text.
        AJRMessageInbox screen = Robolectric.buildActivity(AJRMessageInbox.class,
                new Intent(main, AJRMessageInbox.class)).setup().get();
        assertTrue(AppRun.visibleTexts(screen).toString(), AppRun.settle(5000, () -> AppRun.visibleTexts(screen)
                .containsAll(List.of("Recharge reminder", "Your pack ends in 3 days", "HD packs"))));
        ((ListView) screen.findViewById(R.id.message_list)).performItemClick(null, 0, 0);
        assertTrue(inbox.<RichPushMessage>c().get(0).d());
        assertEquals(null, Shadows.shadowOf(screen).getNextStartedActivity());

        // The clear control is shown only while the inbox has messages; clicking it empties the
        // inbox and brings up the empty layout.
        assertTrue(main.findViewById(R.id.edit_view).isShown());
        main.findViewById(R.id.edit_view).performClick();
        assertEquals(0, inbox.<RichPushMessage>c().size());
        assertEquals(View.VISIBLE, notifications.getView().findViewById(R.id.no_message_lyt).getVisibility());
    }

    // The messages page authenticates the SDK, which connects to prosody; the agent's message
    // arrives, is stored for merchant "1", acknowledged (delivered, read) and listed; after a restart the
    // SDK connects again and gets what the agent sent meanwhile.
    @Test
    public void bargainMessagesArriveAreAcknowledgedListedAndReconnectAfterRestart() throws Exception {
        AJRMainActivty main = startMain();
        AppRun.signIn(main, "9814000002", "bargain14@mail.example", "secret14");
        updatesPage(main, BargainMessagesFragment.class);
        // The chat id is read only after the connect, because the SDK stores it then.
        assertTrue("not connected", waitFor(20000, () -> sdk(main).isConnected()));
        String user = chatId(main);
        Agent agent = new Agent();

        Message offer = agent.send(user, "Bargain offer: Rs 499", null, null);
        // The app's delivered receipt names the packet id the agent generated for the offer.
        assertEquals(offer.getPacketID(), agent.next("delivered").getProperty("delivered"));
        agent.awaitRead(offer);
        // The local state turns READ slightly after the receipt is sent, so it is polled for up to
        // 5 s rather than checked once.
        assertTrue(waitFor(5000, () -> sdk(main).getLocalMerchantConversation("1", 0, 10).get(0).getState()
                == PTMessage.State.READ));
        assertEquals("Bargain offer: Rs 499", sdk(main).getLocalMerchantConversation("1", 0, 10).get(0).getMessage());

        // Dropping the SDK mid-test mimics killing the app; the short sleep then lets the agent
        // send while the user has no connection, so the server must hold the message offline.
        newProcess();
        Thread.sleep(500);
        Message later = agent.send(user, "Final offer: Rs 449", null, null);
        AJRMainActivty restarted = startMain();
        BargainMessagesFragment page = updatesPage(restarted, BargainMessagesFragment.class);
        assertTrue("not connected again", waitFor(20000, () -> sdk(restarted).isConnected()));
        agent.awaitRead(later);
        // Leaving the tab and reopening it rebuilds the page, so the list is loaded again after
        // the offline message was stored.
        clickTab(restarted, 0);
        page = updatesPage(restarted, BargainMessagesFragment.class);
        ListView list = (ListView) page.getView().findViewById(R.id.message_list);
        assertTrue(waitFor(10000, () -> list.getAdapter().getCount() == 2));
        // Newest first: the message sent after the restart heads the list, above the one from
        // before.
        assertEquals(List.of("Final offer: Rs 449", "Bargain offer: Rs 499"), rows(list));
        assertEquals("Paytm", ((CJRPTMessage) list.getAdapter().getItem(0)).getMerchantName());
        agent.connection.disconnect();
    }

    // Paging end: 12 messages come as a page of 10, then 2 on scroll, then no further request.
    @Test
    public void bargainMessagesPageOnScrollUntilTheEnd() throws Exception {
        AJRMainActivty main = startMain();
        AppRun.signIn(main, "9814000003", "paging14@mail.example", "secret14");
        updatesPage(main, BargainMessagesFragment.class);
        assertTrue(waitFor(20000, () -> sdk(main).isConnected()));
        Agent agent = new Agent();
        for (int i = 1; i <= 12; i++) {
            agent.send(chatId(main), "offer " + i, null, null);
            // Sends are spaced 50 ms apart.
            Thread.sleep(50);
        }
        assertTrue(waitFor(20000, () -> sdk(main).getLocalMerchantConversation("1", 0, 20).size() == 12));
        // The agent leaves before the page is reloaded, so no later traffic can change the counts
        // below.
        agent.connection.disconnect();

        clickTab(main, 0);
        BargainMessagesFragment page = updatesPage(main, BargainMessagesFragment.class);
        ListView list = (ListView) page.getView().findViewById(R.id.message_list);
        // First page: 10 of the 12, newest first, so row 0 is "offer 12".
        assertTrue(waitFor(10000, () -> list.getAdapter().getCount() == 10));
        assertEquals("offer 12", rows(list).get(0));
        AppRun.scrollToEnd(list);
        assertTrue(waitFor(10000, () -> list.getAdapter().getCount() == 12));
        // The second page adds the remaining two oldest, giving 12 rows with "offer 2" and "offer
        // 1" at positions 10 and 11.
        assertEquals(List.of("offer 2", "offer 1"), rows(list).subList(10, 12));
        AppRun.scrollToEnd(list);
        // Always waits the full second so any request triggered by the second scroll would have
        // time to add rows before the count is checked again.
        AppRun.settle(1000, () -> false);
        assertEquals(12, list.getAdapter().getCount());
    }

    // Receipts: a message sent from the bargain screen goes SENT, then DELIVERED, READ and DELETED as the
    // agent's receipts come; a late "delivered" after "read" changes nothing.
    @Test
    public void sentMessageFollowsTheAgentsReceipts() throws Exception {
        AJRMainActivty main = startMain();
        AppRun.signIn(main, "9814000004", "receipts14@mail.example", "secret14");
        updatesPage(main, BargainMessagesFragment.class);
        assertTrue(waitFor(20000, () -> sdk(main).isConnected()));
        Agent agent = new Agent();
        // Synchronized because the listener may add states while the test thread reads the list.
        List<PTMessage.State> states = Collections.synchronizedList(new ArrayList<PTMessage.State>());
        sdk(main).registerMessageListener(new Lanvanix.MessageListener() {
            @Override
            public void onMessageSentStatusChanged(PTMessage message) {
                states.add(message.getState());
            }

            @Override
            public void onMessageRecieved(PTMessage message) {
            }
        });

        Intent open = new Intent(main, AJRBarginActivity.class).putExtra("is_from_slide_menu", true)
                .putExtra("merchant_id", "1").putExtra("merchant_name", "Paytm");
        AJRBarginActivity bargain = Robolectric.buildActivity(AJRBarginActivity.class, open).setup().get();
        ((EditText) bargain.findViewById(R.id.edit_bargain_message)).setText("Can you do Rs 450?");
        bargain.findViewById(R.id.btn_bargain_send).performClick();
        Message sent = agent.next(null);
        assertEquals("Can you do Rs 450?", sent.getBody());
        assertEquals(-1, sent.getProperty("aclDeleteAfter"));
        assertTrue(waitFor(10000, () -> states.contains(PTMessage.State.SENT)));

        String id = sent.getPacketID();
        agent.send(chatId(main), null, "delivered", id);
        assertTrue(waitFor(10000, () -> states.contains(PTMessage.State.DELIVERED)));
        agent.send(chatId(main), null, "read", id);
        // The delivered receipt after read is the late one; if it changed the state, a second
        // DELIVERED would appear between READ and DELETED.
        agent.send(chatId(main), null, "delivered", id);
        agent.send(chatId(main), null, "deleted", id);
        assertTrue(waitFor(10000, () -> states.contains(PTMessage.State.DELETED)));
        // Slicing from the first DELIVERED drops earlier entries such as SENT; for example [SENT,
        // DELIVERED, READ, DELETED] yields the sublist from index 1 to 4, exactly the expected
        // three.
        assertEquals(List.of(PTMessage.State.DELIVERED, PTMessage.State.READ, PTMessage.State.DELETED),
                states.subList(states.indexOf(PTMessage.State.DELIVERED), states.size()));
        // Messages are also stored under the agent's id, and the sent one ends DELETED.
        assertEquals(PTMessage.State.DELETED, sdk(main).getAllMessages(agent.id).get(0).getState());
        agent.connection.disconnect();
    }

    // A session the server no longer knows: the ping logs the SDK out before it connects, so what the agent
    // sent meanwhile stays on the chat host and comes once the page authenticates again.
    @Test
    public void sessionTheServerDroppedLogsOutBeforeConnecting() throws Exception {
        AJRMainActivty main = startMain();
        AppRun.signIn(main, "9814000007", "expired14@mail.example", "secret14");
        updatesPage(main, BargainMessagesFragment.class);
        assertTrue(waitFor(20000, () -> sdk(main).isConnected()));
        String user = chatId(main);
        newProcess();
        // Written after newProcess and before restarting, so only the new SDK instance reads this
        // session value.
        main.getSharedPreferences("LanvaNix", Context.MODE_PRIVATE).edit().putString("session", "expired").commit();
        Agent agent = new Agent();
        Message offer = agent.send(user, "Offer while away: Rs 399", null, null);

        AJRMainActivty restarted = startMain();
        updatesPage(restarted, BargainMessagesFragment.class);
        assertTrue(waitFor(20000, () -> !sdk(restarted).isSessionValid()));
        // After the logout is seen, a full 3 s pass to show the SDK does not go on to connect with
        // the dropped session.
        AppRun.settle(3000, () -> false);
        assertFalse(sdk(restarted).isConnected());
        // Reopening the page makes it authenticate again, and only then can the held offer be
        // delivered and read.
        clickTab(restarted, 0);
        updatesPage(restarted, BargainMessagesFragment.class);
        agent.awaitRead(offer);
        agent.connection.disconnect();
    }

    // The SDK's own sign-up sends the given details (they were sent empty) and connects the new account.
    @Test
    public void sdkRegisterSignsUpWithTheGivenDetailsAndConnects() {
        Lanvanix sdk = sdk(RuntimeEnvironment.getApplication());
        String[] authenticated = new String[1];
        sdk.registerAuthListener(new Lanvanix.AuthListener() {
            @Override
            public void onAuthSuccessful(String partnerId) {
                authenticated[0] = partnerId;
            }

            @Override
            public void onAuthFailure(int errorCode, String errorMsg) {
                // A failure stores text too, so the wait ends and the startsWith check below fails
                // with the error message as its assertion text.
                authenticated[0] = "failed: " + errorMsg;
            }
        });
        sdk.register("signup14@mail.example", "9814000006", "Ira", "Sen", "ignored");
        // Both the auth callback and a live connection are required before the account is checked.
        assertTrue(waitFor(20000, () -> authenticated[0] != null && sdk.isConnected()));
        assertTrue(authenticated[0], authenticated[0].startsWith("signup"));
    }

    /** Signs out on the account tab, as the user does there. */
    private static void signOut(AJRMainActivty main) {
        clickTab(main, 2);
        // The sign-out row may be built after the tab switch, so it is polled for up to 3 s.
        assertTrue(AppRun.settle(3000, () -> main.findViewById(R.id.lyt_sign_out) != null
                && main.findViewById(R.id.lyt_sign_out).isShown()));
        main.findViewById(R.id.lyt_sign_out).performClick();
    }

    // Signing out on the account tab logs the SDK out: session, message store and connection go; the
    // server no longer takes the token.
    @Test
    public void signOutLogsTheSdkOut() throws Exception {
        AJRMainActivty main = startMain();
        String token = AppRun.signIn(main, "9814000005", "signout14@mail.example", "secret14");
        updatesPage(main, BargainMessagesFragment.class);
        assertTrue(waitFor(20000, () -> sdk(main).isConnected()));
        // The store path is taken before sign-out because it uses the chat id, which sign-out
        // clears.
        File store = main.getDatabasePath("lanvanix_" + chatId(main) + ".db");
        assertTrue(waitFor(5000, store::exists));

        signOut(main);
        assertTrue(waitFor(10000, () -> !sdk(main).isConnected() && !store.exists()));
        assertFalse(sdk(main).isSessionValid());
        assertEquals("", chatId(main));
        assertTrue(waitFor(10000, () -> {
            try {
                HttpURLConnection profile = (HttpURLConnection) new URL("https://accounts.site.example/v1/user/details")
                        .openConnection();
                profile.setRequestProperty("Authorization", token);
                return profile.getResponseCode() == 401;
            } catch (java.io.IOException e) {
                return false;
            }
        }));
    }

    // The chat history is the server's: after sign-out (which deletes the SDK's store) and sign-in, the
    // messages page lists the agent's message again.
    @Test
    public void agentsMessageIsListedAgainAfterSignOutAndSignIn() throws Exception {
        AJRMainActivty main = startMain();
        AppRun.signIn(main, "9814000008", "history14@mail.example", "secret14");
        updatesPage(main, BargainMessagesFragment.class);
        assertTrue(waitFor(20000, () -> sdk(main).isConnected()));
        File store = main.getDatabasePath("lanvanix_" + chatId(main) + ".db");
        Agent agent = new Agent();
        Message offer = agent.send(chatId(main), "Offer kept for you: Rs 299", null, null);
        agent.awaitRead(offer);
        agent.connection.disconnect();

        signOut(main);
        // Sign-out leads to a new main activity, and the second sign-in happens there.
        AJRMainActivty home = AppRun.follow(main, AJRMainActivty.class, 10000);
        // The store must be gone, so the row listed after the new sign-in can only come from the
        // server.
        assertTrue(waitFor(10000, () -> !sdk(main).isConnected() && !store.exists()));
        AppRun.signIn(home, "9814000008", "history14@mail.example", "secret14");
        updatesPage(home, BargainMessagesFragment.class);
        assertTrue(waitFor(20000, () -> sdk(home).isConnected()));
        clickTab(home, 0);
        ListView list = (ListView) updatesPage(home, BargainMessagesFragment.class).getView().findViewById(R.id.message_list);
        assertTrue(waitFor(10000, () -> list.getAdapter().getCount() == 1));
        assertEquals(List.of("Offer kept for you: Rs 299"), rows(list));
    }

    // Later messages: an inbox that was empty when the notifications page was built lists the
    // message that arrives afterwards.
    @Test
    public void pushInboxEmptyAtFirstListsAMessageThatArrivesLater() throws Exception {
        RichPushInbox inbox = RichPushManager.b().c().d();
        for (RichPushMessage old : inbox.<RichPushMessage>c()) {
            old.i();
        }
        AJRMainActivty main = startMain();
        AppRun.signIn(main, "9814000009", "inboxlater14@mail.example", "secret14");
        InboxFragment notifications = updatesPage(main, InboxFragment.class);
        ListView list = (ListView) notifications.getView().findViewById(R.id.message_list);
        // The list is hidden while the inbox is empty.
        assertEquals(View.GONE, list.getVisibility());

        Bundle extras = new Bundle();
        extras.putString("name", "Recharge reminder");
        inbox.add(new RichPushMessage("Your pack ends in 3 days", new Date(3000), extras));
        // The adapter is checked for null because it may be attached only once a message exists.
        assertTrue(waitFor(5000, () -> list.getVisibility() == View.VISIBLE
                && list.getAdapter() != null && list.getAdapter().getCount() == 1));
        assertEquals(View.GONE, notifications.getView().findViewById(R.id.no_message_lyt).getVisibility());
    }
}
