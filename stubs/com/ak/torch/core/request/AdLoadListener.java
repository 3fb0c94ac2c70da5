// Stands in for the Torch ad SDK's listener of a whole (strategy) load.
package com.ak.torch.core.request;

public interface AdLoadListener {
    void onLoadSuccess(AdLoadResult result);

    void onLoadFailed(int code, String message);

    class AdLoadResult {
        private final Object ad;

        public AdLoadResult(Object ad) {
            this.ad = ad;
        }

        public Object getAd() {
            return ad;
        }
    }
}
