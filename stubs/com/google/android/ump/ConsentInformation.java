// Stand-in for Google's UMP SDK, for the tests only: an app uses the real SDK.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConsentInformation {
	
	public interface OnConsentInfoUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}
	
	public interface OnConsentInfoUpdateFailureListener {
		void onConsentInfoUpdateFailure(FormError formError);
	}
	
	/** Fails with code 2, no internet, when the activity has no connected network. */
	public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
			OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
		// Calls back at once, judging only the network; the SDK answers asynchronously after a
		// server request.
		NetworkInfo network = ((ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			failure.onConsentInfoUpdateFailure(new FormError(2, "no internet connection"));
		} else {
			success.onConsentInfoUpdateSuccess();
		}
	}
}
