/*
 * Stand-in for RxLife's lifecycle-bound Observable (com.rxjava.rxlife.ObservableLife), written for this app.
 * subscribe(...) subscribes to the wrapped Observable unless the LifecycleOwner is already DESTROYED,
 * watches the owner's Lifecycle (observer added/removed on the main thread) and disposes the
 * subscription on ON_DESTROY; after that no more events reach the caller. It does not change threads.
 */
package com.rxjava.rxlife;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

public final class ObservableLife<T> {

    private final Observable<T> upstream;
    private final LifecycleOwner owner;

    ObservableLife(Observable<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
    }

    /**
     * Only this Consumer pair and the Observer form are offered here, unlike RxLife, which also
     * has subscribe() and forms taking only onNext or an onComplete Action; with Consumers,
     * completion reaches no callback.
     */
    public Disposable subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        Objects.requireNonNull(onNext, "onNext == null");
        Objects.requireNonNull(onError, "onError == null");
        if (isDestroyed()) {
            return Disposable.disposed();
        }
        LifeObserver<T> observer = new LifeObserver<>(owner, null, onNext, onError);
        upstream.subscribe(observer);
        return observer;
    }

    public void subscribe(Observer<? super T> observer) {
        Objects.requireNonNull(observer, "observer == null");
        if (isDestroyed()) {
            return;
        }
        upstream.subscribe(new LifeObserver<>(owner, observer, null, null));
    }

    private boolean isDestroyed() {
        return owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED;
    }

    /** Passes events on to either an Observer or a pair of Consumers until disposed or destroyed. */
    private static final class LifeObserver<T> implements Observer<T>, Disposable, LifecycleEventObserver {
        private final LifecycleOwner owner;
        private final Observer<? super T> observer;
        private final Consumer<? super T> onNext;
        private final Consumer<? super Throwable> onError;
        private final AtomicReference<Disposable> upstream = new AtomicReference<>();
        private final AtomicBoolean disposed = new AtomicBoolean();
        private volatile boolean done;

        LifeObserver(LifecycleOwner owner, Observer<? super T> observer,
                     Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
            this.owner = owner;
            this.observer = observer;
            this.onNext = onNext;
            this.onError = onError;
        }

        @Override
        public void onSubscribe(Disposable d) {
            if (!upstream.compareAndSet(null, d)) {
                d.dispose();
                return;
            }
            onMainThread(this::watchLifecycle);
            if (observer != null) {
                observer.onSubscribe(this);
            }
        }

        @Override
        public void onNext(T t) {
            if (done || isDisposed()) {
                return;
            }
            try {
                if (observer != null) {
                    observer.onNext(t);
                } else {
                    onNext.accept(t);
                }
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                Disposable d = upstream.get();
                if (d != null) {
                    d.dispose();
                }
                onError(ex);
            }
        }

        @Override
        public void onError(Throwable e) {
            if (done || isDisposed()) {
                return;
            }
            done = true;
            unwatchLifecycle();
            try {
                if (observer != null) {
                    observer.onError(e);
                } else {
                    onError.accept(e);
                }
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                RxJavaPlugins.onError(new CompositeException(e, ex));
            }
        }

        @Override
        public void onComplete() {
            if (done || isDisposed()) {
                return;
            }
            done = true;
            unwatchLifecycle();
            if (observer != null) {
                observer.onComplete();
            }
        }

        @Override
        public void dispose() {
            if (disposed.compareAndSet(false, true)) {
                Disposable d = upstream.get();
                if (d != null) {
                    d.dispose();
                }
                unwatchLifecycle();
            }
        }

        @Override
        public boolean isDisposed() {
            return disposed.get();
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                dispose();
            }
        }

        private void watchLifecycle() {
            if (done || isDisposed()) {
                return;
            }
            Lifecycle lifecycle = owner.getLifecycle();
            if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                dispose();
                return;
            }
            lifecycle.addObserver(this);
        }

        private void unwatchLifecycle() {
            onMainThread(() -> owner.getLifecycle().removeObserver(this));
        }

        private static void onMainThread(Runnable action) {
            Looper main = Looper.getMainLooper();
            if (Looper.myLooper() == main) {
                action.run();
            } else {
                new Handler(main).post(action);
            }
        }
    }
}
