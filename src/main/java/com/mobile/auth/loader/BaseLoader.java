/*
 * Moves stored records to a BatchSink in batches, on a TaskExecutor, for as long as every
 * registered Provider reports it is ready. startLoading runs at most one pass at a time. A first
 * task checks the Source for data, then a second task pages through records in pages of 20, from
 * id 0 up to the value getMaxId returned. Each page goes through deliver, which removes saved
 * records from the Source and passes unsaved ones to the subclass's handleBatch.
 */
package com.mobile.auth.loader;

import android.content.Context;

import com.mobile.auth.data.Config;
import com.mobile.auth.data.SequencedRecord;
import com.mobile.auth.condition.ComponentCache;
import com.mobile.auth.condition.ConfigFlags;
import com.mobile.auth.condition.Provider;
import com.mobile.auth.store.Source;
import com.mobile.auth.cursor.RecordCursor;
import com.mobile.auth.task.Task;
import com.mobile.auth.task.TaskExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseLoader<T extends SequencedRecord> {
    protected BatchSink<T> sink;
    protected TaskExecutor executor;
    private ConfigFlags flags;
    protected Context context;
    protected Source<T, ? extends RecordCursor<T>> source;
    /**
     * Guards the check-and-set of isRunning so two callers cannot both start a pass.
     */
    private Object runningLock = new Object();
    /**
     * Keyed by class, so putting a provider of an existing class replaces that gate instead of
     * adding another.
     */
    protected Map<Class, Provider> providers = new HashMap();
    private boolean isRunning;

    /**
     * Called only when both save attempts in deliver returned false.
     */
    protected abstract void handleBatch(List<T> list);

    public BaseLoader(Context context, BatchSink<T> sink, Source<T, ? extends RecordCursor<T>> source, TaskExecutor executor) {
        this.context = context;
        this.sink = sink;
        this.source = source;
        this.executor = executor;
        ComponentCache cache = ComponentCache.getInstance(this.context);
        this.providers.put(ComponentCache.class, cache);
    }

    public void setConfig(Config config) {
        ComponentCache cache = ComponentCache.getInstance(this.context);
        cache.setConfig(config);
        // Stored under the same key, so it replaces the entry the constructor added.
        this.providers.put(ComponentCache.class, cache);
    }

    public void setEnabled(boolean enabled) {
        // Created once and then reused, so toggling changes the same gate.
        if (this.flags == null) {
            this.flags = new ConfigFlags();
        }
        this.flags.setEnabled(enabled);
        this.providers.put(ConfigFlags.class, this.flags);
    }

    protected boolean deliver(List<T> batch) {
        // A null or empty batch counts as delivered.
        if (batch == null || batch.size() <= 0) {
            return true;
        }
        boolean isDone = false;
        // i takes the values 0 and 1, so save is tried at most twice, and readiness is checked
        // again before each try.
        for (int i = 0; i <= 1; i++) {
            if (!canContinue()) {
                // Stopping because a provider is not ready reports success and skips handleBatch,
                // so the batch is not treated as failed.
                return true;
            }
            ComponentCache.getInstance(this.context).clear();
            isDone = this.sink.save(batch);
            if (isDone) {
                this.source.remove(batch);
                break;
            }
        }
        if (isDone) {
            return isDone;
        }
        handleBatch(batch);
        return isDone;
    }

    public void startLoading() {
        synchronized (this.runningLock) {
            if (this.isRunning) {
                return;
            }
            this.isRunning = true;
            Task checkDataTask = new Task() {
                @Override
                public void run() {
                    if (BaseLoader.this.source.hasData()) {
                        BaseLoader.this.executor.execute(new Task() {
                            @Override
                            public void run() {
                                long maxId = BaseLoader.this.source.getMaxId();
                                // Paging starts at id 0. After each page, minId moves one past the
                                // last record's id, so a page ending at id 57 makes the next
                                // request start at 58.
                                long minId = 0;
                                while (BaseLoader.this.canContinue()) {
                                    List<T> batchRecords = BaseLoader.this.source.loadRange(minId, maxId, 20);
                                    if (batchRecords == null || batchRecords.size() <= 0) {
                                        break;
                                    }
                                    // The result is ignored. Unsaved records have already gone to
                                    // handleBatch, and the cursor moves on either way.
                                    BaseLoader.this.deliver(batchRecords);
                                    minId = batchRecords.get(batchRecords.size() - 1).getId() + 1;
                                }
                                BaseLoader.this.isRunning = false;
                            }
                        });
                    } else {
                        // nothing to load, allow the next start
                        BaseLoader.this.isRunning = false;
                    }
                }
            };
            this.executor.execute(checkDataTask);
        }
    }

    public boolean canContinue() {
        // With no providers, loading is never held back.
        if (this.providers == null || this.providers.size() == 0) {
            return true;
        }
        for (Provider provider : this.providers.values()) {
            if (!provider.isReady()) {
                return false;
            }
        }
        return true;
    }
}
