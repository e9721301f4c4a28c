/*
 * Queries a local NTP server through NtpUtil.getInstance(). Each test sets the server list and
 * timeout before calling getNtpTime. It covers three cases: falling through to a later server that
 * answers, getting null when none answers, and releasing sockets between calls.
 */
package com.quariro.util.ntp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Needs an NTP server on 127.0.0.1 port 123: .ci/run starts Debian's chrony there. */
@RunWith(RobolectricTestRunner.class)
public class NtpUtilTest {

    @Test
    public void getsTheTimeFromTheLocalServer() {
        NtpUtil ntp = NtpUtil.getInstance();
        ntp.setServers("127.0.0.2", "127.0.0.1");
        ntp.setTimeout(1);
        Date time = ntp.getNtpTime();
        assertNotNull(time);
        // The reply must lie within two seconds of the local clock.
        assertTrue(time.toString(), Math.abs(time.getTime() - System.currentTimeMillis()) < 2000);
    }

    @Test
    public void noAnswerGivesNull() {
        NtpUtil ntp = NtpUtil.getInstance();
        ntp.setServers("127.0.0.2");
        ntp.setTimeout(1);
        // An unanswered query must give null rather than throw.
        assertNull(ntp.getNtpTime());
    }

    @Test
    public void closesItsSockets() {
        NtpUtil ntp = NtpUtil.getInstance();
        ntp.setServers("127.0.0.2", "127.0.0.1");
        ntp.setTimeout(1);
        // A first call opens anything created lazily, so it is already in the baseline count.
        ntp.getNtpTime();
        // Open descriptors are counted through Linux's /proc/self/fd.
        int before = new File("/proc/self/fd").list().length;
        ntp.getNtpTime();
        assertEquals(before, new File("/proc/self/fd").list().length);
    }
}
