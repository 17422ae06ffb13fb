/*
 * Name and value pair bound as an XPath variable, as $id is bound to a server id.
 */
package argo.install.common.resolver;

public class XpathVariable {
	private String name;
	private Object value;

	public XpathVariable(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
