/*
 * Lists the cached ad types for a PlatformProvider from the shared StrategyCache, one AdInfo per
 * kept entry carrying the entry's name and its ad type key.
 */
package com.ak.torch.core.strategy;

import com.ak.torch.base.bean.AdInfo;
import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.core.platform.PlatformProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PlatformListProvider implements PlatformProvider {
    private StrategyCache strategyCache;
    public PlatformListProvider() {
        strategyCache = StrategyCache.getInstance();
    }
    @Override
    public final List<AdInfo> getAdList() {
        List<AdInfo> adList = new ArrayList<>();
        Map<Integer, StrategyCache.CacheEntry> map = strategyCache.getEntries();
        // A null map yields an empty list rather than null.
        if (map == null) {
            return adList;
        }
        Set<Map.Entry<Integer, StrategyCache.CacheEntry>> entrySet = map.entrySet();
        for (Map.Entry<Integer, StrategyCache.CacheEntry> entry : entrySet) {
            int adType = entry.getKey();
            StrategyCache.CacheEntry cacheEntry = entry.getValue();
            String adName = cacheEntry.name;
            // Only express ads are listed; every other cached type is skipped.
            if (adType != AdRequest.TYPE_EXPRESS) {
                continue;
            }
            AdInfo adInfo = new AdInfo();
            adInfo.setName(adName);
            adInfo.setType(adType);
            adList.add(adInfo);
        }
        return adList;
    }
}
