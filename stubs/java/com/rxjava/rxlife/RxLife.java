/*
 * Stand-in for the RxLife library (com.rxjava.rxlife.RxLife), written for this app.
 * RxLife.to(owner) is used with Observable.to(...) and wraps the stream in an ObservableLife that is
 * disposed when the owner's Lifecycle reaches ON_DESTROY. Only the LifecycleOwner / Observable form;
 * no View scopes, no Flowable/Single/Maybe, no "observe on main" variants.
 */
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import java.util.Objects;

import io.reactivex.rxjava3.core.ObservableConverter;

public final class RxLife {

    private RxLife() {
    }

    public static <T> ObservableConverter<T, ObservableLife<T>> to(LifecycleOwner owner) {
        Objects.requireNonNull(owner, "owner == null");
        return upstream -> new ObservableLife<>(upstream, owner);
    }
}
