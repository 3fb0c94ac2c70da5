package com.ll.fishreader.modulation.model.bean.packages;

/**
 * The answer of /WelfareTask/unfinishedWelfare; the app passes it on without reading it.
 */
public class ModulationRemainingTask {
}
