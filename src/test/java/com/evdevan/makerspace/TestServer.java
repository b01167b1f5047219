package com.evdevan.makerspace;

import java.io.IOException;

import shopserver.ShopServer;

/** Starts the shop-server stand-in once per test class loader on a free loopback port and points the app's server setting at it. */
public final class TestServer {

    private static ShopServer server;

    private TestServer() {
    }

    public static synchronized ShopServer get() {
        if (server == null) {
            try {
                server = new ShopServer(0).start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // each Robolectric sandbox has its own copy of this class, and so its own server
        System.setProperty("makerspace.server", server.address());
        return server;
    }
}
