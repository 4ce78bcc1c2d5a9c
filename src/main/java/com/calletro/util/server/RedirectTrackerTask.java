/*
 * Finds where a URL finally lands by requesting each hop itself, with automatic redirects off, on
 * an AsyncTask background thread. doInBackground calls followRedirect in a loop; each call makes
 * one request and returns the absolute URL from the Location header, or null to end the chain. The
 * loop also ends when a URL comes back that was already requested. onPostExecute then hands the
 * last URL requested to the listener given to the constructor.
 */
package com.calletro.util.server;

import android.os.AsyncTask;
import android.util.Log;

import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class RedirectTrackerTask extends AsyncTask<String, Void, String> {
    private static final String TAG = RedirectTrackerTask.class.getSimpleName();

    private AsyncTaskListener<String> listener;

    public RedirectTrackerTask(AsyncTaskListener<String> listener) {
        this.listener = listener;
    }

    /**
     * Makes one request to testUrl and returns where it points. Any status with a Location header
     * continues the chain, not only 3xx. It returns null when the header is missing, when the
     * status is 201 or 202, or when an IOException is thrown, including a malformed Location.
     */
    private String followRedirect(String testUrl) {
        String nextUrl = null;

        try {
            Date date = new Date();
            long startTime = date.getTime();

            HttpURLConnection conn = (HttpURLConnection) new URL(testUrl).openConnection();
            // With automatic following on, the 3xx response and its Location header would never
            // reach this code; the connection would end on the final page instead.
            conn.setInstanceFollowRedirects(false);
            conn.connect();
            int responseCode = conn.getResponseCode();
            APLogger.debug("Follow Redirect", "Response code:: " + responseCode);
            String location = conn.getHeaderField("Location");
            APLogger.debug("Follow Redirect", "Location:: " + location);
            // A relative location is resolved against the URL it came from.
            nextUrl = location == null ? null : new URL(conn.getURL(), location).toString();

            // 201 Created and 202 Accepted end the redirect chain, whatever the Location header says

            if (responseCode == HttpURLConnection.HTTP_CREATED || responseCode == HttpURLConnection.HTTP_ACCEPTED) {
                nextUrl = null;
                APLogger.debug("Follow Redirect", "Location " + location + " forced to null");
            }

            date = new Date();
            long endTime = date.getTime();
            // The millisecond difference is divided by 1000 to give seconds, e.g. 1500 ms gives
            // 1.5.
            double loadTime = ((double) (endTime - startTime)) / 1000;

            APLogger.debug("Follow Redirect", "Load time for " + "followRedirect : " + conn.getURL().toString() + "\n" + loadTime + " Seconds");
            conn.disconnect();

        } catch (IOException e) {
            System.out.println("testUrl error " + e.getMessage());
        }

        return nextUrl;
    }

    @Override
    public String doInBackground(String... urls) {

        // Only the first argument is used, and at least one must be passed or this throws.
        String currUrl = urls[0];
        String nextUrl = currUrl;
        Date date = new Date();
        long startTime = date.getTime();
        Log.d(TAG, "Original url:: " + currUrl);

        // A URL already followed ends the chain, so a redirect cycle stops at its last new URL.
        Set<String> followed = new HashSet<>();
        // Example: A redirects to B and B back to A. A is added and gives B, then B is added and
        // gives A. add(A) then returns false, so the loop stops with currUrl = B.
        while (nextUrl != null && followed.add(nextUrl)) {
            currUrl = nextUrl;
            nextUrl = followRedirect(nextUrl);
        }

        Log.d(TAG, "Final url:: " + currUrl);

        date = new Date();
        long endTime = date.getTime();
        double loadTime = ((double) (endTime - startTime)) / 1000;

        APLogger.debug(TAG, "Load time for " + "RedirectTrackerTask : " + urls[0] + "\n" + loadTime + " Seconds");

        // currUrl is the last URL actually requested, so a hop that failed or had no Location
        // counts as final. If the very first request fails, the original URL is returned.
        return currUrl;
    }

    @Override
    public void onPostExecute(String redirectedUrl) {
        // Called on the main thread with doInBackground's result. listener must not be null here.
        listener.onTaskComplete(redirectedUrl);
    }
}
