/*
 * Holds integer type codes for protocol objects, each computed once at class load by hashing a
 * fixed name string with HashUtil.
 */
package argo.agent.common.protocol;

import argo.agent.common.util.HashUtil;

public class AMPObjectType {
	public static final int REQUEST_HEADER = HashUtil.hash("REQUEST_HEADER");
	public static final int RESPONSE_HEADER = HashUtil.hash("RESPONSE_HEADER");
	public static final int MESSAGE_MAP = HashUtil.hash("MESSAGE_MAP");
	public static final int DISK_FILE = HashUtil.hash("DISK_FILE");
}
