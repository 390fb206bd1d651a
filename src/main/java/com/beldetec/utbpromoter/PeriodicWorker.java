/*
 * Background work that blocks its thread for fourteen one-minute sleeps, about 14 minutes, and
 * then reports success. An interrupted sleep is printed, and the loop goes on to the next minute.
 */
package com.beldetec.utbpromoter;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class PeriodicWorker extends Worker {
    public PeriodicWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        for(int i=0;i<14;i++)
            try {
                Thread.sleep(60000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        return ListenableWorker.Result.success();
    }
}
