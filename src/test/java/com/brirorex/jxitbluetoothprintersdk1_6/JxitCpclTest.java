/*
 * Checks the CPCL command text that Jxit_cpcl sends over the shared link, each line ended by CR
 * LF, and how getPrinterState asks for the printer's status and decodes it. The @Before wraps the
 * shadow socket's output stream before connecting, so every array write's length is recorded and a
 * test can see how commands are split into writes.
 */
package com.brirorex.jxitbluetoothprintersdk1_6;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class JxitCpclTest extends PrinterTestBase {
    private final Jxit_cpcl cpcl = Jxit_cpcl.getInstance();
    private final List<Integer> writes = new ArrayList<>();

    @Before
    public void connect() throws IOException {
        // Counts the bytes of each write on their way to the printer.
        final OutputStream pipe = socket.getOutputStream();
        // Set before connect so that BluetoothPort gets this wrapper when it asks the socket for
        // its stream; every call is passed on to the original pipe, and only array writes are
        // counted.
        printer.setOutputStream(new PipedOutputStream() {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                writes.add(len);
                pipe.write(b, off, len);
            }

            @Override
            public void flush() throws IOException {
                pipe.flush();
            }
        });
        assertTrue(cpcl.connect(MAC));
    }

    @Test
    public void commandsGetCrLfAndGoInChunksOfTenBytes() throws Exception {
        assertTrue(cpcl.portSendCmd("ABCDEFGHIJKLMNOPQRSTU"));
        assertEquals("ABCDEFGHIJKLMNOPQRSTU\r\n", sentText());
        assertTrue(cpcl.portSendCmd("中文12345678"));
        assertEquals("中文12345678\r\n", sentText());
        // 21 letters plus CR LF make 23 bytes, sent as 10, 10, 3. The second command is two GBK
        // characters of two bytes each, eight digits and CR LF, 14 bytes sent as 10, 4.
        assertEquals(Arrays.asList(10, 10, 3, 10, 4), writes);
    }

    @Test
    public void pageSetupAndPrint() throws Exception {
        cpcl.pageSetup(576, 400);
        cpcl.pagePrint();
        assertEquals("! 0 200 200 400 1\r\nPAGE-WIDTH 576\r\nFORM\r\nPRINT\r\n", sentText());
    }

    @Test
    public void textTakesItsFontSizeAndRotation() throws Exception {
        cpcl.text(10, 20, "中文", 0, 0, true, false, 0, 0);
        assertEquals("SETBOLD 1\r\nSETMAG 1 1\r\nTEXT 55 0 10 20 中文\r\n", sentText());
        // Size 20 gives SETMAG 3 4, while 4 and the unlisted 21 give SETMAG 1 1. Rotations 90, 180
        // and 270 pick TR90, TR180 and T270, and 45 falls back to TR with no angle.
        cpcl.text(1, 2, "a", 20, 90, false, true, 0, 0);
        assertEquals("SETBOLD 0\r\nSETMAG 3 4\r\nTR90 5 0 1 2 a\r\n", sentText());
        cpcl.text(1, 2, "a", 4, 270, false, false, 0, 0);
        assertEquals("SETBOLD 0\r\nSETMAG 1 1\r\nT270 24 4 1 2 a\r\n", sentText());
        cpcl.text(1, 2, "a", 6, 180, false, true, 0, 0);
        assertEquals("SETBOLD 0\r\nSETMAG 4 4\r\nTR180 5 0 1 2 a\r\n", sentText());
        cpcl.text(1, 2, "a", 21, 45, false, true, 0, 0);
        assertEquals("SETBOLD 0\r\nSETMAG 1 1\r\nTR 5 0 1 2 a\r\n", sentText());
    }

    @Test
    public void barcodesAndQrCode() throws Exception {
        cpcl.barcode1D(1, 2, 1, "AB", 2, 50);
        // Type 1 is expected as BARCODE 39 and type 0 as BARCODE 128.
        cpcl.barcode1D(1, 2, 0, "AB", 2, 50);
        cpcl.QrCode(5, 6, "hi", 3, 1, 4);
        assertEquals("BARCODE 39 2 2 50 1 2 AB\r\nBARCODE 128 2 2 50 1 2 AB\r\n"
                + "SETQRVER 1\r\nBARCODE QR 5 6 M 2 U 4\r\nMA,hi\r\nENDQR\r\n", sentText());
    }

    @Test
    public void linesAndBoxesClampOnlyX() throws Exception {
        // x values are clamped to 0..575 while y values pass through: 600 and 999 become 575, -5
        // and -1 become 0, but -3, 700, -2 and 5000 stay.
        cpcl.line(600, -3, -5, 700, 2);
        cpcl.box(-1, -2, 999, 5000, 3);
        assertEquals("LINE 575 -3 0 700 2\r\nBOX 0 -2 575 5000 3\r\n", sentText());
    }

    @Test
    public void imageSetsOnlyPureBlackPixelsHighBitFirst() throws Exception {
        Bitmap bmp = whiteBitmap(10, 2, 0, 0, 9, 1);
        // 0xff010101 is one step off black and must stay white. A 10-pixel row takes 2 bytes: row
        // 0 has pixel 0 set, giving 80 00, and row 1 has pixel 9, the second bit of its second
        // byte, giving 00 40.
        bmp.setPixel(1, 0, 0xff010101);
        cpcl.image(3, 4, bmp);
        assertEquals("EG 2 2 3 4 80000040\r\n", sentText());
    }

    @Test
    public void printerStateComesFromTheReplyInPriorityOrder() throws Exception {
        byte[] ask = {0x10, 0x04, 0x05};
        // Each reply is armed to arrive right after the three-byte query, and its first byte
        // decides the state: 0x11 gives 1, 0x09 gives 2, 0x08 gives 3 and 0x06 gives 0.
        replyWhenSent(ask, new byte[]{0x11, 0});
        assertEquals(1, cpcl.getPrinterState());
        replyWhenSent(ask, new byte[]{0x09, 0});
        assertEquals(2, cpcl.getPrinterState());
        replyWhenSent(ask, new byte[]{0x08, 0});
        assertEquals(3, cpcl.getPrinterState());
        // A byte left over from before is dropped, not taken as the reply.
        printer.getInputStreamFeeder().write(0x10);
        replyWhenSent(ask, new byte[]{0x06, 0});
        assertEquals(0, cpcl.getPrinterState());
        // No reply is armed, so the read times out and the state is -1; the query is still sent,
        // making five queries in all.
        assertEquals(-1, cpcl.getPrinterState());
        assertSent(0x10, 4, 5, 0x10, 4, 5, 0x10, 4, 5, 0x10, 4, 5, 0x10, 4, 5);
    }
}
