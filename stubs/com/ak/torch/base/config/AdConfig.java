// Stands in for the Torch ad SDK's global switches, set by TorchAd.initSdk and read by its platform plug-ins.
package com.ak.torch.base.config;

public final class AdConfig {
    public static boolean debug;
    public static boolean allowShowNotify;
    /** 1 shows ad pages over the lock screen, 2 never does, 0 leaves it to the platform. */
    public static int screenLockMode;

    private AdConfig() {
    }
}
