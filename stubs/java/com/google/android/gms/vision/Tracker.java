package com.google.android.gms.vision;

/**
 * Stand-in for play-services-vision's Tracker (not served): follows one item over the frames in
 * which a MultiProcessor sees it.
 */
public abstract class Tracker<T> {
    public void onNewItem(int id, T item) {
    }

    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    public void onMissing(Detector.Detections<T> detections) {
    }

    public void onDone() {
    }
}
