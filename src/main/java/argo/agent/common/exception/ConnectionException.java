/*
 * Agent exception built only from the cause of a connection failure.
 */
package argo.agent.common.exception;

public class ConnectionException extends RuntimeAgentException {

	private static final long serialVersionUID = 4186331712957020615L;

	public ConnectionException(Throwable cause) {
		super(cause);
	}
}
