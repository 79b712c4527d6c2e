/*
 * Runs one blocking piece of work off the main thread and delivers its result or failure on the
 * main thread. Subclasses implement doInBackground and may override onResult or onError, which do
 * nothing by default. execute starts the work and returns at once.
 */
package com.quavomex.android.lib.parentalcontrol.io.pdlpTv.tasks;

import android.os.AsyncTask;

import com.quavomex.android.lib.parentalcontrol.utils.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class AtomicNetworkTask<T> {
    /**
     * Shared by every task, but it guards only the creation and start of each AsyncTask, not the
     * work itself.
     */
    private static final Object lock = new Object();
    public abstract T doInBackground();
    public void onResult(T result){

    }
    public void onError(Throwable t){

    }
    /**
     * The observable is subscribed on the io scheduler, where an AsyncTask is started. The
     * AsyncTask runs doInBackground on its own executor and emits the value through onNext in
     * onPostExecute. observeOn then moves delivery to the main thread.
     */
    public void execute(){
        Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> subscriber) {
                try {
                    synchronized (lock) {
                        new AsyncTask<Void, Void, T>() {
                            protected T runInBackground(Void... params) {
                                T res = null;
                                try {
                                    // An exception from the subclass is sent to the subscriber as
                                    // an error, and null is returned.
                                    res = AtomicNetworkTask.this.doInBackground();
                                } catch (Exception e) {
                                    subscriber.onError(e);
                                }
                                return res;
                                }
                            @Override
                            protected T doInBackground(Void... params) {
                                return runInBackground(params);
                            }

                            @Override
                            protected void onPostExecute(T t) {
                                subscriber.onNext(t);
                                subscriber.onCompleted();
                            }
                        }.execute();
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<T>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable t) {
                        // An exception thrown by a subclass's onError is caught and logged instead
                        // of propagating.
                        try {
                            AtomicNetworkTask.this.onError(t);
                        } catch (Exception e) {
                            Logger.log("Error on subscriber");
                        }
                    }

                    @Override
                    public void onNext(T t) {
                        AtomicNetworkTask.this.onResult(t);
                    }
                });
    }
}
