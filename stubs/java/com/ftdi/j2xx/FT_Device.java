package com.ftdi.j2xx;

import java.io.ByteArrayOutputStream;

import stubs.card.EBox;

/**
 * Stand-in for FTDI's D2xx FT_Device (not served by Maven Central), the serial port of the E-box
 * (stubs.card.EBox): each write goes to the box, and its answer waits in the receive queue.
 */
public class FT_Device {

    private final ByteArrayOutputStream mQueue = new ByteArrayOutputStream();
    private boolean mOpen = true;

    FT_Device() {
    }

    public boolean setBitMode(byte mask, byte mode) {
        return mOpen;
    }

    public boolean setBaudRate(int baudRate) {
        return mOpen;
    }

    public boolean setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
        return mOpen;
    }

    public boolean setFlowControl(short flowControl, byte xon, byte xoff) {
        return mOpen;
    }

    /** Empties the receive queue. */
    public synchronized boolean purge(byte flags) {
        mQueue.reset();
        return mOpen;
    }

    public void restartInTask() {
    }

    public synchronized void close() {
        mOpen = false;
        mQueue.reset();
    }

    public boolean isOpen() {
        return mOpen;
    }

    public synchronized int write(byte[] data) {
        if (!mOpen) {
            return -1;
        }
        byte[] answer = EBox.answer(data);
        mQueue.write(answer, 0, answer.length);
        return data.length;
    }

    public synchronized int getQueueStatus() {
        return mQueue.size();
    }

    public synchronized int read(byte[] buffer, int length) {
        byte[] queued = mQueue.toByteArray();
        int count = Math.min(length, queued.length);
        System.arraycopy(queued, 0, buffer, 0, count);
        mQueue.reset();
        mQueue.write(queued, count, queued.length - count);
        return count;
    }
}
