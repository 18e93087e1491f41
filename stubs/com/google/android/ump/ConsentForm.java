// Stand-in for Google's UMP SDK, for the tests only: an app uses the real SDK.
package com.google.android.ump;

public class ConsentForm {
	
	public interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(FormError formError);
	}
}
