package com.app.base.sdk.purchase;

import com.app.base.sdk.purchase.request.builder.PurchaseRequestBuilder;

/** Plain stand-in for the maker's purchase / sign-in SDK: keeps its configuration and whether it is active. */
public class PurchaseService {

    private PurchaseRequestBuilder.Config config;
    private boolean active;

    public synchronized void initialize(PurchaseRequestBuilder.Config config) {
        this.config = config;
        active = true;
    }

    public synchronized void reload() {
        active = config != null;
    }

    public synchronized void close() {
        active = false;
    }

    public synchronized PurchaseRequestBuilder.Config getConfig() {
        return config;
    }

    public synchronized boolean isActive() {
        return active;
    }
}
