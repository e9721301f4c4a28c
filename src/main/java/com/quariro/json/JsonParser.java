/*
 * Parses by recursive descent over the string, with pos as the one shared cursor: nextValue skips
 * white space, looks at one character and hands off to the object, array, string or literal
 * reader, each of which leaves pos just after what it read. Objects and arrays call nextValue for
 * their members, so values nest as deep as the call stack allows. Only one value is read; any text
 * after it is left unread.
 */
package com.quariro.json;

import com.quariro.exception.JsonException;

/**
 * Reads one JSON value from text: an object gives a Json, an array a Json(true), a string a
 * String, true and false a Boolean, null Json.NULL, and a number an Integer, Long or Double.
 */
public class JsonParser {

	private final String in;
	private int pos;

	public JsonParser(String in) {
		// A null input is read as empty, so nextValue throws End of input at character 0.
		this.in = in == null ? "" : in;
	}

	public Object nextValue() throws JsonException {
		char c = nextClean();
		switch (c) {
		case '{':
			return readObject();
		case '[':
			return readArray();
		case '"':
			return readString(c);
		default:
			// Unread the character so readLiteral sees the whole word or number.
			pos--;
			return readLiteral();
		}
	}

	private Json readObject() throws JsonException {
		Json json = new Json();
		if (nextClean() == '}') {
			return json;
		}
		// Not an empty object: unread the character so nextValue reads the first name.
		pos--;
		while (true) {
			Object name = nextValue();
			// Names must be quoted: in {a:1} the a reaches readLiteral, which fails with
			// Unexpected value a.
			if (!(name instanceof String)) {
				throw syntaxError("Names must be strings, but " + name + " is not");
			}
			if (nextClean() != ':') {
				throw syntaxError("Expected ':' after " + name);
			}
			json.setAttr((String) name, nextValue());
			// A trailing comma, as in {"a":1,}, makes nextValue meet } and fail with Expected a
			// value.
			char c = nextClean();
			if (c == '}') {
				return json;
			}
			if (c != ',') {
				throw syntaxError("Unterminated object");
			}
		}
	}

	private Json readArray() throws JsonException {
		Json json = new Json(true);
		if (nextClean() == ']') {
			return json;
		}
		pos--;
		while (true) {
			json.addItem(nextValue());
			char c = nextClean();
			if (c == ']') {
				return json;
			}
			if (c != ',') {
				throw syntaxError("Unterminated array");
			}
		}
	}

	private String readString(char quote) throws JsonException {
		StringBuilder sb = new StringBuilder();
		while (pos < in.length()) {
			char c = in.charAt(pos++);
			if (c == quote) {
				return sb.toString();
			}
			if (c == '\\') {
				if (pos >= in.length()) {
					// A backslash as the last character falls through to Unterminated string.
					break;
				}
				c = in.charAt(pos++);
				switch (c) {
				case 'u':
					if (pos + 4 > in.length()) {
						throw syntaxError("Unterminated escape sequence");
					}
					try {
						c = (char) Integer.parseInt(in.substring(pos, pos + 4), 16);
					} catch (NumberFormatException e) {
						throw syntaxError("Invalid escape sequence");
					}
					pos += 4;
					break;
				case 'b':
					c = '\b';
					break;
				case 't':
					c = '\t';
					break;
				case 'n':
					c = '\n';
					break;
				case 'f':
					c = '\f';
					break;
				case 'r':
					c = '\r';
					break;
				default:
					// \" \\ \/ and any other escaped character stand for themselves
					break;
				}
			}
			sb.append(c);
		}
		throw syntaxError("Unterminated string");
	}

	private Object readLiteral() throws JsonException {
		int start = pos;
		// A literal runs up to the next structural or white-space character.
		while (pos < in.length() && "{}[]:, \t\n\r\f".indexOf(in.charAt(pos)) < 0) {
			pos++;
		}
		String literal = in.substring(start, pos);
		if (literal.isEmpty()) {
			throw syntaxError("Expected a value");
		}
		if ("null".equals(literal)) {
			return Json.NULL;
		}
		if ("true".equals(literal) || "false".equals(literal)) {
			return Boolean.valueOf(literal);
		}
		try {
			// Example: 42 gives Integer 42, 3000000000 a Long, 1e3 the Double 1000.0, and
			// 99999999999999999999, too long for a long, the Double 1.0E20.
			if (literal.indexOf('.') < 0 && literal.indexOf('e') < 0 && literal.indexOf('E') < 0) {
				try {
					long longValue = Long.parseLong(literal);
					// The value fits in an int exactly when narrowing it and widening it back
					// gives the same long.
					if (longValue == (int) longValue) {
						return Integer.valueOf((int) longValue);
					}
					return Long.valueOf(longValue);
				} catch (NumberFormatException e) {
					// too large for a long: read as a double below
				}
			}
			return Double.valueOf(literal);
		} catch (NumberFormatException e) {
			throw syntaxError("Unexpected value " + literal);
		}
	}

	/**
	 * The next character that is not white space; end of input throws.
	 */
	private char nextClean() throws JsonException {
		while (pos < in.length()) {
			char c = in.charAt(pos++);
			if (c != ' ' && c != '\t' && c != '\n' && c != '\r') {
				return c;
			}
		}
		throw syntaxError("End of input");
	}

	private JsonException syntaxError(String message) {
		// pos is the index just past the last character read.
		return new JsonException(message + " at character " + pos);
	}
}
