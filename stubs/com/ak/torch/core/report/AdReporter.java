// Stands in for the Torch ad SDK's event report: report() logs the event (the SDK's server is not here).
package com.ak.torch.core.report;

import com.ak.base.log.Logger;
import com.ak.torch.base.bean.AdBean;

public class AdReporter {
    private final String subject;
    private final int event;
    private String result = "";
    private String error = "";

    /** A strategy request's outcome for a space (event: the request kind). */
    public AdReporter(String spaceId, String platformSpaceId, String unitId, int platformType, String requestId, int event, int adType, Object strategyData) {
        this.subject = "request " + requestId + " space " + spaceId + " -> platform " + platformType + " space " + platformSpaceId
                + " unit " + unitId + ", ad type " + adType + ", strategy " + strategyData;
        this.event = event;
    }

    /** An event of a loaded ad, with two event values. */
    public AdReporter(AdBean adBean, int event, int value, int extra) {
        this.subject = adBean + ", values " + value + "/" + extra;
        this.event = event;
    }

    public AdReporter setResult(int strategyIndex, long strategyTime, int status, String error, long elapsed) {
        result = ", strategy " + strategyIndex + " in " + strategyTime + " ms, status " + status + " after " + elapsed + " ms";
        return setError(0, error);
    }

    public AdReporter setErrorCode(int code) {
        error += ", error code " + code;
        return this;
    }

    public AdReporter setErrorLocation(int location) {
        error += ", error location " + location;
        return this;
    }

    public AdReporter setError(int code, String message) {
        if (message != null && !message.isEmpty()) {
            error += ", error " + code + ": " + message;
        }
        return this;
    }

    public void report() {
        Logger.info("report event " + event + ": " + subject + result + error);
    }
}
