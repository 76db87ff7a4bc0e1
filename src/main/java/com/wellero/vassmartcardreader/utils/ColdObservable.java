package com.wellero.vassmartcardreader.utils;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Holds the latest value: a new subscriber gets the current value, if any, then every later one.
 * notifyObservers sends the current value again, for a value changed in place. Written in Java so
 * that Kotlin callers may use both the getters and the property syntax.
 */
public class ColdObservable<T> {

    private final BehaviorSubject<T> mSubject = BehaviorSubject.create();

    public T getValue() {
        return mSubject.getValue();
    }

    public void setValue(T pValue) {
        mSubject.onNext(pValue);
    }

    public void notifyObservers() {
        T value = mSubject.getValue();
        if (value != null) {
            mSubject.onNext(value);
        }
    }

    public Observable<T> getObservable() {
        return mSubject.hide();
    }
}
