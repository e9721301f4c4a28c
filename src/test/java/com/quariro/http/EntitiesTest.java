/*
 * Tests the gzip-decoding entity and the multipart form entity, using HandlersTest.Progress to
 * record upload progress. The multipart checks rebuild the exact expected bytes of each part in
 * every HttpMultipartMode. They also check that a false from the progress handler stops the upload
 * with an IOException.
 */
package com.quariro.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quariro.http.client.entity.GZipDecompressingEntity;
import com.quariro.http.client.multipart.HttpMultipartMode;
import com.quariro.http.client.multipart.MultipartEntity;
import com.quariro.http.client.multipart.content.FileBody;
import com.quariro.http.client.multipart.content.StringBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EntitiesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void gzipEntityGivesTheDecompressedBytes() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write("解压 ok".getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayEntity compressed = new ByteArrayEntity(bytes.toByteArray());
        compressed.setContentEncoding("gzip");
        GZipDecompressingEntity entity = new GZipDecompressingEntity(compressed);
        assertEquals("解压 ok", new String(EntityUtils.toByteArray(entity), StandardCharsets.UTF_8));
        // The wrapped entity reports no content encoding and a length of -1, the unknown-length
        // value.
        assertNull(entity.getContentEncoding());
        assertEquals(-1, entity.getContentLength());
    }

    private MultipartEntity form(HttpMultipartMode mode, File file) {
        MultipartEntity entity = new MultipartEntity(mode);
        entity.addPart("title", new StringBody("标题"));
        entity.addPart("upload", new FileBody(file));
        return entity;
    }

    @Test
    public void multipartWritesThePartsWithProgress() throws Exception {
        File file = folder.newFile("a.bin");
        byte[] content = new byte[10000];
        // One non-zero byte among zeros, so a shifted or truncated copy would not match.
        content[5] = 7;
        Files.write(file.toPath(), content);
        for (HttpMultipartMode mode : HttpMultipartMode.values()) {
            HandlersTest.Progress progress = new HandlersTest.Progress(true);
            MultipartEntity multipart = form(mode, file);
            multipart.setCallBackHandler(progress);
            HttpPost post = new HttpPost("http://localhost/upload");
            post.setEntity(multipart);
            // getEntity returns the multipart entity that was set, so its header and bytes are the
            // ones checked.
            HttpEntity entity = post.getEntity();
            String type = entity.getContentType().getValue();
            assertTrue(type, type.startsWith("multipart/form-data; boundary="));
            // The boundary is whatever follows the first '=' in the content type.
            String boundary = type.substring(type.indexOf('=') + 1);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            entity.writeTo(out);
            long total = entity.getContentLength();
            // The announced length must equal the number of bytes actually written.
            assertEquals(total, out.size());
            assertEquals(total + " 0 true", progress.first());
            assertEquals(total + " " + total + " true", progress.last());

            // ISO-8859-1 keeps each byte a char, so the parts split back as they were written
            String written = out.toString("ISO-8859-1");
            String[] parts = written.split("--" + boundary);
            // The body starts with a boundary, so split gives four pieces: an empty preamble, the
            // two parts and the closing "--\r\n".
            assertEquals(4, parts.length);
            assertEquals("--\r\n", parts[3]);
            boolean strict = mode == HttpMultipartMode.STRICT;
            // The title's UTF-8 bytes decoded as ISO-8859-1, matching how the written output was
            // decoded.
            String utf8Title = new String("标题".getBytes(StandardCharsets.UTF_8), "ISO-8859-1");
            // Only STRICT adds Content-Type and Content-Transfer-Encoding headers to the text
            // part, while every mode writes the file part's Content-Type.
            assertEquals("\r\nContent-Disposition: form-data; name=\"title\"\r\n"
                    + (strict ? "Content-Type: text/plain; charset=UTF-8\r\nContent-Transfer-Encoding: 8bit\r\n" : "")
                    + "\r\n" + utf8Title + "\r\n", parts[1]);
            assertEquals("\r\nContent-Disposition: form-data; name=\"upload\"; filename=\"a.bin\"\r\n"
                    + "Content-Type: application/octet-stream\r\n"
                    + (strict ? "Content-Transfer-Encoding: binary\r\n" : "")
                    + "\r\n" + new String(content, "ISO-8859-1") + "\r\n", parts[2]);
        }
    }

    @Test
    public void falseFromTheHandlerStopsTheUpload() throws Exception {
        File file = folder.newFile("b.bin");
        Files.write(file.toPath(), new byte[10000]);
        for (boolean atStart : new boolean[]{true, false}) {
            MultipartEntity entity = form(HttpMultipartMode.STRICT, file);
            int[] calls = {0};
            // stop at the first call, or at the first report of a body's bytes
            entity.setCallBackHandler((total, current, force) -> ++calls[0] < (atStart ? 1 : 2));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                entity.writeTo(out);
                fail();
            } catch (IOException expected) {
            }
            // The filename never appears, so writing stopped before the file part's headers.
            assertFalse(out.toString("UTF-8").contains("b.bin"));
        }
    }
}
