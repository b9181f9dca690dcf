package net.calnero.paytm.common.entity;

import java.util.ArrayList;

public class CJRServers implements IJRDataModel {

    private ArrayList<CJRServer> servers = new ArrayList<CJRServer>();
    private String selectedServerName;

    // The server whose name is the selected one, or null when none matches.
    public CJRServer getSelectedServer() {
        for (CJRServer server : servers) {
            if (server.getServerName() != null && server.getServerName().equals(selectedServerName)) {
                return server;
            }
        }
        return null;
    }
}
