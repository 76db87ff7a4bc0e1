package com.wellero.vas.component.container.updater;

/**
 * A step of an update: start and stop hooks, and progress, success and failure reported to its
 * listener with this updater as the source (also after a stop).
 */
public abstract class Updater implements IUpdater {
    private UpdateListener mUpdateListener;

    @Override
    public void startUpdate() {
        onStartUpdate();
    }

    @Override
    public boolean stopUpdate() {
        onStopUpdate();
        return true;
    }

    @Override
    public void setUpdateListener(UpdateListener listener) {
        mUpdateListener = listener;
    }

    protected void onStartUpdate() {
    }

    protected void onStopUpdate() {
    }

    @SuppressWarnings("unchecked")
    protected void updateProgress(int percent) {
        if (mUpdateListener != null) mUpdateListener.onUpdateProgress(this, percent);
    }

    protected void updateProgress(double current, double total) {
        updateProgress(total > 0 ? (int) (current * 100 / total) : 0);
    }

    @SuppressWarnings("unchecked")
    protected void updateSuccess() {
        if (mUpdateListener != null) mUpdateListener.onUpdateSuccess(this);
    }

    @SuppressWarnings("unchecked")
    protected void updateFail(int code, String message) {
        if (mUpdateListener != null) mUpdateListener.onUpdateFailed(this, code, message);
    }
}
