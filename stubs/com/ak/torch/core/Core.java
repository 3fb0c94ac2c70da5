// Stands in for the Torch ad SDK's core: the modules plugged into it (only the app-download module, standin.ApkDownloads)
// and its download settings.
package com.ak.torch.core;

import standin.ApkDownloads;

public final class Core {
    private static final Core INSTANCE = new Core();
    private final ApkDownloads apkDownloads = new ApkDownloads();

    private Core() {
    }

    public static Core getInstance() {
        return INSTANCE;
    }

    /** The module of that type: 101 is the ApkListener; no other module is plugged into this stand-in. */
    public Object getModule(int type) {
        return type == 101 ? apkDownloads : null;
    }

    /** Network types that may download apps without asking; none are set, so each platform keeps its own. */
    public int[] getDirectDownloadNetworkTypes() {
        return null;
    }
}
