package com.ll.fishreader.model.settings;

/**
 * The reader's settings under the name the recommend loaders use; one store with
 * model.local.ReadSettings.
 */
public final class ReadSettings {
    public static com.ll.fishreader.model.local.ReadSettings getInstance() {
        return com.ll.fishreader.model.local.ReadSettings.getInstance();
    }
}
