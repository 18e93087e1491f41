/*
 * Checked, so callers of the reflection helpers must catch or declare it.
 */
package com.bradero.ghsdk.reflection;

/**
 * Thrown when a reflective call cannot be made as expected.
 */
public class ReflException extends Exception {
	
	public ReflException(String message) {
		super(message);
	}
}
