/*
 * One site rule: a host substring to match, the page charset, and title and body extraction
 * settings. The repository skips rules without a host, but an empty charset or a missing title
 * config can still occur.
 */
package com.ll.fishreader.library.bookparser.parser.web.config;

public class ParserRule {

    private String host;
    private String charset;
    private TitleConfig title;
    private BodyConfig body;


    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public BodyConfig getBody() {
        return body;
    }

    public void setBody(BodyConfig body) {
        this.body = body;
    }

    public TitleConfig getTitle() {
        return title;
    }

    public void setTitle(TitleConfig title) {
        this.title = title;
    }
}
