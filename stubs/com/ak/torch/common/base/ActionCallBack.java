// Stands in for the Torch ad SDK's callback of a click's follow-up action (the plug-ins only pass it on).
package com.ak.torch.common.base;

public interface ActionCallBack {
}
