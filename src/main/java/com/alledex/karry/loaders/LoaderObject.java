/*
 * Result holder from a loader: param carries the payload, such as a file Uri, or an error message
 * when hasError is true.
 */
package com.alledex.karry.loaders;

public class LoaderObject {

	private int callerId;
	private boolean hasError = false;
	private Object param;
	
	public int getCallerId() {
		return callerId;
	}

	public void setCallerId(int callerId) {
		this.callerId = callerId;
	}

	public boolean hasError() {
		return hasError;
	}

	public void setHasError(boolean hasError) {
		this.hasError = hasError;
	}

	public Object getParam() {
		return param;
	}

	public void setParam(Object param) {
		this.param = param;
	}
}
