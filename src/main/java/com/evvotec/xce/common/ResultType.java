package com.evvotec.xce.common;

/**
 * A result code, with a value where the call has one to give.
 */
public class ResultType<T> {
	private int code;
	private T value;

	public ResultType(int code) {
		this.code = code;
	}

	public ResultType(int code, T value) {
		this.code = code;
		this.value = value;
	}

	public int getCode() {
		return code;
	}

	public T getValue() {
		return value;
	}
}
