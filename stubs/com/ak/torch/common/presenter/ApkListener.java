// Stands in for the Torch ad SDK's app-download listener (its module 101).
package com.ak.torch.common.presenter;

import java.util.Set;

public interface ApkListener {
    void onApkDownloadStart(Set<String> urls);

    void onApkDownloading(Set<String> urls, long current, long total);

    void onApkDownloadPaused(Set<String> urls);

    void onApkDownloadFailed(Set<String> urls);

    void onApkDownloadedSuccess(Set<String> urls);

    void onApkInstalled(String packageName);
}
