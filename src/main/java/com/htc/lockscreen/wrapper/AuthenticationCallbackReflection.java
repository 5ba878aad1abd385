/*
 * Turns authentication callbacks from a wrapper class into overridable methods, building on
 * InterfaceReflection. It supplies the wrapper and invoke-handler class names through two
 * overrides. Its invoke sends each incoming call, by method name, to one of five empty hook
 * methods that subclasses override.
 */
package com.htc.lockscreen.wrapper;

import java.lang.reflect.Method;

public class AuthenticationCallbackReflection extends InterfaceReflection{
	public AuthenticationCallbackReflection(){
		super();
	}

	/**
	 * Method names as the proxy reports them; invoke compares against these exactly.
	 */
	final String METHOD_onAuthenticationFailed = "onAuthenticationFailed";
	final String METHOD_onAuthenticationSucceeded = "onAuthenticationSucceeded";
	final String METHOD_onAuthenticationHelp = "onAuthenticationHelp";
	final String METHOD_onAuthenticationError = "onAuthenticationError";
	final String METHOD_onAuthenticationAcquired = "onAuthenticationAcquired";
	
	@Override
	public String getInvokeClassName(){
		return "com.htc.lockscreen.framework.wrapper.AuthenticationCallbackWrapper$HtcAuthenticationCallbackInvokeHandler";
	}
	
	@Override
	public String getWrapperClassName(){
		return "com.htc.lockscreen.framework.wrapper.AuthenticationCallbackWrapper";
	}
		
	/**
	 * Because dispatch compares names only, argument types are fixed per name: help and error
	 * expect an Integer code and then a CharSequence, acquired expects an Integer, and succeeded
	 * gets its first argument as an opaque Object. Failed, succeeded and help return null after
	 * their hook runs, while error, acquired and any unknown name go on to super.invoke.
	 */
	@Override
    public Object invoke(Object proxy, Method method, Object[] args) { 
        if (method != null) { 
            String methodName = method.getName(); 
            if(METHOD_onAuthenticationFailed.equals(methodName)) {
            	onAuthenticationFailed();
            	return null;
            } else if(METHOD_onAuthenticationSucceeded.equals(methodName)) {
            	onAuthenticationSucceeded(args[0]);
            	return null;
            } else if(METHOD_onAuthenticationHelp.equals(methodName)) {
            	onAuthenticationHelp((Integer)args[0], (CharSequence)args[1]);
            	return null;
            }else if(METHOD_onAuthenticationError.equals(methodName)) {
            	onAuthenticationError((Integer)args[0], (CharSequence)args[1]);
            }else if(METHOD_onAuthenticationAcquired.equals(methodName)) {
            	onAuthenticationAcquired((Integer)args[0]);
            }
        }
        return super.invoke(proxy, method, args);
	}
	public void onAuthenticationFailed() {
        // Empty method body is for inheritance.
    }
	public void onAuthenticationSucceeded(Object result) {
		// Empty method body is for inheritance.
    }
	public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
		// Empty method body is for inheritance.
    }
	public void onAuthenticationError(int errorCode, CharSequence errString) {
        // Empty method body is for inheritance.
    }
	public void onAuthenticationAcquired(int error) {
        // Empty method body is for inheritance.
    }		
}
