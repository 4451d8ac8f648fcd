package com.evveno.constructor.exam;

import com.evveno.constructor.exam.storage.RxHttpConfig;

import stubs.ApiServer;
import stubs.OssServer;

/**
 * The stand-ins of stubs/ for the app's API server and for OSS, started once for the whole run on this
 * machine's loopback, and the app's settings pointed at them.
 */
public final class TestServers {
    private static ApiServer api;
    private static OssServer oss;

    private TestServers() {
    }

    /**
     * Started at most once per run; synchronized so tests arriving at the same time get the same
     * server.
     */
    public static synchronized ApiServer api() {
        if (api == null) {
            api = ApiServer.start(0);
        }
        return api;
    }

    public static synchronized OssServer oss() {
        if (oss == null) {
            oss = OssServer.start(0);
        }
        return oss;
    }

    /** Points the app's API base address and OSS endpoint at the stand-ins. */
    public static void use() {
        // Set both as a system property and in RxHttpConfig, and before any activity is built, so
        // the app's first request already uses it.
        System.setProperty("api.baseUrl", api().baseUrl());
        RxHttpConfig.baseUrl = api().baseUrl();
        System.setProperty("oss.endpoint", oss().endpoint());
    }
}
