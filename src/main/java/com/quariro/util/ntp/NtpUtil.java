/*
 * Asks NTP servers over UDP, one after another, and returns the first computed network time as a
 * Date, or null. A lazily created shared instance holds the timeout and the server list, which the
 * setters replace. getNtpTime builds a request with NtpMessage, stamps the send time, sends it to
 * port 123 and reads the reply into the same buffer. It then corrects the local clock by the
 * computed offset.
 */
package com.quariro.util.ntp;

import com.quariro.LogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

/**
 * 获取网络时间类
 */
public class NtpUtil {
    /**
     * 服务器数组
     */
    private static final String[] SERVER_ARRAY = {
                                                  // 上海交通大学网络中心NTP服务器地址
            "ntp.sjtu.edu.cn", 
            // NTP服务器IP
            "133.100.11.8", "s2f.time.edu.cn",
            // 中国
            "cn.pool.ntp.org", "s1a.time.edu.cn",
    };

    /**
     * 1900年到1970年经过的秒数
     */
    private static final double TIME_OFFSET = 2208988800.0D;

    /**
     * 连接超时默认3秒
     */
    private static final int DEFAULT_TIMEOUT = 3;

    /**
     * 实例
     */
    private static NtpUtil instance;

    /**
     * 连接超时
     */
    private int timeout = DEFAULT_TIMEOUT;

    /**
     * 服务器数组，默认 SERVER_ARRAY
     */
    private String[] servers = SERVER_ARRAY;

    /**
     * 构造方法
     */
    protected NtpUtil() {
    }

    /**
     * @return NtpUtil
     */
    public static NtpUtil getInstance() {
        if (instance == null) {
            instance = new NtpUtil();
        }
        return instance;
    }

    /**
     * @param timeout
     *            超时时间 单位秒
     */
    public void setTimeout(final int timeout) {
        this.timeout = timeout;
    }

    /**
     * @param servers
     *            依次询问的服务器，替换默认的服务器数组
     */
    public void setServers(final String... servers) {
        // The given array is stored as is and is asked in its own order.
        this.servers = servers;
    }

    /**
     * @return 获取网络时间 Date
     */
    public synchronized Date getNtpTime() {
        Date ntpTime = null;
        for (int i = 0; i < servers.length; i++) {
            final String server = servers[i];
            LogUtil.d("server:" + server);
            try (final DatagramSocket socket = new DatagramSocket()) { // Send request
                // Seconds become milliseconds, so the default 3 gives 3000. A receive timeout
                // throws SocketTimeoutException, an IOException, so the loop moves on to the next
                // server.
                socket.setSoTimeout(timeout * 1000);
                // A name that cannot be resolved also throws an IOException and is skipped the
                // same way.
                final InetAddress address = InetAddress.getByName(server);
                final byte[] buf = new NtpMessage().toByteArray();
                // The send time is converted from the 1970 epoch to the 1900 NTP epoch by adding
                // TIME_OFFSET. It is written as late as possible so the delay before sending stays
                // out of the offset.
                DatagramPacket packet = new DatagramPacket(buf, buf.length, address, 123);
                // Set the transmit timestamp *just* before sending the packet
                NtpMessage.encodeTimestamp(packet.getData(), 40, (System.currentTimeMillis() / 1000.0) + TIME_OFFSET);
                socket.send(packet);
                // Get response
                packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                // Immediately record the incoming timestamp
                final double destinationTimestamp = (System.currentTimeMillis() / 1000.0) + TIME_OFFSET;
                // Process response
                final NtpMessage msg = new NtpMessage(packet.getData());
                // Offset is ((T2-T1)+(T3-T4))/2. For example, originate 100.0, receive 105.0,
                // transmit 105.2 and destination 100.4 give (5.0+4.8)/2 = 4.9, so the time is
                // 100.4+4.9 = 105.3.
                final double localClockOffset = ((msg.receiveTimestamp - msg.originateTimestamp) + (msg.transmitTimestamp - destinationTimestamp)) / 2;
                ntpTime = NtpMessage.timestampToDate(destinationTimestamp + localClockOffset);
                // A null result falls through to the next server instead of stopping.
                if (ntpTime != null) {
                    break;
                }
            } catch (final IOException e) {
                // try the next server
            }
        }
        // Null when the server list is empty or every server failed.
        return ntpTime;
    }
}
