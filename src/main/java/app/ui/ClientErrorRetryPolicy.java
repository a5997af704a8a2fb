/*
 * Media3 load-error policy that stops retries for selected HTTP client errors and keeps the
 * default retry delays for all other errors.
 */
package app.ui;

import androidx.media3.common.C;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

/** Flagged 4xx errors get the unset delay instead of the default retry delay. */
public final class ClientErrorRetryPolicy extends DefaultLoadErrorHandlingPolicy {
	@Override
	public final long getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo) {
		int httpStatusCode = UiUtils.getHttpStatusCode(loadErrorInfo.exception);
		// Only statuses from 400 through 499 that UiUtils flags skip the default. A 503, for
		// example, always takes the default path whatever the flag says.
		if (httpStatusCode < 400 || httpStatusCode >= 500 || !UiUtils.isRetryableHttpError(httpStatusCode)) {
			return super.getRetryDelayMsFor(loadErrorInfo);
		}
		// In Media3, C.TIME_UNSET from this method means the load is not retried.
		return C.TIME_UNSET;
	}
}
