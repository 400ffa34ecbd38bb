/*
 * Observer base for single-result requests: subclasses implement onResult and may override onStart
 * and onFailure. On subscribe the Disposable is registered in the optional CompositeDisposable.
 * After the first onNext, an error or completion, it is removed again and the composite reference
 * dropped. Errors are turned into ApiException by ExceptionParser before reaching onFailure.
 */
package com.ixlabex.framework.network.handler;

import com.android.base.net.exception.ApiException;
import com.android.base.net.exception.ExceptionParser;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.util.EndConsumerHelper;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class BaseObserver<VM> implements Observer<VM> {

    CompositeDisposable compositeDisposable;
    private Disposable disposable;

    public BaseObserver(@Nullable CompositeDisposable compositeDisposable) {
        this.compositeDisposable = compositeDisposable;
    }

    /**
     * Default failure path: NetErrorHandler shows a toast or posts an event, and its return value
     * is ignored here.
     */
    public void onFailure(ApiException error) {
        NetErrorHandler.handleError(error);
        logError(error);
    }

    public abstract void onResult(VM result);

    @Override
    public final void onNext(VM result) {
        onResult(result);
        // Cleanup runs after the first item, so the composite link is gone for any later item.
        dispose();
    }

    @Override
    public final void onError(Throwable e) {
        onFailure(ExceptionParser.parse(e));
        e.printStackTrace();
        dispose();
    }

    @Override
    public final void onComplete() {
        dispose();
    }

    @Override
    public final void onSubscribe(@NonNull Disposable d) {
        // validate refuses d when a Disposable is already held, so onStart runs once per
        // subscription.
        if (EndConsumerHelper.validate(disposable, d, getClass())) {
            if (compositeDisposable != null) {
                compositeDisposable.add(d);
            }
            disposable = d;
            onStart();
        }
    }

    /**
     * Without a composite, nothing is cleared, including the held disposable.
     */
    private void dispose() {
        if (compositeDisposable != null) {
            compositeDisposable.remove(disposable);
            compositeDisposable = null; // release parent object
            disposable = null;
        }
    }

    public void onStart() {

    }

    protected void logError(ApiException error) {

        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            error.printStackTrace(pw);
            pw.flush();
            pw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
