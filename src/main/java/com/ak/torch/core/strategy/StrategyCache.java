/*
 * Holds one process-wide map from ad type to the name of its loaded strategy; put replaces any
 * earlier entry for the same type.
 */
package com.ak.torch.core.strategy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loaded strategies by ad type, kept for the platform list.
 */
public final class StrategyCache {
    private static final StrategyCache INSTANCE = new StrategyCache();
    /**
     * A ConcurrentHashMap, so puts and reads from different threads need no outside lock.
     */
    private final Map<Integer, CacheEntry> entries = new ConcurrentHashMap<>();

    public static StrategyCache getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the live map, not a copy: callers see later puts and can change the entries.
     */
    public Map<Integer, CacheEntry> getEntries() {
        return entries;
    }

    public void put(int adType, String name) {
        entries.put(adType, new CacheEntry(name));
    }

    public static final class CacheEntry {
        public final String name;

        CacheEntry(String name) {
            this.name = name;
        }
    }
}
