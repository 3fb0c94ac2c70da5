// Stands in for the Torch ad SDK's source of the platforms it has cached.
package com.ak.torch.core.platform;

import com.ak.torch.base.bean.AdInfo;

import java.util.List;

public interface PlatformProvider {
    List<AdInfo> getAdList();
}
