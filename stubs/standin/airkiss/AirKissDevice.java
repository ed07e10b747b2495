/*
 * Stand-in for a Wi-Fi device waiting for AirKiss setup (the device side of com.dravitra.larkairkiss.SunAirKiss).
 * It listens on UDP on 127.0.0.1, reads the Wi-Fi name, password and random value from the lengths of the packets
 * as AirKissEncoder writes them (leading 1..4; magic 0x0n..0x3n = data length and SSID CRC-8; prefix 0x4n..0x7n =
 * password length and its CRC-8; sequences of [0x80|crc][0x80|index] + up to 4 bytes 0x100|b, data = password +
 * random + SSID), joins the stand-in cloud's home Wi-Fi (StandInCloud.deviceJoined) and answers the phone as
 * SunAirKiss expects: [random][n][DSN][m][setup token] to the sender at lark.airkiss.recvPort (default 10000).
 * A wrong password does not join: the device keeps listening and never answers.
 * start() sets lark.airkiss.host and lark.airkiss.sendPort (unless already set) so that SunAirKiss sends here.
 */
package standin.airkiss;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import standin.cloud.StandInCloud;

public final class AirKissDevice {

    private static AirKissDevice running;

    private final String dsn;
    private final DatagramSocket socket;
    private volatile boolean stopped;

    // what the lengths told so far
    private int dataLength = -1;
    private int ssidCrc = -1;
    private int passwordLength = -1;
    private byte[][] blocks;
    private final int[] window = new int[4];
    private int windowSize;
    private int head = -1;
    private int blockCrc;
    private int blockIndex = -1;
    private final ByteArrayOutputStream blockData = new ByteArrayOutputStream();

    private AirKissDevice(String dsn, DatagramSocket socket) {
        this.dsn = dsn;
        this.socket = socket;
    }

    /** Powers on the device with that DSN (an unregistered device of the stand-in cloud); replaces one already running. */
    public static synchronized AirKissDevice start(String dsn) throws Exception {
        stopAll();
        int port = Integer.getInteger("lark.airkiss.sendPort", 0);
        DatagramSocket s = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        if (System.getProperty("lark.airkiss.host") == null) System.setProperty("lark.airkiss.host", "127.0.0.1");
        System.setProperty("lark.airkiss.sendPort", String.valueOf(s.getLocalPort()));
        running = new AirKissDevice(dsn, s);
        Thread t = new Thread(running::listen, "standin-airkiss-" + dsn);
        t.setDaemon(true);
        t.start();
        return running;
    }

    public static synchronized void stopAll() {
        if (running != null) {
            running.stopped = true;
            running.socket.close();
            running = null;
        }
    }

    private void listen() {
        DatagramPacket p = new DatagramPacket(new byte[1500], 1500);
        try {
            while (!stopped) {
                socket.receive(p);
                byte[] data = feed(p.getLength());
                if (data != null && answer(data, p.getAddress())) {
                    return;
                }
            }
        } catch (Exception e) {
            if (!stopped) System.out.println("[standin] AirKiss device " + dsn + " stopped: " + e);
        }
    }

    /** Takes one packet length; returns password + random + SSID once every part has been read and checked. */
    byte[] feed(int v) {
        if (v >= 0x100) {
            if (blockIndex >= 0) {
                blockData.write(v & 0xFF);
                endBlockIfFull();
            }
            return complete();
        }
        if (v >= 0x80) {
            blockIndex = -1;
            if (head < 0) {
                head = v & 0x7F;
            } else {
                blockCrc = head;
                blockIndex = v & 0x7F;
                blockData.reset();
                head = -1;
                endBlockIfFull();
            }
            return null;
        }
        head = -1;
        blockIndex = -1;
        if (windowSize == 4) {
            System.arraycopy(window, 1, window, 0, 3);
            windowSize = 3;
        }
        window[windowSize++] = v;
        if (windowSize == 4) {
            int[] w = window;
            if (w[0] >> 4 == 0 && w[1] >> 4 == 1 && w[2] >> 4 == 2 && w[3] >> 4 == 3) {
                int length = (w[0] & 0xF) << 4 | w[1] & 0xF;
                if (length != dataLength) {
                    dataLength = length;
                    blocks = new byte[(length + 3) / 4][];
                }
                ssidCrc = (w[2] & 0xF) << 4 | w[3] & 0xF;
            } else if (w[0] >> 4 == 4 && w[1] >> 4 == 5 && w[2] >> 4 == 6 && w[3] >> 4 == 7) {
                int length = (w[0] & 0xF) << 4 | w[1] & 0xF;
                if (crc8(new byte[]{(byte) length}) == ((w[2] & 0xF) << 4 | w[3] & 0xF)) {
                    passwordLength = length;
                }
            }
        }
        return null;
    }

    private void endBlockIfFull() {
        if (blocks == null || blockIndex >= blocks.length) {
            blockIndex = -1;
            return;
        }
        int size = Math.min(4, dataLength - blockIndex * 4);
        if (blockData.size() < size) {
            return;
        }
        byte[] bytes = blockData.toByteArray();
        byte[] crcData = new byte[size + 1];
        crcData[0] = (byte) blockIndex;
        System.arraycopy(bytes, 0, crcData, 1, size);
        if ((crc8(crcData) & 0x7F) == blockCrc) {
            blocks[blockIndex] = Arrays.copyOf(bytes, size);
        }
        blockIndex = -1;
    }

    private byte[] complete() {
        if (blocks == null || passwordLength < 0 || passwordLength + 1 > dataLength) return null;
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] b : blocks) {
            if (b == null) return null;
            all.write(b, 0, b.length);
        }
        byte[] data = all.toByteArray();
        if (crc8(Arrays.copyOfRange(data, passwordLength + 1, data.length)) != ssidCrc) return null;
        return data;
    }

    /** Joins the home Wi-Fi and answers the phone; false (keep listening) when the network refuses the password. */
    private boolean answer(byte[] data, InetAddress phone) throws Exception {
        String password = new String(data, 0, passwordLength, StandardCharsets.UTF_8);
        byte random = data[passwordLength];
        String ssid = new String(data, passwordLength + 1, data.length - passwordLength - 1, StandardCharsets.UTF_8);
        byte[] t = new byte[8];
        new SecureRandom().nextBytes(t);
        StringBuilder token = new StringBuilder();
        for (byte b : t) token.append(String.format("%02x", b & 0xFF));
        if (!StandInCloud.deviceJoined(dsn, ssid, password, token.toString())) {
            blocks = new byte[blocks.length][];
            return false;
        }
        System.out.println("[standin] AirKiss device " + dsn + " joined " + ssid);
        byte[] d = dsn.getBytes(StandardCharsets.UTF_8);
        byte[] k = token.toString().getBytes(StandardCharsets.UTF_8);
        byte[] reply = new byte[3 + d.length + k.length];
        reply[0] = random;
        reply[1] = (byte) d.length;
        System.arraycopy(d, 0, reply, 2, d.length);
        reply[2 + d.length] = (byte) k.length;
        System.arraycopy(k, 0, reply, 3 + d.length, k.length);
        int port = Integer.getInteger("lark.airkiss.recvPort", 10000);
        for (int i = 0; i < 5; i++) {
            socket.send(new DatagramPacket(reply, reply.length, phone, port));
            Thread.sleep(100);
        }
        return true;
    }

    /** CRC-8, polynomial 0x31 reflected (0x8C), initial value 0. */
    static int crc8(byte[] data) {
        int crc = 0;
        for (byte value : data) {
            int b = value & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                int mix = (crc ^ b) & 0x01;
                crc >>= 1;
                if (mix != 0) crc ^= 0x8C;
                b >>= 1;
            }
        }
        return crc;
    }
}
