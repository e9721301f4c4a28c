/*
 * A bare holder whose fields stay false, null, 0 and null until set.
 */
package com.quariro.json;

/**
 * The checked body of a response: its data, total and message.
 */
public class Result {
	public boolean success;
	public Json data;
	public int total;
	public String message;
}
