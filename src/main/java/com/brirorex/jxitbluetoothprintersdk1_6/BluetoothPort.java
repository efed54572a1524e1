/*
 * Keeps one Bluetooth serial link to the printer as a process-wide singleton, shared through
 * getInstance. open drops any current link, builds an RFCOMM socket for the address and runs the
 * blocking connect on a helper thread, so the caller waits at most timeout ms. Only a finished
 * connect stores the socket and its streams. write, read and flushReadBuffer are not synchronized:
 * each copies the stream field into a local before checking it, so a close on another thread
 * cannot null the stream between the check and its use.
 */
package com.brirorex.jxitbluetoothprintersdk1_6;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The serial (SPP/RFCOMM) link to the printer, shared by Jxit_esc and Jxit_cpcl.
 */
public class BluetoothPort {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static BluetoothPort instance = null;

    /** True while connected. */
    public volatile boolean isOpen = false;
    private BluetoothSocket mSocket = null;
    private InputStream mInput = null;
    private OutputStream mOutput = null;

    private BluetoothPort() {
    }

    public static synchronized BluetoothPort getInstance() {
        if (instance == null) instance = new BluetoothPort();
        return instance;
    }

    /**
     * Connects to the printer at the MAC address; false when not connected within timeout ms.
     */
    public synchronized boolean open(String address, int timeout) {
        // Only one printer is connected at a time.
        close();
        // Because close runs before any check, a failed open still leaves no link: the previous
        // connection is gone even when the new address is invalid.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // adapter is null where the device has no Bluetooth; checkBluetoothAddress rejects
        // anything not in the six-octet colon form, such as "not a MAC" or "00:11:22:33:44".
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        final BluetoothSocket socket;
        try {
            socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
        } catch (IOException | SecurityException e) {
            return false;
        }
        final AtomicBoolean connected = new AtomicBoolean(false);
        // connect blocks until it succeeds or fails, so it runs on its own thread and
        // join(timeout) bounds the wait; the AtomicBoolean makes the result set on that thread
        // visible here.
        Thread connector = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket.connect();
                    connected.set(true);
                } catch (IOException | SecurityException e) {
                    // refused: connected stays false
                }
            }
        });
        connector.setDaemon(true);
        connector.start();
        try {
            // join(0) waits without limit, so a timeout of 0 means no timeout, and a negative
            // timeout makes join throw IllegalArgumentException.
            connector.join(timeout);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller; the connected check below still runs, so
            // a connect that already finished is still kept.
            Thread.currentThread().interrupt();
        }
        try {
            if (connected.get()) {
                mInput = socket.getInputStream();
                mOutput = socket.getOutputStream();
                mSocket = socket;
                // The fields are assigned only here, after both streams were obtained, so a failed
                // open leaves them null from the earlier close.
                isOpen = true;
                return true;
            }
        } catch (IOException e) {
            // falls through to close the socket
        }
        // Closing the socket also ends a connect that has not finished in time.
        try {
            socket.close();
        } catch (IOException e) {
            // already failed
        }
        return false;
    }

    /**
     * Clears the flag and streams before touching the socket, and the finally drops mSocket even
     * if its close throws, so the next open starts from empty; returns true when nothing was open.
     */
    public synchronized boolean close() {
        isOpen = false;
        mInput = null;
        mOutput = null;
        if (mSocket == null) return true;
        try {
            mSocket.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            mSocket = null;
        }
    }

    public boolean write(byte[] data, int offset, int count) {
        OutputStream out = mOutput;
        if (!isOpen || out == null) return false;
        try {
            out.write(data, offset, count);
            // Flushing after every write means true is returned only once the bytes were handed to
            // the socket; an IOException returns false but leaves isOpen true.
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sends text encoded as GBK.
     */
    public boolean write(String text) {
        try {
            // getBytes(String) throws UnsupportedEncodingException, a subclass of IOException,
            // hence the catch; "中文" becomes four bytes.
            byte[] data = text.getBytes("GBK");
            return write(data, 0, data.length);
        } catch (IOException e) {
            return false;
        }
    }

    public boolean read(byte[] buffer, int length, int timeout) {
        return read(buffer, 0, length, timeout);
    }

    /**
     * True once length bytes have arrived at buffer[offset] within timeout ms.
     */
    public boolean read(byte[] buffer, int offset, int length, int timeout) {
        // Asks read for no more bytes than available() reports, so in.read does not block past the
        // deadline, and sleeps 5 ms while nothing has arrived. The deadline is only checked on an
        // empty poll. For example, with length 2 and one byte sent, that byte is copied into
        // buffer, then the loop waits out timeout and returns false.
        InputStream in = mInput;
        if (!isOpen || in == null) return false;
        long deadline = System.currentTimeMillis() + timeout;
        int received = 0;
        try {
            while (received < length) {
                int available = in.available();
                if (available > 0) {
                    int n = in.read(buffer, offset + received, Math.min(available, length - received));
                    if (n < 0) return false;
                    received += n;
                } else if (System.currentTimeMillis() >= deadline) {
                    return false;
                } else {
                    Thread.sleep(5);
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Drops bytes received and not yet read.
     */
    public void flushReadBuffer() {
        // Skips whatever has already arrived until available() reports zero, so a stale byte is
        // not read as the next reply; it does not wait for bytes still in flight.
        InputStream in = mInput;
        if (in == null) return;
        try {
            int available;
            while ((available = in.available()) > 0) {
                in.skip(available);
            }
        } catch (IOException e) {
            // nothing left to drop
        }
    }
}
