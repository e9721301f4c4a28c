package com.quariro.json;

import com.quariro.exception.JsonException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A modifiable set of name/value mappings. 方便解析Json扩展类 Includes
 * integers, booleans, string, arrays and null. Large or complex sets are more
 * conveniently inspected with a Gson .
 * 
 * <p>
 * Each name/value mapping has:
 * <ul>
 * <li><strong>A name.</strong> This is a string that must be unique within
 * object that contains it.</li>
 * 
 * @see JsonParser
 */
public class Json implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 数组对象attrName的值为空
	 */
	private List<String> attrName = new ArrayList<String>();
	/**
	 * attrName and attrValue are parallel lists, pairing index i of each for objects. Arrays use
	 * attrValue alone. addValue keeps duplicate names, and indexOf lookups return the first.
	 */
	private List<Object> attrValue = new ArrayList<Object>();
	public boolean ifArray = false;

	private static final Double NEGATIVE_ZERO = Double.valueOf(-0.0D);

	public Json() {

	}

	public Json(boolean isArray) {
		ifArray = isArray;
	}

	public Json(String jsonStr) throws JsonException {
		this(new JsonParser(jsonStr));
	}

	/**
	 * Only an object or array result is copied. Any other top-level value leaves this an empty
	 * object.
	 */
	private Json(JsonParser readFrom) throws JsonException {
		Object object = readFrom.nextValue();
		if (object instanceof Json) {
			attrName = ((Json) object).attrName;
			attrValue = ((Json) object).attrValue;
			ifArray = ((Json) object).ifArray;
		}
	}

	/**
	 * 根据key值返回对应的json object对象，需要再进行各种类型转换，比较麻烦点
	 */
	public Object getAttr(String name) {
		Object result = null;
		int index = attrName.indexOf(name);

		if (index >= 0) {
			result = attrValue.get(index);
		}

		return result;
	}

	/**
	 * 
	 * 功能：把字节流的十六进制字符串获得到 参数：key
	 * 
	 * @return hexStr
	 * 
	 */
	public String getHexStr(String name) {
		Object value = getAttr(name);
		if (value != null) {
			byte[] bytes = null;
			// byte[] values are used as stored. Anything else goes through toString and the
			// platform default charset.
			if (value.getClass().equals(byte[].class)) {
				bytes = (byte[]) value;
			} else {
				bytes = value.toString().getBytes();
			}
			String hexStr = "";
			String hex = "";
			for (int i = 0; i < bytes.length; i++) {
				// Masking gives 0..255, and single digits get a leading zero, e.g. byte -1 gives
				// "ff" and byte 10 gives "0a".
				hex = Integer.toHexString(0xff & bytes[i]);
				if (hex.length() == 1) {
					hexStr += "0" + hex;
				} else {
					hexStr += hex;
				}
			}
			return hexStr;
		} else {
			return null;
		}
	}

	/**
	 * 
	 * 功能：获得字节数组 参数：key
	 * 
	 * @return byte[]
	 * 
	 */
	public byte[] getBytes(String name) {
		Object value = getAttr(name);
		if (value != null) {
			if (value.getClass().equals(byte[].class)) {
				return (byte[]) value;
			} else {
				return value.toString().getBytes();
			}
		}

		return null;
	}

	/**
	 * 
	 * 功能：获得boolean类型的值 参数：key为键
	 * 
	 * @return boolean
	 * 
	 */
	public boolean getBoolean(String name) {
		Object result = null;
		boolean boolValue = false;
		int index = attrName.indexOf(name);

		if (index >= 0) {
			result = attrValue.get(index);
			// Missing keys, empty text and "null" give false, as does any text other than "true"
			// in any case.
			if (isNotEmpty(result)) {
				boolValue = Boolean.valueOf(result.toString());
			}
		}
		return boolValue;
	}

	/**
	 * 
	 * 功能：判断一个对象是否不为空且不等于空,防止调用.toString出现java.lang.NullPointException异常
	 * 
	 */
	private boolean isNotEmpty(Object result) {
		// The text "null" also counts as empty, so a string value "null" is treated like the
		// sentinel.
		return result != null && !"".equals(result.toString())
				&& !NULL.toString().equals(result.toString());
	}

	/**
	 * 
	 * 功能：判断一个对象是否为空或者Json.NULL.
	 * 
	 */
	public boolean isNull(String name) {
		Object result = getAttr(name);
		// Only a missing key or the sentinel object counts. A string "null" does not, unlike
		// isNotEmpty.
		return result == null || result == NULL;
	}

	/**
	 * 
	 * 功能：得到int类型的值 参数key为键
	 * 
	 * @return int类型
	 * 
	 */
	public int getInt(String name) {
		Object result = null;
		int intValue = 0;
		int index = attrName.indexOf(name);

		if (index >= 0) {
			result = attrValue.get(index);
			if (isNotEmpty(result)) {
				// Non-integer text throws NumberFormatException, e.g. "1.5" or "10000000000".
				intValue = Integer.valueOf(result.toString());
			}
		}
		return intValue;
	}

	/**
	 * 
	 * 功能：得到double类型的值 参数key为键
	 * 
	 * @return double类型
	 * 
	 */
	public double getDouble(String name) {
		Object result = null;
		double doubleValue = 0d;
		int index = attrName.indexOf(name);

		if (index >= 0) {
			result = attrValue.get(index);
			if (isNotEmpty(result)) {
				doubleValue = Double.valueOf(result.toString());
			}
		}
		return doubleValue;
	}

	/**
	 * 
	 * 功能：得到float类型的值 参数key为键
	 * 
	 * @return float类型
	 * 
	 */
	public float getFloat(String name) {
		Object result = null;
		float floatValue = 0f;
		int index = attrName.indexOf(name);

		if (index >= 0) {
			result = attrValue.get(index);
			if (isNotEmpty(result)) {
				floatValue = Float.valueOf(result.toString());
			}
		}
		return floatValue;
	}

	/**
	 * 
	 * 功能：得到字符串类型的值 参数：key为键
	 * 
	 * @return 返回一个字符串
	 * 
	 */
	public String getString(String name) {
		Object result = null;
		// Missing, empty or null values give "" rather than null.
		String stringValue = "";
		int index = attrName.indexOf(name);

		if (index >= 0) {
			result = attrValue.get(index);
			if (isNotEmpty(result)) {
				stringValue = result.toString();
			}
		}
		return stringValue;
	}

	/**
	 * 
	 * 功能：获得一个json对象 参数：key为键
	 * 
	 * @return 返回一个json对象
	 * 
	 */
	public Json getJson(String name) {
		Object result = null;
		Json json = null;
		int index = attrName.indexOf(name);

		if (index >= 0) {
			result = attrValue.get(index);
			if (isNotEmpty(result)) {
				// Throws ClassCastException if the value is not a Json.
				json = (Json) result;
			}
		}
		return json;
	}

	public int getLength() {
		// Objects give -1, so they differ from an empty array, which gives 0.
		if (!ifArray) {
			return -1;
		}

		return attrValue.size();
	}

	public List<String> getAllAttrName() {
		// The live list is returned, so caller changes alter this object.
		return attrName;
	}

	/**
	 * 功能：把一个json对象合并到第一个json对象中 参数json对象
	 * 
	 */
	public void mergeJson(Json json) {
		List<String> forIn = json.getAllAttrName();
		int len = forIn.size();
		for (int i = 0; i < len; i++) {
			// Appends without replacing. A key already present ends up twice, and getters keep
			// returning the earlier value.
			addValue(forIn.get(i), json.getAttr(forIn.get(i)));
		}
	}

	/**
	 * 功能：把一个json对象中的除了json对象和json数组之外的属性合并到第一个json对象中 参数json对象
	 * 
	 */
	public void mergeJsonAttr(Json json) {
		List<String> forIn = json.getAllAttrName();
		int len = forIn.size();
		for (int i = 0; i < len; i++) {
			// Skips nested objects and arrays, since both are Json instances.
			if (!(json.getAttr(forIn.get(i)) instanceof Json)) {
				addValue(forIn.get(i), json.getAttr(forIn.get(i)));
			}
		}
	}

	/**
	 * 功能：把一个json数组合并到第一个json数组中 参数：json对象
	 * 
	 */
	public void mergeJsonArray(Json json) {
		mergeJsonArray(json, false);
	}

	/**
	 * 功能：把一个json数组合并到第一个json数组中 参数：json对象
	 * 
	 */
	public void mergeJsonArray(Json json, boolean ifFirst) {
		if (!ifArray || !json.ifArray) {
			return;
		}
		int len = json.getLength();
		for (int i = 0; i < len; i++) {
			if (ifFirst) {
				// Each item goes to index 0, so merged items come first in reverse order, e.g. [a]
				// merged with [x,y] gives [y,x,a].
				addItem(0, json.getItem(i));
			} else {
				addItem(json.getItem(i));
			}

		}
	}

	/**
	 * 功能：把一个json对象以key为键添加到当前json对象中 参数：json对象、key
	 * 
	 */
	public void mergeJson(Json json, String key) {
		addValue(key, json);
	}

	/**
	 * 向Json中添加一个KEY，VALUE变量 name表示KEY,value表示值
	 * 
	 */
	private void addValue(String name, Object value) {
		// Null or empty names are dropped before either list grows, so the two lists stay paired.
		if (name == null || name.equalsIgnoreCase("")) {
			return;
		}
		attrName.add(name);
		if (value instanceof String) {
			attrValue.add(value.toString());
		} else {
			attrValue.add(value);
		}
	}

	/**
	 * 根据key值设某个值 通过key值设向Json中添加一个VALUE变量 如果key值在Json变量中存在则重新赋值，否则添加一个okey,value键值对
	 * 这个方法适合修改简单的json参数
	 * 
	 */
	public void setAttr(String key, Object value) {
		int keyIndex = attrName.indexOf(key);
		if (keyIndex >= 0) {
			// Only the first match is replaced; later duplicates stay.
			attrValue.set(keyIndex, value);
		} else {
			addValue(key, value);
		}
	}

	/**
	 * 根据key值删除对应的键值对，key值不存在时不做任何操作
	 */
	public void deleteAttr(String key) {
		int keyIndex = attrName.indexOf(key);
		if (keyIndex >= 0) {
			// Removes from both lists at the same index to keep them paired.
			attrName.remove(keyIndex);
			attrValue.remove(keyIndex);
		}
	}

	/**
	 * 向一个json数组中添加一个值，不能再json对象中使用此方法
	 */
	public void addItem(int keyIndex, Object value) {
		if (ifArray) {
			attrValue.add(keyIndex, value);
		}
	}

	/**
	 * 向一个json数组中添加一个值，不能再json对象中使用此方法 下面的方法都是这样的
	 */
	public void addItem(Object value) {
		if (ifArray) {
			attrValue.add(value);
		}
	}

	/**
	 * 删除一个json对象索引为index的值，不能再json对象中使用此方法 下面的方法都是这样的
	 */
	public void deleteItem(int index) {

		if (ifArray && index >= 0 && index < attrValue.size()) {
			attrValue.remove(index);
		}
	}

	/**
	 * 删除一个json对象中obj的值，不能再json对象中使用此方法 下面的方法都是这样的
	 */
	public void deleteItem(Object obj) {
		if (ifArray) {
			attrValue.remove(obj);
		}
	}

	/**
	 * 删除一个json对象索引为index的值，并且用json对象替换删除的值
	 */
	public void replaceItem(int index, Object json) {
		if (ifArray && index >= 0 && index < attrValue.size()) {
			attrValue.remove(index);
			attrValue.add(index, json);
		}
	}

	/**
	 * 得到一个json数组的索引为index的值
	 */
	public Object getItem(int index) {
		if (ifArray && index >= 0 && index < attrValue.size()) {
			return attrValue.get(index);
		} else {
			return null;
		}
	}

	/**
	 * 如果json中没有任何值则返回true
	 */
	public boolean ifEmpty() {
		boolean ifEmpty = false;
		if (attrValue.size() == 0) {
			ifEmpty = true;
		}
		return ifEmpty;

	}

	/**
	 * A sentinel value used to explicitly define a json object attrValue to be
	 * {@code null}.
	 */
	public static final Object NULL = new Null();

	/**
	 * {@code Json.NULL.equals(null)} returns {@code true}.
	 * {@code Json.NULL.toString()} returns {@code "null"}.
	 */
	static class Null implements Serializable {
		@Override
		public boolean equals(Object o) {
			// Also equal to null, so the sentinel and a plain null compare alike through this
			// method.
			return o == this || o == null;
		}

		@Override
		public String toString() {
			return "null";
		}
	}

	@Override
	public String toString() {
		try {
			JsonStringer stringer = new JsonStringer();
			if (ifArray) {
				writeArrayTo(stringer);
			} else {
				writeObjectTo(stringer);
			}
			return stringer.toString();
		} catch (JsonException e) {
			// Returns null instead of throwing when the stringer rejects a value.
			return null;
		}
	}

	/**
	 * Encodes this object as a human-readable JSON string for debugging, such
	 * as: <pre>{@code
	 *     {
	 *         "query": "Pizza",
	 *         "locations": [
	 *             94043,
	 *             90210
	 *         ]
	 *     }}</pre>
	 *
	 * <p>Only use this method to construct strings for human consumption, such
	 * as in log output or debugger watch expressions. Use {@link #toString()}
	 * for JSON intended for another program.
	 *
	 * @param indentSpaces the number of spaces to indent for each level of
	 *     nesting.
	 */
	public String toString(int indentSpaces) throws JsonException {
		JsonStringer stringer = new JsonStringer(indentSpaces);
		if (ifArray) {
			writeArrayTo(stringer);
		} else {
			writeObjectTo(stringer);
		}
		return stringer.toString();

	}

	void writeObjectTo(JsonStringer stringer) throws JsonException {
		stringer.object();
		int i = 0;
		for (String key : attrName) {
			// The counter pairs each key with the value at the same index, so both lists must be
			// the same length.
			stringer.key(key).value(attrValue.get(i));
			i++;
		}
		stringer.endObject();
	}

	void writeArrayTo(JsonStringer stringer) throws JsonException {
		stringer.array();
		for (Object in : attrValue) {
			stringer.value(in);
		}
		stringer.endArray();
	}

	public static String numberToString(Number number) throws JsonException {
		if (number == null) {
			throw new JsonException("Number must be non-null");
		}

		double doubleValue = number.doubleValue();
		checkDouble(doubleValue);

		/*
		 * Shave off a ".0" suffix for values that represent 64-bit integers.
		 */
		if (number.equals(NEGATIVE_ZERO)) {
			return "-0";
		}
		long longValue = number.longValue();
		// Whole values drop the fraction, e.g. 3.0 gives "3", while 3.5 keeps number.toString().
		if (doubleValue == longValue) {
			return Long.toString(longValue);
		}
		return number.toString();
	}

	static double checkDouble(double d) throws JsonException {
		// JSON has no literal for NaN or infinity.
		if (Double.isInfinite(d) || Double.isNaN(d)) {
			throw new JsonException("Forbidden numeric value: " + d);
		}
		return d;
	}

}
