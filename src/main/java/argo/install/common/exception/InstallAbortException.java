/*
 * Unchecked signal that the user chose to quit; ArgumentReader throws it when q or Q is entered or
 * console password input ends.
 */
package argo.install.common.exception;

import argo.common.exception.ArgoException;

public class InstallAbortException extends ArgoException {
	private static final long serialVersionUID = -8979516899431744658L;

	public InstallAbortException() {
	}

	public InstallAbortException(String message) {
		super(message);
	}

	public InstallAbortException(Throwable cause) {
		super(cause);
	}

	public InstallAbortException(String message, Throwable cause) {
		super(message, cause);
	}

}
