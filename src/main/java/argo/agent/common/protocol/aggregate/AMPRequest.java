/*
 * Aggregated request made of a command string plus an ordered list of protocol objects filled
 * through addAMPObject.
 */
package argo.agent.common.protocol.aggregate;

import argo.agent.common.protocol.AMPObject;

import java.util.ArrayList;
import java.util.List;

public class AMPRequest implements AMPAggregatedMessage {
	private String requestCommand;
	private List<AMPObject> ampObjects = new ArrayList<AMPObject>();

	public String getRequestCommand() {
		return requestCommand;
	}
	
	public void setRequestCommand(String requestCommand) {
		this.requestCommand = requestCommand;
	}

	/**
	 * Returns the live list itself, so changes made by a caller alter this request.
	 */
	public List<AMPObject> getAmpObjects() {
		return ampObjects;
	}

	@Override
	public void addAMPObject(AMPObject obj) {
		ampObjects.add(obj);
	}
	
	/**
	 * Renders the command in brackets and a comma, then appends each object's toString with no
	 * separator between them. A null command prints as null.
	 */
	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("[");
		stringBuilder.append("reqestCommand=");
		stringBuilder.append(requestCommand);
		stringBuilder.append("]");
		stringBuilder.append(",");
		for (AMPObject ampObject : ampObjects) {
			stringBuilder.append(ampObject.toString());
		}
		
		return stringBuilder.toString();
	}
}
