/*
 * Wraps RxJava emitter and disposable calls so that each one is skipped once the stream is
 * disposed. Callers such as broadcast receivers that fire later can then emit without first
 * checking isDisposed themselves.
 */
package com.wellero.vassmartcardreader.kotlin

import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable

internal fun <T> ObservableEmitter<T>.onNext2(pT: T) {
    if (!isDisposed) {
        onNext(pT)
    }
}

internal fun <T> ObservableEmitter<T>.onComplete2() {
    if (!isDisposed) {
        onComplete()
    }
}

internal fun <T> ObservableEmitter<T>.onError2(pThrowable: Throwable) {
    if (!isDisposed) {
        onError(pThrowable)
    }
}

internal fun Disposable.dispose2() {
    if (!isDisposed) {
        dispose()
    }
}
