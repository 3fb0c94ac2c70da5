/*
 * Root of the remote parser configuration: version metadata plus the ordered site rules that
 * CommonWebParser scans for a host match.
 */
package com.ll.fishreader.library.bookparser.parser.web.config;

import java.util.List;

public class ParserConfig {

    private VersionInfo meta;

    private List<ParserRule> rules;

    public VersionInfo getMeta() {
        return meta;
    }

    public void setMeta(VersionInfo meta) {
        this.meta = meta;
    }

    public List<ParserRule> getRules() {
        return rules;
    }

    public void setRules(List<ParserRule> rules) {
        this.rules = rules;
    }
}
