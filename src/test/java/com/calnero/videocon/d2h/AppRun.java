package com.calnero.videocon.d2h;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Runs the app as Android would under Robolectric: activities, main looper and network replies. */
public final class AppRun {

    private AppRun() {
    }

    public static void startServer() throws java.io.IOException {
        StubServer.spawn();
    }

    /** Lets the main looper run, with the network threads' replies, until done or timeout. */
    public static boolean settle(long timeoutMs, BooleanSupplier done) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Starts the activity that {@code from} started last, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected, long timeoutMs) {
        Intent[] next = new Intent[1];
        settle(timeoutMs, () -> (next[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
        if (next[0] == null || next[0].getComponent() == null
                || !expected.getName().equals(next[0].getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next[0]);
        }
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    /** The texts of the TextViews (buttons included) that are shown. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The TextView (shown or not) under the view whose text is the given one, or null. */
    public static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the activity shows the text (10 s at most). */
    public static boolean shows(Activity activity, String text) {
        return settle(10000, () -> visibleTexts(activity).contains(text));
    }

    /**
     * Scrolls the list to its last row and lays it out, as a fling would: that row is bound and the
     * list's scroll listener runs.
     */
    public static void scrollToEnd(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Signs a user in as the sign-in screen leaves it: the stand-in makes the user (or takes the
     * existing one) and hands out a token, which goes where the app keeps it.
     */
    public static String signIn(android.content.Context context, String mobile, String email, String password)
            throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                new java.net.URL("https://accounts.site.example/_test/user").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("mobile", mobile);
        body.addProperty("email", email);
        body.addProperty("password", password);
        connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
        String token;
        try (java.io.InputStreamReader reply = new java.io.InputStreamReader(connection.getInputStream(), "UTF-8")) {
            token = com.google.gson.JsonParser.parseReader(reply).getAsJsonObject().get("token").getAsString();
        }
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("sso_token=", token).putString("mobile", mobile).putString("email", email).commit();
        return token;
    }
}
