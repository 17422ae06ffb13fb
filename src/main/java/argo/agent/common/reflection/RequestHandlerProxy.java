/*
 * Maps request names to annotated handler methods found by scanning a package, then dispatches
 * requests by name. load must run before execute can find anything. The map is static and
 * concurrent, so every caller shares the same handlers and repeated loads add to or overwrite
 * them.
 */
package argo.agent.common.reflection;

import argo.agent.common.annotations.RequestHandler;
import argo.agent.common.exception.RuntimeAgentException;
import argo.agent.common.reflection.invoker.Invoker;
import argo.agent.common.util.ClassScanUtil;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.corn.cps.ClassFilter;

public class RequestHandlerProxy {
	private static final Map<String, Invoker> handlers = 
			new ConcurrentHashMap<String, Invoker>();
	
	public static void load(String basePackage) {
		List<Class<?>> classList =
				ClassScanUtil.scanClasses(new ClassFilter().packageName(basePackage));
		for (Class<?> targetClass : classList) {
			Method[] methods = targetClass.getDeclaredMethods();
			for (Method method : methods) {
				RequestHandler requestHandler = 
					method.getAnnotation(RequestHandler.class);
				if (requestHandler != null) {
					String request = requestHandler.value();
					// A later method with the same annotation value replaces the earlier one, so
					// each name keeps only one handler.
					handlers.put(request, 
							new Invoker(method));
				}
			}
		}
	}
	
	public static Object execute(String request, 
			Object[] args) throws Exception {
		Invoker invoker = handlers.get(request);
		// Unknown names fail here, before any instance is created.
		if (invoker == null) {
			throw new RuntimeAgentException("There is no request : [" + request + "]");
		}
		
		// Each call creates a fresh instance of the declaring class through its no-argument
		// constructor, so instance fields never carry over between requests.
		Object object =	invoker.getType().newInstance();
		return invoker.invoke(object, args);
	}
	
	public static int getHandlerSize() {
		return handlers.size();
	}
}
