package com.ll.fishreader.stats;

/**
 * Another name for {@link com.ll.fishreader.stat.ActionStat}.
 */
public class ActionStat extends com.ll.fishreader.stat.ActionStat {
}
