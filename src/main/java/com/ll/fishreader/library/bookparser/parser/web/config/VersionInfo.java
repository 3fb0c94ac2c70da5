/*
 * Version number from the config's meta_data; it is -1 when the key is absent.
 */
package com.ll.fishreader.library.bookparser.parser.web.config;

public class VersionInfo {

    private int version;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
