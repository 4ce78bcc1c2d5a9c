/*
 * Wires the networking objects. RequestSigner feeds the interceptor, and the interceptor, the
 * shared Cache and the NetworkRequestListener go into the signed OkHttpClient, while the general
 * client gets only the cache and the listener. Each wrapper class wraps the OkHttpClient passed to
 * it. Every provider method is annotated @Singleton, so within one scoped component each object is
 * built once.
 */
package modules;

import android.app.Application;

import com.calletro.util.NetworkRequestListener;
import com.calletro.util.server.GeneralOkHttpWrapper;
import com.calletro.util.server.OkHttpWrapper;
import com.calletro.util.server.RequestSigner;
import com.calletro.util.server.RequestSignerImpl;

import java.io.File;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The two HTTP clients: the signed one (requests to the admin host get signed) and the general
 * one. Both share one disk cache and the request listener that logs each call.
 */
@Module
public class NetworkModule {

    @Provides
    @Singleton
    public RequestSigner provideRequestSigner() {
        return new RequestSignerImpl();
    }

    @Provides
    @Singleton
    public Interceptor provideInterceptor(final RequestSigner signer) {
        return chain -> {
            Request request = chain.request();
            // The signer decides per request. A request that needs no signing is passed on as the
            // same object; otherwise the Request returned by signRequest replaces it before the
            // chain proceeds.
            return chain.proceed(signer.isSigningNeeded(request) ? signer.signRequest(request) : request);
        };
    }

    @Provides
    @Singleton
    public Cache provideCache(Application application) {
        // The cache is a subfolder of the app's cache directory, named by
        // OkHttpWrapper.CACHE_FOLDER_NAME and capped at OkHttpWrapper.CACHE_SIZE bytes. Both
        // clients take this single instance, because OkHttp allows only one Cache to use a
        // directory at a time.
        return new Cache(new File(application.getCacheDir(), OkHttpWrapper.CACHE_FOLDER_NAME), OkHttpWrapper.CACHE_SIZE);
    }

    @Provides
    @Singleton
    public NetworkRequestListener provideNetworkRequestListener() {
        return new NetworkRequestListener("NetworkRequestListener");
    }

    @Provides
    @Singleton
    public OkHttpClient provideCalletro2OkHttpClient(Interceptor interceptor, Cache cache, NetworkRequestListener listener) {
        // The signing interceptor is an application interceptor: it sees each call once, before
        // cache lookups and redirects. The listener is a network interceptor, so it sees only
        // requests that actually go to the network, each redirect included.
        return new OkHttpClient.Builder().addInterceptor(interceptor).addNetworkInterceptor(listener).cache(cache).build();
    }

    @Provides
    @Singleton
    public OkHttpWrapper provideCalletro2Client(OkHttpClient client) {
        return new OkHttpWrapper(client);
    }

    @Provides
    @Singleton
    public OkHttpClient provideGeneralOkHttpClient(Cache cache, NetworkRequestListener listener) {
        // Uses the same cache and listener as the signed client but adds no application
        // interceptor, so nothing here passes requests through the signer.
        return new OkHttpClient.Builder().addNetworkInterceptor(listener).cache(cache).build();
    }

    @Provides
    @Singleton
    public GeneralOkHttpWrapper provideGeneralHttpClient(OkHttpClient client) {
        return new GeneralOkHttpWrapper(client);
    }
}
