/*
 * Contract for messages that collect protocol objects one at a time.
 */
package argo.agent.common.protocol.aggregate;

import argo.agent.common.protocol.AMPObject;

public interface AMPAggregatedMessage {
	void addAMPObject(AMPObject obj);
}
