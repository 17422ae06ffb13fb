/*
 * Mutable holder of a string; toString returns it as it is, even null.
 */
package argo.common.data.value;

public class TextValue {
	public String value;

	public TextValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
