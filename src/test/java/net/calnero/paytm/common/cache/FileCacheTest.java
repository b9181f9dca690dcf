/*
 * Checks that a catalog model saved to the file cache under a URL key loads back with the same
 * content, and that a key never saved loads as null.
 */
package net.calnero.paytm.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;

import net.calnero.paytm.common.entity.shopping.CJRCatalog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileCacheTest {

    @Test
    public void savedModelLoadsBackEqualAndMissingKeyGivesNull() {
        Context context = RuntimeEnvironment.getApplication();
        Gson gson = new Gson();
        CJRCatalog catalog = gson.fromJson("{\"catalogList\":[{\"name\":\"Recharge\","
                + "\"subItems\":[{\"name\":\"DTH\"}]}],\"homeItem\":{\"name\":\"Home\"}}", CJRCatalog.class);

        FileCache.saveModel(context, catalog, "https://catalog.store.example/v1/catalog");

        CJRCatalog loaded = (CJRCatalog) FileCache.loadModel(context, "https://catalog.store.example/v1/catalog");
        // Comparing the Gson JSON of both objects checks the whole nested content (catalog list,
        // sub-items, home item) without relying on an equals method in the model.
        assertEquals(gson.toJson(catalog), gson.toJson(loaded));
        // This key differs from the saved one only in its last path segment, so the lookup must
        // match the whole URL, not a shared prefix.
        assertNull(FileCache.loadModel(context, "https://catalog.store.example/v1/other"));
    }
}
