package app.ui;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class HttpUtils {
    public static final HashMap cache = new HashMap<>();
    public static OkHttpClient httpClient;

    // === HTTP client (shared, created on first use) ===

    public static synchronized OkHttpClient getHttpClient()
            throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException
            , NoSuchProviderException {
        // The lock makes first-use creation happen once. Every caller then shares the same client.
        if (httpClient == null) {
            TimeUnit sec = TimeUnit.SECONDS;
            OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
            okHttpBuilder.connectTimeout(30L, sec);
            okHttpBuilder.readTimeout(30L, sec);
            okHttpBuilder.writeTimeout(30L, sec);
            okHttpBuilder.callTimeout(0L, sec);
            okHttpBuilder.followRedirects(true);
            okHttpBuilder.followSslRedirects(true);
            okHttpBuilder.retryOnConnectionFailure(true);
            VlcUserAgentInterceptor vlcUserAgentInterceptor = new VlcUserAgentInterceptor();

            okHttpBuilder.addInterceptor(vlcUserAgentInterceptor);
            httpClient = okHttpBuilder.build();
        }
        return httpClient;
    }

    // === HTTP helpers ===

    /** Open a GET response; an unsuccessful response is closed and raised as
     *  an IOException carrying its status code. */
    public static Response openResponse(String url) {
        try {
            OkHttpClient httpClient = HttpUtils.getHttpClient();
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            Response response = ThreadPools.executeCall(httpClient, builder.build());
            // A failed response is closed before throwing, so its connection is released.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("HTTP " + response.code());
            }
            return response;
        } catch (Throwable t) {
            // Checked exceptions such as IOException reach the caller unchanged, without being
            // declared.
            throw sneakyThrow(t);
        }
    }

    /** URL-encode s as UTF-8; returns s unchanged if encoding fails. */
    public static String urlEncode(String s) {
        try {
            // Spaces become '+': "a b&c" becomes "a+b%26c". Any exception returns the input as is.
            String encoded = URLEncoder.encode(s, "UTF-8");
            return encoded;
        } catch (Exception e) {
            return s;
        }
    }

    // === URL / string utilities ===

    /** Normalize the typed server field to a base URL: add a missing http://, drop a query,
     *  drop a trailing :80 / :443, and strip an accidentally pasted API endpoint
     *  (/player_api.php, /get.php, /xmltv.php, /panel_api.php) plus any trailing slashes. */
    public static String normalizeServerUrl(String in) {
        if (in == null) return "";
        String s = in.trim();
        if (s.isEmpty()) return s;
        if (!s.matches("(?i)^https?://.*")) s = "http://" + s;
        int q = s.indexOf('?');
        // The query is dropped first, because the endpoint pattern below only matches at the end
        // of the string.
        if (q > 0) s = s.substring(0, q);
        // :80 is dropped only for http, and :443 only for https.
        s = s.replaceFirst("(?i)^(http://[^/]+):80(?=/|$)", "$1");
        s = s.replaceFirst("(?i)^(https://[^/]+):443(?=/|$)", "$1");
        s = s.replaceAll("(?i)/(player_api|get|xmltv|panel_api)\\.php$", "");
        while (s.endsWith("/")) s = s.substring(0, s.length() - 1);
        return s;
    }

    /** Percent-encode space, '#', '%' and '?'; every other character passes through. */
    public static String escapeUrlPart(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // '%' is encoded too, so an existing escape is encoded again: "%20" becomes "%2520".
            sb.append(c == '#' ? "%23" : c == '?' ? "%3F" : c == '%' ? "%25" : c == ' ' ? "%20" : c);
        }
        return sb.toString();
    }

    /** Rethrow t unchanged without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast to T is unchecked, so the original throwable is thrown as is.
        throw (T) t;
    }

}
