package com.calletro.util.server;

import java.util.HashMap;

/**
 * A response read in full: status code, body text and headers (first value of each).
 */
public class ResponseWrapper {
    private final int code;
    private final String body;
    /**
     * Keys keep the server's case, which is why getEtag compares the name ignoring case.
     */
    private final HashMap<String, String> headers;

    public ResponseWrapper(int code, String body, HashMap<String, String> headers) {
        this.code = code;
        this.body = body;
        this.headers = headers;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }
}
