/*
 * Supplies values for XPath $variables from a map filled through addVariable before evaluation;
 * adding a name again replaces its value, and an unregistered name resolves to null.
 */
package argo.install.common.resolver;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathVariableResolver;

public class ArgoXPathVariableResolver implements XPathVariableResolver {

	private Map<QName, Object> variableMap = new HashMap<QName, Object>();

	public void addVariable(QName name, Object value) {
		variableMap.put(name, value);
	}

	public Object resolveVariable(QName variableName) {
		return variableMap.get(variableName);
	}

}
