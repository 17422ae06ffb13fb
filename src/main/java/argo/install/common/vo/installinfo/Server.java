/*
 * Holds one installed server's record as plain String fields with getters and setters and no
 * checks or conversion. The port is kept as text, which is why ApacheServerCloneInstaller tests it
 * with StringUtil.isNumeric before use; every field is returned exactly as set, and is null until
 * then.
 */
package argo.install.common.vo.installinfo;

public class Server {
	private String id;
	private String port;
	private String type;
	private String path;
	private String recovery;
	private String version;
	private String cdate;
	private String udate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getRecovery() {
		return recovery;
	}

	public void setRecovery(String recovery) {
		this.recovery = recovery;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCdate() {
		return cdate;
	}

	public void setCdate(String cdate) {
		this.cdate = cdate;
	}

	public String getUdate() {
		return udate;
	}

	public void setUdate(String udate) {
		this.udate = udate;
	}
}
