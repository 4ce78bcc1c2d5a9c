/*
 * Full-screen layout that shows preload content (a web page, an animated loading image or a
 * streamed video) and can also play an intro clip. Callers set the type, URL, exposure time and
 * listener, then call loadView, which picks a show method. Each show method first tears down or
 * hides the previous subview. The web path closes after the exposure time through a shared Timer,
 * the video path on playback completion, and the close button or a load error closes at once;
 * closing hides the view and calls onPreloaderFinish. The intro path observes a lifecycle so that
 * pausing releases its MediaPlayer, and it reports onIntroVideoFinished.
 */
package com.calletro.util.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.app.CustomApplication;
import com.calletro.model.APPreloadURLType;
import com.calletro.util.AppContext;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ApplicationPreloader extends LinearLayout implements LifecycleObserver
{
    public WebView webView;
    public VideoView videoView;
    public ImageView imageView;
    public View closeButton;
    public View loadingIndicator;
    /**
     * Only the intro path creates this; releasePlayer releases it and sets it to null, so a second
     * release does nothing.
     */
    private MediaPlayer player;
    /**
     * Held weakly so the view does not keep the owner alive; finishIntro uses it to unregister
     * this observer.
     */
    private WeakReference<LifecycleOwner> lifecycleOwnerWeakReference;


    /**
     * This one Timer is shared by the close button, the web exposure countdown and web errors; a
     * cancelled java.util.Timer cannot schedule again.
     */
    public Timer timer = new Timer();
    public ExposureTimerTask closePreloader;
    public PreloaderListener listener;
    public APPreloadURLType preloadType;
    public String preloadUrl;
    public String preloadFallback;
    /**
     * In seconds; showWeb multiplies it by 1000 when scheduling the close.
     */
    public int exposureTime;
    /**
     * Attached to every "Application Preload Viewed" analytics event.
     */
    public HashMap<String, String> analyticsData = new HashMap<String, String>();

    public ApplicationPreloader(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Inflates the layout straight into this view, so findViewById below looks inside it.
        LayoutInflater.from(context).inflate(OSUtil.getLayoutResourceIdentifier("app_preloader"), this, true);

        String localeString = CustomApplication.getApplicationLocaleString();
        // Hebrew and Arabic locales put the close button on the left; any other or null locale
        // puts it on the right.
        boolean isRtl = localeString != null && (localeString.equals("he")
                        || localeString.equals("ar"));
        String closeButtonId = isRtl ? "btn_close_left"
                : "btn_close_right";

        closeButton = findViewById(OSUtil.getResourceId(closeButtonId));
		closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view)
			{
                // Cancels any pending exposure countdown so it cannot close the preloader a second
                // time.
                if (timer != null)
                {
                    timer.cancel();
                }
				closePreloader();
			}
		});
        loadingIndicator = findViewById(OSUtil.getResourceId("preloading_indicator"));
    }

    private int parseExposureTimeString(String expTimeString)
    {
        int parsedExposure = 0;

        // Null or empty gives the default of 6 seconds. Otherwise parseInt is used, which throws
        // NumberFormatException for text such as "5s".
        if (expTimeString != null && (expTimeString.length() > 0))
        {
            parsedExposure = Integer.parseInt(expTimeString);
        }
        else
        {
            parsedExposure = 6;
        }

        return parsedExposure;
    }

    private void prepareSubviewsForReuse()
    {
        // Because the branches are else-if, only the first non-null of webView, imageView and
        // videoView is handled. The WebView is removed and destroyed because showWeb builds a new
        // one each time, while the image and video views come from the layout and are only hidden.
        if (webView != null)
        {
            webView.setVisibility(View.GONE);
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        else if (imageView != null)
        {
            imageView.setVisibility(View.GONE);
        }
        else if (videoView != null)
        {
            videoView.setVisibility(View.GONE);
        }
    }

    public void closePreloader()
    {
        // The listener must be set before any path that can close, or this throws
        // NullPointerException.
        setVisibility(View.GONE);
        listener.onPreloaderFinish();
    }

    public APPreloadURLType getPreloadType()
    {
        return preloadType;
    }

    public void loadView()
    {
        // A null type, or one outside these four, does nothing.
        if (APPreloadURLType.Web.equals(preloadType))
        {
            showWeb();
        }
        else if (APPreloadURLType.Image.equals(preloadType))
        {
            showImage();
        }
        else if (APPreloadURLType.Video.equals(preloadType))
        {
            showVideo();
        }
        else if (APPreloadURLType.None.equals(preloadType))
        {
            // None still reports a start before closing, so the listener sees start and then
            // finish.
            listener.onPreloaderStart();
            setVisibility(View.GONE);
            closePreloader();
        }
    }

    /**
     * Runs on ON_PAUSE while showIntro has this registered, and also from finishIntro. Stopping
     * the VideoView covers showVideo playback.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void releasePlayer()
    {
        if (videoView != null)
        {
            videoView.stopPlayback();
        }
        if (player != null)
        {
            player.release();
            player = null;
        }
    }

    public void setExposureTime(String value)
    {
        exposureTime = parseExposureTimeString(value);
    }

    public void setListener(PreloaderListener listener)
    {
        this.listener = listener;
    }

    public void setPreloadFallback(String url)
    {
        preloadFallback = url;
    }

    public void setPreloadType(APPreloadURLType type)
    {
        preloadType = type;
    }

    public void setPreloadUrl(String url)
    {
        preloadUrl = url;
    }

    public void showImage()
    {
        prepareSubviewsForReuse();

        imageView = (ImageView) findViewById(OSUtil.getResourceId("preloader_image"));
        // The image_loading drawable must be an AnimationDrawable or the cast below throws
        // ClassCastException. Nothing in this method closes the preloader or notifies the
        // listener.
        imageView.setImageResource(OSUtil.getDrawableResourceIdentifier("image_loading"));

        AnimationDrawable frameAnimation =
                (AnimationDrawable) imageView.getDrawable();
        frameAnimation.start();
    }

    /**
     * Plays the clip through its own MediaPlayer drawn on the VideoView's surface with
     * crop-to-fill scaling, rather than through the VideoView's player.
     */
    public void showIntro(final Uri uri, LifecycleOwner lifecycleOwner)
    {
        lifecycleOwnerWeakReference = new WeakReference<>(lifecycleOwner);
        // Registering makes releasePlayer run when the owner pauses.
        lifecycleOwner.getLifecycle().addObserver(this);

        prepareSubviewsForReuse();

        videoView = (VideoView) findViewById(OSUtil.getResourceId("preloader_video"));
        videoView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The player is created only once the surface exists, because setDisplay needs a
                // live holder. MediaPlayer.create returns null when the URI cannot be opened, and
                // then the intro is reported finished straight away.
                player = MediaPlayer.create(videoView.getContext(), uri);

                if (player != null) {
                    player.setDisplay(holder);
                    player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                    player.setOnCompletionListener((MediaPlayer mediaPlayer) -> onVideoCompletion(mediaPlayer));
                    player.setOnErrorListener((MediaPlayer mediaPlayer, int what, int extra) ->
                            onVideoError(mediaPlayer, what, extra));
                    player.start();
                } else {
                    // Removing the callback stops a later recreation of the surface from starting
                    // the intro again.
                    videoView.getHolder().removeCallback(this);
                    listener.onIntroVideoFinished();
                    Log.d(this.getClass().getSimpleName(), "couldn't play intro video");
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }

            private boolean onVideoError(MediaPlayer mediaPlayer, int what, int extra) {
                videoView.getHolder().removeCallback(this);
                finishIntro();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }

            private void onVideoCompletion(MediaPlayer mediaPlayer) {
                videoView.getHolder().removeCallback(this);
                // Only completion hides the preloader; after an error it stays visible while the
                // listener hears that the intro ended.
                ApplicationPreloader.this.setVisibility(View.GONE);
                finishIntro();
            }

            private void finishIntro() {
                // The owner may already be collected, and then there is nothing left to unregister
                // from.
                if (lifecycleOwnerWeakReference != null && lifecycleOwnerWeakReference.get() != null) {
                    lifecycleOwnerWeakReference.get().getLifecycle().removeObserver(ApplicationPreloader.this);
                }
                releasePlayer();
                listener.onIntroVideoFinished();
            }

        });

        setVisibility(VISIBLE);
        videoView.setVisibility(VISIBLE);
    }

    public void showVideo()
    {
        // Streams preloadUrl in the VideoView's own player. No exposure timer is used; only
        // completion closes this path.
        prepareSubviewsForReuse();

        videoView = (VideoView) findViewById(OSUtil.getResourceId("preloader_video"));
        setVisibility(View.VISIBLE);
        videoView.setVisibility(View.VISIBLE);

        // preloadUrl must be set first, since Uri.parse throws on null.
        Uri uri = Uri.parse(preloadUrl);
        videoView.setVideoURI(uri);

        // The loading indicator stays visible until the video is prepared, and then the start and
        // analytics are reported.
        loadingIndicator.setVisibility(View.VISIBLE);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            public void onPrepared(MediaPlayer mp)
            {
                loadingIndicator.setVisibility(View.GONE);
				listener.onPreloaderStart();
                AnalyticsAgentUtil.logEvent("Application Preload Viewed", analyticsData);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            public void onCompletion(MediaPlayer player)
            {
                closePreloader();
            }
        });

        videoView.start();
    }

    public void showWeb()
    {
        prepareSubviewsForReuse();

        FrameLayout preloader_web = (FrameLayout) findViewById(OSUtil.getResourceId("preloader_web"));
        ViewGroup.LayoutParams webview_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Uses the context from AppContext for the new WebView, not this view's context.
        webView = new WebView(AppContext.get());
        webView.setLayoutParams(webview_params);
        preloader_web.addView(webView);

        setVisibility(View.VISIBLE);
        preloader_web.setVisibility(View.VISIBLE);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);

        // Optional zoomed-out mode fits the page width to the view and starts at 50 percent scale.
        if (AppData.getBooleanProperty("zoomOutPreloaderWebview"))
        {
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setSupportZoom(true);
            webView.setInitialScale(50);
        }

        webView.setWebViewClient(new WebViewClient()
        {
            // Before the first finish this returns false so the WebView follows redirects itself;
            // after it, true stops any navigation inside the WebView.
            boolean pageFinished = false;
            // A failed load has already closed the preloader, so its later finish is ignored.
            boolean loadFailed = false;

            @Override
            public void onPageFinished(WebView view, String url)
            {
                if (loadFailed) return;
                AnalyticsAgentUtil.logEvent("Application Preload Viewed", analyticsData);
				listener.onPreloaderStart();
                // For example, an exposureTime of 6 schedules the close 6000 ms later on the
                // Timer's thread.
                timer.schedule(new ExposureTimerTask(), exposureTime * 1000);
                closeButton.setVisibility(View.VISIBLE);
                pageFinished = true;
            }

            @Override
            public void onReceivedError(WebView view,
                                        int errorCode,
                                        String description,
                                        String failingUrl)
            {
                loadFailed = true;
                // Drops any pending countdown before closing at once.
                timer.cancel();
                closePreloader();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                return pageFinished;
            }
        });
        webView.loadUrl(preloadUrl);
    }

    /**
     * Timer runs its tasks on a background thread, so the close is posted to the UI thread. This
     * needs the view's context to be an Activity, or the cast throws ClassCastException.
     */
    public class ExposureTimerTask extends TimerTask
    {
        @Override
        public void run()
        {
            ((Activity)getContext()).runOnUiThread(new Runnable()
            {
                public void run()
                {
                    closePreloader();
                }
            });
        }
    }
}
