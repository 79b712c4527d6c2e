/*
 * Runs a subclass's doInBackground on the RxJava io scheduler and hands its value to onResult, or
 * its exception to onError, on the Android main thread. A static lock shared by every instance,
 * whatever its type argument, lets only one task's background work run at a time. Subclasses
 * override doInBackground and, if needed, the two callbacks, then call execute, which returns at
 * once.
 */
package com.quavomex.android.lib.parentalcontrol.io.belmeVel.tasks;

import com.quavomex.android.lib.parentalcontrol.io.belmeVel.model.CustomObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class AtomicNetworkTask<T>
{
        /**
         * Static, so every subclass and instance waits on this same monitor.
         */
        private static final Object LOCK = new Object();

        /**
         * Called on an io thread while LOCK is held; any Exception it throws is passed to onError
         * instead of a result.
         */
        public abstract T doInBackground();

        /**
         * Runs on the main thread; the default ignores the failure.
         */
        public void onError(final Throwable e)
        {
            // do nothing
        }

        /**
         * Runs on the main thread with the value from doInBackground.
         */
        public void onResult(final T result)
        {
            // do nothing
        }

        /**
         * The returned subscription is not kept, so a started task always runs to its end.
         */
        public void execute()
        {
            Observable
                    .create(new Observable.OnSubscribe<T>()
                    {
                        @Override
                        public void call(final Subscriber<? super T> subscriber)
                        {
                            try
                            {
                                // only one task runs its background work at a time
                                synchronized (LOCK)
                                {
                                    // Only the computation is inside the lock; delivery to the
                                    // main thread happens later through observeOn.
                                    subscriber.onNext(doInBackground());
                                }
                            }
                            catch (final Exception e)
                            {
                                subscriber.onError(e);
                            }
                            subscriber.onCompleted();
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<T>()
                    {
                        @Override
                        public void onCompleted()
                        {
                            // do nothing
                        }

                        @Override
                        public void onError(final Throwable e)
                        {
                            // Reaches the main thread because of observeOn above.
                            AtomicNetworkTask.this.onError(e);
                        }

                        @Override
                        public void onNext(final T result)
                        {
                            AtomicNetworkTask.this.onResult(result);
                        }
                    });
        }
 }
