// Stands in for the Torch ad SDK's core: the modules plugged into it and its download settings.
package com.ak.torch.core;

public final class Core {
    private static final Core INSTANCE = new Core();

    private Core() {
    }

    public static Core getInstance() {
        return INSTANCE;
    }

    /** The module of that type (101: the ApkListener); no module is plugged into this stand-in. */
    public Object getModule(int type) {
        return null;
    }

    /** Network types that may download apps without asking; none are set, so each platform keeps its own. */
    public int[] getDirectDownloadNetworkTypes() {
        return null;
    }
}
