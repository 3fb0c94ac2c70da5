// Stands in for the Torch ad SDK's ad space of a load: its id and how many ads it asks for.
package com.ak.torch.shell.base;

public class TorchAdSpace {
    private final String spaceId;
    private int adNum = 1;

    public TorchAdSpace(String spaceId) {
        this.spaceId = spaceId;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public void setAdNum(int adNum) {
        this.adNum = adNum;
    }

    public int getAdNum() {
        return adNum;
    }
}
