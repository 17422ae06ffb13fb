package argo.agent.apacheconfparser.modules;

/**
 * Class model of an Apache server module, compiled in (static) or loaded (shared).
 */
public class Module {

	public enum Type {
		STATIC, SHARED
	}

	private String name;
	private Type type;

	public Module(String name, Type type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public Type getType() {
		return type;
	}
}
