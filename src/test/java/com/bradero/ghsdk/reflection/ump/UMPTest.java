/*
 * Robolectric tests of the consent flow against UMP classes whose callbacks run synchronously, so
 * _codes can be checked as soon as startConsentFlow returns. Flow tests go through UMP; proxy
 * tests build a single-interface proxy with UMPListenersImpl and call an SDK listener method
 * directly.
 */
package com.bradero.ghsdk.reflection.ump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UMPTest {
	
	/**
	 * Records each delivered code in order, so asserting a one-element list checks both the code
	 * and that it came only once.
	 */
	private final List<UMP.ErrorCode> _codes = new ArrayList<>();
	private Activity _activity;
	
	@Before
	public void setUp() {
		_activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A flow with a null listener is allowed; it also loads the SDK classes that the handler reads.
		UMP.instance().startConsentFlow(_activity, null);
	}
	
	/** A listener proxy of the SDK's interface, as the SDK is handed it. */
	private <T> T proxy(Class<T> intf) {
		// _codes::add fits IUMPListener because a method reference may drop add's boolean result.
		return intf.cast(Proxy.newProxyInstance(intf.getClassLoader(), new Class<?>[] { intf }, new UMPListenersImpl(_codes::add)));
	}
	
	@Test
	public void flowReachesListenerWithSuccessOnce() {
		UMP.instance().startConsentFlow(_activity, _codes::add);
		assertEquals(List.of(UMP.ErrorCode.SUCCESS), _codes);
	}
	
	@Test
	public void flowWithoutNetworkReportsNetworkErrorOnce() {
		// With no active network, requestConsentInfoUpdate takes its failure path, which the flow
		// must report as NETWORK_ERROR.
		shadowOf((ConnectivityManager)_activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		UMP.instance().startConsentFlow(_activity, _codes::add);
		assertEquals(List.of(UMP.ErrorCode.NETWORK_ERROR), _codes);
	}
	
	@Test
	public void throwingListenerDoesNotBreakFlow() {
		// If this exception escaped through the reflective call, UMP's catch would call the
		// listener again with UNKNOWN, giving SUCCESS then UNKNOWN.
		UMP.instance().startConsentFlow(_activity, error -> {
			_codes.add(error);
			throw new IllegalStateException("app fault");
		});
		assertEquals(List.of(UMP.ErrorCode.SUCCESS), _codes);
	}
	
	@Test
	public void proxyAnswersObjectMethodsByIdentity() {
		Object a = proxy(ConsentForm.OnConsentFormDismissedListener.class);
		Object b = proxy(ConsentForm.OnConsentFormDismissedListener.class);
		// The proxy sends equals, hashCode and toString to the handler, which must answer by
		// identity: a proxy equals only itself.
		assertTrue(a.equals(a));
		assertFalse(a.equals(b));
		assertEquals(System.identityHashCode(a), a.hashCode());
		assertEquals(a.getClass().getName() + "@" + Integer.toHexString(a.hashCode()), a.toString());
	}
	
	@Test
	public void dismissedWithFormErrorGivesConsentDialogError() {
		proxy(ConsentForm.OnConsentFormDismissedListener.class).onConsentFormDismissed(new FormError(3, "form failed"));
		assertEquals(List.of(UMP.ErrorCode.CONSENT_DIALOG_ERROR), _codes);
	}
	
	@Test
	public void unusableArgumentsGiveUnknownOnce() {
		// A null FormError on the failure path must give UNKNOWN rather than an SDK-specific code.
		proxy(ConsentInformation.OnConsentInfoUpdateFailureListener.class).onConsentInfoUpdateFailure(null);
		assertEquals(List.of(UMP.ErrorCode.UNKNOWN), _codes);
	}
}
