/*
 * Reflection helpers for code that reaches an SDK only by class name: a method lookup that fails
 * with a checked ReflException, default Object methods for proxy invocation handlers, and
 * stack-trace logging under the tag refl.
 */
package com.bradero.ghsdk.reflection;

import android.util.Log;

import com.bradero.ghsdk.Logger;

import java.lang.reflect.Method;

/**
 * Helpers for calling classes that are only known by name at run time.
 */
public class Refl {
	
	private static final String _tag = "refl";
	
	/**
	 * Finds a public method.
	 * @throws ReflException if the class has no such method.
	 */
	public static Method getMethod(Class<?> cls, String name, Class<?>... parameterTypes) throws ReflException {
		try {
			return cls.getMethod(name, parameterTypes);
		}
		catch (NoSuchMethodException e) {
			throw new ReflException("no method " + cls.getName() + "." + name);
		}
	}
	
	/**
	 * Answers the {@link Object} methods called on a proxy by the proxy's own identity.
	 * @throws ReflException for any other method.
	 */
	public static Object invokeObjectMethod(Object proxy, Method method, Object[] args) throws ReflException {
		// Uses the identity hash because calling proxy.hashCode() would be routed back to the
		// handler and recurse; a hash of 0x1b6d3586, for example, makes toString end in @1b6d3586.
		int hash = System.identityHashCode(proxy);
		switch (method.getName()) {
			case "equals" -> {
				return proxy == args[0];
			}
			case "hashCode" -> {
				return hash;
			}
			case "toString" -> {
				return proxy.getClass().getName() + "@" + Integer.toHexString(hash);
			}
		}
		throw new ReflException("unexpected method " + method.getName());
	}
	
	/**
	 * Logs an exception with its stack trace.
	 */
	public static void LogException(Exception e) {
		Logger.error(_tag, Log.getStackTraceString(e));
	}
}
