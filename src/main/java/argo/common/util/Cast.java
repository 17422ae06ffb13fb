/*
 * Wraps a string and parses it as a decimal int after trimming it.
 */
package argo.common.util;

public class Cast {

	private String value;

	public Cast(String value) {
		this.value = value;
	}

	public int cint() {
		return Integer.parseInt(value.trim());
	}
}
