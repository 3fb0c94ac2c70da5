// Stands in for the GDT ad SDK's listener of a video ad's playback (the app only clears it).
package com.qq.e.ads.nativ;

public interface NativeExpressMediaListener {
}
