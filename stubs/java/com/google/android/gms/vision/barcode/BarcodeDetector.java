package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.google.zxing.oned.MultiFormatOneDReader;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for play-services-vision's BarcodeDetector (not served): decodes the frame's luminance
 * plane with ZXing after turning it upright, so the corner points are in the upright frame. A 1D
 * code's corners span the rows where its text decodes, as the corners of the whole code. The same
 * text keeps the same id from frame to frame.
 */
public class BarcodeDetector extends Detector<Barcode> {
    private static final Map<DecodeHintType, Object> HINTS =
            Collections.<DecodeHintType, Object>singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE);

    private final Map<String, Integer> mIds = new HashMap<>();
    private final MultiFormatOneDReader mOneDReader = new MultiFormatOneDReader(HINTS);

    private BarcodeDetector() {
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        Frame.Metadata metadata = frame.getMetadata();
        int width = metadata.getWidth();
        int height = metadata.getHeight();
        int turns = metadata.getRotation() % 4;
        byte[] upright = upright(frame.getGrayscaleImageData().array(), width, height, turns);
        int uprightWidth = turns % 2 == 0 ? width : height;
        int uprightHeight = turns % 2 == 0 ? height : width;
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                upright, uprightWidth, uprightHeight, 0, 0, uprightWidth, uprightHeight, false)));
        SparseArray<Barcode> barcodes = new SparseArray<>();
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, HINTS);
        } catch (NotFoundException e) {
            return barcodes;
        }
        for (Result result : results) {
            Barcode barcode = new Barcode();
            barcode.rawValue = result.getText();
            barcode.displayValue = result.getText();
            ResultPoint[] points = result.getResultPoints();
            if (points.length == 2) {
                points = spanRows(bitmap, result.getText(), points);
            }
            barcode.cornerPoints = new Point[points.length];
            for (int i = 0; i < points.length; i++) {
                barcode.cornerPoints[i] = new Point((int) points[i].getX(), (int) points[i].getY());
            }
            Integer id = mIds.get(barcode.rawValue);
            if (id == null) {
                id = mIds.size();
                mIds.put(barcode.rawValue, id);
            }
            barcodes.put(id, barcode);
        }
        return barcodes;
    }

    /**
     * ZXing gives a 1D code two points on the one row it read; the code's four corners lie on the
     * rows above and below that row where the same text still decodes.
     */
    private ResultPoint[] spanRows(BinaryBitmap bitmap, String text, ResultPoint[] points) {
        int top = (int) points[0].getY();
        int bottom = top;
        while (top > 0 && decodesRow(bitmap, top - 1, text)) top--;
        while (bottom < bitmap.getHeight() - 1 && decodesRow(bitmap, bottom + 1, text)) bottom++;
        float left = Math.min(points[0].getX(), points[1].getX());
        float right = Math.max(points[0].getX(), points[1].getX());
        return new ResultPoint[]{new ResultPoint(left, top), new ResultPoint(right, top),
                new ResultPoint(right, bottom), new ResultPoint(left, bottom)};
    }

    /** Whether the row, read forwards or backwards, decodes as the text. */
    private boolean decodesRow(BinaryBitmap bitmap, int y, String text) {
        try {
            BitArray row = bitmap.getBlackRow(y, null);
            for (int pass = 0; pass < 2; pass++) {
                if (pass == 1) row.reverse();
                try {
                    if (text.equals(mOneDReader.decodeRow(y, row, HINTS).getText())) return true;
                } catch (ReaderException e) {
                    // not on this pass
                }
            }
        } catch (NotFoundException e) {
            // no row to read
        }
        return false;
    }

    /** The luminance plane turned clockwise by the given quarter turns. */
    private static byte[] upright(byte[] data, int width, int height, int turns) {
        byte[] out = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index;
                if (turns == 1) {
                    index = x * height + (height - 1 - y);
                } else if (turns == 2) {
                    index = (height - 1 - y) * width + (width - 1 - x);
                } else if (turns == 3) {
                    index = (width - 1 - x) * height + y;
                } else {
                    index = y * width + x;
                }
                out[index] = data[y * width + x];
            }
        }
        return out;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
