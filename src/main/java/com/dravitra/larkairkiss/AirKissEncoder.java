/*
 * Builds, once in the constructor, the full list of UDP packet lengths that carry an SSID, a
 * password and one random byte, and keeps it in mEncodedData. The constructor joins the three into
 * one data array. It then appends the leading part, the magic code, the prefix code and the
 * sequence groups, each repeated a fixed number of times, through the append helpers. crc8
 * supplies every checksum. Nothing changes the list after construction, so getEncodedData and
 * getRandomChar only read the result.
 */
package com.dravitra.larkairkiss;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * AirKiss 编码器
 * 把路由器的 SSID、密码和一个随机数编码成一串 UDP 包的长度，SunAirKiss 按顺序用这些长度发包，
 * 设备只需要侦听包的长度就能还原出数据，数据本身不在包内容里。
 * 一轮数据的顺序：
 * 1.前导码 1,2,3,4（重复多次，设备据此锁定信道和长度偏移）
 * 2.magic code：数据总长度和 SSID 的 CRC8，各拆成高低 4 位，前缀 0x00/0x10/0x20/0x30
 * 3.prefix code：密码长度和它的 CRC8，各拆成高低 4 位，前缀 0x40/0x50/0x60/0x70
 * 4.sequence：数据 = 密码 + 随机数 + SSID，每 4 个字节一组，组头为
 * 0x80|(CRC8(组号+本组数据)&0x7F) 和 0x80|组号，组内每个字节为 0x100|字节
 * 所有长度都在 1..0x1FF 之间，小于 SunAirKiss 的 1500 字节发送缓冲。
 */
public class AirKissEncoder {

    /**
     * Each section is appended this many times in a row; the leading part adds 4 lengths per
     * repeat, so 20 repeats put 80 entries at the head of the list.
     */
    private static final int LEADING_REPEAT = 20;
    private static final int MAGIC_REPEAT = 20;
    private static final int PREFIX_REPEAT = 20;
    private static final int SEQUENCE_REPEAT = 15;
    private static final int BLOCK_SIZE = 4;

    /**
     * Only the constructor fills this, through the append helpers, and always in send order.
     */
    private final List<Integer> mEncodedData = new ArrayList<>();
    // 设备回包的第一个字节要等于这个值，SunAirKiss 拿它和有符号的 byte 比较，所以只取 0..127
    private final char mRandomChar;

    public AirKissEncoder(String ssid, String password) throws UnsupportedEncodingException {
        // Unlike password, ssid must not be null, because getBytes would throw a
        // NullPointerException.
        byte[] ssidBytes = ssid.getBytes("UTF-8");
        byte[] passwordBytes = password == null ? new byte[0] : password.getBytes("UTF-8");
        // nextInt(128) gives 0..127, so the byte stored in the data array is never negative.
        mRandomChar = (char) new Random().nextInt(128);

        // 数据 = 密码 + 随机数 + SSID
        byte[] data = new byte[passwordBytes.length + 1 + ssidBytes.length];
        System.arraycopy(passwordBytes, 0, data, 0, passwordBytes.length);
        // The random byte sits at index passwordBytes.length, the same value the prefix code
        // sends.
        data[passwordBytes.length] = (byte) mRandomChar;
        System.arraycopy(ssidBytes, 0, data, passwordBytes.length + 1, ssidBytes.length);

        for (int i = 0; i < LEADING_REPEAT; i++) {
            appendLeadingPart();
        }
        for (int i = 0; i < MAGIC_REPEAT; i++) {
            // The length counts the whole data array, while the CRC covers only the SSID bytes;
            // e.g. password "12345678" and SSID "home" give length 8 + 1 + 4 = 13.
            appendMagicCode(data.length, crc8(ssidBytes, 0, ssidBytes.length));
        }
        for (int i = 0; i < PREFIX_REPEAT; i++) {
            appendPrefixCode(passwordBytes.length);
        }
        for (int i = 0; i < SEQUENCE_REPEAT; i++) {
            // Runs ceil(data.length / 4) times; for 13 bytes, index takes 0..3 and the last group
            // holds 1 byte.
            for (int index = 0; index * BLOCK_SIZE < data.length; index++) {
                int offset = index * BLOCK_SIZE;
                appendSequence(index, data, offset, Math.min(BLOCK_SIZE, data.length - offset));
            }
        }
    }

    /**
     * 按发送顺序返回每个包的长度
     */
    public int[] getEncodedData() {
        // Unboxes into a new array on each call, so changing the result leaves mEncodedData
        // untouched.
        int[] result = new int[mEncodedData.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = mEncodedData.get(i);
        }
        return result;
    }

    public char getRandomChar() {
        return mRandomChar;
    }

    private void appendLeadingPart() {
        for (int i = 1; i <= 4; i++) {
            mEncodedData.add(i);
        }
    }

    private void appendMagicCode(int length, int ssidCrc) {
        // For length 13 (0x0D) this adds 0x00, and the next line adds 0x1D.
        mEncodedData.add(0x00 | ((length >> 4) & 0xF));
        mEncodedData.add(0x10 | (length & 0xF));
        mEncodedData.add(0x20 | ((ssidCrc >> 4) & 0xF));
        mEncodedData.add(0x30 | (ssidCrc & 0xF));
    }

    private void appendPrefixCode(int passwordLength) {
        int crc = crc8(new byte[]{(byte) passwordLength}, 0, 1);
        mEncodedData.add(0x40 | ((passwordLength >> 4) & 0xF));
        mEncodedData.add(0x50 | (passwordLength & 0xF));
        mEncodedData.add(0x60 | ((crc >> 4) & 0xF));
        mEncodedData.add(0x70 | (crc & 0xF));
    }

    private void appendSequence(int index, byte[] data, int offset, int count) {
        // 组头的 CRC 覆盖组号和本组数据
        byte[] crcData = new byte[count + 1];
        crcData[0] = (byte) index;
        System.arraycopy(data, offset, crcData, 1, count);
        int crc = crc8(crcData, 0, crcData.length);
        // Masking to 7 bits keeps the header in 0x80..0xFF, apart from the 0x00..0x7F magic and
        // prefix values and from the 0x100..0x1FF data values.
        mEncodedData.add(0x80 | (crc & 0x7F));
        mEncodedData.add(0x80 | (index & 0x7F));
        for (int i = 0; i < count; i++) {
            // The & 0xFF turns the signed byte into 0..255 before the OR, so byte -1 becomes 0x1FF
            // and not a negative length.
            mEncodedData.add(0x100 | (data[offset + i] & 0xFF));
        }
    }

    /**
     * CRC-8/MAXIM（多项式 0x31，反射为 0x8C，初值 0）
     */
    private static int crc8(byte[] data, int offset, int length) {
        // Bits are taken low bit first: whenever the low bits of crc and data differ, the shifted
        // crc is XORed with 0x8C. A length of 0 returns 0.
        int crc = 0;
        for (int i = offset; i < offset + length; i++) {
            int b = data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                int mix = (crc ^ b) & 0x01;
                crc >>= 1;
                if (mix != 0) {
                    crc ^= 0x8C;
                }
                b >>= 1;
            }
        }
        return crc & 0xFF;
    }
}
