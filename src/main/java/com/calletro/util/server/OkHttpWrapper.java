/*
 * Implements the client contract with OkHttp. Each public method builds a Request from the URL,
 * headers and an optional body, then sends it synchronously through one of two private handlers.
 * These handlers turn error status codes and I/O or other failures into APConnectionException.
 * Headers pass through setRequestHeaders, which drops one encoding header and adds a form
 * Content-Type when none is given. Param maps become form bodies and String bodies are sent as
 * JSON. doGetBinary has its own handling because it hands the open body stream to the caller.
 */
package com.calletro.util.server;

import android.util.Log;

import com.calletro.util.APLogger;
import com.calletro.util.exception.APException;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP client contract implemented on top of OkHttp.
 */
public class OkHttpWrapper implements ConnectionManager.HttpClientContract {
    private static final String TAG = "OkHttpWrapper";
    public static final String CACHE_FOLDER_NAME = "http";
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    public static final int CACHE_SIZE = 10 * 1024 * 1024; // 10MB
    /**
     * Applied to the connect, read and write timeouts in the no-argument constructor; an injected
     * client keeps its own timeouts.
     */
    private static final int TIMEOUT_IN_SECONDS = 18;
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Initial capacity of the placeholder maps used when headers or params are null; it does not
     * limit their size.
     */
    private static final int INITIAL_HEADERS_SIZE = 1;
    /**
     * Public and mutable; each request reads it at the moment the call is made.
     */
    public OkHttpClient client;

    public OkHttpWrapper(OkHttpClient client) {
        this.client = client;
    }

    /**
     * builds a form-encoded body from the given params
     */
    private RequestBody createRequestBody(Map<String, String> params) {
        // Each entry becomes one form field. For example, {"a":"1","b":"2"} gives the body
        // a=1&b=2, and an empty map gives an empty form body.
        FormBody.Builder builder = new FormBody.Builder();
        for (String key : params.keySet()) {
            builder.add(key, params.get(key));
        }
        return builder.build();
    }

    /**
     * Keeps one value per header name. For a name sent more than once, Headers.get returns the
     * last value, so the earlier ones are lost.
     */
    private HashMap<String, String> getHeaders(Response response) {
        HashMap<String, String> resultHeaders = new HashMap<>();

        Headers okHeaders = response.headers();
        for (String key :  response.headers().names()) {
            resultHeaders.put(key, okHeaders.get(key));
        }
        return resultHeaders;
    }

    /**
     * retrieve body as is
     */
    private String handleRequest(final Request request) throws APException.APConnectionException {
        // Any status below 400 counts as success and its body is returned; 400 and above throw
        // with the status code attached. The body is read into a String before the finally block
        // closes it, so the caller is never handed an open resource.
        Response response = null;
        try {
            response = client.newCall(request).execute();
            if (response.code() >= 400) {
                Log.e(getClass().getSimpleName(), "Call failed: " + response.code() + ", method " + request.method() + ", url " + request.url());
                throw new APException.APConnectionException(new Throwable("Request failed with error code: " + response.code()), response.code());
            }
            return response.body().string();
        } catch (APException.APConnectionException e) {
            throw e;
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Call failed, url " + request.url(), e);
            throw new APException.APConnectionException(e);
        } finally {
            if (response != null) {
                ResponseBody body = response.body();
                if (body != null) {
                    body.close();
                }
            }
        }
    }

    /**
     * Uses the same status rule and cleanup as handleRequest but does no logging, and returns the
     * status, body text and headers together. For example, a 204 response gives code 204, an empty
     * body string and the response headers.
     */
    private ResponseWrapper handleRequestAndReturnFullResponse(final Request request) throws APException.APConnectionException {
        Response response = null;
        try {
            response = client.newCall(request).execute();

            // The status code is attached to the exception, as in handleRequest.
            if (response.code() >= 400) {
                throw new APException.APConnectionException(new Throwable("Request failed with error code: " + response.code()), response.code());
            }
            return new ResponseWrapper(response.code(), response.body().string(), getHeaders(response));
        } catch (APException.APConnectionException e) {
            throw e;
        } catch (Exception e) {
            throw new APException.APConnectionException(e);
        } finally {
            if (response != null) {
                ResponseBody body = response.body();
                if (body != null) {
                    body.close();
                }
            }
        }
    }

    /**
     * Exact, case-sensitive match: only the pair Accept-Encoding and gzip is dropped, so "GZIP" or
     * "gzip, deflate" still pass through.
     */
    private boolean isBlacklisted(String key, String value) {
        return "Accept-Encoding".equals(key) && "gzip".equals(value);
    }

    /**
     * headers must not be null. The Content-Type check is case-sensitive, so a key spelled
     * "content-type" does not stop the form default from being added as well.
     */
    private void setRequestHeaders(Request.Builder builder, Map<String, String> headers) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (!isBlacklisted(entry.getKey(), entry.getValue())) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        if (!headers.containsKey("Content-Type")) {
            builder.addHeader("Content-Type", "application/x-www-form-urlencoded");
        }
    }

    /**
     * Null headers become an empty map, so the form Content-Type default is still added; null
     * params send a DELETE without a body. The body text is read with Boolean.parseBoolean, so
     * only "true" in any letter case gives true, while "", "ok" or "1" give false.
     */
    @Override
    public boolean doDelete(String url, Map<String, String> params, Map<String, String> headers) throws APException.APConnectionException {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        if (headers == null) {
            headers = new HashMap<>(INITIAL_HEADERS_SIZE);
        }
        setRequestHeaders(builder, headers);
        if (params != null) {
            RequestBody body = createRequestBody(params);
            builder.delete(body);
        } else {
            builder.delete();
        }
        Request request = builder.build();
        String stringResponse = handleRequest(request);
        return Boolean.parseBoolean(stringResponse);
    }

    /**
     * Unlike the write methods, null headers skip setRequestHeaders entirely, so no default
     * Content-Type is added; any non-null map, even an empty one, gets it.
     */
    @Override
    public String doGet(String url, Map<String, String> headers) throws APException.APConnectionException {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        if (headers != null) {
            setRequestHeaders(builder, headers);
        }
        Request request = builder.build();
        return handleRequest(request);
    }

    /**
     * Stricter than handleRequest: any status outside 200–299 throws, so a 304 that handleRequest
     * would return as a body fails here. On success the body stream is returned open and the
     * caller must close it; the catch closes the body only on failure.
     */
    @Override
    public InputStream doGetBinary(String url, Map<String, String> headers) throws APException.APConnectionException {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        if (headers != null) {
            setRequestHeaders(builder, headers);
        }
        Request request = builder.build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                APLogger.error(TAG,"Call failed: " + response.code() + ", method " + request.method() + ", url " + request.url());
                throw new APException.APConnectionException(new Throwable("Request failed with error code: " + response.code()), response.code());
            }
            ResponseBody body = response.body();
            if (body != null) {
                return body.byteStream();
            }

            APLogger.error(TAG,"Call failed, got null body: " + response.code() + ", method " + request.method() + ", url " + request.url());
            throw new APException.APConnectionException(new Throwable("Request failed, no body returned"));
        } catch (Exception e) {
            APLogger.error(TAG,"Call failed, url " + request.url(), e);
            if (response != null) {
                ResponseBody body = response.body();
                if (body != null) {
                    body.close();
                }
            }
            // The catch also receives the exceptions thrown inside the try, so those are rethrown
            // as they are to keep their status code.
            if (e instanceof APException.APConnectionException) {
                throw (APException.APConnectionException)e;
            }
            throw new APException.APConnectionException(e);
        }
    }

    /**
     * Follows the same header rule as doGet: null headers add no default Content-Type.
     */
    @Override
    public ResponseWrapper doGetFullResponse(String url, Map<String, String> headers) throws APException.APConnectionException {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        if (headers != null) {
            setRequestHeaders(builder, headers);
        }
        Request request = builder.build();
        return handleRequestAndReturnFullResponse(request);
    }

    @Override
    public String doPatch(String url, Map<String, String> params, Map<String, String> headers) throws APException.APConnectionException {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        if (headers == null) {
            headers = new HashMap<>(INITIAL_HEADERS_SIZE);
        }
        setRequestHeaders(builder, headers);
        // As for PUT, null params become an empty form body, so the request stays a PATCH.
        if (params == null) {
            params = new HashMap<>(INITIAL_HEADERS_SIZE);
        }
        builder.patch(createRequestBody(params));
        Request request = builder.build();
        return handleRequest(request);
    }

    /**
     * For example, params {"a":"1"} with null headers give a POST with the body a=1 and
     * Content-Type application/x-www-form-urlencoded.
     */
    @Override
    public String doPost(String url, Map<String, String> params, Map<String, String> headers) throws APException.APConnectionException {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        if (headers == null) {
            headers = new HashMap<>(INITIAL_HEADERS_SIZE);
        }
        setRequestHeaders(builder, headers);
        // As for PUT, null params become an empty form body, so the request stays a POST.
        if (params == null) {
            params = new HashMap<>(INITIAL_HEADERS_SIZE);
        }
        RequestBody body = createRequestBody(params);
        builder.post(body);
        Request request = builder.build();
        return handleRequest(request);
    }

    @Override
    public String doPut(String url, Map<String, String> params, Map<String, String> headers) throws APException.APConnectionException {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        if (headers == null) {
            headers = new HashMap<>(INITIAL_HEADERS_SIZE);
        }
        setRequestHeaders(builder, headers);
        if (params == null) {
            params = new HashMap<>(INITIAL_HEADERS_SIZE);
        }
        RequestBody body = createRequestBody(params);
        builder.put(body);
        Request request = builder.build();
        return handleRequest(request);
    }

    /**
     * Sends a HEAD request through the full-response handler, so a status of 400 or more throws.
     * The returned map is a new copy of the headers, with one value per name as getHeaders builds
     * them.
     */
    @Override
    public HashMap<String, String> headerRequest(String url, Map<String, String> headers) throws APException.APConnectionException {
        Request.Builder builder = new Request.Builder();
        builder.url(url).head();
        if (headers == null) {
            headers = new HashMap<>(INITIAL_HEADERS_SIZE);
        }
        setRequestHeaders(builder, headers);
        Request request = builder.build();
        ResponseWrapper response = handleRequestAndReturnFullResponse(request);

        return new HashMap<>(response.getHeaders());
    }


    /**
     * Builds the client here instead of taking one: SSLPinner.apply receives the builder first,
     * and then all three timeouts are set to 18 seconds.
     */
    public OkHttpWrapper() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        SSLPinner.apply(builder);
        builder.connectTimeout(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
        builder.readTimeout(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
        builder.writeTimeout(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
        client = builder.build();
    }

    /**
     * A null json leaves the builder without a method body, so OkHttp sends the request as a GET
     * rather than a PATCH. Any non-null string, even an empty one, goes out as an application/json
     * body.
     */
    @Override
    public String doPatch(String url, String json, Map<String, String> header) throws APException.APConnectionException {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        if (header == null) {
            header = new HashMap<>(INITIAL_HEADERS_SIZE);
        }
        setRequestHeaders(builder, header);
        if (json != null) {
            RequestBody body = RequestBody.create(JSON_TYPE, json);
            builder.patch(body);
        }
        Request request = builder.build();
        return handleRequest(request);
    }

    /**
     * Same rule as the JSON doPatch: a null json sends a GET with no body instead of a POST.
     */
    @Override
    public String doPost(String url, String json, Map<String, String> header) throws APException.APConnectionException {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        if (header == null) {
            header = new HashMap<>(INITIAL_HEADERS_SIZE);
        }
        setRequestHeaders(builder, header);
        if (json != null) {
            RequestBody body = RequestBody.create(JSON_TYPE, json);
            builder.post(body);
        }
        Request request = builder.build();
        return handleRequest(request);
    }

    /**
     * Same rule as the JSON doPatch: a null json sends a GET with no body instead of a PUT.
     */
    @Override
    public String doPut(String url, String json, Map<String, String> header) throws APException.APConnectionException {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        if (header == null) {
            header = new HashMap<>(INITIAL_HEADERS_SIZE);
        }
        setRequestHeaders(builder, header);
        if (json != null) {
            RequestBody body = RequestBody.create(JSON_TYPE, json);
            builder.put(body);
        }
        Request request = builder.build();
        return handleRequest(request);
    }
}
