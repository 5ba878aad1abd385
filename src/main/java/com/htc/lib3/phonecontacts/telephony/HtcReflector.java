/*
 * Looks up public fields and methods by class name through Class.forName and uses them, either on
 * a given object or statically with a null receiver. Every failure leaves as an
 * IllegalArgumentException wrapping the cause. That includes a null name, a missing class or
 * member, an access error and an exception thrown by the invoked method. Nothing is cached, so
 * each call loads the class and member again.
 */
package com.htc.lib3.phonecontacts.telephony;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HtcReflector {
	public static Object invokeField( Object obj, String fieldName ) {

		try {
			if ( fieldName == null)
				throw new NoSuchMethodException();
			// The class is found from obj's runtime class name, so getField sees public fields of
			// that class and its supertypes. A null obj throws NullPointerException, which is
			// wrapped.
			Field fd = reflectField( obj.getClass().getName(), fieldName );
			return fd.get(obj);
		} catch ( Exception e ) {
			throw new IllegalArgumentException(e);
		}
	}

	public static Object invokeField( String className, String fieldName ) {

		try {
			if ( fieldName == null)
				throw new NoSuchMethodException();
			Field fd = reflectField( className, fieldName );
			// A null receiver works only for static fields. For an instance field, get throws
			// NullPointerException, which is wrapped.
			return fd.get(null);
		} catch ( Exception e ) {
			throw new IllegalArgumentException(e);
		}
	}

	public static Object invokeMethod( Object obj, Object[] args, String methodName, Class...types ) {

		try {
			if ( methodName==null )
				throw new NoSuchMethodException();
			Method method = reflectMethod( obj.getClass().getName(), methodName, types );
			// An InvocationTargetException is wrapped as it stands, so the exception thrown by the
			// target sits two causes deep.
			return method.invoke( obj, args );
		} catch (IllegalAccessException ie) {
			throw new IllegalArgumentException(ie);
		} catch (InvocationTargetException it) {
			throw new IllegalArgumentException(it);
		} catch (NullPointerException ne) {
			throw new IllegalArgumentException(ne);
		} catch ( Exception e ) {
			throw new IllegalArgumentException(e);
		}
	}

	public static Object invokeMethod( String className, Object[] args, String methodName, Class...types ) {

		try {
			if (methodName == null)
				throw new NoSuchMethodException();
			Method method = reflectMethod( className, methodName, types );
			return method.invoke( null, args );
		} catch (IllegalAccessException ie) {
			throw new IllegalArgumentException(ie);
		} catch (InvocationTargetException it) {
			throw new IllegalArgumentException(it);
		} catch (NullPointerException ne) {
			throw new IllegalArgumentException(ne);
		} catch ( Exception e ) {
			throw new IllegalArgumentException(e);
		}
	}

	private static Field reflectField( String className, String fieldName ) {
		try {
			Class classObject = Class.forName( className );
			return classObject.getField( fieldName );
		} catch (Exception e) {
			// The trace is printed here before rethrowing, and the public callers wrap this
			// IllegalArgumentException once more.
			e.printStackTrace();
			throw new IllegalArgumentException(e);
		}
	}

	private static Method reflectMethod( String className, String methodName, Class...types ) {
		try {
			Class classObject = Class.forName( className );
			return classObject.getMethod( methodName, types );
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalArgumentException(e);
		}
	}
}
