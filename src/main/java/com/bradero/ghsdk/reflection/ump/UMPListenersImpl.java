package com.bradero.ghsdk.reflection.ump;

import android.app.Activity;

import com.bradero.ghsdk.Logger;
import com.bradero.ghsdk.reflection.Refl;
import com.bradero.ghsdk.reflection.ReflException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * A unified implementation of various UMP listeners to handle callbacks from the UMP SDK.
 */
public class UMPListenersImpl implements InvocationHandler {
	
	private static final String _tag = "on-consent-info-update-listener-impl";
	
	private final IUMPListener _listener;
	
	/**
	 * Constructs a UMPListenersImpl instance with an external listener.
	 * @param listener An {@link IUMPListener} instance to be notified when the consent flow finishes. Can be {@code null}.
	 */
	public UMPListenersImpl(IUMPListener listener) {
		_listener = listener;
	}
	
	/**
	 * Handles method invocations on the proxy.
	 * Depending on the method name, it forwards the call to a corresponding handler.
	 *
	 * @param proxy The proxy instance.
	 * @param method The method that was invoked.
	 * @param args Method arguments. Can be {@code null} if no arguments were passed.
	 * @return The result of the method invocation.
	 * @throws Throwable If an error occurs during method handling.
	 */
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Logger.debug(_tag, "invoke: called");

		String methodName = method.getName();
		Logger.debug(_tag, "invoke: dispatching " + methodName);
		switch (methodName) {
			case "onConsentFormDismissed" -> {
				return invokeOnConsentFormDismissed(args);
			}
			case "onConsentInfoUpdateSuccess" -> {
				return invokeOnConsentInfoUpdateSuccess(args);
			}
			case "onConsentInfoUpdateFailure" -> {
				return invokeOnConsentInfoUpdateFailure(args);
			}
		}

		// Any method name not matched above is passed to Refl.invokeObjectMethod instead of being
		// answered here.
		return Refl.invokeObjectMethod(proxy, method, args);
	}

	/**
	 * Handles the {@code onConsentInfoUpdateSuccess} callback.
	 * Displays the consent form if required.
	 *
	 * @param args Should be {@code null}, otherwise an exception is thrown.
	 * @return Always {@code null}.
	 */
	private Object invokeOnConsentInfoUpdateSuccess(Object[] args) {
		Logger.debug(_tag, "invokeOnConsentInfoUpdateSuccess: called");
		
		try {
			// Proxy hands null, not an empty array, for a method with no parameters, so any
			// non-null array here is unexpected.
			if (args != null) {
				String err = "unexpected arguments";
				Logger.error(_tag, "invokeOnConsentInfoUpdateSuccess: " + err);
				
				throw new ReflException(err);
			}

			UMP ump = UMP.instance();
			
			Class<?> clsConsentFormDismissedListener = ump._intfOnConsentFormDismissedListener;
			Method 	 mtdLoadAndShowConsentFormIfRequired = Refl.getMethod(ump._clsUMP,
				"loadAndShowConsentFormIfRequired",
				Activity.class,
                clsConsentFormDismissedListener
			);
			
			// The follow-up proxy carries the same external listener, so the dismissal callback
			// reports the flow's end to whoever started it. It is built with the interface's own
			// class loader so the reflective call below accepts it as that listener type.
			Object next = Proxy.newProxyInstance(
                clsConsentFormDismissedListener.getClassLoader(),
				new Class<?>[] { clsConsentFormDismissedListener },
				new UMPListenersImpl(_listener)
			);

			// A null receiver makes this a static call on the UMP class.
			mtdLoadAndShowConsentFormIfRequired.invoke(
                null,
				ump._activity,
				next
			);

			return null;
		}
		catch (Exception e) {
			Logger.error(_tag, "invokeOnConsentInfoUpdateSuccess: exception caught");
			Refl.LogException(e);
			
			// Every failure still ends in one UNKNOWN notification, so the listener is not left
			// waiting.
			safelyInvokeOnConsentFlowFinished(UMP.ErrorCode.UNKNOWN);
		}

		return null;
	}

	/**
	 * Handles the {@code onConsentInfoUpdateFailure} callback.
	 * Extracts error details and decides how to handle them.
	 *
	 * @param args Expected to contain one argument of type {@code FormError}.
	 * @return Always {@code null}.
	 */
	private Object invokeOnConsentInfoUpdateFailure(Object[] args) {
		Logger.debug(_tag, "invokeOnConsentInfoUpdateFailure: called");
		
		try {
			// isInstance is false for null, so this also rejects a null entry before FormError
			// reads it by reflection.
			if (args == null || args.length != 1 || !UMP.instance()._clsFormError.isInstance(args[0])) {
				String err = "unexpected arguments";
				Logger.error(_tag, "invokeOnConsentInfoUpdateFailure: " + err);
				
				throw new ReflException(err);
			}
			
			FormError fe = new FormError(args[0]);
			Logger.error(_tag, "invokeOnConsentInfoUpdateFailure: " + fe);
			
			// safelyInvokeOnConsentFlowFinished catches the listener's exceptions, so the catch
			// below cannot notify the listener a second time.
			safelyInvokeOnConsentFlowFinished(fe.toErrorCode());

			return null;
		}
		catch (Exception e) {
			Logger.error(_tag, "invokeOnConsentInfoUpdateFailure: exception caught");
			Refl.LogException(e);
			
			// A FormError whose fields cannot be read is reported as UNKNOWN rather than as a
			// network or dialog error.
			safelyInvokeOnConsentFlowFinished(UMP.ErrorCode.UNKNOWN);
		}
		
		return null;
	}

	/**
	 * Handles the {@code onConsentFormDismissed} callback.
	 * Processes the result and notifies the external listener.
	 *
	 * @param args Expected to contain one argument: {@code null} or a {@code FormError} object.
	 * @return Always {@code null}.
	 */
	private Object invokeOnConsentFormDismissed(Object[] args) {
		Logger.debug(_tag, "invokeOnConsentFormDismissed: called");

		try {
			// note: FormError is null if no error has occurred.
			if (args == null || args.length != 1 || (args[0] != null && !UMP.instance()._clsFormError.isInstance(args[0]))) {
				String err = "unexpected arguments";
				Logger.error(_tag, "invokeOnConsentFormDismissed: " + err);

				throw new ReflException(err);
			}

			if (args[0] != null) {
				FormError fe = new FormError(args[0]);
				Logger.error(_tag, "invokeOnConsentFormDismissed: " + fe);

				safelyInvokeOnConsentFlowFinished(fe.toErrorCode());
			} else {
				safelyInvokeOnConsentFlowFinished(UMP.ErrorCode.SUCCESS);
			}

			return null;
		}
		catch (Exception e) {
			Logger.error(_tag, "invokeOnConsentFormDismissed: exception caught");
			Refl.LogException(e);

			safelyInvokeOnConsentFlowFinished(UMP.ErrorCode.UNKNOWN);
		}

		return null;
	}

	/**
	 * Invokes {@link IUMPListener#onConsentFlowFinished(UMP.ErrorCode)} with the given error code.
	 *
	 * @param error The consent error code.
	 */
	private void safelyInvokeOnConsentFlowFinished(UMP.ErrorCode error) {
		safelyInvokeOnConsentFlowFinished(_listener, error);
	}

	/**
	 * Safely invokes {@link IUMPListener#onConsentFlowFinished(UMP.ErrorCode)} on the provided listener.
	 * Wraps the call in a try/catch block to avoid crashes due to client errors.
	 *
	 * @param listener The {@code IUMPListener} to notify.
	 * @param error The consent error code.
	 */
	public static void safelyInvokeOnConsentFlowFinished(IUMPListener listener, UMP.ErrorCode error) {
		// A null listener makes every notification a no-op. Exceptions from the listener are
		// logged and not rethrown, so they never reach the UMP SDK's caller. Errors that are not
		// Exceptions still propagate.
		if (listener != null) {
			try {
				listener.onConsentFlowFinished(error);
			}
			catch (Exception e) {
				Logger.error(_tag, "safelyInvokeOnConsentFlowFinished: exception caught");
				Refl.LogException(e);
			}
		}
	}

	/**
	 * A helper class that extracts and holds the error information from a UMP form error.
	 */
	private static class FormError {
		private final int _code;
		private final String _message;
		
		/**
		 * Constructs a FormError from a UMP form error object.
		 * @throws ReflException if reflection fails.
		 * @throws InvocationTargetException if reflection fails.
		 * @throws IllegalAccessException if reflection fails.
		 */
		FormError(Object formError) throws ReflException, InvocationTargetException, IllegalAccessException {
			Class<?> clsFormError = UMP.instance()._clsFormError;
			
			// The int cast unboxes the reflective result. A null return throws here, and the
			// caller's catch turns it into UNKNOWN.
			_code = (int)Refl.getMethod(clsFormError, "getErrorCode").invoke(formError);
			_message = (String)Refl.getMethod(clsFormError, "getMessage").invoke(formError);
		}
		
		@Override
		public String toString() {
			return "code: '" + _code + "', message: '" + _message + "'";
		}

		/**
		 * Converts the numeric error code into a custom {@link UMP.ErrorCode} enum value.
		 *
		 * @return NETWORK_ERROR if the error is a network issue; otherwise, CONSENT_DIALOG_ERROR.
		 */
		public UMP.ErrorCode toErrorCode() {
			// error code 2 denotes a missing internet connection
			if (_code != 2) {
				// Every code other than 2 maps here, including codes this class does not know.
				return UMP.ErrorCode.CONSENT_DIALOG_ERROR;
			}
			
			return UMP.ErrorCode.NETWORK_ERROR;
		}
	}
}
