package com.calletro.util.server;

import okhttp3.OkHttpClient;

/**
 * The general client: OkHttpWrapper's contract over a client without request signing.
 */
public class GeneralOkHttpWrapper extends OkHttpWrapper {

    /**
     * The client is used as given, with no request signer attached.
     */
    public GeneralOkHttpWrapper(OkHttpClient client) {
        super(client);
    }
}
