// Stand-in for the afinal ORM's core.AsyncTask (net.tsz.afinal); no registry serves afinal.
package net.tsz.afinal.core;

import android.os.Handler;
import android.os.Looper;

/**
 * 像 android.os.AsyncTask: doInBackground 在后台线程执行, onPostExecute 在主线程 (main looper) 执行。
 */
public abstract class AsyncTask<Params, Progress, Result> {

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    /**
     * Repeat calls each start a new thread; Android's AsyncTask throws IllegalStateException on a
     * second execute.
     */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        }, "afinal-AsyncTask").start();
        return this;
    }
}
