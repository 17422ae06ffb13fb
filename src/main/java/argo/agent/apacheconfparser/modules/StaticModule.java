/*
 * Module subclass whose constructor always passes Module.Type.STATIC with the given name.
 */
package argo.agent.apacheconfparser.modules;

public class StaticModule extends Module {
	public StaticModule(String name) {
		super(name, Module.Type.STATIC);
	}

}
