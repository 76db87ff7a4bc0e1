package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Stand-in for play-services-vision's Detector (not served on Maven Central): finds items in a
 * frame and hands each frame's detections to the processor set on it.
 */
public abstract class Detector<T> {
    private final Object mProcessorLock = new Object();
    private Processor<T> mProcessor;

    /** The items found in the frame, keyed by an id that stays the same for the same item. */
    public abstract SparseArray<T> detect(Frame frame);

    public boolean isOperational() {
        return true;
    }

    public void setProcessor(Processor<T> processor) {
        synchronized (mProcessorLock) {
            mProcessor = processor;
        }
    }

    /** Detects in the frame and passes the result to the processor. */
    public void receiveFrame(Frame frame) {
        synchronized (mProcessorLock) {
            if (mProcessor == null) {
                throw new IllegalStateException("Detector processor must first be set with setProcessor");
            }
            mProcessor.receiveDetections(new Detections<>(detect(frame)));
        }
    }

    public void release() {
        synchronized (mProcessorLock) {
            if (mProcessor != null) {
                mProcessor.release();
                mProcessor = null;
            }
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> mItems;

        public Detections(SparseArray<T> items) {
            mItems = items;
        }

        public SparseArray<T> getDetectedItems() {
            return mItems;
        }
    }
}
