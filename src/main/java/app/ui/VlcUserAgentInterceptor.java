package app.ui;

import app.http.HttpRequestBuilder;
import app.http.HttpResponse;
import app.http.RequestInterceptor;
import app.http.chain.InterceptorChain;

/**
 * Every request sent through this interceptor carries a fixed User-Agent.
 */
public final class VlcUserAgentInterceptor implements RequestInterceptor {

    @Override
    public final HttpResponse intercept(InterceptorChain chain) {
        HttpRequestBuilder requestBuilder = chain.request.newBuilder();
        // The header is set on the rebuilt request that continues down the chain.
        requestBuilder.header("User-Agent", "VLC/3.0.20 LibVLC/3.0.20");
        return chain.proceed(requestBuilder.build());
    }
}
