/*
 * Prints each message to standard output; a null message prints as "null".
 */
package argo.common.log;

public class CommonLogger {

	public static void println(Object message) {
		System.out.println(message);
	}
}
