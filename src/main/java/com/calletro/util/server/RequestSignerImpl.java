/*
 * Adds a signature to okhttp requests bound for the admin host. isSigningNeeded rules out POST
 * requests, requests already carrying the signature parameter, and other hosts. signRequest
 * appends device, app and time query parameters, hashes the resulting URL with the private API
 * key, and appends that hash as the signature parameter. Both methods get parameter names from
 * APLoaderRequestsHelper.prepareAPIKey, so the name checked in isSigningNeeded is the same one
 * signRequest adds.
 */
package com.calletro.util.server;

import com.calletro.identityservice.UUIDUtil;
import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.util.AppContext;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

import hashing.HashUtils;

import java.util.Date;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class RequestSignerImpl implements RequestSigner {
    private static final String CALLETRO_ADMIN_HOST = "admin.platform.example";

    @Override
    public boolean isSigningNeeded(Request request) {

        String signatureKey = APLoaderRequestsHelper.prepareAPIKey("sig");
        String requestMethod = request.method();
        String requestHost = request.url().host();


        // POST requests are never signed here, whatever their host.
        if ("POST".equalsIgnoreCase(requestMethod)) {
            return false;
        }

        // If the signature parameter is already present, the request is not signed a second time.
        if (!StringUtil.isEmpty(request.url().queryParameter(signatureKey))) {
            return false;
        }
        // Matching uses contains, not equals, so any host name that includes this string counts.
        return requestHost.contains(CALLETRO_ADMIN_HOST);

    }

    @Override
    public Request signRequest(Request request) {

        HttpUrl url = request.url();
        String requestHost = request.url().host();

        // Only the host is checked here. The POST and already-signed checks live in
        // isSigningNeeded, which decides whether this should be called.
        if (!requestHost.contains(CALLETRO_ADMIN_HOST)) {
            return request;
        }

        // Current time in whole seconds since the epoch.
        int timestamp = (int) (new Date().getTime() / 1000);

        HttpUrl.Builder signData = url.newBuilder();
        signData.addQueryParameter(APLoaderRequestsHelper.prepareAPIKey("timestamp"), String.valueOf(timestamp));
        signData.addQueryParameter(APLoaderRequestsHelper.prepareAPIKey("ver"), "1.2");
        signData.addQueryParameter(APLoaderRequestsHelper.prepareAPIKey("udid"), OSUtil.getDeviceIdentifier(AppContext.get()));
        signData.addQueryParameter(APLoaderRequestsHelper.prepareAPIKey("uuid"), UUIDUtil.getUUID());
        signData.addQueryParameter(APLoaderRequestsHelper.prepareAPIKey("bundle"), OSUtil.getBundleId());
        signData.addQueryParameter(APLoaderRequestsHelper.prepareAPIKey("bver"), OSUtil.getAppVersion(AppContext.get()));
        signData.addQueryParameter(APLoaderRequestsHelper.prepareAPIKey("os_type"), "android");
        signData.addQueryParameter(APLoaderRequestsHelper.prepareAPIKey("os_version"), String.valueOf(OSUtil.getAPIVersion()));
        signData.addQueryParameter(APLoaderRequestsHelper.prepareAPIKey("device_model"), OSUtil.getDeviceModel());
        signData.addQueryParameter(APLoaderRequestsHelper.prepareAPIKey("store"), APLoaderRequestsHelper.getStoreValue());
        // The hash covers the URL as built so far: the original query plus every parameter above.
        // The sig parameter itself is appended afterwards, so it is not part of its own input.
        signData.addQueryParameter(APLoaderRequestsHelper.prepareAPIKey("sig"), encryptURL(signData.build().url().toString()));

        return request.newBuilder().url(signData.build()).build();
    }

    // Signs the URL by hashing it wrapped in the private API key
    public String encryptURL(String urlToSign) {
        // Example: with key K and URL U, the signature is md5 of K + U + K.
        StringBuilder tempString = new StringBuilder()
                .append(AppData.getProperty("apiPrivateKey"))
                .append(urlToSign)
                .append(AppData.getProperty("apiPrivateKey"));
        return HashUtils.md5(tempString.toString());
    }


}
