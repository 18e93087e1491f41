// Stand-in for Google's UMP SDK, for the tests only: an app uses the real SDK.
package com.google.android.ump;

public class FormError {
	
	private final int _errorCode;
	private final String _message;
	
	public FormError(int errorCode, String message) {
		_errorCode = errorCode;
		_message = message;
	}
	
	public int getErrorCode() {
		return _errorCode;
	}
	
	public String getMessage() {
		return _message;
	}
}
