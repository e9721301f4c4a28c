/*
 * Checks the Json wrapper end to end: it parses text into objects and arrays, reads typed values
 * with defaults, edits and merges content, and writes compact or indented text. Each test builds
 * its own Json from literal text and checks results through the public getters or through toString
 * output, so no state is shared between tests.
 */
package com.quariro.json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quariro.exception.JsonException;

import org.junit.Test;

public class JsonTest {

    @Test
    public void readsValuesAndDefaults() throws Exception {
        // The input covers quote, unicode and newline escapes, a negative int, a fraction, a
        // boolean, null, an empty string, a number above int range, a nested object and a nested
        // array.
        Json json = new Json("{\"s\":\"a\\\"\\u4e2d\\n\",\"i\":-7,\"d\":1.5,\"b\":true,\"n\":null,\"e\":\"\","
                + "\"big\":10000000000,\"o\":{\"x\":1},\"arr\":[1,\"two\",[]]}");
        assertEquals("a\"中\n", json.getString("s"));
        assertEquals(-7, json.getInt("i"));
        assertEquals(1.5, json.getDouble("d"), 0);
        assertEquals(1.5f, json.getFloat("d"), 0);
        assertTrue(json.getBoolean("b"));
        assertEquals(1, json.getJson("o").getInt("x"));
        // A number too large for int is expected back as a Long rather than an Integer.
        assertEquals(Long.valueOf(10000000000L), json.getAttr("big"));
        assertArrayEquals("-7".getBytes(), json.getBytes("i"));
        assertEquals("2d37", json.getHexStr("i"));
        // missing, empty and null values give the defaults
        for (String name : new String[]{"missing", "e", "n"}) {
            assertEquals("", json.getString(name));
            assertEquals(0, json.getInt(name));
            assertFalse(json.getBoolean(name));
            assertNull(json.getJson(name));
        }
        // isNull is true for an explicit null and for an absent key, but false for an empty
        // string.
        assertTrue(json.isNull("n"));
        assertTrue(json.isNull("missing"));
        assertFalse(json.isNull("e"));
        Json arr = json.getJson("arr");
        assertEquals(3, arr.getLength());
        assertEquals("two", arr.getItem(1));
        assertEquals(0, ((Json) arr.getItem(2)).getLength());
        // An index past the end yields null instead of throwing.
        assertNull(arr.getItem(3));
        // Only arrays report a length; on an object getLength gives -1.
        assertEquals(-1, json.getLength());
        // getInt must reject a fraction and a value beyond int range with NumberFormatException
        // rather than truncating them.
        for (String name : new String[]{"d", "big"}) {
            try {
                json.getInt(name);
                fail(name);
            } catch (NumberFormatException expected) {
            }
        }
    }

    @Test
    public void malformedTextThrows() {
        // In order: empty input, missing closing brace, missing colon, missing comma, unterminated
        // string, non-string key, misspelt literal and a short unicode escape.
        for (String text : new String[]{"", "{\"a\":1", "{\"a\" 1}", "[1 2]", "{\"a\":\"b", "{1:2}", "{\"a\":tru}", "[\"\\u12\"]"}) {
            try {
                new Json(text);
                fail(text);
            } catch (JsonException expected) {
            }
        }
    }

    @Test
    public void editsAndMerges() throws Exception {
        Json json = new Json("{\"a\":1,\"b\":2}");
        json.setAttr("a", "one");
        json.setAttr("c", 3);
        json.deleteAttr("b");
        assertEquals("{\"a\":\"one\",\"c\":3}", json.toString());

        Json other = new Json("{\"c\":9,\"d\":{\"x\":1},\"e\":true}");
        Json attrs = new Json();
        attrs.mergeJsonAttr(other);
        // mergeJsonAttr copies only non-object attributes, so the nested object "d" is left out.
        assertEquals("{\"c\":9,\"e\":true}", attrs.toString());
        json.mergeJson(other);
        // a key already present stays first
        assertEquals(3, json.getInt("c"));
        // Unlike mergeJsonAttr, mergeJson also brings in the nested object.
        assertEquals(1, json.getJson("d").getInt("x"));

        Json arr = new Json("[\"a\",\"b\",\"c\"]");
        // Trace: [a,b,c] becomes [z,a,b,c], then [z,A,b,c], then deleteItem(3) removes c by index,
        // deleteItem("b") removes by value, and addItem(7) appends, giving [z,A,7].
        arr.addItem(0, "z");
        arr.replaceItem(1, "A");
        arr.deleteItem(3);
        arr.deleteItem("b");
        arr.addItem(7);
        assertEquals("[\"z\",\"A\",7]", arr.toString());
        arr.mergeJsonArray(new Json("[8,9]"));
        // With true the items go in front in reverse order, so [1,2] lands as 2,1.
        arr.mergeJsonArray(new Json("[1,2]"), true);
        assertEquals("[2,1,\"z\",\"A\",7,8,9]", arr.toString());
        // Array operations on an object leave it an object, so its length stays -1.
        json.addItem(5);
        json.mergeJsonArray(arr);
        assertEquals(-1, json.getLength());
    }

    @Test
    public void writesTextThatParsesBack() throws Exception {
        String text = "{\"query\":\"Pi\\\"zza\\\\\",\"locations\":[94043,2.5,true,null,{}],\"o\":{\"k\":[]}}";
        Json json = new Json(text);
        // Compact output must reproduce the input exactly, escapes and empty containers included.
        assertEquals(text, json.toString());
        // Indentation is four spaces per level, and empty containers stay on one line.
        String pretty = json.toString(4);
        assertEquals("{\n    \"query\": \"Pi\\\"zza\\\\\",\n    \"locations\": [\n        94043,\n        2.5,\n"
                + "        true,\n        null,\n        {}\n    ],\n    \"o\": {\n        \"k\": []\n    }\n}", pretty);
        assertEquals(text, new Json(pretty).toString());

        // A NaN cannot be written as JSON: toString() must return null while toString(2) must
        // throw.
        json.setAttr("nan", Double.NaN);
        assertNull(json.toString());
        try {
            json.toString(2);
            fail();
        } catch (JsonException expected) {
        }
    }
}
