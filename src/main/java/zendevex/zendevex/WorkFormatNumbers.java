/*
 * A background worker that, when both call-log permissions are granted, runs
 * CallLogReader.fillFormattedNumbers and hands any exception to ErrorReporter. It returns success
 * in every case, including missing permissions or a failure, so WorkManager never retries it.
 */
package zendevex.zendevex;

import app.dialer.AccountUtils;
import app.dialer.CallLogReader;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import reporting.ErrorReporter;

public final class WorkFormatNumbers extends Worker {

    public WorkFormatNumbers(Context context, WorkerParameters workerParameters)
    {
        super(context, workerParameters);
    }

    @Override
    public final Result doWork() {
        if (AccountUtils.hasPermissions(getApplicationContext(), new String[]{"android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG"})) {
            try {
                CallLogReader.fillFormattedNumbers();
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
            }
        }
        return Result.success();
    }

}
