/*
 * Bridges TTAdSdk download callbacks for one ad to the shared ApkListener module and to
 * AdReporter. Each callback first resolves the ApkListener from Core lazily. Apart from onIdle and
 * progress ticks, each callback is then throttled by its own timestamp, so a repeat within 1000 ms
 * is only logged. Listener calls are posted through AppHelper.post, while reports are sent on the
 * callback thread. Every notification carries the same one-element URL set built from the ad bean.
 */
package com.ak.torch.plcsjsdk.adapter.act;

import com.ak.base.app.AppHelper;
import com.ak.base.log.Logger;
import com.ak.base.utils.PackageUtils;
import com.ak.base.utils.TimeUtils;
import com.ak.torch.base.bean.AdBean;
import com.ak.torch.common.presenter.ApkListener;
import com.ak.torch.core.Core;
import com.ak.torch.core.report.AdReporter;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;

import java.util.HashSet;
import java.util.Set;

public class CSJDownloadListener implements TTAppDownloadListener {
    /**
     * Null until a callback resolves it from Core; while it stays null, both the listener
     * notification and the AdReporter call are skipped.
     */
    ApkListener apkListener;
    AdBean adBean;
    Set<String> urlSet;

    public CSJDownloadListener(AdBean adBean) {
        this.adBean = adBean;
        this.urlSet = new HashSet<>();
        // Listeners always receive this single ad URL; the fileName argument of each callback is
        // ignored.
        urlSet.add(adBean.getUrl());
    }

    @Override
    public void onIdle() {
        ensureApkListener();
    }

    /**
     * Touched only by the start branch of onDownloadActive; progress ticks with a known size never
     * update it.
     */
    private long lastActiveTime = 0;

    @Override
    public void onDownloadActive(final long totalBytes, final long currBytes, String fileName, final String appName) {
        ensureApkListener();

        // A non-positive total means the size is not known yet, and this is reported as a download
        // start. For example, a call at 5000 ms with lastActiveTime 4500 gives a difference of
        // 500, which is not over 1000, so it is only logged.
        if (totalBytes <= 0L) {
            long stamp = TimeUtils.now();
            if (stamp - lastActiveTime > 1000) {
                lastActiveTime = stamp;
                if (apkListener != null) {
                    AppHelper.post(new Runnable() {
                        @Override
                        public void run() {
                            apkListener.onApkDownloadStart(urlSet);
                        }
                    });
                    // The report is built inside the listener check, so without an ApkListener
                    // module no start is reported.
                    new AdReporter(adBean, 42, 10000, 0).report();
                }
            } else {
                Logger.info("onDownloadStart < 1000");
            }
        } else {
            // Progress updates are posted on every call with no throttling, each carrying the
            // current and total byte counts.
            if (apkListener != null) {
                AppHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        apkListener.onApkDownloading(urlSet, currBytes, totalBytes);
                    }
                });
            }
        }

    }

    private long lastPausedTime = 0;

    @Override
    public void onDownloadPaused(final long totalBytes, final long currBytes, String fileName, final String appName) {
        ensureApkListener();
        long stamp = TimeUtils.now();
        // Each event type keeps its own timestamp, so a pause just after a failure is not
        // suppressed by the failure's timer.
        if (stamp - lastPausedTime > 1000) {
            lastPausedTime = stamp;
            if (apkListener != null) {
                AppHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        apkListener.onApkDownloadPaused(urlSet);
                    }
                });
                // The pause is reported with fixed error code and error location values that are
                // set before report().
                new AdReporter(adBean, 44, 0, 0)
                        .setErrorCode(2).setErrorLocation(2)
                        .report();
            }
        } else {
            Logger.info("onDownloadPaused < 1000");
        }

    }

    private long lastFailedTime = 0;

    @Override
    public void onDownloadFailed(final long totalBytes, final long currBytes, String fileName, final String appName) {
        ensureApkListener();

        long stamp = TimeUtils.now();
        if (stamp - lastFailedTime > 1000) {
            lastFailedTime = stamp;
            if (apkListener != null) {
                AppHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        apkListener.onApkDownloadFailed(urlSet);
                    }
                });
                //下载失败
                new AdReporter(adBean, 47, 10000, 0)
                        .setError(11090000, "csj_download_error:" + appName)
                        .report();
            }
        } else {
            Logger.info("onDownloadFailed < 1000");
        }

    }

    //下载完成时回调
    private long lastFinishedTime = 0;

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, final String appName) {
        ensureApkListener();
        long stamp = TimeUtils.now();
        if (stamp - lastFinishedTime > 1000) {
            //下载完成
            lastFinishedTime = stamp;
            if (apkListener != null) {
                AppHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        apkListener.onApkDownloadedSuccess(urlSet);
                    }
                });
                //下载完成
                new AdReporter(adBean, 43, 10000, 0)
                        .report();
            }
        } else {
            Logger.info("onDownloadFinished < 1000");
        }
    }

    private long lastInstalledTime = 0;

    //已安装时回调
    @Override
    public void onInstalled(String appName, String fileName) {
        ensureApkListener();
        long stamp = TimeUtils.now();
        if (stamp - lastInstalledTime > 1000) {
            lastInstalledTime = stamp;

            if (apkListener != null) {
                // The package name is resolved from appName on the callback thread before posting.
                // Unlike the start, pause, failure and finish events, installs send no AdReporter
                // report.
                final String pkg = PackageUtils.getPackageName(appName);
                AppHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        apkListener.onApkInstalled(pkg);
                    }
                });
            }
        } else {
            Logger.info("onInstalled < 1000");
        }

    }

    private void ensureApkListener() {
        // Retried on every callback while the module is null, so a module registered later is
        // picked up on the next event.
        if (apkListener == null) {
            Logger.info("apklistener null, init.");
            apkListener = (ApkListener) Core.getInstance().getModule(101);
        }
    }
}
