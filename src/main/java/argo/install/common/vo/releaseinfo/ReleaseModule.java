/*
 * Pairs a module id with its version; both are fixed by the constructor, and ReleaseInfo keys
 * modules by the id.
 */
package argo.install.common.vo.releaseinfo;

public class ReleaseModule {
	private String id;
	private String version;

	public ReleaseModule(String id, String version) {
		this.id = id;
		this.version = version;
	}

	public String getId() {
		return id;
	}

	public String getVersion() {
		return version;
	}
}
