// Stands in for the Torch ad SDK's load listener: the loaded ads (a List) or the error.
package com.ak.torch.base.listener;

public interface TorchAdLoaderListener<T> {
    void onAdLoadSuccess(T ads);

    void onAdLoadFailed(int code, String message);
}
