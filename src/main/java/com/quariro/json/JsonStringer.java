/*
 * Builds JSON text in one StringBuilder as callers open containers and emit keys and values. The
 * filled list is a stack with one flag per open container. Each flag tells beforeValue whether a
 * comma is due, and the list's size sets the indent depth. afterKey keeps a value right after its
 * key. Opens and closes must balance.
 */
package com.quariro.json;

import com.quariro.exception.JsonException;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes JSON text, compact or indented, as Json's writeObjectTo and writeArrayTo call it.
 */
public class JsonStringer {

	private final StringBuilder out = new StringBuilder();
	private final String indent;
	/**
	 * One entry per open object or array: whether it holds a member yet.
	 */
	private final List<Boolean> filled = new ArrayList<Boolean>();
	private boolean afterKey;

	public JsonStringer() {
		this(0);
	}

	/**
	 * Zero or a negative count gives an empty indent, which means compact output: no newlines and
	 * no space after colons.
	 */
	public JsonStringer(int indentSpaces) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < indentSpaces; i++) {
			sb.append(' ');
		}
		indent = sb.toString();
	}

	public JsonStringer object() {
		return open('{');
	}

	public JsonStringer endObject() {
		return close('}');
	}

	public JsonStringer array() {
		return open('[');
	}

	public JsonStringer endArray() {
		return close(']');
	}

	public JsonStringer key(String name) {
		beforeValue();
		string(name);
		// With indent 2, object().key("a").value("x").endObject() yields {, a newline, two spaces,
		// "a": "x", a newline, then }; compact output is {"a":"x"}.
		out.append(indent.isEmpty() ? ":" : ": ");
		afterKey = true;
		return this;
	}

	public JsonStringer value(Object value) throws JsonException {
		// beforeValue is not called for a Json, so the comma and afterKey state are left to the
		// calls its write method makes back on this stringer.
		if (value instanceof Json) {
			Json json = (Json) value;
			if (json.ifArray) {
				json.writeArrayTo(this);
			} else {
				json.writeObjectTo(this);
			}
			return this;
		}
		beforeValue();
		if (value == null || value == Json.NULL) {
			out.append("null");
		} else if (value instanceof Boolean) {
			out.append(value);
		} else if (value instanceof Number) {
			out.append(Json.numberToString((Number) value));
		} else {
			string(value.toString());
		}
		return this;
	}

	private JsonStringer open(char bracket) {
		beforeValue();
		filled.add(false);
		out.append(bracket);
		return this;
	}

	private JsonStringer close(char bracket) {
		// An empty container still has a false flag, so it closes with no newline as {} or [].
		// Removing with no open container throws IndexOutOfBoundsException.
		if (filled.remove(filled.size() - 1)) {
			newline();
		}
		out.append(bracket);
		return this;
	}

	/**
	 * Separates a member from the one before it; a value after its key needs nothing.
	 */
	private void beforeValue() {
		if (afterKey) {
			afterKey = false;
			return;
		}
		int last = filled.size() - 1;
		if (last < 0) {
			return;
		}
		if (filled.get(last)) {
			out.append(',');
		}
		filled.set(last, true);
		newline();
	}

	private void newline() {
		if (indent.isEmpty()) {
			return;
		}
		out.append('\n');
		// In close this runs after the flag is removed, so a closing bracket sits at its opener's
		// depth.
		for (int i = 0; i < filled.size(); i++) {
			out.append(indent);
		}
	}

	private void string(String value) {
		out.append('"');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '"':
			case '\\':
				out.append('\\').append(c);
				break;
			case '\b':
				out.append("\\b");
				break;
			case '\t':
				out.append("\\t");
				break;
			case '\n':
				out.append("\\n");
				break;
			case '\f':
				out.append("\\f");
				break;
			case '\r':
				out.append("\\r");
				break;
			default:
				if (c < 0x20) {
					out.append(String.format("\\u%04x", (int) c));
				} else {
					out.append(c);
				}
			}
		}
		out.append('"');
	}

	@Override
	public String toString() {
		return out.toString();
	}
}
