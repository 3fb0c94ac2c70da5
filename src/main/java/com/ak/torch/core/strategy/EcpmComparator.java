/*
 * Ranks ad spaces by cpm times discount in descending order, with the int cpm multiplied as a
 * double.
 */
package com.ak.torch.core.strategy;

import com.ak.torch.base.strategy.StrategyConfig;

import java.util.Comparator;

/**
 * Orders spaces by discounted cpm, highest first.
 */
final class EcpmComparator implements Comparator<StrategyConfig.AdSpace> {
    @Override
    public int compare(StrategyConfig.AdSpace a, StrategyConfig.AdSpace b) {
        // The operands are swapped (b before a) so that larger values sort first.
        return Double.compare((double) b.cpm * b.discount, (double) a.cpm * a.discount);
    }
}
