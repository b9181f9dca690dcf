package com.calnero.videocon.d2h;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start: the launcher reaches the main screen with the stand-in backend's home page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Test
    public void splashReachesMainScreenWithHomeRowsFromTheServer() {
        AJRJarvisSplash splash = Robolectric.buildActivity(AJRJarvisSplash.class).setup().get();
        AJRMainActivty main = AppRun.follow(splash, AJRMainActivty.class, 10000);
        assertTrue(AppRun.visibleTexts(main).toString(),
                AppRun.settle(20000, () -> AppRun.visibleTexts(main).contains("Top Channel Packs")));
    }
}
