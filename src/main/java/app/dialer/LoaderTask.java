/*
 * Runnable with two jobs on an AsyncLoader, chosen by kind: kind 0 loads more items, and kind 1 or
 * any other tells the loader's adapter which rows appeared since the last notice.
 */
package app.dialer;

import app.calllog.AsyncLoader;
import app.calllog.CallLogAdapter;

import java.util.Collections;

public final class LoaderTask implements Runnable {

    public final int kind;
    public final AsyncLoader loader;

    public LoaderTask(AsyncLoader loader, int kind) {
        this.kind = kind;
        this.loader = loader;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                {
                    AsyncLoader loader = this.loader;
                    if (loader.cursor.isClosed()) {
                        return;
                    }
                    // tryLock skips the load if another load holds the lock, rather than waiting;
                    // loadTask is posted to the main thread only after a load ran.
                    if (loader.lock.tryLock()) {
                        try {
                            loader.loadUntil(null);
                        } finally {
                            loader.lock.unlock();
                        }
                        AppExecutors.mainHandler.post(loader.loadTask);
                    }
                }
                break;
            default:
                {
                    AsyncLoader loader = this.loader;
                    CallLogAdapter adapter = loader.adapter;
                    if (adapter != null) {
                        int oldCount = loader.count;
                        if (loader == adapter.loader) {
                            // Example: a count of 20 with 35 items refreshes row 19 with an empty
                            // payload and inserts 15 rows at 20; this runs only if the adapter
                            // still uses this loader.
                            adapter.notifyItemRangeChanged(oldCount - 1, 1, Collections.EMPTY_LIST);
                            int newCount = loader.items._size;
                            adapter.notifyItemRangeInserted(oldCount, newCount - oldCount);
                        }
                    }

                    // Updated even without an adapter, so the next notice counts from here.
                    loader.count = loader.items._size;
                }
            }
        }
}
