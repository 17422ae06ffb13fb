/*
 * Describes one release: its version, node type and the modules it ships, looked up by module id.
 */
package argo.install.common.vo.releaseinfo;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReleaseInfo {
	private String version;
	private String nodeType;
	/**
	 * Insertion order is kept, and adding a module whose id is already present replaces it in
	 * place.
	 */
	private Map<String, ReleaseModule> releaseModuleMap = new LinkedHashMap<String, ReleaseModule>();

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public void addReleaseModule(ReleaseModule releaseModule) {
		releaseModuleMap.put(releaseModule.getId(), releaseModule);
	}

	/**
	 * @return the module, null when the release lacks it
	 */
	public ReleaseModule getReleaseModule(String id) {
		return releaseModuleMap.get(id);
	}
}
