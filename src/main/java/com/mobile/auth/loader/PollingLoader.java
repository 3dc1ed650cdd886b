/*
 * Adapts BaseLoader to Record data held in a Store, adding a background drain and a delayed
 * polling task. loadInBackground keeps pulling batches of 20 and delivering them until the store
 * returns none or a provider is not ready. scheduleLoad acts only in state 2 and only when no
 * delayed task is pending. It either resets the existing DelayedTask or builds one with a 12
 * second delay that delivers a single batch. Records the sink fails to save are either dropped or
 * marked for retry.
 */
package com.mobile.auth.loader;

import android.content.Context;

import com.mobile.auth.data.Record;
import com.mobile.auth.store.Store;
import com.mobile.auth.task.DelayedTask;
import com.mobile.auth.task.Task;
import com.mobile.auth.task.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class PollingLoader extends BaseLoader<Record> {
    private DelayedTask timer;
    /**
     * Starts at 1, and scheduleLoad does nothing until setState sets it to 2. It is volatile so a
     * value written on one thread is seen on others.
     */
    private volatile int state = 1;
    private Store store;

    public PollingLoader(Context context, Store store, BatchSink<Record> sink, TaskExecutor taskExecutor) {
        super(context, sink, store, taskExecutor);
        this.store = store;
    }

    private void loadInBackground() {
        Task batchDeliverTask = new Task() {
            @Override
            public void run() {
                while (PollingLoader.this.canContinue()) {
                    List<Record> batch = PollingLoader.this.store.loadBatch(20);
                    if (batch == null || batch.size() <= 0) {
                        break;
                    }
                    PollingLoader.this.deliver(batch);
                }
            }
        };
        this.executor.execute(batchDeliverTask);
    }

    public void scheduleLoad() {
        if (this.state != 2) {
            return;
        }
        if (this.timer != null && this.timer.isPending()) {
            return;
        }
        if (this.timer != null) {
            this.timer.reset();
        } else {
            this.timer = new DelayedTask(12000L, new Task() {
                @Override
                public void run() {
                    if (PollingLoader.this.canContinue()) {
                        List<Record> list = PollingLoader.this.store.loadBatch(20);
                        PollingLoader.this.deliver(list);
                        // Polling stops once the store reports no more data.
                        if (!PollingLoader.this.store.hasMore()) {
                            PollingLoader.this.timer.cancel();
                        }
                    }
                }
            });
        }
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    protected void handleBatch(List<Record> batch) {
        List<Record> finished = new ArrayList();
        List<Record> failed = new ArrayList();
        for (Record record : batch) {
            // Type 1 records and records already retried two or more times are removed rather than
            // retried. For example, a type 3 record with retry count 1 is marked for retry, but
            // with count 2 it is removed.
            if (record.getType() == 1 || record.getRetryCount() >= 2) {
                finished.add(record);
            } else {
                failed.add(record);
            }
        }
        this.store.remove(finished);
        this.store.markRetry(failed);
    }

    public void cancelTimer() {
        // Only a pending timer is released and dropped. A timer that is not pending is kept, and
        // the next scheduleLoad resets it.
        if (this.timer != null && this.timer.isPending()) {
            this.timer.release();
            this.timer = null;
        }
    }

    public void restart() {
        // Cancels any pending poll before starting an immediate drain.
        cancelTimer();
        loadInBackground();
    }
}
