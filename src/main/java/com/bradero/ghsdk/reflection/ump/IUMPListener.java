/*
 * Single-method interface, so callers may pass a lambda or method reference.
 */
package com.bradero.ghsdk.reflection.ump;

/**
 * The app's listener, told how the consent flow ended.
 */
public interface IUMPListener {
	
	void onConsentFlowFinished(UMP.ErrorCode error);
}
