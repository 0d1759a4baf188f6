// Stand-in for the GMS Tasks API's Task: a task made complete, or one whose work runs on a thread
// of its own and completes it (unsuccessfully when the work throws). Its listeners run on the main
// looper once it is complete.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class Task<TResult> {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnCompleteListener<TResult>> waiting = new ArrayList<>();
    // null while the work runs
    private Boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public Task(Callable<Boolean> work) {
        new Thread(() -> {
            boolean result;
            try {
                result = work.call();
            } catch (Exception e) {
                result = false;
            }
            complete(result);
        }, "Task").start();
    }

    private synchronized void complete(boolean result) {
        successful = result;
        for (OnCompleteListener<TResult> listener : waiting) {
            post(listener);
        }
        waiting.clear();
    }

    private void post(OnCompleteListener<TResult> listener) {
        handler.post(() -> listener.onComplete(this));
    }

    public synchronized boolean isSuccessful() {
        return Boolean.TRUE.equals(successful);
    }

    public synchronized Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        if (successful == null) {
            waiting.add(listener);
        } else {
            post(listener);
        }
        return this;
    }
}
