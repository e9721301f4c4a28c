/*
 * Tests the download handlers that turn a response entity into Json, Result or Bitmap. Each
 * handler is expected to report progress first as "size 0 true" and last as "size size true". It
 * should return null when the progress handler returns false. It should throw HttpException with a
 * message when the body reports failure or isn't JSON.
 */
package com.quariro.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import com.quariro.exception.HttpException;
import com.quariro.http.callback.BitmapDownloadHandler;
import com.quariro.http.callback.JsonDownloadHandler;
import com.quariro.http.callback.RequestCallBackHandler;
import com.quariro.http.callback.ResultDownloadHandler;
import com.quariro.json.Json;
import com.quariro.json.Result;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandlersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Records each progress call as "total current force". */
    static class Progress implements RequestCallBackHandler {
        /**
         * Kept in call order, so first() and last() give the opening and closing reports.
         */
        final List<String> calls = new ArrayList<String>();
        /**
         * Returned from every call; false asks the handler to stop.
         */
        final boolean goOn;

        Progress(boolean goOn) {
            this.goOn = goOn;
        }

        @Override
        public boolean updateProgress(long total, long current, boolean forceUpdateUI) {
            calls.add(total + " " + current + " " + forceUpdateUI);
            return goOn;
        }

        String first() {
            return calls.get(0);
        }

        String last() {
            return calls.get(calls.size() - 1);
        }
    }

    @Test
    public void jsonHandlerGivesTheData() throws Exception {
        String body = "{\"success\":true,\"data\":{\"名\":\"值\"}}";
        // Counted in UTF-8 bytes, not chars, because the body holds non-ASCII text and the
        // expected totals are byte counts.
        long size = body.getBytes("UTF-8").length;
        Progress progress = new Progress(true);
        Json data = new JsonDownloadHandler().handleEntity(new StringEntity(body, "UTF-8"), progress, "UTF-8");
        assertEquals("值", data.getString("名"));
        assertEquals(size + " 0 true", progress.first());
        assertEquals(size + " " + size + " true", progress.last());

        // A progress handler that always returns false makes the result null instead of an
        // exception.
        assertNull(new JsonDownloadHandler().handleEntity(new StringEntity(body, "UTF-8"), new Progress(false), "UTF-8"));
    }

    @Test
    public void handlersThrowOnFailureAndOnText() throws Exception {
        // Every body is tried with both handlers, and a null progress handler is accepted.
        for (boolean result : new boolean[]{false, true}) {
            for (String[] bodyAndMessage : new String[][]{
                    {"{\"success\":false,\"message\":\"无权限\"}", "无权限"},
                    {"<html>", "数据解析失败"}}) {
                try {
                    StringEntity entity = new StringEntity(bodyAndMessage[0], "UTF-8");
                    if (result) {
                        new ResultDownloadHandler().handleEntity(entity, null, "UTF-8");
                    } else {
                        new JsonDownloadHandler().handleEntity(entity, null, "UTF-8");
                    }
                    fail(bodyAndMessage[0]);
                } catch (HttpException e) {
                    // A failure body gives its own message; a non-JSON body gives the fixed
                    // parse-failure text.
                    assertEquals(bodyAndMessage[1], e.getMessage());
                }
            }
        }
    }

    @Test
    public void resultHandlerGivesTheResult() throws Exception {
        String body = "{\"success\":true,\"data\":{\"a\":1},\"total\":7,\"message\":\"ok\"}";
        Progress progress = new Progress(true);
        Result result = new ResultDownloadHandler().handleEntity(new StringEntity(body, "UTF-8"), progress, "UTF-8");
        assertTrue(result.success);
        assertEquals(1, result.data.getInt("a"));
        assertEquals(7, result.total);
        assertEquals("ok", result.message);
        // body.length() works as the byte count here because this body is plain ASCII.
        assertEquals(body.length() + " " + body.length() + " true", progress.last());
        assertNull(new ResultDownloadHandler().handleEntity(new StringEntity(body, "UTF-8"), new Progress(false), "UTF-8"));
    }

    @Test
    public void bitmapHandlerDecodesThePng() throws Exception {
        // a file's stream, like a socket's, can't be read again once spent
        File png = folder.newFile("a.png");
        // A black 30 by 20 PNG, whose file length is the total that progress should report.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        long size = png.length();
        Progress progress = new Progress(true);
        Bitmap bitmap = new BitmapDownloadHandler().handleEntity(new FileEntity(png), progress, "UTF-8");
        assertEquals(30, bitmap.getWidth());
        assertEquals(20, bitmap.getHeight());
        assertEquals(size + " 0 true", progress.first());
        assertEquals(size + " " + size + " true", progress.last());

        // A new FileEntity over the same file gives a fresh stream for the stopping case.
        assertNull(new BitmapDownloadHandler().handleEntity(new FileEntity(png), new Progress(false), "UTF-8"));
    }
}
