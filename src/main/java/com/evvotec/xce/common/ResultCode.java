/*
 * Wraps a com.renren.CommonCache.ResultCode value and reports which of four outcomes it holds by
 * comparing it with the enum constants by identity.
 */
package com.evvotec.xce.common;

public class ResultCode {
	private com.renren.CommonCache.ResultCode rc;

	public com.renren.CommonCache.ResultCode getCode() {
		return rc;
	}

	public void setCode(com.renren.CommonCache.ResultCode rc) {
		this.rc = rc;
	}

	public ResultCode(com.renren.CommonCache.ResultCode rc) {
		this.rc = rc;
	}

	/**
	 * If the wrapped code is null, no constant matches, so every is-check returns false.
	 */
	public boolean isSuccess() {
		return rc == com.renren.CommonCache.ResultCode.SUCCESS;
	}

	public boolean isMiss() {
		return rc == com.renren.CommonCache.ResultCode.MISS;
	}

	public boolean isTimeout() {
		return rc == com.renren.CommonCache.ResultCode.TIMEOUT;
	}

	public boolean isError() {
		return rc == com.renren.CommonCache.ResultCode.ERROR;
	}
}
