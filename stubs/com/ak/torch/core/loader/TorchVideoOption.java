// Stands in for the Torch ad SDK's video options (the loaders pass none).
package com.ak.torch.core.loader;

public class TorchVideoOption {
}
