/*
 * Checks the exact bytes each Jxit_esc call sends, after connecting in @Before. The calls cover
 * text and line commands, printer setup, character style, layout and tabs, paper feeds, column and
 * raster bitmaps, barcodes, and Chinese character modes. Most cases pin down how out-of-range
 * arguments are clamped to 0xff, mapped to another value or replaced by 0. Others show which
 * inputs make a call return false without sending anything.
 */
package com.brirorex.jxitbluetoothprintersdk1_6;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class JxitEscTest extends PrinterTestBase {
    private final Jxit_esc esc = Jxit_esc.getInstance();

    @Before
    public void connect() {
        assertTrue(esc.connectDevice(MAC));
    }

    @Test
    public void textIsSentAsGbkWithLineCommands() throws Exception {
        assertTrue(esc.esc_print_text("中文"));
        assertTrue(esc.esc_print_formfeed());
        assertTrue(esc.esc_print_enter());
        // The four bytes before 0x0a are the GBK encoding of the two characters; formfeed sends
        // 0x0a and enter sends 0x0d.
        assertSent(0xd6, 0xd0, 0xce, 0xc4, 0x0a, 0x0d);
    }

    @Test
    public void printerSetupFallsBackToZeroForUnlistedValues() throws Exception {
        assertTrue(esc.esc_reset());
        assertTrue(esc.esc_national_character_set(13));
        assertTrue(esc.esc_national_character_set(14));
        assertTrue(esc.esc_character_code_page(255));
        assertTrue(esc.esc_character_code_page(25));
        // Character set 13 is kept while 14 becomes 0; code page 255 is kept while 25 becomes 0.
        assertSent(0x1b, 0x40, 0x1b, 0x52, 13, 0x1b, 0x52, 0, 0x1b, 0x74, 0xff, 0x1b, 0x74, 0);
    }

    @Test
    public void characterStyleClampsAndMapsItsValues() throws Exception {
        assertTrue(esc.esc_bold(true));
        assertTrue(esc.esc_underline(50));
        assertTrue(esc.esc_print_mode(0x80));
        assertTrue(esc.esc_print_mode(300));
        assertTrue(esc.esc_print_mode(-1));
        assertTrue(esc.esc_font(51));
        // Underline 50 becomes 2, print mode 300 is clamped to 0xff and -1 to 0, and font 51 is
        // sent as 3.
        assertSent(0x1b, 0x45, 1, 0x1b, 0x2d, 2, 0x1b, 0x21, 0x80, 0x1b, 0x21, 0xff, 0x1b, 0x21, 0, 0x1b, 0x4d, 3);
        assertTrue(esc.esc_character_size(2));
        assertTrue(esc.esc_character_size(33));
        assertTrue(esc.esc_character_size(44));
        assertTrue(esc.esc_character_size(5));
        // Size 2 becomes 0x01, 33 and 44 become 0x22 and 0x33, and 5 becomes 0.
        assertSent(0x1d, 0x21, 0x01, 0x1d, 0x21, 0x22, 0x1d, 0x21, 0x33, 0x1d, 0x21, 0);
        assertTrue(esc.esc_rotate(1));
        assertTrue(esc.esc_black_white_reverse(true));
        assertTrue(esc.esc_right_spacing(300));
        // Right spacing 300 is clamped to 0xff.
        assertSent(0x1b, 0x56, 1, 0x1d, 0x42, 1, 0x1b, 0x20, 0xff);
    }

    @Test
    public void layoutCommandsAndTabPositions() throws Exception {
        assertTrue(esc.esc_align(2));
        assertTrue(esc.esc_absolute_print_position(300, 1));
        assertTrue(esc.esc_relative_print_position(300, -1));
        assertTrue(esc.esc_left_margin(10, 256));
        assertTrue(esc.esc_move_unit(180, 0));
        assertTrue(esc.esc_print_area_width(0x80, 1));
        // Absolute 300, 1 sends 0, 1; relative 300, -1 sends 0xff, 0; left margin 10, 256 sends 0,
        // 0. Move unit and print area width pass their values through.
        assertSent(0x1b, 0x61, 2, 0x1b, 0x24, 0, 1, 0x1b, 0x5c, 0xff, 0, 0x1d, 0x4c, 0, 0,
                0x1d, 0x50, 180, 0, 0x1d, 0x57, 0x80, 1);

        // A list with a repeated position is rejected and nothing is sent; a valid list ends with
        // a 0 byte.
        assertFalse(esc.esc_horizontal_tab_position(new int[]{8, 8}));
        assertSent();
        assertTrue(esc.esc_horizontal_tab_position(new int[]{8, 16, 24}));
        assertTrue(esc.esc_next_horizontal_tab());
        assertTrue(esc.esc_default_line_height());
        // Line height -5 becomes 0.
        assertTrue(esc.esc_line_height(-5));
        assertSent(0x1b, 0x44, 8, 16, 24, 0, 0x09, 0x1b, 0x32, 0x1b, 0x33, 0);
        int[] positions = new int[33];
        for (int i = 0; i < positions.length; i++) positions[i] = i + 1;
        // Of 33 positions only the first 32 are sent, so the bytes end with 31, 32 and the closing
        // 0.
        assertTrue(esc.esc_horizontal_tab_position(positions));
        byte[] sent = sent();
        assertArrayEquals(new byte[]{0x1b, 0x44, 1, 2}, Arrays.copyOf(sent, 4));
        assertArrayEquals(new byte[]{31, 32, 0}, Arrays.copyOfRange(sent, 32, sent.length));
    }

    @Test
    public void paperAndLabelFeeds() throws Exception {
        // A feed of 300 dots is clamped to 0xff.
        assertTrue(esc.esc_print_formfeed(300));
        assertTrue(esc.esc_print_formfeed_row(3));
        assertTrue(esc.esc_left_black_label());
        assertTrue(esc.esc_print_to_right_black_label());
        assertTrue(esc.esc_print_to_label());
        assertSent(0x1b, 0x4a, 0xff, 0x1b, 0x64, 3, 0x0c, 0x0e, 0x1d, 0x0c);
    }

    @Test
    public void bitmapIsSentInBandsOfItsMode() throws Exception {
        Bitmap image = whiteBitmap(2, 9, 0, 0, 1, 8);
        // 0xff010101 is not pure black and stays blank. Mode 7 is sent as mode 0 with eight dots
        // per column, so nine rows need two bands. The first band has 0x80 in column 0 for pixel
        // (0,0), the second has 0x80 in column 1 for row 8. Line spacing 0 comes first, and each
        // band ends with CR LF.
        image.setPixel(1, 1, 0xff010101);
        assertTrue(esc.esc_bitmap_mode(7, image));
        assertSent(0x1b, 0x33, 0,
                0x1b, 0x2a, 0, 2, 0, 0x80, 0, 0x0d, 0x0a,
                0x1b, 0x2a, 0, 2, 0, 0, 0x80, 0x0d, 0x0a);
        // Mode 33 packs 24 rows into three bytes per column. Rows 0 and 23 of column 0 give 0x80 0
        // 0x01, row 8 of column 1 gives 0 0x80 0, and row 24 starts a second band.
        assertTrue(esc.esc_bitmap_mode(33, whiteBitmap(2, 25, 0, 0, 1, 8, 0, 23, 1, 24)));
        assertSent(0x1b, 0x33, 0,
                0x1b, 0x2a, 33, 2, 0, 0x80, 0, 0x01, 0, 0x80, 0, 0x0d, 0x0a,
                0x1b, 0x2a, 33, 2, 0, 0, 0, 0, 0x80, 0, 0, 0x0d, 0x0a);
    }

    @Test
    public void rasterAndDownloadedBitmapsNeedDataOfTheirSize() throws Exception {
        // Two bytes wide by two rows needs 4 bytes but gets 3, and a 1 by 1 download bitmap needs
        // 8 bytes but gets 7; both return false and send nothing.
        assertFalse(esc.esc_print_grating_bitmap(0, 2, 0, 2, 0, new byte[3]));
        assertFalse(esc.esc_define_print_download_bitmap(1, 1, new byte[7], 0));
        assertSent();
        // Mode 49 is sent as 1 and, below, mode 51 as 3.
        assertTrue(esc.esc_print_grating_bitmap(49, 2, 0, 1, 0, new byte[]{(byte) 0xff, 1}));
        assertSent(0x1d, 0x76, 0x30, 1, 2, 0, 1, 0, 0xff, 1);
        byte[] data = {1, 2, 3, 4, 5, 6, 7, (byte) 0x88};
        assertTrue(esc.esc_define_print_download_bitmap(1, 1, data, 51));
        assertSent(0x1d, 0x2a, 1, 1, 1, 2, 3, 4, 5, 6, 7, 0x88, 0x1d, 0x2f, 3);
    }

    @Test
    public void barcodesSendTheirSettingsThenContentAndZero() throws Exception {
        // Height 0 becomes 0xa2 and type 73 is sent as 8. In the next call width 9 becomes 1 and
        // type 66 becomes 1, and the content is always followed by a 0 byte.
        assertTrue(esc.esc_barcode_1d(2, 1, 3, 0, 73, "123"));
        assertSent(0x1d, 0x48, 2, 0x1d, 0x66, 1, 0x1d, 0x77, 3, 0x1d, 0x68, 0xa2, 0x1d, 0x6b, 8, '1', '2', '3', 0);
        assertTrue(esc.esc_barcode_1d(0, 0, 9, 80, 66, "9"));
        assertSent(0x1d, 0x48, 0, 0x1d, 0x66, 0, 0x1d, 0x77, 1, 0x1d, 0x68, 80, 0x1d, 0x6b, 1, '9', 0);
        // 2D types 0, 5 and 2 are sent as 10, 11 and 12.
        assertTrue(esc.esc_print_barcode_2d(0, "AB"));
        assertTrue(esc.esc_print_barcode_2d(5, "C"));
        assertSent(0x1d, 0x6b, 10, 'A', 'B', 0, 0x1d, 0x6b, 11, 'C', 0);
        // Barcode content is not sent as GBK: the one character goes out as three bytes, in both
        // the 2D and the 1D barcode.
        assertTrue(esc.esc_print_barcode_2d(2, "中"));
        assertTrue(esc.esc_barcode_1d(0, 0, 9, 80, 66, "中"));
        assertSent(0x1d, 0x6b, 12, 0xe4, 0xb8, 0xad, 0, 0x1d, 0x48, 0, 0x1d, 0x66, 0, 0x1d, 0x77, 1,
                0x1d, 0x68, 80, 0x1d, 0x6b, 1, 0xe4, 0xb8, 0xad, 0);
    }

    @Test
    public void chineseCharacterModesAndDefinition() throws Exception {
        // Chinese mode on sends 0x1c 0x26 and off sends 0x1c 0x2e; mode byte 140 is kept while 3
        // becomes 0.
        assertTrue(esc.esc_chinese_mode(true));
        assertTrue(esc.esc_chinese_mode(false));
        assertTrue(esc.esc_chinese_character_mode(140));
        assertTrue(esc.esc_chinese_character_mode(3));
        assertTrue(esc.esc_chinese_character_underline_mode(49));
        assertTrue(esc.esc_chinese_character_twice_height_width(true));
        assertSent(0x1c, 0x26, 0x1c, 0x2e, 0x1c, 0x21, 0x8c, 0x1c, 0x21, 0, 0x1c, 0x2d, 1, 0x1c, 0x57, 1);

        byte[] glyph = new byte[72];
        Arrays.fill(glyph, (byte) 0xff);
        // Code 0xa0 is rejected and 0xa1 accepted; the 72-byte glyph follows a 0x1c 0x32 0xfe
        // header and the code.
        assertFalse(esc.esc_define_chinese_character(0xa0, glyph));
        assertSent();
        assertTrue(esc.esc_define_chinese_character(0xa1, glyph));
        byte[] sent = sent();
        assertArrayEquals(new byte[]{0x1c, 0x32, (byte) 0xfe, (byte) 0xa1}, Arrays.copyOf(sent, 4));
        assertArrayEquals(glyph, Arrays.copyOfRange(sent, 4, sent.length));
    }
}
