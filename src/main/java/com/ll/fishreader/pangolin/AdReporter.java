/*
 * Subclasses supply the ad id; reportNoCuPage sends that id, the request count set beforehand and
 * the number of usable slots when no page slot was available.
 */
package com.ll.fishreader.pangolin;

import com.ll.fishreader.stat.ActionStat;

public abstract class AdReporter {
    /**
     * Stays 0 if setReqNum is never called before reportNoCuPage.
     */
    private int reqNum;

    public abstract String getAdId();

    public void setReqNum(int reqNum) {
        this.reqNum = reqNum;
    }

    /**
     * 没有可用的广告版位时上报请求数与返回数
     *
     * @param retNum 可用版位个数
     */
    public void reportNoCuPage(int retNum) {
        ActionStat.create("adqq").page("nocupage")
                .putString("ad_id", getAdId())
                .putInt("req_num", reqNum)
                .putInt("ret_num", retNum)
                .report();
    }
}
