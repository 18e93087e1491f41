/*
 * Looks up the UMP SDK's classes by name, builds a consent request and gives the SDK one dynamic
 * proxy, handled by UMPListenersImpl, as both its success and failure listener. startConsentFlow
 * stores the activity and three SDK classes in the singleton's package-visible fields before the
 * request, for the handler to read. Any missing class or method, or any exception from a
 * reflective call, ends the flow with UNKNOWN for the app's listener.
 */
package com.bradero.ghsdk.reflection.ump;

import android.app.Activity;
import android.content.Context;

import com.bradero.ghsdk.Logger;
import com.bradero.ghsdk.reflection.Refl;

import java.lang.reflect.Proxy;

/**
 * Runs Google's UMP consent flow through reflection, so the library never compiles against the UMP SDK.
 */
public class UMP {
	
	private static final String _tag = "ump";
	
	private static final UMP _instance = new UMP();
	
	/**
	 * How the consent flow ended.
	 */
	public enum ErrorCode { SUCCESS, NETWORK_ERROR, CONSENT_DIALOG_ERROR, UNKNOWN }
	
	/**
	 * Each startConsentFlow call reassigns these in order, so a lookup that fails partway leaves
	 * _activity new and the later fields still holding the previous call's values.
	 */
	Class<?> _clsUMP;
	Class<?> _intfOnConsentFormDismissedListener;
	Class<?> _clsFormError;
	Activity _activity;
	
	/**
	 * @return The one UMP instance.
	 */
	public static UMP instance() {
		return _instance;
	}
	
	/**
	 * Asks for the consent information; {@link UMPListenersImpl} shows the form if required
	 * and tells the listener how the flow ended.
	 *
	 * @param activity The activity that shows the consent form.
	 * @param listener The app's listener. Can be {@code null}.
	 */
	public void startConsentFlow(Activity activity, IUMPListener listener) {
		Logger.debug(_tag, "startConsentFlow: called");
		
		try {
			_activity = activity;
			_clsUMP = umpClass("UserMessagingPlatform");
			_intfOnConsentFormDismissedListener = umpClass("ConsentForm$OnConsentFormDismissedListener");
			_clsFormError = umpClass("FormError");
			Class<?> clsConsentInformation = umpClass("ConsentInformation");
			Class<?> clsParameters = umpClass("ConsentRequestParameters");
			Class<?> clsBuilder = umpClass("ConsentRequestParameters$Builder");
			Class<?> intfSuccess = umpClass("ConsentInformation$OnConsentInfoUpdateSuccessListener");
			Class<?> intfFailure = umpClass("ConsentInformation$OnConsentInfoUpdateFailureListener");
			
			// getConsentInformation is static, hence the null receiver; the activity serves as its
			// Context.
			Object consentInformation = Refl.getMethod(_clsUMP, "getConsentInformation", Context.class).invoke(null, activity);
			// Same as new ConsentRequestParameters.Builder().build(), through the public
			// no-argument constructor.
			Object parameters = Refl.getMethod(clsBuilder, "build").invoke(clsBuilder.getConstructor().newInstance());
			
			// One proxy serves as both listeners.
			Object listeners = Proxy.newProxyInstance(
				intfSuccess.getClassLoader(),
				new Class<?>[] { intfSuccess, intfFailure },
				new UMPListenersImpl(listener)
			);
			
			// getMethod matches declared parameter types exactly, so the two interfaces, not the
			// proxy's class, are named here.
			Refl.getMethod(clsConsentInformation, "requestConsentInfoUpdate", Activity.class, clsParameters, intfSuccess, intfFailure)
				.invoke(consentInformation, activity, parameters, listeners, listeners);
		}
		catch (Exception e) {
			Logger.error(_tag, "startConsentFlow: exception caught");
			Refl.LogException(e);
			
			UMPListenersImpl.safelyInvokeOnConsentFlowFinished(listener, ErrorCode.UNKNOWN);
		}
	}
	
	private static Class<?> umpClass(String name) throws ClassNotFoundException {
		return Class.forName("com.google.android.ump." + name);
	}
}
