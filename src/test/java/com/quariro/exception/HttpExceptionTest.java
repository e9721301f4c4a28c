/*
 * Checks that HttpException maps status codes to preset messages and gives code 0 when built from
 * text or a cause.
 */
package com.quariro.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class HttpExceptionTest {

    @Test
    public void codesGiveTheirPresetMessages() {
        HttpException notFound = new HttpException(HttpException.NOT_FOUND);
        assertEquals(404, notFound.getExceptionCode());
        assertEquals("您访问的地址不存在", notFound.getMessage());
        // For these codes only the presence of text is checked, not its wording.
        for (int code : new int[]{90, 91, 92, 93, 100, 101, 102, 103, 104}) {
            assertNotNull(code + " has no text", new HttpException(code).getMessage());
        }
        assertEquals("响应超时", new HttpException(HttpException.RESPONSE_TIMEOUT).getMessage());
        // A code with no preset gives a null message.
        assertNull(new HttpException(418).getMessage());
        assertEquals(0, new HttpException("x").getExceptionCode());
        assertEquals(0, new HttpException(new RuntimeException()).getExceptionCode());
    }
}
