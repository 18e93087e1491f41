// Stand-in for Google's UMP SDK, for the tests only: an app uses the real SDK.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
	
	public static ConsentInformation getConsentInformation(Context context) {
		return new ConsentInformation();
	}
	
	/** No form is required here, so the form counts as dismissed at once, without error. */
	public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
		listener.onConsentFormDismissed(null);
	}
}
