/*
 * Builds CPCL label commands (page header, text, 1D barcodes, QR codes, lines, boxes and bitmaps)
 * and sends them over one shared Bluetooth port held by a single lazily created instance. Every
 * drawing method formats one command string and passes it to portSendCmd, which adds CRLF, encodes
 * it as GBK and writes it in chunks of at most 10 bytes. A label is expected to be built as
 * connect, then pageSetup, then any drawing calls, then pagePrint. getPrinterState uses the same
 * port the other way, writing a 3-byte query and reading a 2-byte reply.
 */
package com.brirorex.jxitbluetoothprintersdk1_6;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * CPCL指令API
 */
public class Jxit_cpcl {
    /**
     * Port taken from BluetoothPort.getInstance(); every open, close, write, read and isOpen check
     * in this class goes through it.
     */
    private BluetoothPort Port = null;
    /**
     * Passed unchanged to Port.open when connecting and to Port.read when waiting for a status
     * reply.
     */
    private int PortTimeOut = 3000;
    private int Times = -1;
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static Jxit_cpcl instance = null;
    private Jxit_cpcl() {
        this.Port = BluetoothPort.getInstance();
    }
    public static Jxit_cpcl getInstance() {
        if (instance == null)
            instance = new Jxit_cpcl();
        return instance;
    }
    /**
     * 链接打印机
     * @param address 打印机蓝牙MAC地址
     * @return boolean 连接成功返回true 失败false
     */
    public boolean connect(final String address) {
        // Any open connection is closed first, so the port is always reopened on the given
        // address; the result is whatever Port.open returns.
        if (Port.isOpen){
            Port.close();
        }
        return Port.open(address, PortTimeOut);
    }
    /**
     * 断开连接
     * @return void
     */
    public void disconnect() {
        // Closes only when open, so a second disconnect does nothing.
        if (Port.isOpen){
            Port.close();
        }
    }
    /**
     * 是否已经和打印机处在连接状态
     * @return boolean 连接成功返回true 失败false
     */
    public boolean isConnected(){
        return (Port.isOpen);
    }
    /**
     * 发送CPCL指令
     * @param cmd CPCL命令 \r\n自动追加
     * @return boolean 发送成功返回true 失败false
     */
    public boolean portSendCmd(final String cmd) {
        // Returns false when the port is closed, when GBK is unavailable or when any chunk write
        // fails; chunks written before a failure have already gone out.
        byte[] data = null;
        if (Port.isOpen) {
            String str = cmd+"\r\n";
            try{
                // GBK turns each Chinese character into two bytes, so byte length can exceed
                // character count.
                data = str.getBytes("GBK");
            }catch(UnsupportedEncodingException e){
                return false;
            }
            // Len counts bytes not yet sent, and data.length - Len is the next offset. For 25
            // bytes the loop writes 0-9, then 10-19, then the last 5 bytes at offset 20, and
            // returns that write's result.
            int Len = data.length;
            // 每次最多写入10字节
            while (true) {
                try {
                    // A 1 ms pause comes before every chunk; an interrupt is only printed and the
                    // loop carries on.
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (Len <= 10){
                    return Port.write(data, data.length - Len, Len);
                }else{
                    if(Port.write(data, data.length - Len, 10))
                        Len -= 10;
                    else
                        return false;
                }
            }
        }
        return false;
    }
    /**
     * 设置打印纸参数
     * @param pageWidth 纸张宽度
     * @param pageHeight 纸张高度
     * @return void
     */
    public void pageSetup(final int pageWidth,final int pageHeight) {
        Times++;
        // CPCL header fields are offset, horizontal and vertical resolution, label height and
        // quantity: offset 0, 200 by 200, pageHeight tall, one copy. It must precede the drawing
        // commands of the label.
        String cmd  = "! 0 200 200 "+pageHeight+" 1";
        portSendCmd(cmd);
        cmd = "PAGE-WIDTH "+pageWidth;
        portSendCmd(cmd);
    }
    /**
     * 打印本页
     * @return void
     */
    public void pagePrint() {
        // FORM then PRINT closes the label opened by pageSetup; PRINT goes last because it ends
        // the command session.
        String cmd  = "FORM";
        portSendCmd(cmd);
        cmd  = "PRINT";
        portSendCmd(cmd);
    }
    /**
     * 打印文本
     * @param x 横坐标起点
     * @param y 纵坐标起点
     * @param text 文本内容
     * @param fontSize 字号0-20
     * @param rotate 顺时针旋转角度0/90/180/270
     * @param bold 是否加粗
     * @param reverse 是否反白
     * @param enlargeX 未使用
     * @param enlargeY 未使用
     * @return void
     */
    public void text(final int x, final int y, final String text, final int fontSize,final int rotate,final boolean bold,final boolean reverse,final int enlargeX,final int enlargeY) {
        // Placeholders only; every switch branch, default included, assigns both values.
        int cpcl_font=5;
        int cpcl_size=0;
        // SETBOLD takes a boldness of 0 to 5: bold sends 1, plain sends 0.
        String CPCLCmd = "SETBOLD "+(bold ? 1 : 0);
        // Bold is sent on every call, so a plain call resets a bold setting left by an earlier
        // call.
        portSendCmd(CPCLCmd);
        // fontSize selects a font, size and SETMAG magnification. Values outside 0-20 fall to the
        // default, which matches case 1. For example, 9 sends "SETMAG 3 2" with font 55 size 0.
        // Each call sends its own SETMAG, replacing the last one.
        switch(fontSize){
            case 0:
                CPCLCmd = "SETMAG 1 1";
                portSendCmd(CPCLCmd);
                cpcl_font=55;
                cpcl_size=0;
                break;
            case 1:
                CPCLCmd = "SETMAG 1 1";
                portSendCmd(CPCLCmd);
                cpcl_font=5;
                cpcl_size=0;
                break;
            case 2:
                CPCLCmd = "SETMAG 1 1";
                portSendCmd(CPCLCmd);
                cpcl_font=4;
                cpcl_size=0;
                break;
            case 3:
                CPCLCmd = "SETMAG 1 1";
                portSendCmd(CPCLCmd);
                cpcl_font=4;
                cpcl_size=2;
                break;
            case 4:
                CPCLCmd = "SETMAG 1 1";
                portSendCmd(CPCLCmd);
                cpcl_font=24;
                cpcl_size=4;
                break;
            case 5:
                CPCLCmd = "SETMAG 1 1";
                portSendCmd(CPCLCmd);
                cpcl_font=24;
                cpcl_size=2;
                break;
            case 6:
                CPCLCmd = "SETMAG 4 4";
                portSendCmd(CPCLCmd);
                cpcl_font=5;
                cpcl_size=0;
                break;
            case 7:
                CPCLCmd = "SETMAG 2 1";
                portSendCmd(CPCLCmd);
                cpcl_font=55;
                cpcl_size=0;
                break;
            case 8:
                CPCLCmd = "SETMAG 2 1";
                portSendCmd(CPCLCmd);
                cpcl_font=5;
                cpcl_size=0;
                break;
            case 9:
                CPCLCmd = "SETMAG 3 2";
                portSendCmd(CPCLCmd);
                cpcl_font=55;
                cpcl_size=0;
                break;
            case 10:
                CPCLCmd = "SETMAG 4 2";
                portSendCmd(CPCLCmd);
                cpcl_font=55;
                cpcl_size=0;
                break;
            case 11:
                CPCLCmd = "SETMAG 3 2";
                portSendCmd(CPCLCmd);
                cpcl_font=5;
                cpcl_size=0;
                break;
            case 12:
                CPCLCmd = "SETMAG 4 2";
                portSendCmd(CPCLCmd);
                cpcl_font=5;
                cpcl_size=0;
                break;
            case 13:
                CPCLCmd = "SETMAG 4 3";
                portSendCmd(CPCLCmd);
                cpcl_font=5;
                cpcl_size=0;
                break;
            case 14:
                CPCLCmd = "SETMAG 1 2";
                portSendCmd(CPCLCmd);
                cpcl_font=55;
                cpcl_size=0;
                break;
            case 15:
                CPCLCmd = "SETMAG 1 2";
                portSendCmd(CPCLCmd);
                cpcl_font=5;
                cpcl_size=0;
                break;
            case 16:
                CPCLCmd = "SETMAG 2 3";
                portSendCmd(CPCLCmd);
                cpcl_font=55;
                cpcl_size=0;
                break;
            case 17:
                CPCLCmd = "SETMAG 2 4";
                portSendCmd(CPCLCmd);
                cpcl_font=55;
                cpcl_size=0;
                break;
            case 18:
                CPCLCmd = "SETMAG 2 3";
                portSendCmd(CPCLCmd);
                cpcl_font=5;
                cpcl_size=0;
                break;
            case 19:
                CPCLCmd = "SETMAG 2 4";
                portSendCmd(CPCLCmd);
                cpcl_font=5;
                cpcl_size=0;
                break;
            case 20:
                CPCLCmd = "SETMAG 3 4";
                portSendCmd(CPCLCmd);
                cpcl_font=5;
                cpcl_size=0;
                break;
            default:
                CPCLCmd = "SETMAG 1 1";
                portSendCmd(CPCLCmd);
                cpcl_font=5;
                cpcl_size=0;
                break;
        }
        // Angles other than 90, 180 and 270 (for example 45) use the unrotated TEXT form. reverse
        // selects the TR-prefixed form. Example: rotate 90 at (10,20) with font 5 size 0 and text
        // "A" sends "T90 5 0 10 20 A".
        switch(rotate){
            case 90:
                if(reverse)
                    CPCLCmd = "TR90 "+cpcl_font+" "+cpcl_size+" "+x+" "+y+" "+text;
                else
                    CPCLCmd = "T90 "+cpcl_font+" "+cpcl_size+" "+x+" "+y+" "+text;
                portSendCmd(CPCLCmd);
                break;
            case 180:
                if(reverse)
                    CPCLCmd = "TR180 "+cpcl_font+" "+cpcl_size+" "+x+" "+y+" "+text;
                else
                    CPCLCmd = "T180 "+cpcl_font+" "+cpcl_size+" "+x+" "+y+" "+text;
                portSendCmd(CPCLCmd);
                break;
            case 270:
                if(reverse)
                    CPCLCmd = "TR270 "+cpcl_font+" "+cpcl_size+" "+x+" "+y+" "+text;
                else
                    CPCLCmd = "T270 "+cpcl_font+" "+cpcl_size+" "+x+" "+y+" "+text;
                portSendCmd(CPCLCmd);
                break;
            default:
                if(reverse)
                    CPCLCmd = "TR "+cpcl_font+" "+cpcl_size+" "+x+" "+y+" "+text;
                else
                    CPCLCmd = "TEXT "+cpcl_font+" "+cpcl_size+" "+x+" "+y+" "+text;
                portSendCmd(CPCLCmd);
                break;
        }
    }
    /**
     * 打印一维码
     * @param start_x 横坐标起点
     * @param start_y 纵坐标起点
     * @param barType 一维码制,1为Code39,其他为Code128
     * @param text 一维码条码内容
     * @param unit_Width 窄元素宽度
     * @param height 条码高度
     * @return void
     */
    public void barcode1D(int start_x,int start_y,int barType,final String text,final int unit_Width,final int height){
        String CPCLCmd;
        // Fields are type, narrow width, ratio (fixed at 2), height, x, y, data. barType 1 with
        // width 1 and height 50 at (0,0) and "123" sends "BARCODE 39 1 2 50 0 0 123".
        if(barType==1)
            CPCLCmd = "BARCODE 39 "+unit_Width+" "+2+" "+height+" "+start_x+" "+start_y+" "+text;
        else
            CPCLCmd = "BARCODE 128 "+unit_Width+" "+2+" "+height+" "+start_x+" "+start_y+" "+text;
        portSendCmd(CPCLCmd);
    }
    /**
     * 打印二维码
     * @param x 横坐标起点
     * @param y 纵坐标起点
     * @param text 二维码内容
     * @param version 未使用
     * @param errLevel 通过SETQRVER发送的值
     * @param unit 单元宽度
     * @return void
     */
    public void QrCode(final int x,final int y,final String text,final int version,final int errLevel,final int unit){
        // SETQRVER is sent as its own command before the QR block.
        String CPCLCmd = "SETQRVER "+errLevel;
        portSendCmd(CPCLCmd);
        // The QR block spans three lines: the header with model 2 and unit size, the data line
        // prefixed "MA,", and ENDQR. The embedded CRLFs and the one portSendCmd appends end these
        // lines, and all three go out in one chunked send.
        CPCLCmd = "BARCODE QR "+x+" "+y+" M 2 "+"U "+unit+"\r\nMA,"+text+"\r\nENDQR";
        portSendCmd(CPCLCmd);
    }
    /**
     * 打印直线
     * @param start_x 横坐标起点
     * @param start_y 纵坐标起点
     * @param end_x 横坐标终点
     * @param end_y 纵坐标终点
     * @param lineWidth 直线宽
     * @return void
     */
    public void line(int start_x,int start_y,int end_x,int end_y,final int lineWidth) {
        // Only x values are clamped to 0-575, with y passed as given. start_x 600 becomes 575, and
        // end_x -5 becomes 0.
        String CPCLCmd;
        // 横坐标限制在0-575之间
        if(start_x>575)
            start_x = 575;
        else if (start_x<0)
            start_x =0;
        if(end_x>575)
            end_x = 575;
        else if (end_x<0)
            end_x =0;
        CPCLCmd = "LINE "+start_x+" "+start_y+" "+end_x+" "+end_y+" "+lineWidth;
        portSendCmd(CPCLCmd);
    }
    /**
     * 打印矩形
     * @param left 左上角的x坐标
     * @param top 左上角的y坐标
     * @param right 右下角的x坐标
     * @param bottom 右下角的y坐标
     * @param lineWidth 矩形线宽
     * @return void
     */
    public void box(int left,int top,int right,int bottom,final int lineWidth) {
        // Same clamping as line: left and right go to 0-575, and top and bottom pass unchanged.
        String CPCLCmd ;
        // 横坐标限制在0-575之间
        if(left>575)
            left = 575;
        else if (left<0)
            left =0;
        if(right>575)
            right = 575;
        else if (right<0)
            right =0;
        CPCLCmd = "BOX "+left+" "+top+" "+right+" "+bottom+" "+lineWidth;
        portSendCmd(CPCLCmd);
    }
    /**
     * 打印图片
     * @param x 横坐标起点
     * @param y 纵坐标起点
     * @param bmp 位图
     * @return void
     */
    public void image(final int x,final int y,final Bitmap bmp) {
        // transform into one bit data
        int Height = bmp.getHeight();
        int Width = bmp.getWidth();
        // bmp file's width, byte unit
        // Each row is rounded up to whole bytes. A width of 100 gives 13 bytes, and the last 4
        // bits stay zero.
        int nByteWidth = ((Width - 1) / 8) + 1;
        Log.i("BitmapWidth",String.valueOf(Width));
        Log.i("BitmapHeight",String.valueOf(Height));
        Log.i("BitmapByteWidth",String.valueOf(nByteWidth));
        // Java zero-fills the array, so every bit not set below stays blank, including the padding
        // bits at the end of each row.
        final byte[] DataByte = new byte[Height * nByteWidth];

        // 仅纯黑像素置位
        for (int h = 0; h < Height; h++) {
            for (int w = 0; w < Width; w++) {
                // Only pixels exactly equal to Color.BLACK (opaque 0xFF000000) print; dark grey or
                // partly transparent black stay blank.
                if(bmp.getPixel(w,h)==Color.BLACK){
                    // Bits are packed most significant first. Pixel w=10 on row h lands in byte
                    // h*nByteWidth+1 under mask 0x80>>2 = 0x20.
                    DataByte[h * nByteWidth + w / 8] |= 0x80>>(w % 8);
                }
            }
        }
        // The hex text is twice the byte count. A 100x50 bitmap gives 13*50 = 650 bytes and 1300
        // hex characters, all sent as one EG command through the 10-byte chunking.
        String Data = bytes2HexString(DataByte);
        String CPCLCmd = "EG "+nByteWidth+" "+Height+" "+x+" "+y+" "+Data;
        portSendCmd(CPCLCmd);
    }
    /**
     * Converts each byte to two lowercase hex digits with no separators; an empty array gives an
     * empty string.
     */
    private String bytes2HexString(final byte[] b) {
        String result = "";
        for (int i = 0; i < b.length; i++) {
            // & 0xFF maps the signed byte to 0-255, so -1 gives "ff" instead of "ffffffff".
            String hex = Integer.toHexString(b[i] & 0xFF);
            // Pads single digits so each byte takes exactly two characters: 0x0A becomes "0a".
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            result += hex;
        }
        return result;
    }
    /**
     * Bit masks applied to the first byte of the status reply.
     */
    private static final int STATE_NOPAPER_UNMASK = 0x01;
    private static final int STATE_OVERHEAT_UNMASK = 0x02;
    private static final int STATE_BATTERYLOW_UNMASK = 0x04;
    private static final int STATE_PRINTING_UNMASK = 0x08;
    private static final int STATE_COVEROPEN_UNMASK = 0x10;

    /**
     * 查询打印机状态
     * @return int 0正常 1开盖 2缺纸 3打印中 -1失败
     */
    public int getPrinterState(){
        if (Port.isOpen) {
            byte[] Cmd = new byte[3];
            byte[] Rep = new byte[2];
            // Clearing the read buffer first keeps leftover bytes from being taken as the reply.
            Port.flushReadBuffer();
            Cmd[0] = 0x10;
            Cmd[1] = 0x04;
            Cmd[2] = 0x05;
            // The reply must reach 2 bytes within PortTimeOut, or the method returns -1, as it
            // does when the write fails.
            if (Port.write(Cmd, 0, 3)) {
                if (Port.read(Rep, 2, PortTimeOut)) {
                    // Checks run in a fixed order, so cover open wins. A reply byte of 0x11
                    // returns 1, not 2, and the second reply byte is never examined.
                    if((Rep[0] & STATE_COVEROPEN_UNMASK) != 0){
                        return 1;
                    }
                    if((Rep[0] & STATE_NOPAPER_UNMASK) != 0){
                        return 2;
                    }
                    if((Rep[0] & STATE_PRINTING_UNMASK) != 0){
                        return 3;
                    }
                    return 0;
                }
            }
            return -1;
        }
        return -1;
    }
}
