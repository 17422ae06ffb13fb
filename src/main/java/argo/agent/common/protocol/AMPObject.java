/*
 * Common contract for protocol objects that report an integer type code.
 */
package argo.agent.common.protocol;

public interface AMPObject {
	int getType();
}
