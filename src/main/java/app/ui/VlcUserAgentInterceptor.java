/*
 * An OkHttp interceptor giving each request a fixed VLC User-Agent, replacing any value already
 * set.
 */
package app.ui;

import java.io.IOException;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class VlcUserAgentInterceptor implements Interceptor {

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();
        requestBuilder.header("User-Agent", "VLC/3.0.20 LibVLC/3.0.20");
        return chain.proceed(requestBuilder.build());
    }
}
