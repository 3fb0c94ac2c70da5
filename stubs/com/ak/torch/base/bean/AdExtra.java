// Stands in for the Torch ad SDK's extra ad data (the adapters attach an empty one).
package com.ak.torch.base.bean;

public class AdExtra {
}
