/*
 * Agent exception built from a message alone; it is not java.util.concurrent's TimeoutException.
 */
package argo.agent.common.exception;

public class TimeoutException extends RuntimeAgentException {

	private static final long serialVersionUID = -2284757317532296716L;

	public TimeoutException(String message) {
		super(message);
	}
}
