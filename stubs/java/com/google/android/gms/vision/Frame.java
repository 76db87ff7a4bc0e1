package com.google.android.gms.vision;

import java.nio.ByteBuffer;

/**
 * Stand-in for play-services-vision's Frame (not served): an image (a camera preview buffer in
 * NV21 or another ImageFormat) with its size, format and the rotation that makes it upright
 * (0..3, quarter turns clockwise).
 */
public class Frame {
    private final Metadata mMetadata = new Metadata();
    private ByteBuffer mData;

    public Metadata getMetadata() {
        return mMetadata;
    }

    /** The image data as given; its first width x height bytes are the luminance plane. */
    public ByteBuffer getGrayscaleImageData() {
        return mData;
    }

    public static class Builder {
        private final Frame mFrame = new Frame();

        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            mFrame.mData = data;
            mFrame.mMetadata.mWidth = width;
            mFrame.mMetadata.mHeight = height;
            mFrame.mMetadata.mFormat = format;
            return this;
        }

        public Builder setRotation(int rotation) {
            mFrame.mMetadata.mRotation = rotation;
            return this;
        }

        public Frame build() {
            return mFrame;
        }
    }

    public static class Metadata {
        private int mWidth;
        private int mHeight;
        private int mFormat;
        private int mRotation;

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        public int getFormat() {
            return mFormat;
        }

        public int getRotation() {
            return mRotation;
        }
    }
}
