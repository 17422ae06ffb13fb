/*
 * Integer status codes for responses: zero is normal, one is error.
 */
package argo.agent.common.protocol;

public class AMPResponseStatus {
	public static final int STATUS_NORMAL = 0;
	public static final int STATUS_ERROR = 1;
}
