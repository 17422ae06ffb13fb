/*
 * Unchecked exception used here to wrap failures in property loading, command execution and
 * message conversion, with message and cause constructors.
 */
package argo.agent.common.exception;

public class RuntimeAgentException extends RuntimeException{

	private static final long serialVersionUID = 5757905594647825028L;
	
	public RuntimeAgentException(){
		super();
	}
	
	public RuntimeAgentException(String message){
		super(message);
	}

	public RuntimeAgentException(String message,Throwable cause){
		super(message, cause);
	}
	
	public RuntimeAgentException(Throwable cause){
		super(cause);
	}
}
