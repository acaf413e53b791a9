/*
 * Stand-in for the map SDK's location request (not served by any registry); see README.md.
 */
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    private long interval = 10 * 1000;
    private int requestLevel;
    private boolean allowCache;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    /** The detail asked for (the platform's fix has no address parts, so every level is the same here). */
    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }

    public TencentLocationRequest setAllowCache(boolean allowCache) {
        this.allowCache = allowCache;
        return this;
    }

    long getInterval() {
        return interval;
    }

    boolean isAllowCache() {
        return allowCache;
    }
}
