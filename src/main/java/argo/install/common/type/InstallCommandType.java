/*
 * Enumerates installer commands, each with its command word, a description and a space-separated
 * list of the node types that offer it. getCommands builds the help listing, with one indented
 * "command :", tab, description line for each command available to a node type.
 */
package argo.install.common.type;

public enum InstallCommandType {
	COMPILE("compile", "Compile Server(Web Server only)", "lena-web lena-cloud"),
	CREATE("create", "Create Server", "lena-web lena-standard lena-enterprise lena-exclusive lena-cloud"),
	CLONE("clone", "Clone Server", "lena-web lena-standard lena-enterprise lena-exclusive lena-cloud"),
	DELETE("delete", "Delete Server", "lena-web lena-standard lena-enterprise lena-exclusive lena-cloud"),
	COMPRESS("compress", "Compress Server", "lena-web lena-standard lena-enterprise lena-exclusive lena-cloud"),
	UNCOMPRESS("uncompress", "Uncompress Server", "lena-web lena-standard lena-enterprise lena-exclusive lena-cloud");
	
    private String command;
    private String desc;
    private String nodeType;
    
    InstallCommandType(String command, String desc, String nodeType) {
        this.command = command;
        this.desc = desc;
        this.nodeType = nodeType;
    }
    
    public String getCommand() {
    	return this.command;
    }
    
    public String getDesc() {
    	return this.desc;
    }
    
    public String getNodeType() {
    	return this.nodeType;
    }
    
    /**
     * Every constant includes the default node type, so this lists all six commands.
     */
    public static String getCommands() {
    	return getCommands("lena-cloud");
    }
    
    public static String getCommands(String nodeType) {
    	StringBuilder sb = new StringBuilder();
    	for(InstallCommandType type : values()) {
    		// A plain substring test, so a partial token such as "web" also matches.
    		if(type.nodeType.contains(nodeType)) {
                sb.append("   " + type.getCommand() + " :\t" + type.getDesc() + "\n");
    		}
    	}
    	return sb.toString();
    	
    }
}
