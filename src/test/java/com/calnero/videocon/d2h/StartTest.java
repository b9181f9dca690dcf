/*
 * Robolectric tests that launch the splash activity, follow it to AJRMainActivty and wait until
 * the home page text appears, with AppRun's server started for the class. The first test checks
 * that the tab menu and catalog from the server are set and cached. The second test clears those
 * models in memory and relaunches the splash, so their sizes must come back from the cache.
 */
package com.calnero.videocon.d2h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calnero.videocon.d2h.app.CJRJarvisApplication;

import net.calnero.paytm.common.cache.FileCache;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the launcher reaches the main screen with the stand-in backend's home page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    private static AJRMainActivty start() {
        AJRJarvisSplash splash = Robolectric.buildActivity(AJRJarvisSplash.class).setup().get();
        AJRMainActivty main = AppRun.follow(splash, AJRMainActivty.class, 10000);
        // The visible texts are the failure message, so a timeout shows what the screen held
        // instead.
        assertTrue(AppRun.visibleTexts(main).toString(),
                AppRun.settle(20000, () -> AppRun.visibleTexts(main).contains("Top Channel Packs")));
        return main;
    }

    @Test
    public void firstStartUsesBuiltInConfigsThenTheServersHomePage() {
        AJRMainActivty main = start();
        CJRJarvisApplication app = (CJRJarvisApplication) main.getApplication();
        // The services list, tab menu and catalog were fetched and cached for the next start.
        assertTrue(AppRun.settle(10000, () -> app.getTabMenu().getTabMenuItems().size() == 3
                && FileCache.loadModel(main, "catalog_list") != null));
        assertTrue(AppRun.visibleTexts(main).containsAll(java.util.Arrays.asList("Featured", "Wallet", "Account", "Updates")));
    }

    @Test
    public void secondStartUsesTheCachedModels() {
        start();
        // The condition is never true, so this waits out the full bound, giving the first start's
        // background work time to finish.
        AppRun.settle(3000, () -> false);
        CJRJarvisApplication app = (CJRJarvisApplication) RuntimeEnvironment.getApplication();
        // Clearing both models means the counts checked below must be filled in again by the new
        // splash.
        app.setTabMenu(null);
        app.setCatalog(null);
        AJRJarvisSplash splash = Robolectric.buildActivity(AJRJarvisSplash.class).setup().get();
        // The models are read only after the splash finishes, once its loading has run.
        AppRun.settle(10000, splash::isFinishing);
        // The built-in configs have one tab and two catalog items; the cached server copies have more.
        assertEquals(3, app.getTabMenu().getTabMenuItems().size());
        assertEquals(4, app.getCatalog().getCatalogList().size());
        AJRMainActivty main = AppRun.follow(splash, AJRMainActivty.class, 10000);
        assertTrue(AppRun.settle(20000, () -> AppRun.visibleTexts(main).contains("Top Channel Packs")));
    }
}
