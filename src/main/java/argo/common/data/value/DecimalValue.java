/*
 * Mutable holder of a long that prints as its decimal digits.
 */
package argo.common.data.value;

public class DecimalValue {
	public long value;

	public DecimalValue(long value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return Long.toString(value);
	}
}
