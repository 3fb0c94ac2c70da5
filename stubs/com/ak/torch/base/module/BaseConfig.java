// Stands in for the Torch ad SDK's platform module description, which each plug-in extends.
package com.ak.torch.base.module;

public abstract class BaseConfig {
    public abstract int getModuleType();

    public abstract String onModuleVersion();
}
