package app.ui;

import java.io.IOException;

import load.LoadErrorInfo;
import media.LoadErrorPolicy;

/** Flagged 4xx errors get the unset delay instead of the default retry delay. */
public final class ClientErrorRetryPolicy extends LoadErrorPolicy {
	@Override
	public final long getRetryDelayMs(LoadErrorInfo loadErrorInfo) {
		int httpStatusCode = UiUtils.getHttpStatusCode((IOException) loadErrorInfo.exception);
		// Only 4xx codes that isRetryableHttpError accepts get the unset delay. All others keep
		// the default delay.
		if (httpStatusCode < 400 || httpStatusCode >= 500 || !UiUtils.isRetryableHttpError(httpStatusCode)) {
			return super.getRetryDelayMs(loadErrorInfo);
		}
		return -9223372036854775807L;
	}
}
