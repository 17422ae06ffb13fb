/*
 * Gathers, for one Server, the files to be compressed, keeping at most one entry for each absolute
 * source path. Callers add entries, can check whether a path is already present, and read the
 * entries back as a list.
 */
package argo.install.common.vo.cloneinfo;

import argo.install.common.vo.installinfo.Server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerCompressInfo {
	private Server server;
	/**
	 * A second file with the same absolute source path replaces the earlier entry.
	 */
	private Map<String, ServerCompressFile> serverCompressFileMap;
	
	public ServerCompressInfo() {
		serverCompressFileMap = new HashMap<String, ServerCompressFile>();
	}
	
	/**
	 * @return the server
	 */
	public Server getServer() {
		return server;
	}
	/**
	 * @param server the server to set
	 */
	public void setServer(Server server) {
		this.server = server;
	}
	/**
	 * @return the serverCompressFileList
	 */
	public List<ServerCompressFile> getServerCompressFileList() {
		// Builds a new list on each call, so changing it leaves the map untouched, and the HashMap
		// gives no fixed order.
		List<ServerCompressFile> list = new ArrayList<ServerCompressFile>();
		list.addAll(this.serverCompressFileMap.values());
		return list;
	}
	/**
	 * @param serverCompressFile the file to add, keyed by its absolute source path
	 */
	public void addServerCompressFile(ServerCompressFile serverCompressFile) {
		this.serverCompressFileMap.put(serverCompressFile.getAbsoluteSourcePath(), serverCompressFile);
	}
	
	public boolean existsServerCompressFile(String fileFullPath) {
		return this.serverCompressFileMap.containsKey(fileFullPath);
	}
	
	
}
