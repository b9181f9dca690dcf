package com.calnero.videocon.d2h;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the stand-in backend, then the launcher as Android would,
 * follows the screen it opens, and leaves a screenshot and the visible texts of each screen.
 * Not a test: surefire runs it only when asked by name (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** Before the Application creates its HTTP stack, so that it trusts the stand-in's new keystore. */
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Test
    public void run() throws Exception {
        AJRJarvisSplash splash = Robolectric.buildActivity(AJRJarvisSplash.class).setup().get();
        show(splash, "1-splash");
        AJRMainActivty main = AppRun.follow(splash, AJRMainActivty.class, 10000);
        AppRun.settle(20000, () -> AppRun.visibleTexts(main).size() > 8);
        AppRun.settle(2000, () -> false);
        show(main, "2-main");
    }

    private static void show(android.app.Activity activity, String name) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + AppRun.screenshot(activity, name));
        System.out.println(String.join(" | ", AppRun.visibleTexts(activity)));
    }
}
