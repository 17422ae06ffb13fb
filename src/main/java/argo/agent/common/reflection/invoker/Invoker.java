/*
 * Wraps a reflected method and caches its declaring class and parameter types. invoke calls that
 * method on a given target with the given arguments.
 */
package argo.agent.common.reflection.invoker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Invoker {
	private Class<?> type;
	private Class<?>[] parameterTypes;
	private Method method;
	
	public Invoker(Method method) {
		this.method = method;
		this.type = method.getDeclaringClass();
		this.parameterTypes = method.getParameterTypes();
	}
	
	public Object invoke(Object target, Object[] args)
			throws IllegalAccessException, InvocationTargetException {
		// Exceptions thrown by the method itself arrive wrapped in InvocationTargetException.
		return method.invoke(target, args);
	}
	
	public Class<?>[] getParameterTypes() {
		return parameterTypes;
	}
	
	public Class<?> getType() {
		return type;
	}
}
