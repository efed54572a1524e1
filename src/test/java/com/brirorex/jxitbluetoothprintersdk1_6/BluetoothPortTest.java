/*
 * Checks through Jxit_esc and Jxit_cpcl that both drive the same BluetoothPort link. Connecting or
 * closing through one is seen by the other, and bad addresses and unanswered connects fail. Bytes
 * and replies pass unchanged, and every call fails without sending anything while disconnected.
 */
package com.brirorex.jxitbluetoothprintersdk1_6;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BluetoothPortTest extends PrinterTestBase {
    private final Jxit_esc esc = Jxit_esc.getInstance();
    private final Jxit_cpcl cpcl = Jxit_cpcl.getInstance();

    @Test
    public void bothClassesConnectAndCloseTheOneSharedLink() throws Exception {
        assertTrue(esc.connectDevice(MAC));
        assertTrue(socket.isConnected());
        assertTrue(esc.isConnected());
        assertTrue(cpcl.isConnected());
        assertTrue(esc.close());
        assertFalse(socket.isConnected());
        assertFalse(cpcl.isConnected());

        ShadowBluetoothDevice.reset();
        // first is a socket for MAC obtained before cpcl connects; once a second address is
        // connected it must report closed, since open starts by closing the current link.
        BluetoothSocket first = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
        assertTrue(cpcl.connect(MAC));
        ShadowBluetoothDevice.reset();
        assertTrue(cpcl.connect("66:77:88:99:AA:BB"));
        assertFalse("an open link is closed first", first.isConnected());
        assertTrue(esc.isConnected());
        // Disconnecting through cpcl ends the link esc reports on, because there is only one.
        cpcl.disconnect();
        assertFalse(esc.isConnected());
    }

    @Test
    public void aBadAddressOrAPrinterThatRefusesOrDoesNotAnswerIsNotConnected() throws Exception {
        // Both fail in checkBluetoothAddress before any socket is made; the second address has
        // only five octets.
        assertFalse(esc.connectDevice("not a MAC"));
        assertFalse(cpcl.connect("00:11:22:33:44"));

        // blockConnect keeps connect from returning, so open gives up only when the join times
        // out; the 900 to 2500 ms window expects connectDevice to wait about one second.
        printer.blockConnect();
        long start = System.currentTimeMillis();
        assertFalse(esc.connectDevice(MAC));
        long took = System.currentTimeMillis() - start;
        assertTrue("waited " + took + " ms", took >= 900 && took < 2500);
        assertFalse(esc.isConnected());

        // The timed-out socket is closed now, so the printer refuses the next connect.
        start = System.currentTimeMillis();
        assertFalse(cpcl.connect(MAC));
        assertTrue(System.currentTimeMillis() - start < 900);
        assertFalse(cpcl.isConnected());
    }

    @Test
    public void bytesArriveByteForByteAndTheReplyIsRead() throws Exception {
        assertTrue(esc.connectDevice(MAC));
        // 0xff checks that a byte with its high bit set goes out unchanged; subbytes with offset 1
        // and count 3 send 2, 3, 4.
        assertTrue(esc.esc_write_bytes(new byte[]{0x1b, 0x40, (byte) 0xff}));
        assertSent(0x1b, 0x40, 0xff);
        assertTrue(esc.esc_write_subbytes(new byte[]{1, 2, 3, 4, 5}, 1, 3));
        assertSent(2, 3, 4);

        printer.getInputStreamFeeder().write(new byte[]{0x12, (byte) 0x80});
        byte[] reply = new byte[2];
        assertTrue(esc.esc_read(reply));
        assertArrayEquals(new byte[]{0x12, (byte) 0x80}, reply);

        // Only one of the two requested bytes arrives, so the read polls until its deadline, at
        // least 900 ms, and then fails.
        printer.getInputStreamFeeder().write(7);
        long start = System.currentTimeMillis();
        assertFalse("a short reply", esc.esc_read(new byte[2]));
        assertTrue(System.currentTimeMillis() - start >= 900);
    }

    @Test
    public void callsWhileNotConnectedReturnFalseAndSendNothing() throws Exception {
        assertFalse(esc.esc_write_bytes(new byte[]{1}));
        assertFalse(esc.esc_write_subbytes(new byte[]{1, 2}, 0, 2));
        assertFalse(esc.esc_print_text("x"));
        assertFalse(esc.esc_read(new byte[1]));
        assertFalse(cpcl.portSendCmd("PRINT"));
        assertEquals(-1, cpcl.getPrinterState());
        assertEquals(0, sent().length);
    }
}
