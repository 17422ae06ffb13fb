/*
 * Enumerates installable server types, each with an identifier, a description, a display flag and
 * the space-separated node types that support it. getServerTypes builds the help listing of
 * displayed types, and getInstallServerType maps an identifier back to its constant.
 */
package argo.install.common.type;

import argo.common.exception.ArgoException;

public enum InstallServerType {
	APACHE_SERVER("apache-server", "Apache Server", false, "lena-web lena-cloud"),
	LENA_SE("lena-se", "LENA Application Server(Standard Edition)", true, "lena-standard lena-enterprise lena-exclusive lena-cloud"),
	LENA_EE("lena-ee", "LENA Application Server(Enterprise Edition)", true, "lena-enterprise lena-exclusive lena-cloud"),
	LENA_SESSION("lena-session", "LENA Session Server", true, "lena-enterprise lena-exclusive lena-cloud"),
	LENA_WEB("lena-web", "LENA Web Server", true, "lena-web lena-cloud"),
	LENA_MANAGER("lena-manager", "LENA Manager", true, "lena-standard lena-enterprise lena-exclusive lena-cloud");
	
    private String serverType;
    private String desc;
    private boolean display;
    private String nodeType;
    
    InstallServerType(String serverType, String desc, boolean display, String nodeType) {
        this.serverType = serverType;
        this.desc = desc;
        this.display = display;
        this.nodeType = nodeType;
    }
    
    public String getServerType() {
    	return this.serverType;
    }
    
    public String getDesc() {
    	return this.desc;
    }
    
    public String getNodeType() {
    	return this.nodeType;
    }
    
    public static String getServerTypes(String nodeType) {
    	StringBuilder sb = new StringBuilder();
    	for(InstallServerType type : values()) {
    		// Types with display false (here only APACHE_SERVER) are left out, and node-type
    		// matching is a substring test. With the default node type, five of the six types are
    		// listed.
    		if(type.display && type.nodeType.contains(nodeType)) {
                sb.append("   " + type.getServerType() + " :\t" + type.getDesc() + "\n");
    		}
    	}
    	return sb.toString();
    	
    }
    
    public static String getServerTypes() {
    	return getServerTypes("lena-cloud");
    }
    
    /**
     * Turns hyphens into underscores and upper-cases the result, so "lena-se" becomes LENA_SE. An
     * unknown name, or null, fails inside the try and is reported as ArgoException.
     */
    public static InstallServerType getInstallServerType(String serverType) {
    	InstallServerType type = null;
    	try {
    		type = valueOf(serverType.replace("-", "_").toUpperCase());
		} catch (Throwable e) {
			throw new ArgoException("There is no matching type", e);
		}
    	
    	return type;
    }
}
