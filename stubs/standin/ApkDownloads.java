// Stands in for the Torch ad SDK's app-download module (Core module 101): it keeps each download event it is told, in order.
package standin;

import com.ak.torch.common.presenter.ApkListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class ApkDownloads implements ApkListener {
    private final List<String> events = new ArrayList<>();

    private synchronized void keep(String event) {
        events.add(event);
    }

    /** The events told so far, such as "start [url]" or "downloading [url] 50/100". */
    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    @Override
    public void onApkDownloadStart(Set<String> urls) {
        keep("start " + urls);
    }

    @Override
    public void onApkDownloading(Set<String> urls, long current, long total) {
        keep("downloading " + urls + " " + current + "/" + total);
    }

    @Override
    public void onApkDownloadPaused(Set<String> urls) {
        keep("paused " + urls);
    }

    @Override
    public void onApkDownloadFailed(Set<String> urls) {
        keep("failed " + urls);
    }

    @Override
    public void onApkDownloadedSuccess(Set<String> urls) {
        keep("downloaded " + urls);
    }

    @Override
    public void onApkInstalled(String packageName) {
        keep("installed " + packageName);
    }
}
