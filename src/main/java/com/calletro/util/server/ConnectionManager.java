/*
 * Holds two process-wide HTTP clients behind the HttpClientContract interface and offers static
 * GET, POST, PUT, PATCH and DELETE calls. All of these calls go to the calletro2HttpClient client.
 * init must run before these calls; the general client is only stored here and handed out by
 * getGeneralClient. The form-params and JSON-string overloads map one to one onto the contract's
 * overloads, so the implementation decides how each body is encoded.
 */
package com.calletro.util.server;

import com.calletro.util.exception.APException;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ConnectionManager {
    /**
     * Static and public, so it can be replaced by direct assignment as well as by init. Every
     * static call reads it at call time, so a later init takes effect for the calls that follow.
     */
    public static HttpClientContract calletro2HttpClient;
    public static HttpClientContract generalClient;

    /**
     * Write calls go through requireCalletro2HttpClient, so a missing client surfaces as
     * APConnectionException rather than NullPointerException.
     */
    public static boolean doDelete(String url, Map<String, String> params, Map<String, String> headers) throws APException.APConnectionException {
        return requireCalletro2HttpClient().doDelete(url, params, headers);
    }

    /**
     * Reads use the getter rather than requireCalletro2HttpClient, so they skip the check that
     * turns a missing client into an APConnectionException.
     */
    public static String doGet(String url, Map<String, String> headers) throws APException.APConnectionException {
        return getCalletro2HttpClient().doGet(url, headers);
    }

    public static ResponseWrapper doGetFullResponse(String url, Map<String, String> headers) throws APException.APConnectionException {
        return getCalletro2HttpClient().doGetFullResponse(url, headers);
    }

    public static String doPatch(String url, Map<String, String> params, Map<String, String> headers) throws APException.APConnectionException {
        return requireCalletro2HttpClient().doPatch(url, params, headers);
    }

    public static String doPost(String url, Map<String, String> params, Map<String, String> headers) throws APException.APConnectionException {
        return requireCalletro2HttpClient().doPost(url, params, headers);
    }

    public static String doPut(String url, Map<String, String> params, Map<String, String> headers) throws APException.APConnectionException {
        return requireCalletro2HttpClient().doPut(url, params, headers);
    }

    public static HttpClientContract getCalletro2HttpClient() {
        return calletro2HttpClient;
    }

    public static HttpClientContract getGeneralClient() {
        return generalClient;
    }

    /**
     * Either argument may be null; a null first client makes the write calls fail with
     * APConnectionException.
     */
    public static void init(HttpClientContract calletro2HttpClient, HttpClientContract generalClient) {
        ConnectionManager.calletro2HttpClient = calletro2HttpClient;
        ConnectionManager.generalClient = generalClient;
    }

    /**
     * Wraps an IllegalStateException in APConnectionException, so missing setup reaches callers as
     * the same checked exception type the contract declares for request failures.
     */
    private static HttpClientContract requireCalletro2HttpClient() throws APException.APConnectionException {
        if (calletro2HttpClient == null) {
            throw new APException.APConnectionException(
                new IllegalStateException("ConnectionManager is not initialized"));
        }

        return calletro2HttpClient;
    }

    /**
     * query patch for jsonObject
     */
    public static String doPatch(String url, String json, Map<String, String> headers) throws APException.APConnectionException {
        return requireCalletro2HttpClient().doPatch(url, json, headers);
    }

    /**
     * query post for jsonObject
     */
    public static String doPost(String url, String json, Map<String, String> headers) throws APException.APConnectionException {
        return requireCalletro2HttpClient().doPost(url, json, headers);
    }

    /**
     * query put for jsonObject
     */
    public static String doPut(String url, String jsonRequestString, Map<String, String> headers) throws APException.APConnectionException {
        return requireCalletro2HttpClient().doPut(url, jsonRequestString, headers);
    }


    /**
     * general http api
     */
    public interface HttpClientContract {
        /**
         * ConnectionManager has no static wrapper for doGetBinary or headerRequest, so callers
         * need a client instance for those two.
         */
        boolean doDelete(String url, Map<String, String> params, Map<String, String> headers) throws APException.APConnectionException;

        String doGet(String url, Map<String, String> headers) throws APException.APConnectionException;

        InputStream doGetBinary(String url, Map<String, String> headers) throws APException.APConnectionException;

        ResponseWrapper doGetFullResponse(String url, Map<String, String> headers) throws APException.APConnectionException;

        String doPatch(String url, Map<String, String> params, Map<String, String> headers) throws APException.APConnectionException;

        String doPatch(String url, String json, Map<String, String> headers) throws APException.APConnectionException;

        String doPost(String url, Map<String, String> params, Map<String, String> headers) throws APException.APConnectionException;

        String doPost(String url, String json, Map<String, String> headers) throws APException.APConnectionException;

        String doPut(String url, Map<String, String> params, Map<String, String> headers) throws APException.APConnectionException;

        String doPut(String url, String json, Map<String, String> headers) throws APException.APConnectionException;

        /**
         * Returns response header names mapped to values; OkHttpWrapper implements this as a HEAD
         * request.
         */
        HashMap<String, String> headerRequest(String url, Map<String, String> headers) throws APException.APConnectionException;
    }
}
