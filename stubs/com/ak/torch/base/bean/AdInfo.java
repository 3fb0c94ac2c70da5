// Stands in for the Torch ad SDK's platform info (name and type of a cached platform).
package com.ak.torch.base.bean;

public class AdInfo {
    private String name;
    private int type;

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return name + " (" + type + ")";
    }
}
