/*
 * Module subclass whose constructor always passes Type.SHARED with the given name.
 */
package argo.agent.apacheconfparser.modules;

public class SharedModule extends Module {
	public SharedModule(String name) {
		super(name, Type.SHARED);
	}

}
