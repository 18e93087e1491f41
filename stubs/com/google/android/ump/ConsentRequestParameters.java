// Stand-in for Google's UMP SDK, for the tests only: an app uses the real SDK.
package com.google.android.ump;

public class ConsentRequestParameters {
	
	/**
	 * No setters, unlike the SDK's Builder.
	 */
	public static class Builder {
		public ConsentRequestParameters build() {
			return new ConsentRequestParameters();
		}
	}
}
