/*
 * Aggregated response: a status and message plus the protocol objects collected through
 * addAMPObject, in the order they were added.
 */
package argo.agent.common.protocol.aggregate;

import argo.agent.common.protocol.AMPObject;

import java.util.ArrayList;
import java.util.List;

public class AMPResponse implements AMPAggregatedMessage {
	private int status;
	private String message;
	private List<AMPObject> ampObjects = new ArrayList<AMPObject>();

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Returns the live list, so changes made by callers alter this response.
	 */
	public List<AMPObject> getAmpObjects() {
		return ampObjects;
	}

	@Override
	public void addAMPObject(AMPObject obj) {
		ampObjects.add(obj);
	}
}
