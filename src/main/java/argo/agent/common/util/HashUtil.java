package argo.agent.common.util;

public class HashUtil {

	/**
	 * @return a hash of the text that is the same in every JVM
	 */
	public static int hash(String text) {
		// String.hashCode is fixed by the language specification
		return text.hashCode();
	}
}
