/*
 * Carries a numeric error code alongside an exception message and registers a user-facing message
 * for each code in the errorMsgMap it inherits. Codes 404 and 500 match HTTP statuses, while 90 to
 * 93 and 100 to 104 are the class's own codes.
 */
package com.quariro.exception;

public class HttpException extends BaseException {
	private static final long serialVersionUID = 1L;

	public static final int NOT_FOUND = 404;

	public static final int INTERNAL_SERVER_ERROR = 500;
	
	public static final int OTHER_ERROR = 90;
	public static final int IO_ERROR = 91;
	public static final int NULL_POINTER_ERROR = 92;
	public static final int HOST_CONNECT_ERROR = 93;

	public static final int NO_NET_ERROR = 100;

	public static final int UNKNOW_HOST = 101;

	public static final int CONNECT_TIMEOUT = 102;

	public static final int RESPONSE_TIMEOUT = 104;

	public static final int NO_HTTP_RESPONSE = 103;

	/**
	 * Stays 0 when a constructor that takes no code is used.
	 */
	private int exceptionCode;

	static {
		errorMsgMap.put(OTHER_ERROR, "操作异常");
		errorMsgMap.put(IO_ERROR, "操作失败");
		errorMsgMap.put(NULL_POINTER_ERROR, "空指针异常");
		errorMsgMap.put(HOST_CONNECT_ERROR, "服务器连接失败");
		errorMsgMap.put(NOT_FOUND, "您访问的地址不存在");
		errorMsgMap.put(INTERNAL_SERVER_ERROR, "内部服务器错误");
		errorMsgMap.put(NO_NET_ERROR, "无网络连接");
		errorMsgMap.put(UNKNOW_HOST, "未知地址");
		errorMsgMap.put(CONNECT_TIMEOUT, "连接超时");
		errorMsgMap.put(NO_HTTP_RESPONSE, "服务器无响应");
		errorMsgMap.put(RESPONSE_TIMEOUT, "响应超时");
	}

	public HttpException() {

	}

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public HttpException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * Takes its message from errorMsgMap; for example, new HttpException(102) gets the message
	 * registered for CONNECT_TIMEOUT, and a code with no entry gets whatever the map returns for
	 * it.
	 */
	public HttpException(int exceptionCode) {
		super(errorMsgMap.get(exceptionCode));
		this.exceptionCode = exceptionCode;
	}

	public HttpException(int exceptionCode, String detailMessage) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(int exceptionCode, String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(int exceptionCode, Throwable throwable) {
		super(throwable);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}

}
