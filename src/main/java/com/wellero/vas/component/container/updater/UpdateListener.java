/*
 * Callbacks for progress, success or failure, each naming the reporting updater.
 */
package com.wellero.vas.component.container.updater;

public interface UpdateListener<T> {
    void onUpdateProgress(T updater, int percent);

    void onUpdateSuccess(T updater);

    void onUpdateFailed(T updater, int code, String message);
}
