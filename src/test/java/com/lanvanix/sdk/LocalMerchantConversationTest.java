package com.lanvanix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.lanvanix.sdk.internal.Events;
import com.lanvanix.sdk.internal.PTMessageMultimedia;
import com.lanvanix.sdk.model.ApplicationModel;
import com.lanvanix.sdk.model.StatusModel;
import com.lanvanix.sdk.model.http.response.PlusHTTPResponse;
import com.lanvanix.sdk.model.http.response.PlusHTTPResponseConversation;
import com.lanvanix.sdk.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * The local message store as MessageHelper reads it: a merchant's stored messages come back a
 * page at a time, newest page first, each page oldest first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalMerchantConversationTest {

    @Test
    public void storedMerchantMessagesComeBackInOrderAndPaged() {
        Context app = RuntimeEnvironment.getApplication();
        Gson gson = new Gson();
        // The SDK's models as authenticate and the merchant sync use them: the connect reply
        // starts the session, the get-merchant-messages reply (sent out of order) fills the store.
        ApplicationModel model = new ApplicationModel(app, null);
        model.getSessionModel().saveResponse(gson.fromJson(new StringReader("{\"status\":0,\"message\":\"\","
                + "\"data\":{\"session_id\":\"s-1\",\"tego_id\":\"user42\",\"password\":\"pw\"},\"extra\":{}}"),
                PlusHTTPResponse.class));
        PlusHTTPResponseConversation history = gson.fromJson(new StringReader("{\"status\":0,\"message\":\"\","
                + "\"data\":{\"agent\":\"agent7\",\"messages\":[" + message(3) + "," + message(1) + ","
                + message(5) + "," + message(2) + "," + message(4) + "]},\"extra\":{}}"),
                PlusHTTPResponseConversation.class);
        for (PTMessage ptMessage : history.getPTMessages(model)) {
            ptMessage.setMerchantId("1");
            model.getConversationModel().onReceivedMessage(ptMessage, false);
        }

        // An app id of its own: the factory keeps one SDK object an id for the whole JVM, and an
        // earlier test's object would read that test's store.
        Lanvanix sdk = LanvanixFactory.createInstance(app, "local-store-test");
        assertTrue(sdk.isSessionValid());
        assertEquals("[m3, m4, m5]", texts(sdk.getLocalMerchantConversation("1", 0, 3)));
        assertEquals("[m1, m2]", texts(sdk.getLocalMerchantConversation("1", 3, 3)));
        assertEquals("[]", texts(sdk.getLocalMerchantConversation("1", 6, 3)));
        assertEquals("[]", texts(sdk.getLocalMerchantConversation("2", 0, 3)));
    }

    @Test
    public void aPictureThatCannotBeDecodedGivesNoCopy() throws Exception {
        // The shadow decodes any bytes unless told that only images decode, as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Context app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getCacheDir(), "photo.jpg");
        Files.write(picture.toPath(), "not a picture".getBytes());
        assertNull(new ApplicationModel(app, null).getAttachmentModel().compressAndCopyImage(picture.getPath()));
    }

    /**
     * The status thread reads the model only once it runs, so a close() just before it runs is
     * the close() that comes while it starts, without the race.
     */
    @Test
    public void aStatusThreadRunningAfterCloseThrowsNothing() throws Exception {
        StatusModel status = new ApplicationModel(RuntimeEnvironment.getApplication(), null).getStatusModel();
        List<Throwable> uncaught = new Vector<Throwable>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            status.close();
            withItsThreads(() -> status.setStatus(true));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals("[]", uncaught.toString());
    }

    @Test
    public void aFailedUploadIsReportedAsTheUploadFailureEvent() throws Exception {
        List<Integer> events = new Vector<Integer>();
        ApplicationModel model = connected(reportingTo(events));
        PTMessage photo = photoMessage(model);
        // No server here takes uploads (the stand-in has no upload page), so it fails.
        withItsThreads(() -> model.getAttachmentModel().uploadAttachment(photo));
        assertEquals("[" + Events.EVT_ATTACHMENT_UPLOAD_FAILURE + "]", events.toString());
    }

    @Test
    public void anUploadTriedBeforeTheSessionIsTriedAgainOnceItStarts() throws Exception {
        List<Integer> events = new Vector<Integer>();
        ApplicationModel model = reportingTo(events);
        PTMessage photo = photoMessage(model);
        withItsThreads(() -> model.getAttachmentModel().uploadAttachment(photo));
        connected(model);
        withItsThreads(() -> model.getAttachmentModel().uploadAttachment(photo));
        assertEquals("[" + Events.EVT_ATTACHMENT_UPLOAD_FAILURE + "]", events.toString());
    }

    /** The SDK's models, with each event for the UI added to events. */
    private static ApplicationModel reportingTo(List<Integer> events) {
        return new ApplicationModel(RuntimeEnvironment.getApplication(), null) {
            @Override
            public void notifyEventToUi(int aEvent, Object object) {
                events.add(aEvent);
            }
        };
    }

    /** The connect reply starts the session. */
    private static ApplicationModel connected(ApplicationModel model) {
        model.getSessionModel().saveResponse(new Gson().fromJson(new StringReader("{\"status\":0,\"message\":\"\","
                + "\"data\":{\"session_id\":\"s-1\",\"tego_id\":\"user42\",\"password\":\"pw\"},\"extra\":{}}"),
                PlusHTTPResponse.class));
        return model;
    }

    /** A message with a picture waiting for upload, its file named by its "NU_" multimedia id. */
    private static PTMessage photoMessage(ApplicationModel model) throws IOException {
        PTMessageMultimedia multimedia = new PTMessageMultimedia();
        multimedia.setMultimediaId("NU_1_photo.png");
        multimedia.setMimeType("image/png");
        PTMessage photo = new PTMessage();
        photo.setMessageId("user42-c-1");
        photo.setPTMessageMultimedia(multimedia);
        Files.write(Paths.get(Utils.getImageStorageDir(model.getApplicationContext()) + "NU_1_photo.png"), "png".getBytes());
        return photo;
    }

    /** Runs the call, then waits for the threads it started. */
    private static void withItsThreads(Runnable call) throws InterruptedException {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        call.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                thread.join(10000);
            }
        }
    }

    private static String message(int n) {
        return "{\"id\":\"" + n + "\",\"mid\":\"agent7-c-" + n + "\",\"txt\":\""
                + Base64.getEncoder().encodeToString(("m" + n).getBytes()) + "\",\"sent_on\":\"" + (1400000000 + n)
                + "\",\"delete_after\":-1,\"sender\":\"agent7\",\"receiver\":\"user42\"}";
    }

    private static String texts(List<PTMessage> msgs) {
        List<String> texts = new ArrayList<String>();
        for (PTMessage msg : msgs) {
            texts.add(msg.getMessage());
        }
        return texts.toString();
    }
}
