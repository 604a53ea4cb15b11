package common;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Result;

import api.PendingResult;
import tasks.Task;

/**
 * Stand-in for the Google API client's task helper: a Task that succeeds when the pending result's
 * status does, and fails with the status otherwise.
 */
public final class TaskUtils {
    private TaskUtils() {
    }

    public static Task<Void> toVoidTask(PendingResult<? extends Result> pending) {
        Task<Void> task = new Task<>();
        Result result = pending.await();
        if (result.getStatus().isSuccess()) {
            task.setResult(null);
        } else {
            task.setException(new ApiException(result.getStatus()));
        }
        return task;
    }
}
