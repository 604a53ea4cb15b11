package api;

import com.google.android.gms.common.api.Result;

/**
 * Stand-in for the Google API client's PendingResult: holds the result that the call gave.
 */
public final class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }
}
