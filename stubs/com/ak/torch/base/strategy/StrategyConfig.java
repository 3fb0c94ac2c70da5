// Stands in for the Torch ad SDK's strategy: the spaces of the platforms to request and how to pick the result.
package com.ak.torch.base.strategy;

import java.util.List;

public class StrategyConfig {
    public List<AdSpace> adSpaces;
    public Object strategyData;
    /** Overall time, in ms, that positions may start in. */
    public int timeout;
    /** 1 first success, 2 priority order, 3 highest cpm. */
    public int finishSign;

    public static class AdSpace {
        public int platformType;
        public int position;
        public String spaceId;
        public int timeout;
        public int finishSign;
        public String unitId;
        public int realTime;
        public int cpm;
        public double discount = 1;
        public int maxThreshold;

        public AdSpace(String spaceId) {
            this.spaceId = spaceId;
        }
    }
}
