// Stands in for the Torch ad SDK's strategy loader: it answers, on the main looper, a strategy built from the request,
// noting the space under its ad type in the StrategyCache.
package com.ak.torch.base.strategy;

import com.ak.base.app.AppHelper;
import com.ak.base.utils.TimeUtils;
import com.ak.torch.base.config.PlatformConfig;
import com.ak.torch.core.strategy.StrategyCache;

import java.util.ArrayList;

public class StrategyLoader {
    /** How long, in ms, each platform has before the next one is tried. */
    private static final int SPACE_TIMEOUT = 1000;

    private final String spaceId;
    private int adType;

    public StrategyLoader(String spaceId) {
        this.spaceId = spaceId;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void load(final StrategyLoadListener listener) {
        final long start = TimeUtils.now();
        AppHelper.post(new Runnable() {
            @Override
            public void run() {
                StrategyCache.getInstance().put(adType, spaceId);
                listener.onLoaded(build(), 0, TimeUtils.now() - start);
            }
        });
    }

    /** A waterfall: each supported platform at its own position, in order; the first success wins. */
    private StrategyConfig build() {
        StrategyConfig config = new StrategyConfig();
        config.finishSign = 1;
        config.adSpaces = new ArrayList<>();
        for (int platform : PlatformConfig.getSupportedPlatforms(adType)) {
            StrategyConfig.AdSpace space = new StrategyConfig.AdSpace(spaceId);
            space.platformType = platform;
            space.position = config.adSpaces.size();
            space.unitId = spaceId;
            space.timeout = SPACE_TIMEOUT;
            space.finishSign = config.finishSign;
            config.adSpaces.add(space);
        }
        config.timeout = SPACE_TIMEOUT * config.adSpaces.size();
        return config;
    }

    public interface StrategyLoadListener {
        void onLoaded(StrategyConfig result, int index, long time);
    }
}
