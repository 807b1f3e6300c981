// Stand-in for the maker's SDK: an action's answer.
package com.brarolia.sdk.action;

import com.brarolia.sdk.base.MspCollection;

public class MspActionResult {
	private final Integer statusCode;
	private final Integer result;
	private final MspCollection parameters;

	public MspActionResult(Integer statusCode, Integer result, MspCollection parameters) {
		this.statusCode = statusCode;
		this.result = result;
		this.parameters = parameters;
	}

	public Integer getStatusCode() {
		return statusCode;
	}

	public Integer getResult() {
		return result;
	}

	public MspCollection getParameters() {
		return parameters;
	}
}
