/*
 * Unchecked exception used across the code, with the four standard RuntimeException constructors
 * for message and cause.
 */
package argo.common.exception;

public class ArgoException extends RuntimeException {
	private static final long serialVersionUID = 3283744916386317407L;

	public ArgoException() {
	}

	public ArgoException(String message) {
		super(message);
	}

	public ArgoException(Throwable cause) {
		super(cause);
	}

	public ArgoException(String message, Throwable cause) {
		super(message, cause);
	}
}
