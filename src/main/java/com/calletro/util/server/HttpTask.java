/*
 * Runs one HTTP call off the main thread as an Android AsyncTask and reports the outcome to an
 * AsyncTaskListener on the main thread. A constructor fixes the URL, verb, headers, params or
 * String body, and doInBackground picks the client call from these. A failure is kept in
 * mException rather than thrown, so onPostExecute calls either handleException or onTaskComplete.
 * The listener sees onTaskStart first and, once the call finishes, one of those two callbacks.
 */
package com.calletro.util.server;

import android.os.AsyncTask;
import android.util.Log;

import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.exception.APException;

import java.util.HashMap;
import java.util.Map;

public class HttpTask extends AsyncTask<Void, Void, String> {

    public enum ActionType {
        POST, GET, DELETE, PUT, PATCH
    }

    /**
     * setActionType sets one flag. doInBackground tests GET, then POST, PUT and PATCH, and treats
     * the case where no flag is set as DELETE.
     */
    private boolean mDoPost;
    private boolean mDoGet;
    private boolean mDoDelete;
    private boolean mDoPatch;
    private boolean mDoPut;
    private String mUrl;
    private String mEntity;
    /**
     * Stays null unless a constructor stores params. A null map reaches the client's params
     * overload, where OkHttpWrapper turns it into an empty form body for POST, PUT and PATCH.
     */
    public Map<String, String> mParams;
    private Map<String, String> mHeaders;
    private AsyncTaskListener<String> mListener;
    private Exception mException = null;
    private ServerUtil.EncodingFormat mEncodingFormat;
    /**
     * Captured when the task object is built, so ConnectionManager.init must have run before
     * construction. Replacing the shared client afterwards does not change this task; only
     * setHttpClient does.
     */
    private ConnectionManager.HttpClientContract clientContract = ConnectionManager.getCalletro2HttpClient();

    private void setActionType(ActionType actionType) {
        switch (actionType) {
            case POST:
                mDoPost = true;
                break;
            case GET:
                mDoGet = true;
                break;
            case DELETE:
                mDoDelete = true;
                break;
            case PUT:
                mDoPut = true;
                break;
            case PATCH:
                mDoPatch = true;
            default:
                break;
        }
    }

    @Override
    public void onPreExecute() {
        mListener.onTaskStart();
    }

    public void setHttpClient(ConnectionManager.HttpClientContract clientContract) {
        this.clientContract = clientContract;
    }

    /**
     * true selects POST and false selects GET. No body or params are stored, so a POST built here
     * sends an empty form body.
     */
    public HttpTask(String url, boolean doPost,
                    ServerUtil.EncodingFormat encodingFormat, AsyncTaskListener<String> listener) {
        this(url,
             doPost ? ActionType.POST : ActionType.GET,
             encodingFormat,
             listener);
    }

    public HttpTask(String url, ActionType actionType, ServerUtil.EncodingFormat encodingFormat,
                    AsyncTaskListener<String> listener) {
        this(url, actionType, encodingFormat, null, listener);
    }

    public HttpTask(String url, AsyncTaskListener<String> listener) {
        this(url,
             ActionType.GET,
             ServerUtil.EncodingFormat.Default,
             listener);
    }

    /**
     * A null params map leaves mParams null; unlike the header-taking constructor below, this one
     * keeps an empty map.
     */
    public HttpTask(String url, ActionType actionType, ServerUtil.EncodingFormat encodingFormat,
                    Map<String, String> params, AsyncTaskListener<String> listener) {
        mUrl = url;
        setActionType(actionType);
        mListener = listener;
        mEncodingFormat = encodingFormat;
        if (params != null) {
            mParams = params;
        }
    }

    @Deprecated
    public HttpTask(String url, Map<String, String> headers, String entity,
                    ServerUtil.EncodingFormat encodingFormat,
                    AsyncTaskListener<String> listener) {
        this(url, ActionType.POST, headers, entity, encodingFormat, listener);
    }

    /**
     * Copies the header map, so later changes to the caller's map are not seen. An empty entity is
     * treated like null, and the params form is used instead.
     */
    public HttpTask(String url, ActionType actionType, Map<String, String> headers, String entity,
                    ServerUtil.EncodingFormat encodingFormat,
                    AsyncTaskListener<String> listener) {
        Log.d("HttpTask", "url: " + url + ", body: " + entity);
        mUrl = url;
        setActionType(actionType);
        mListener = listener;
        mEncodingFormat = encodingFormat;
        // An empty header map is stored as null.
        if (headers != null && !headers.isEmpty()) {
            mHeaders = new HashMap<>(headers);
        }
        if (entity != null && entity.length() > 0) {
            mEntity = entity;
        }
    }

    /**
     * Stores the header and params maps by reference, unlike the entity constructor, and drops
     * empty ones.
     */
    public HttpTask(String url, ActionType actionType, Map<String, String> headers, ServerUtil.EncodingFormat encodingFormat,
                    Map<String, String> params,
                    AsyncTaskListener<String> listener) {
        Log.d("HttpTask", "url: " + url);
        mUrl = url;
        setActionType(actionType);
        mListener = listener;
        mEncodingFormat = encodingFormat;
        if (headers != null && !headers.isEmpty()) {
            mHeaders = headers;
        }
        if (params != null && !params.isEmpty()) {
            mParams = params;
        }
    }

    /**
     * Every Throwable is caught. APConnectionException is kept as it is and anything else is
     * wrapped, so the result stays null whenever mException is set.
     */
    @Override
    public String doInBackground(Void... params) {
        String result = null;
        try {
            // A String entity is sent whenever it is set, with or without headers; otherwise the
            // params form is used.
            if (mDoGet) {
                result = clientContract.doGet(mUrl, mHeaders);
            } else {
                if (mDoPost) {
                    if (mEntity != null) {
                        result = clientContract.doPost(mUrl, mEntity, mHeaders);
                    } else {
                        result = clientContract.doPost(mUrl, mParams, mHeaders);
                    }
                } else if (mDoPut) {
                    if (mEntity != null) {
                        result = clientContract.doPut(mUrl, mEntity, mHeaders);
                    } else {
                        result = clientContract.doPut(mUrl, mParams, mHeaders);
                    }
                } else if (mDoPatch) {
                    if (mEntity != null) {
                        return clientContract.doPatch(mUrl, mEntity, mHeaders);
                    } else {
                        result = clientContract.doPatch(mUrl, mParams, mHeaders);
                    }
                } else {
                    // DELETE goes through ConnectionManager.doDelete and the shared client, not
                    // clientContract, so setHttpClient has no effect on it and mHeaders is not
                    // sent. The URL is passed through StringUtil.parseUrlParams, and the parsed
                    // url and params are used.
                    StringUtil.UrlParseResult parseResult = StringUtil.parseUrlParams(mUrl);
                    // The boolean result reaches the listener as the string "true" or "false".
                    result = String.valueOf(ConnectionManager.doDelete(parseResult.url, parseResult.params, null));
                }
            }
        } catch (APException.APConnectionException e) {
            mException = e;
        } catch (Throwable t) {
            mException = new APException.APConnectionException(t);
        }
        return result;
    }

    @Override
    public void onPostExecute(String result) {
        // A stored exception takes precedence over any result, so onTaskComplete never receives
        // the null result of a failed call.
        if (mException != null) {
            mListener.handleException(mException);
        } else {
            mListener.onTaskComplete(result);
        }
    }
}
