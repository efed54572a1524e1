/*
 * Builds ESC/POS printer commands as byte arrays and writes them through one shared BluetoothPort.
 * A caller first calls connectDevice; most command methods then check the port's isOpen flag and
 * return false without writing when it is not set. Each setter turns its int or boolean argument
 * into a command byte by clamping it, mapping it, or replacing it with a default, then returns the
 * result of the port's write. Multi-part commands such as bitmaps, tab lists and barcodes write
 * their pieces in a fixed order and stop at the first write that returns false. esc_bitmap_mode
 * packs an Android Bitmap into bands of column bytes before it sends them.
 */
package com.brirorex.jxitbluetoothprintersdk1_6;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;

/**
 * ESC/POS commands sent over a Bluetooth connection
 */
public class Jxit_esc {

    /**
     * The port that every method in this class reads from and writes to, taken from
     * BluetoothPort.getInstance() when the single instance is constructed.
     */
    private BluetoothPort mBluetoothPort = null;
    /**
     * Holds the lazily created sole instance, so every caller of getInstance shares one port and
     * one connection state.
     */
    private static Jxit_esc instance = null;

    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private Jxit_esc() {
        mBluetoothPort = BluetoothPort.getInstance();
    }

    public static Jxit_esc getInstance() {
        // The first call creates the instance and later calls return that same object.
        if (instance == null) instance = new Jxit_esc();
        return instance;
    }

    /**
     * connect device
     */
    public boolean connectDevice(String address) {
        // Returns open's result as-is, with 1000 as its second argument. The write methods below
        // depend on the isOpen flag that this connection sets.
        return mBluetoothPort.open(address, 1 * 1000);
    }

    /**
     * close connect
     */
    public boolean close() {
        return mBluetoothPort.close();
    }

    /**
     * connect states
     */
    public boolean isConnected() {
        // Reads the port's isOpen field directly, which is the same flag every guarded command
        // tests before it writes.
        return mBluetoothPort.isOpen;
    }

    /**
     * @param str string
     */
    public boolean esc_print_text(String str) {
        if (mBluetoothPort.isOpen) {
            // Sends the string through the port's String overload, so the bytes it puts on the
            // wire are chosen by BluetoothPort, not here.
            return mBluetoothPort.write(str);
        }
        return false;
    }

    /**
     * @param datas bytes
     */
    public boolean esc_write_bytes(byte[] datas) {
        // datas.length is only evaluated inside this branch, so a null array on a closed port
        // returns false instead of throwing.
        if (mBluetoothPort.isOpen) {
            return mBluetoothPort.write(datas, 0, datas.length);
        }
        return false;
    }

    /**
     * send some cmd
     *
     * @param datas bytes
     */
    public boolean esc_write_subbytes(byte[] datas, int offset, int count) {
        if (mBluetoothPort.isOpen) {
            // offset and count go to the port unchecked, so the caller must keep offset + count
            // within datas.length.
            return mBluetoothPort.write(datas, offset, count);
        }
        return false;
    }

    /**
     * read cmd
     *
     * @param bytes read datas
     * @return results
     */
    public boolean esc_read(byte[] bytes) {
        if (mBluetoothPort.isOpen) {
            // Fills bytes from index 0 up to its full length and returns the port's boolean, with
            // 1000 as the fourth argument; the caller inspects the array for the data.
            return mBluetoothPort.read(bytes, 0, bytes.length, 1 * 1000);
        }
        return false;
    }

    /**
     * reset printers
     */
    public boolean esc_reset() {
        if (mBluetoothPort.isOpen) {
            // Two bytes, ESC followed by 0x40, with no parameter, so the write always sends
            // exactly two bytes.
            byte[] esc_reset = new byte[]{0x1b, 0x40};
            return mBluetoothPort.write(esc_reset, 0, esc_reset.length);
        }
        return false;
    }

    /**
     * bold
     *
     * @param selete true on，false off
     */
    public boolean esc_bold(boolean selete) {
        byte[] esc_bold = new byte[]{0x1b, 0x45, 0};
        // false gives a last byte of 0 and true gives 1, so only these two values can be sent.
        if (!selete) esc_bold[2] = 0;
        else esc_bold[2] = 1;
        if (mBluetoothPort.isOpen) {
            return mBluetoothPort.write(esc_bold, 0, esc_bold.length);
        }
        return false;
    }

    /**
     * underline
     *
     * @param selete 0-off,1-on,2-on & Width:2
     */
    public boolean esc_underline(int selete) {
        byte[] esc_underline = new byte[]{0x1b, 0x2d, 0};
        // Accepts both the number and its ASCII digit, so 1 and 49 ('1') both give 1, and 2 and 50
        // ('2') both give 2. Any other value, for example 3 or -1, turns underline off with 0.
        if (selete == 1 || selete == 49) esc_underline[2] = 1;
        else if (selete == 2 || selete == 50) esc_underline[2] = 2;
        else esc_underline[2] = 0;
        if (mBluetoothPort.isOpen) {
            return mBluetoothPort.write(esc_underline, 0, esc_underline.length);
        }
        return false;
    }

    /**
     * print and feed paper
     */
    public boolean esc_print_formfeed() {
        // A single line-feed byte. esc_print_formfeed(int) is an overload that sends a three-byte
        // command with a feed amount instead.
        byte[] esc_print_formfeed = new byte[]{0xa};
        if (mBluetoothPort.isOpen) {
            return mBluetoothPort.write(esc_print_formfeed, 0, esc_print_formfeed.length);
        }
        return false;
    }

    /**
     * to next horizontal tab
     */
    public boolean esc_next_horizontal_tab() {
        // A single tab byte. The tab stops it moves to are set by esc_horizontal_tab_position.
        byte[] esc_next_horizontal_tab = new byte[]{0x9};
        if (mBluetoothPort.isOpen) {
            return mBluetoothPort.write(esc_next_horizontal_tab, 0, esc_next_horizontal_tab.length);
        }
        return false;
    }

    /**
     * print and leftBlack mark
     */
    public boolean esc_left_black_label() {
        // Sends the single byte 0x0c with no parameter.
        byte[] esc_left_black_label = new byte[]{0xc};
        if (mBluetoothPort.isOpen) {
            return mBluetoothPort.write(esc_left_black_label, 0, esc_left_black_label.length);
        }
        return false;
    }

    /**
     * print and enter
     */
    public boolean esc_print_enter() {
        // Sends a single carriage-return byte, which esc_bitmap_mode also sends after each band.
        byte[] esc_print_enter = new byte[]{0xd};
        if (mBluetoothPort.isOpen) {
            return mBluetoothPort.write(esc_print_enter, 0, esc_print_enter.length);
        }
        return false;
    }

    /**
     * set right space
     *
     * @param len lenght
     */
    public boolean esc_right_spacing(int len) {
        byte[] esc_right_space = new byte[]{0x1b, 0x20, 0};
        // Clamps into 0..255 instead of wrapping: -3 sends 0, 100 sends 100, 300 sends 255.
        if (len < 0) {
            esc_right_space[2] = 0;
        } else if (0 <= len && len <= 255) {
            esc_right_space[2] = (byte) len;
        } else if (len > 255) {
            esc_right_space[2] = (byte) 255;
        }
        if (mBluetoothPort.isOpen) {
            return mBluetoothPort.write(esc_right_space, 0, esc_right_space.length);
        }
        return false;
    }

    /**
     * select print mode
     *
     * @param type 0x00 0x01 0x02 0x03 0x08 0x10 0x20 0x80
     */
    public boolean esc_print_mode(int type) {
        byte[] esc_print_mode = new byte[]{0x1b, 0x21, 0};
        // Negative values become 0 and values of 255 or more become 0xff; every value from 1 to
        // 254 reaches the final cast unchanged. So 0x18 sends 0x18, 300 sends 0xff, and -5 sends
        // 0.
        if (type <= 0) esc_print_mode[2] = 0x00;
        else if (type == 1) esc_print_mode[2] = 0x01;
        else if (type == 2) esc_print_mode[2] = 0x02;
        else if (type == 3) esc_print_mode[2] = 0x03;
        else if (type == 0x08) esc_print_mode[2] = 0x08;
        else if (type == 0x10) esc_print_mode[2] = 0x10;
        else if (type == 0x20) esc_print_mode[2] = 0x20;
        else if (type == 0x80) esc_print_mode[2] = (byte) 0x80;
        else if (type >= 0xff) esc_print_mode[2] = (byte) 0xff;
        else esc_print_mode[2] = (byte) type;

        if (mBluetoothPort.isOpen) {
            return mBluetoothPort.write(esc_print_mode, 0, esc_print_mode.length);
        }
        return false;
    }

    /**
     * set abslute position
     */
    public boolean esc_absolute_print_position(int nL, int nH) {
        byte[] esc_absolute_print_position = new byte[]{0x1b, 0x24, 0, 0};
        // Each byte is checked on its own, and an out-of-range value becomes 0 rather than being
        // clamped. For example nL=300 and nH=1 sends 0 and 1, unlike esc_relative_print_position,
        // which would send 255 and 1.
        if (nL < 0 || nL > 255) esc_absolute_print_position[2] = 0;
        else esc_absolute_print_position[2] = (byte) nL;
        if (nH < 0 || nH > 255) esc_absolute_print_position[3] = 0;
        else esc_absolute_print_position[3] = (byte) nH;
        if (mBluetoothPort.isOpen) {
            return mBluetoothPort.write(esc_absolute_print_position, 0, esc_absolute_print_position.length);
        }
        return false;
    }

    /**
     * print bitmap
     *
     * @param mode  //int m = 0, 1, 32, 33
     * @param image
     */
    public boolean esc_bitmap_mode(int mode, Bitmap image) {
        // Normalises the mode, so 2, -1 or 31 all print with mode 0. Modes 32 and 33 are the only
        // ones that select three bytes per column below.
        if (mode != 1 && mode != 32 && mode != 33) {
            mode = 0;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        // Bytes per column: the 24-dot modes 32 and 33 take three, the 8-dot modes one.
        int n = mode >= 32 ? 3 : 1;
        // Number of bands of 8 * n rows, rounded up. In 8-dot mode a height of 20 gives
        // (19 / 8) + 1 = 3 bands, so maparray holds w * 3 bytes and the last band's bottom four
        // rows stay blank.
        int k = (h - 1) / (8 * n) + 1;
        int size = w * n * k;
        byte[] maparray = new byte[size];
        int[] pixels = new int[w * h];
        // Reads the whole bitmap row by row, so pixel (i, j) sits at index w * j + i.
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int j = 0; j < h; j++)
            for (int i = 0; i < w; i++) {
                // Only pixels exactly equal to opaque Color.BLACK set a bit, so grey or partly
                // transparent dark pixels print blank. In a 24-dot mode, pixel i=2, j=13 lands in
                // band 0 at byte (2 + 0) * 3 + 13 / 8 = 7 with bit 0x80 >> 5 = 0x04. The top row
                // of each byte is its highest bit.
                if (pixels[w * j + i] == Color.BLACK)
                    maparray[(i + j / (8 * n) * w) * n + j % (8 * n) / 8] |= 0x80 >> j % 8;
            }

        byte[] cmd = new byte[5];
        // This is the same command esc_line_height sends, with 0, so the bands print with no gap
        // between them. It is not reset afterwards, so call esc_default_line_height or
        // esc_line_height when the image is done.
        byte[] esc_bitmap_mode_top = new byte[]{0x1b, 0x33, 0};
        // This method does not test isOpen; it goes on only when this first write returns true.
        if (mBluetoothPort.write(esc_bitmap_mode_top, 0, esc_bitmap_mode_top.length)) {
            for (int i = 0; i < k; i++) {
                cmd[0] = 0x1b;
                cmd[1] = 0x2a;
                cmd[2] = (byte) mode;
                // Width is sent as a low byte then a high byte: w=384 gives 128 and 1. The same
                // header is repeated before every band.
                cmd[3] = (byte) (w % 256);
                cmd[4] = (byte) (w / 256);
                if (!mBluetoothPort.write(cmd, 0, 5)) {
                    return false;
                }
                // Band i is the slice of w * n bytes starting at i * w * n. It goes after its ESC *
                // header and before CR LF. If any write fails, the image stops part-way and the
                // method returns false.
                if (!mBluetoothPort.write(maparray, i * w * n, w * n)) {
                    return false;
                }
                // CR LF after each band moves the paper on by one band height, because line
                // spacing was set to 0.
                if (!mBluetoothPort.write(new byte[]{0x0d, 0x0a}, 0, 2)) {
                    return false;
                }
            }

            return true;
        }
        return false;
    }

    /**
     * set Default Line Height
     */
    public boolean esc_default_line_height() {
        // Two bytes with no parameter. This undoes the zero line spacing that esc_bitmap_mode
        // leaves behind.
        byte[] esc_default_line_height = new byte[]{0x1b, 0x32};
        if (mBluetoothPort.isOpen) {
            return mBluetoothPort.write(esc_default_line_height, 0, esc_default_line_height.length);
        }
        return false;
    }

    /**
     * set line hight
     *
     * @param len lenght
     */
    public boolean esc_line_height(int len) {
        byte[] esc_line_height = new byte[]{0x1b, 0x33, 0};
        // Clamps into 0..255: -1 sends 0 and 400 sends 255.
        if (len < 0) {
            esc_line_height[2] = 0;
        } else if (len > 255) {
            esc_line_height[2] = (byte) 255;
        } else {
            esc_line_height[2] = (byte) len;
        }
        if (mBluetoothPort.isOpen) {
            return mBluetoothPort.write(esc_line_height, 0, esc_line_height.length);
        }
        return false;
    }

    /**
     * horizontal Tab Position
     *
     * @param array len(0-255);
     */
    public boolean esc_horizontal_tab_position(int[] array) {
        byte[] esc_horizontal_tab_position_top = new byte[]{0x1b, 0x44};
        // One byte more than the positions: the last stays 0, the NUL that ends the list.
        byte[] esc_horizontal_tab_position = new byte[33];
        // Longer lists are cut to their first 32 values. The 33-byte buffer then always sends 32
        // positions followed by the zero terminator.
        if (array.length > 32) {

            int[] esc_sub = Arrays.copyOfRange(array, 0, 32);
            // The first value is taken without a lower-bound check; only the order of later values
            // is tested.
            esc_horizontal_tab_position[0] = (byte) esc_sub[0];
            for (int i = 1; i < esc_sub.length; i++) {
                // Positions must rise strictly. For example {8, 16, 16} returns false at the third
                // value, and because this check comes before any write, nothing is sent.
                if (esc_sub[i] <= esc_sub[i - 1]) return false;
                esc_horizontal_tab_position[i] = (byte) esc_sub[i];
            }
            if (!mBluetoothPort.isOpen) return false;
            if (!mBluetoothPort.write(esc_horizontal_tab_position_top, 0, esc_horizontal_tab_position_top.length)) {
                return false;
            }
            return mBluetoothPort.write(esc_horizontal_tab_position, 0, esc_horizontal_tab_position.length);
        }

        // An empty array throws at esc[0]. The byte cast keeps only the low 8 bits of each value.
        // The last byte stays 0 and ends the list.
        byte[] esc = new byte[array.length + 1];
        esc[0] = (byte) array[0];
        for (int i = 1; i < array.length; i++) {
            // Same strict-increase rule as the long path: {4, 2} returns false before any bytes
            // are written.
            if (array[i] <= array[i - 1]) return false;
            esc[i] = (byte) array[i];
        }
        // The tab-list header and the list are sent as two writes. If the header succeeds and the
        // list write fails, the printer has received only the header.
        if (!mBluetoothPort.isOpen) return false;
        if (!mBluetoothPort.write(esc_horizontal_tab_position_top, 0, esc_horizontal_tab_position_top.length)) {
            return false;
        }
        return mBluetoothPort.write(esc, 0, esc.length);
    }

    /**
     * print and moving Paper
     *
     * @param len lenght
     */
    public boolean esc_print_formfeed(int len) {
        byte[] esc_print_formfeed = new byte[]{0x1b, 0x4a, 0};
        // Clamps the feed amount into 0..255: -10 feeds 0 and 1000 feeds 255.
        if (len < 0) {
            esc_print_formfeed[2] = 0;
        } else if (len > 255) {
            esc_print_formfeed[2] = (byte) 255;
        } else {
            esc_print_formfeed[2] = (byte) len;
        }
        if (mBluetoothPort.isOpen) {
            return mBluetoothPort.write(esc_print_formfeed, 0, esc_print_formfeed.length);
        }
        return false;
    }

    /**
     * set font
     *
     * @param type type
     */
    public boolean esc_font(int type) {
        byte[] esc_font = new byte[]{0x1b, 0x4d, 0x0};
        // Maps 1/49, 2/50 and 3/51 (digits or their ASCII codes) to 1..3; everything else,
        // including 0 and 4, selects 0.
        if (type == 1 || type == 49) esc_font[2] = 1;
        else if (type == 2 || type == 50) esc_font[2] = 2;
        else if (type == 3 || type == 51) esc_font[2] = 3;
        else esc_font[2] = 0;
        if (mBluetoothPort.isOpen) {
            return mBluetoothPort.write(esc_font, 0, esc_font.length);
        }
        return false;
    }

    /**
     * set nation
     *
     * @param type type
     */
    public boolean esc_national_character_set(int type) {
        byte[] esc_national_character_set = new byte[]{0x1b, 0x52, 0};
        // Values 1 to 13 pass through unchanged; any other value, such as 14 or -1, sends 0.
        if (type == 1) esc_national_character_set[2] = 0x01;
        else if (type == 2) esc_national_character_set[2] = 0x02;
        else if (type == 3) esc_national_character_set[2] = 0x03;
        else if (type == 4) esc_national_character_set[2] = 0x04;
        else if (type == 5) esc_national_character_set[2] = 0x05;
        else if (type == 6) esc_national_character_set[2] = 0x06;
        else if (type == 7) esc_national_character_set[2] = 0x07;
        else if (type == 8) esc_national_character_set[2] = 0x08;
        else if (type == 9) esc_national_character_set[2] = 0x09;
        else if (type == 10) esc_national_character_set[2] = 0x0a;
        else if (type == 11) esc_national_character_set[2] = 0x0b;
        else if (type == 12) esc_national_character_set[2] = 0x0c;
        else if (type == 13) esc_national_character_set[2] = 0x0d;
        else esc_national_character_set[2] = 0;
        if (mBluetoothPort.isOpen) {
            return mBluetoothPort.write(esc_national_character_set, 0, esc_national_character_set.length);
        }
        return false;
    }

    /**
     * setRotate
     *
     * @param state type
     */
    public boolean esc_rotate(int state) {
        byte[] esc_rotate = new byte[]{0x1b, 0x56, 0};
        // Same digit-or-ASCII mapping as esc_font: 1/49, 2/50 and 3/51 give 1..3, and anything
        // else gives 0.
        if (state == 1 || state == 49) esc_rotate[2] = 1;
        else if (state == 2 || state == 50) esc_rotate[2] = 2;
        else if (state == 3 || state == 51) esc_rotate[2] = 3;
        else esc_rotate[2] = 0;
        if (mBluetoothPort.isOpen) {
            return mBluetoothPort.write(esc_rotate, 0, esc_rotate.length);
        }
        return false;
    }

    /**
     * set relative Print Position
     */
    public boolean esc_relative_print_position(int nL, int nH) {
        byte[] esc_relative_print_position = new byte[]{0x1b, 0x5c, 0, 0};
        // Each byte is clamped on its own: nL=-5 and nH=300 send 0 and 255.
        // esc_absolute_print_position instead zeroes out-of-range values.
        if (nL < 0) {
            esc_relative_print_position[2] = 0;
        } else if (nL > 255) {
            esc_relative_print_position[2] = (byte) 255;
        } else {
            esc_relative_print_position[2] = (byte) nL;
        }
        if (nH < 0) {
            esc_relative_print_position[3] = 0;
        } else if (nH > 255) {
            esc_relative_print_position[3] = (byte) 255;
        } else {
            esc_relative_print_position[3] = (byte) nH;
        }

        if (mBluetoothPort.isOpen) {
            return mBluetoothPort.write(esc_relative_print_position, 0, esc_relative_print_position.length);
        }
        return false;
    }

    /**
     * align
     *
     * @param align type
     */
    public boolean esc_align(int align) {
        byte[] esc_align = new byte[]{0x1b, 0x61, 0};
        // 1/49 gives 1 and 2/50 gives 2; any other value, including 0 and 3, sends 0.
        if (align == 1 || align == 49) esc_align[2] = 1;
        else if (align == 2 || align == 50) esc_align[2] = 2;
        else esc_align[2] = 0;
        if (mBluetoothPort.isOpen) {
            return mBluetoothPort.write(esc_align, 0, esc_align.length);
        }
        return false;
    }

    /**
     * print and feed row
     *
     * @param val val
     */
    public boolean esc_print_formfeed_row(int val) {
        byte[] esc_print_formfeed_row = new byte[]{0x1b, 0x64, 0};
        // Clamps the count into 0..255: 0 feeds nothing and 256 sends 255.
        if (val < 0) {
            esc_print_formfeed_row[2] = 0;
        } else if (val > 255) {
            esc_print_formfeed_row[2] = (byte) 255;
        } else {
            esc_print_formfeed_row[2] = (byte) val;
        }
        if (mBluetoothPort.isOpen) {
            return mBluetoothPort.write(esc_print_formfeed_row, 0, esc_print_formfeed_row.length);
        }
        return false;
    }


    /**
     * set character code page
     *
     * @param m Character Code Page
     */
    public boolean esc_character_code_page(int m) {
        byte[] esc_character_code_page = new byte[]{0x1b, 0x74, 0};
        // Only the listed values pass through: 1 to 24, 30, 40 to 43, 50 and 252 to 255. Anything
        // else, such as 25 or 100, falls back to 0.
        if (m == 1) esc_character_code_page[2] = 0x01;
        else if (m == 2) esc_character_code_page[2] = 0x02;
        else if (m == 3) esc_character_code_page[2] = 0x03;
        else if (m == 4) esc_character_code_page[2] = 0x04;
        else if (m == 5) esc_character_code_page[2] = 0x05;
        else if (m == 6) esc_character_code_page[2] = 0x06;
        else if (m == 7) esc_character_code_page[2] = 0x07;
        else if (m == 8) esc_character_code_page[2] = 0x08;
        else if (m == 9) esc_character_code_page[2] = 0x09;
        else if (m == 10) esc_character_code_page[2] = 0x0a;
        else if (m == 11) esc_character_code_page[2] = 0x0b;
        else if (m == 12) esc_character_code_page[2] = 0x0c;
        else if (m == 13) esc_character_code_page[2] = 0x0d;
        else if (m == 14) esc_character_code_page[2] = 0x0e;
        else if (m == 15) esc_character_code_page[2] = 0x0f;
        else if (m == 16) esc_character_code_page[2] = 0x10;
        else if (m == 17) esc_character_code_page[2] = 0x11;
        else if (m == 18) esc_character_code_page[2] = 0x12;
        else if (m == 19) esc_character_code_page[2] = 0x13;
        else if (m == 20) esc_character_code_page[2] = 0x14;
        else if (m == 21) esc_character_code_page[2] = 0x15;
        else if (m == 22) esc_character_code_page[2] = 0x16;
        else if (m == 23) esc_character_code_page[2] = 0x17;
        else if (m == 24) esc_character_code_page[2] = 0x18;
        else if (m == 30) esc_character_code_page[2] = 0x1e;
        else if (m == 40) esc_character_code_page[2] = 0x28;
        else if (m == 41) esc_character_code_page[2] = 0x29;
        else if (m == 42) esc_character_code_page[2] = 0x2a;
        else if (m == 43) esc_character_code_page[2] = 0x2b;
        else if (m == 50) esc_character_code_page[2] = 0x32;
        else if (m == 252) esc_character_code_page[2] = (byte) 0xfc;
        else if (m == 253) esc_character_code_page[2] = (byte) 0xfd;
        else if (m == 254) esc_character_code_page[2] = (byte) 0xfe;
        else if (m == 255) esc_character_code_page[2] = (byte) 0xff;
        else esc_character_code_page[2] = 0;
        if (mBluetoothPort.isOpen) {
            return mBluetoothPort.write(esc_character_code_page, 0, esc_character_code_page.length);
        }
        return false;
    }

    /**
     * select Character Size
     *
     * @param size Character Size  //size = 2, 3, 4, 20, 30, 40, 22, 33, 44
     */
    public boolean esc_character_size(int size) {
        byte[] esc_character_size = new byte[]{0x1d, 0x21, 0};

        // The argument is read as two decimal digits. Each digit d becomes d - 1 in one nibble,
        // with the tens in the high nibble and the units in the low nibble. For example 33 sends
        // 0x22, 20 sends 0x10 and 4 sends 0x03. Values not in the list, such as 1, 10 or 23, send
        // 0.
        if (size == 0x02) {
            esc_character_size[2] = 0x01;
        } else if (size == 0x03) {
            esc_character_size[2] = 0x02;
        } else if (size == 0x04) {
            esc_character_size[2] = 0x03;
        } else if (size == 0x14) {
            esc_character_size[2] = 0x10;
        } else if (size == 0x1e) {
            esc_character_size[2] = 0x20;
        } else if (size == 0x28) {
            esc_character_size[2] = 0x30;
        } else if (size == 0x16) {
            esc_character_size[2] = 0x11;
        } else if (size == 0x21) {
            esc_character_size[2] = 0x22;
        } else if (size == 0x2c) {
            esc_character_size[2] = 0x33;
        } else {
            esc_character_size[2] = 0;
        }
        if (mBluetoothPort.isOpen) {
            return mBluetoothPort.write(esc_character_size, 0, esc_character_size.length);
        }
        return false;
    }

    /**
     * define pint download bitmap
     *
     * @param width  1-255
     * @param height 1-48
     * @param data   data.length == width*height*8, width*height<=1536
     * @param val    print mode 0-3 (or 48-51)
     */
    public boolean esc_define_print_download_bitmap(int width, int height, byte[] data, int val) {
        byte[] esc_define_download_bitmap = new byte[]{0x1d, 0x2a, 0, 0};
        // All checks run before any write, so a bad argument sends nothing. For width 10 and
        // height 4, the product 40 is at most 1536, so data must be exactly 320 bytes.
        if (width < 1 || width > 255 || height < 1 || height > 48 || width * height > 1536 || data.length != (width * height * 8))
            return false;
        esc_define_download_bitmap[2] = (byte) width;
        esc_define_download_bitmap[3] = (byte) height;
        if (!mBluetoothPort.isOpen) return false;
        // Sends the define command, then the data, then a separate print command. A failure
        // part-way leaves a partly defined image on the printer and returns false.
        if (!mBluetoothPort.write(esc_define_download_bitmap, 0, esc_define_download_bitmap.length)) {
            return false;
        }
        if (!mBluetoothPort.write(data, 0, data.length)) {
            return false;
        }

        byte[] esc_print_download_bitmap = new byte[]{0x1d, 0x2f, 0};
        // The print mode uses the same digit-or-ASCII mapping as esc_font: 1/49, 2/50 and 3/51
        // give 1..3, and anything else gives 0.
        if (val == 1 || val == 49) esc_print_download_bitmap[2] = 1;
        else if (val == 2 || val == 50) esc_print_download_bitmap[2] = 2;
        else if (val == 3 || val == 51) esc_print_download_bitmap[2] = 3;
        else esc_print_download_bitmap[2] = 0;
        return mBluetoothPort.write(esc_print_download_bitmap, 0, esc_print_download_bitmap.length);
    }

    /**
     * black white reverse
     *
     * @param state state
     */
    public boolean esc_black_white_reverse(boolean state) {
        byte[] esc_black_white_reverse = new byte[]{0x1d, 0x42, 0};
        // false sends 0 and true sends 1.
        if (!state) {
            esc_black_white_reverse[2] = 0;
        } else if (state) {
            esc_black_white_reverse[2] = 1;
        }
        if (mBluetoothPort.isOpen) {
            return mBluetoothPort.write(esc_black_white_reverse, 0, esc_black_white_reverse.length);
        }
        return false;
    }

    /**
     * set left margin
     */
    public boolean esc_left_margin(int nL, int nH) {
        byte[] esc_left_margin = new byte[]{0x1d, 0x4c, 0, 0};
        // Both bytes are replaced together: if either one is outside 0..255, both become 0. For
        // example nL=10 and nH=300 sends 0 and 0.
        if (0 <= nL && nL <= 255 && 0 <= nH && nH <= 255) {
            esc_left_margin[2] = (byte) nL;
            esc_left_margin[3] = (byte) nH;
        } else {
            esc_left_margin[2] = 0;
            esc_left_margin[3] = 0;
        }
        if (mBluetoothPort.isOpen) {
            return mBluetoothPort.write(esc_left_margin, 0, esc_left_margin.length);
        }
        return false;
    }

    /**
     * set horizontal and vertical motion units
     */
    public boolean esc_move_unit(int nL, int nH) {
        byte[] esc_move_unit = new byte[]{0x1d, 0x50, 0, 0};
        // Uses the same all-or-nothing range check as esc_left_margin, so one bad byte zeroes the
        // pair.
        if (0 <= nL && nL <= 255 && 0 <= nH && nH <= 255) {
            esc_move_unit[2] = (byte) nL;
            esc_move_unit[3] = (byte) nH;
        } else {
            esc_move_unit[2] = 0;
            esc_move_unit[3] = 0;
        }
        if (mBluetoothPort.isOpen) {
            return mBluetoothPort.write(esc_move_unit, 0, esc_move_unit.length);
        }
        return false;
    }

    /**
     * set print Area Width
     */
    public boolean esc_print_area_width(int nL, int nH) {
        byte[] esc_print_area_width = new byte[]{0x1d, 0x57, 0, 0};
        // Uses the same all-or-nothing rule again: nL=-1 and nH=2 sends 0 and 0.
        if (0 <= nL && nL <= 255 && 0 <= nH && nH <= 255) {
            esc_print_area_width[2] = (byte) nL;
            esc_print_area_width[3] = (byte) nH;
        } else {
            esc_print_area_width[2] = 0;
            esc_print_area_width[3] = 0;
        }
        if (mBluetoothPort.isOpen) {
            return mBluetoothPort.write(esc_print_area_width, 0, esc_print_area_width.length);
        }
        return false;
    }

    /**
     * set chinese mode
     *
     * @param state state
     */
    public boolean esc_chinese_mode(boolean state) {
        // A two-byte command whose second byte is chosen by the flag: true sends 0x26 and false
        // sends 0x2e.
        byte[] esc_chinese_mode = new byte[]{0x1c, 0};
        if (!state) {
            esc_chinese_mode[1] = 0x2e;
        } else {
            esc_chinese_mode[1] = 0x26;
        }
        if (mBluetoothPort.isOpen) {
            return mBluetoothPort.write(esc_chinese_mode, 0, esc_chinese_mode.length);
        }
        return false;
    }

    /**
     * set chineseCharacter Mode
     *
     * @param font
     */
    public boolean esc_chinese_character_mode(int font) {
        byte[] esc_chinese_character_mode = new byte[]{0x1c, 0x21, 0};
        // The accepted values are every combination of the bits 0x04, 0x08 and 0x80 (0, 4, 8, 12,
        // 128, 132, 136, 140). For example 12 is 0x04 | 0x08. Any other value, such as 1 or 16,
        // sends 0.
        if (font == 4) esc_chinese_character_mode[2] = 0x04;
        else if (font == 8) esc_chinese_character_mode[2] = 0x08;
        else if (font == 128) esc_chinese_character_mode[2] = (byte) 0x80;
        else if (font == 12) esc_chinese_character_mode[2] = 0x0c;
        else if (font == 132) esc_chinese_character_mode[2] = (byte) 0x84;
        else if (font == 136) esc_chinese_character_mode[2] = (byte) 0x88;
        else if (font == 140) esc_chinese_character_mode[2] = (byte) 0x8c;
        else esc_chinese_character_mode[2] = 0;
        if (mBluetoothPort.isOpen) {
            return mBluetoothPort.write(esc_chinese_character_mode, 0, esc_chinese_character_mode.length);
        }
        return false;
    }

    /**
     * set chinese character underline mode
     *
     * @param font
     */
    public boolean esc_chinese_character_underline_mode(int font) {
        byte[] esc_chinese_character_underline_mode = new byte[]{0x1c, 0x2d, 0};
        // 1/49 gives 1 and 2/50 gives 2; any other value sends 0.
        if (font == 1 || font == 49) esc_chinese_character_underline_mode[2] = 1;
        else if (font == 2 || font == 50) esc_chinese_character_underline_mode[2] = 2;
        else esc_chinese_character_underline_mode[2] = 0;
        if (mBluetoothPort.isOpen) {
            return mBluetoothPort.write(esc_chinese_character_underline_mode, 0, esc_chinese_character_underline_mode.length);
        }
        return false;
    }

    /**
     * define chinese character
     *
     * @param c2   second code byte, 0xa1-0xfe
     * @param data character bitmap, 72 bytes
     */
    public boolean esc_define_chinese_character(int c2, byte[] data) {
        byte[] esc_define_chinese_character = new byte[]{0x1c, 0x32, (byte) 0xfe, 0};
        // Rejects c2 outside 0xa1..0xfe and any data that is not exactly 72 bytes, before anything
        // is written. The third header byte is fixed at 0xfe.
        if (c2 < 0xa1 || c2 > 0xfe || data.length != 72)
            return false;
        esc_define_chinese_character[3] = (byte) c2;
        if (!mBluetoothPort.isOpen) return false;
        // The four-byte header and the 72 bytes of character data are two writes. If the second
        // one fails, only the header has been sent.
        if (!mBluetoothPort.write(esc_define_chinese_character, 0, esc_define_chinese_character.length))
            return false;
        return mBluetoothPort.write(data, 0, data.length);
    }

    /**
     * chinese character height and width
     *
     * @param state state
     */
    public boolean esc_chinese_character_twice_height_width(boolean state) {
        byte[] esc_chinese_character_twice_height_width = new byte[]{0x1c, 0x57, 0};
        // false sends 0 and true sends 1.
        if (!state) {
            esc_chinese_character_twice_height_width[2] = 0;
        } else {
            esc_chinese_character_twice_height_width[2] = 1;
        }
        if (mBluetoothPort.isOpen) {
            return mBluetoothPort.write(esc_chinese_character_twice_height_width, 0, esc_chinese_character_twice_height_width.length);
        }
        return false;
    }

    /**
     * print to right blackPrint mode
     */
    public boolean esc_print_to_right_black_label() {
        // Sends the single byte 0x0e with no parameter.
        byte[] esc_print_to_right_black_label = new byte[]{0x0e};
        if (mBluetoothPort.isOpen) {
            return mBluetoothPort.write(esc_print_to_right_black_label, 0, esc_print_to_right_black_label.length);
        }
        return false;
    }

    /**
     * print to blackPrint mode
     */
    public boolean esc_print_to_label() {
        // Sends two bytes, 0x1d 0x0c, with no parameter.
        byte[] esc_print_to_label = new byte[]{0x1d, 0x0c};
        if (mBluetoothPort.isOpen) {
            return mBluetoothPort.write(esc_print_to_label, 0, esc_print_to_label.length);
        }
        return false;
    }

    /**
     * esc_print_grating_bitmap
     * xL+xH*256=width
     * yL+yH*256=height
     * data.length == width * height
     *
     * @param data Bitmap
     */
    public boolean esc_print_grating_bitmap(int val, int xL, int xH, int yL, int yH, byte[] data) {
        byte[] esc_print_grating_bitmap = new byte[]{0x1d, 0x76, 0x30, 0, 0, 0, 0, 0};
        // The mode uses the same digit-or-ASCII mapping as esc_font and is set before validation.
        // It is discarded unsent if the checks below fail.
        if (val == 1 || val == 49) esc_print_grating_bitmap[3] = 1;
        else if (val == 2 || val == 50) esc_print_grating_bitmap[3] = 2;
        else if (val == 3 || val == 51) esc_print_grating_bitmap[3] = 3;
        else esc_print_grating_bitmap[3] = 0;
        // Width is xL + xH * 256 and height is yL + yH * 256, and data must hold exactly width *
        // height bytes. For example xL=48, xH=0, yL=100, yH=0 needs 4800 bytes. A zero width or
        // height is rejected even when data is empty.
        if (xL < 0 || xL > 255 || xH < 0 || xH > 255 || yL < 0 || yL > 255 || yH < 0 || yH > 255 || data.length != (xL + xH * 256) * (yL + yH * 256) || (xL + xH * 256) * (yL + yH * 256) == 0)
            return false;
        esc_print_grating_bitmap[4] = (byte) xL;
        esc_print_grating_bitmap[5] = (byte) xH;
        esc_print_grating_bitmap[6] = (byte) yL;
        esc_print_grating_bitmap[7] = (byte) yH;
        if (!mBluetoothPort.isOpen) return false;
        if (!mBluetoothPort.write(esc_print_grating_bitmap, 0, esc_print_grating_bitmap.length)) {
            return false;
        }
        return mBluetoothPort.write(data, 0, data.length);
    }

    /**
     * esc_barcode_1d
     */
    public boolean esc_barcode_1d(int HRI_val, int barFont, int width, int height, int barcodeVal, String content) {
        byte[] esc_barcode_1d_HRI_position = new byte[]{0x1d, 0x48, 0};
        // HRI position uses the digit-or-ASCII mapping: 1/49 gives 1, 2/50 gives 2, anything else
        // 0. This is the first of five commands, and any failed write stops the sequence with the
        // earlier settings already sent.
        if (HRI_val == 1 || HRI_val == 49) esc_barcode_1d_HRI_position[2] = 1;
        else if (HRI_val == 2 || HRI_val == 50) esc_barcode_1d_HRI_position[2] = 2;
        else esc_barcode_1d_HRI_position[2] = 0;
        if (!mBluetoothPort.isOpen) return false;
        if (!mBluetoothPort.write(esc_barcode_1d_HRI_position, 0, esc_barcode_1d_HRI_position.length))
            return false;

        byte[] esc_barcode_1d_HRI_font = new byte[]{0x1d, 0x66, 0};
        // Only 1 or 49 selects 1; every other value selects 0.
        if (barFont == 1 || barFont == 49) esc_barcode_1d_HRI_font[2] = 1;
        else esc_barcode_1d_HRI_font[2] = 0;
        if (!mBluetoothPort.isOpen) return false;
        if (!mBluetoothPort.write(esc_barcode_1d_HRI_font, 0, esc_barcode_1d_HRI_font.length))
            return false;

        byte[] esc_barcode_1d_width = new byte[]{0x1d, 0x77, 0};
        // Module width accepts only 2 or 3; everything else, including 0 and 4, falls back to 1.
        if (width == 2) esc_barcode_1d_width[2] = 2;
        else if (width == 3) esc_barcode_1d_width[2] = 3;
        else esc_barcode_1d_width[2] = 1;
        if (!mBluetoothPort.isOpen) return false;
        if (!mBluetoothPort.write(esc_barcode_1d_width, 0, esc_barcode_1d_width.length)) {
            return false;
        }

        byte[] esc_barcode_1d_height = new byte[]{0x1d, 0x68, (byte) 0xa2};
        // Heights 1 to 255 pass through; 0, negatives and values above 255 use the default 0xa2
        // that the array starts with.
        if (height > 0 && height <= 255) esc_barcode_1d_height[2] = (byte) height;
        else esc_barcode_1d_height[2] = (byte) 0xa2;
        if (!mBluetoothPort.isOpen) return false;
        if (!mBluetoothPort.write(esc_barcode_1d_height, 0, esc_barcode_1d_height.length))
            return false;
        // Values 0 to 8 and their counterparts 65 to 73 map to 0 to 8, and every other value maps
        // to 8. For example 67 gives 2 and 100 gives 8.
        if (barcodeVal == 0 || barcodeVal == 65) barcodeVal = 0;
        else if (barcodeVal == 1 || barcodeVal == 66) barcodeVal = 1;
        else if (barcodeVal == 2 || barcodeVal == 67) barcodeVal = 2;
        else if (barcodeVal == 3 || barcodeVal == 68) barcodeVal = 3;
        else if (barcodeVal == 4 || barcodeVal == 69) barcodeVal = 4;
        else if (barcodeVal == 5 || barcodeVal == 70) barcodeVal = 5;
        else if (barcodeVal == 6 || barcodeVal == 71) barcodeVal = 6;
        else if (barcodeVal == 7 || barcodeVal == 72) barcodeVal = 7;
        else if (barcodeVal == 8 || barcodeVal == 73) barcodeVal = 8;
        else barcodeVal = 8;
        byte[] esc_barcode_1d_type = new byte[]{0x1d, 0x6b, (byte) barcodeVal};
        if (!mBluetoothPort.isOpen) return false;
        if (!mBluetoothPort.write(esc_barcode_1d_type, 0, esc_barcode_1d_type.length)) {
            return false;
        }

        byte[] esc_barcode_1d_content_end = new byte[]{0};
        if (!mBluetoothPort.isOpen) return false;
        // getBytes() encodes the content with the platform default charset. A null content throws
        // here, after the four setting commands have already been sent.
        byte[] data = content.getBytes();
        if (!mBluetoothPort.write(data, 0, data.length))
            return false;
        // A single zero byte follows the content, so the type byte, the content and this
        // terminator go out as three writes.
        if (!mBluetoothPort.write(esc_barcode_1d_content_end, 0, esc_barcode_1d_content_end.length)) {
            return false;
        }

        return true;

    }

    /**
     * esc_print_barcode_2d
     */
    public boolean esc_print_barcode_2d(int type, String content) {
        // 0 maps to type 10 and 2 maps to 12; every other value, including 1 and negatives, maps
        // to 11.
        if (type == 0) type = 10;
        else if (type == 2) type = 12;
        else type = 11;
        byte[] esc_print_barcode_2d_type = new byte[]{0x1d, 0x6b, (byte) type};
        if (!mBluetoothPort.isOpen) return false;
        if (!mBluetoothPort.write(esc_print_barcode_2d_type, 0, esc_print_barcode_2d_type.length)) {
            return false;
        }
        if (!mBluetoothPort.isOpen) return false;
        // The content is encoded with the platform default charset and written between the type
        // command and a zero terminator, the same framing esc_barcode_1d uses.
        byte[] data = content.getBytes();
        if (!mBluetoothPort.write(data, 0, data.length))
            return false;
        byte[] esc_print_barcode_2d_content_end = new byte[]{0};
        if (!mBluetoothPort.write(esc_print_barcode_2d_content_end, 0, esc_print_barcode_2d_content_end.length)) {
            return false;
        }

        return true;

    }

}
