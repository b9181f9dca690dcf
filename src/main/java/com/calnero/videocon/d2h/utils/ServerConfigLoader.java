package com.calnero.videocon.d2h.utils;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;

import net.calnero.paytm.common.cache.FileCache;
import net.calnero.paytm.common.entity.CJRServers;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.shopping.CJRCatalog;
import net.calnero.paytm.common.entity.shopping.CJRHomePage;
import net.calnero.paytm.common.entity.tabbeddesign.CJRTabMenu;

import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The configuration a first run starts with: the server list, catalog, home page and tab menu
 * that ship as JSON in the app's assets. They are also put in the file cache under the keys the
 * next start reads.
 */
public class ServerConfigLoader {

    private final Activity activity;

    public ServerConfigLoader(Activity activity) {
        this.activity = activity;
    }

    public void loadConfigs(DataLoadListener listener) {
        CJRServers servers = load("servers.json", CJRServers.class, "server_list");
        CJRCatalog catalog = load("catalog.json", CJRCatalog.class, "catalog_list");
        CJRHomePage homePage = load("homepage.json", CJRHomePage.class, "homepage_layout");
        CJRTabMenu tabMenu = load("tab_menu.json", CJRTabMenu.class, "tab_menu");
        listener.onDataLoaded(servers == null ? null : servers.getSelectedServer(), catalog, homePage, tabMenu);
    }

    private <T extends IJRDataModel> T load(String asset, Class<T> type, String cacheKey) {
        try (Reader reader = new InputStreamReader(activity.getAssets().open(asset), "UTF-8")) {
            T model = new Gson().fromJson(reader, type);
            FileCache.saveModel(activity, model, cacheKey);
            return model;
        } catch (Exception e) {
            Log.e("ServerConfigLoader", "cannot load " + asset, e);
            return null;
        }
    }
}
