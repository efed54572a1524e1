/*
 * Gives every test a Robolectric shadow socket for MAC that serves as the printer, and a daemon
 * thread that drains what BluetoothPort writes into a buffer. sent() waits for the drain to catch
 * up and returns everything written since its last call. replyWhenSent lets the drain feed a reply
 * into the socket's input once the sent bytes end with a trigger. Because BluetoothPort is a
 * singleton, setup and teardown close it so that no link carries over between tests.
 */
package com.brirorex.jxitbluetoothprintersdk1_6;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

/** The printer is Robolectric's shadow Bluetooth socket; a thread drains what was sent to it. */
@RunWith(RobolectricTestRunner.class)
public abstract class PrinterTestBase {
    static final String MAC = "00:11:22:33:44:55";
    BluetoothSocket socket;
    ShadowBluetoothSocket printer;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private volatile byte[] trigger;
    private volatile byte[] reply;
    private Thread drain;

    @Before
    public void setUpPrinter() throws IOException {
        BluetoothPort.getInstance().close();
        // Reset clears shadow device state left by an earlier test. The socket uses the same UUID
        // as BluetoothPort, and the tests expect it to be the one BluetoothPort opens, since they
        // check its isConnected.
        ShadowBluetoothDevice.reset();
        socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        printer = shadowOf(socket);
        final InputStream sink = printer.getOutputStreamSink();
        drain = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // The lock keeps sent() from taking the buffer between this append and the
                        // trigger check.
                        synchronized (received) {
                            byte[] buf = new byte[sink.available()];
                            if (buf.length > 0) {
                                received.write(buf, 0, sink.read(buf, 0, buf.length));
                                byte[] all = received.toByteArray();
                                // A reply is fed once and then cleared, so a later matching send
                                // gets no answer unless replyWhenSent is called again.
                                if (reply != null && all.length >= trigger.length && Arrays.equals(trigger,
                                        Arrays.copyOfRange(all, all.length - trigger.length, all.length))) {
                                    printer.getInputStreamFeeder().write(reply);
                                    reply = null;
                                }
                            }
                        }
                        Thread.sleep(2);
                    }
                } catch (IOException | InterruptedException e) {
                    // the test is over
                }
            }
        });
        drain.setDaemon(true);
        drain.start();
    }

    @After
    public void tearDownPrinter() {
        BluetoothPort.getInstance().close();
        // The interrupt breaks the drain's sleep, which ends its loop.
        drain.interrupt();
    }

    /** The printer answers reply once the bytes sent end with trigger. */
    void replyWhenSent(byte[] trigger, byte[] reply) {
        // trigger is written before reply, and the drain tests reply first, so it never pairs a
        // new reply with an old trigger.
        this.trigger = trigger;
        this.reply = reply;
    }

    /** What was sent since the last call. */
    byte[] sent() throws Exception {
        while (true) {
            synchronized (received) {
                // Loops until the sink is empty so bytes still in the pipe are not left over for
                // the next call.
                if (printer.getOutputStreamSink().available() == 0) {
                    byte[] all = received.toByteArray();
                    received.reset();
                    return all;
                }
            }
            Thread.sleep(2);
        }
    }

    /** A white bitmap with pure black pixels at the given x, y pairs. */
    static Bitmap whiteBitmap(int width, int height, int... blackXY) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // Color.BLACK is opaque pure black, the only colour the image tests expect to be printed.
        for (int i = 0; i < blackXY.length; i += 2) bitmap.setPixel(blackXY[i], blackXY[i + 1], Color.BLACK);
        return bitmap;
    }

    String sentText() throws Exception {
        // Decoded as GBK, the encoding used by BluetoothPort.write(String).
        return new String(sent(), "GBK");
    }

    void assertSent(int... expected) throws Exception {
        byte[] bytes = new byte[expected.length];
        for (int i = 0; i < expected.length; i++) bytes[i] = (byte) expected[i];
        assertArrayEquals(bytes, sent());
    }
}
