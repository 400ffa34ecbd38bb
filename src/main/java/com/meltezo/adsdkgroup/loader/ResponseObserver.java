/*
 * RxJava observer that turns one server answer into an onSuccess call. It can keep its
 * subscription in a CompositeDisposable so an owner can cancel the request. onSubscribe adds the
 * subscription to the composite; onError and onComplete take it out again and forget the
 * composite, so a later clear of that composite never touches a finished request. A null composite
 * is allowed and skips all of this.
 */
package com.meltezo.adsdkgroup.loader;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Observer of one SdkLoaderAd answer (delivered on the main thread). A given composite holds the
 * subscription until the answer or the error arrives.
 */
public abstract class ResponseObserver<T> implements Observer<T> {
    private CompositeDisposable compositeDisposable;
    private Disposable disposable;

    public ResponseObserver(CompositeDisposable compositeDisposable) {
        this.compositeDisposable = compositeDisposable;
    }

    public abstract void onSuccess(T data);

    /**
     * The default only logs. Subclasses that must tell a caller override it and call super.
     */
    public void onFailure(Throwable e) {
        Log.e("SdkLoaderAd", "request failed", e);
    }

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
        if (compositeDisposable != null) {
            compositeDisposable.add(d);
        }
    }

    @Override
    public void onNext(T data) {
        onSuccess(data);
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e);
        dispose();
    }

    @Override
    public void onComplete() {
        dispose();
    }

    /**
     * Setting the composite to null makes a second call do nothing to it.
     */
    private void dispose() {
        if (compositeDisposable != null) {
            compositeDisposable.remove(disposable);
            compositeDisposable = null;
        }
        disposable = null;
    }
}
