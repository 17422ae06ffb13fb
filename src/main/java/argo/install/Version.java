/*
 * Prints version information: a base section with the release version, LENA home and Java home,
 * then one numbered section per module that has installed servers. Each module section lists its
 * servers' ids and versions. Modules are checked in a fixed order: manager, SE, EE, session, web.
 * Errors are printed to the console, and no exit code is set.
 */
package argo.install;

import argo.install.common.type.InstallServerType;
import argo.install.common.util.EnvUtil;
import argo.install.common.util.InstallInfoUtil;
import argo.install.common.util.ReleaseInfoUtil;
import argo.install.common.util.SystemUtil;
import argo.install.common.vo.installinfo.Server;
import argo.install.common.vo.releaseinfo.ReleaseInfo;
import argo.install.common.vo.releaseinfo.ReleaseModule;

import java.util.List;

public class Version
{
    /**
     * Section counter shared across showServerInfo calls. Base information takes 1, and each
     * printed module takes the next number, so numbering stays contiguous when modules are
     * skipped. It is only ever incremented, so numbers would continue if execute ran twice.
     */
    private static int showIdx = 1;
 
	public static void main(String[] args) {		
		try {
			execute();
		} catch (Throwable e) {
			SystemUtil.printStackTrace(e);
			SystemUtil.printlnToConsole(e.getMessage());
		}
	}	
	
	private static void execute() 
	{		
		ReleaseInfo releaseInfo = ReleaseInfoUtil.getReleaseInfo();

		SystemUtil.printlnToConsole("LENA Version Information");
		SystemUtil.printlnToConsole(showIdx + ". Base Information");
		SystemUtil.printlnToConsole(" - Version : " + releaseInfo.getVersion());
		SystemUtil.printlnToConsole(" - LENA_HOME : " + EnvUtil.getLenaHome());
		SystemUtil.printlnToConsole(" - JAVA_HOME : " + EnvUtil.getUserJavahome());
		SystemUtil.printlnToConsole("");
		
		showServerInfo(releaseInfo.getReleaseModule(InstallServerType.LENA_MANAGER.getServerType()));
		showServerInfo(releaseInfo.getReleaseModule(InstallServerType.LENA_SE.getServerType()));
		showServerInfo(releaseInfo.getReleaseModule(InstallServerType.LENA_EE.getServerType()));
        showServerInfo(releaseInfo.getReleaseModule(InstallServerType.LENA_SESSION.getServerType()));
		showServerInfo(releaseInfo.getReleaseModule(InstallServerType.LENA_WEB.getServerType()));		
	}

	private static void showServerInfo(ReleaseModule releaseModule) 
	{
		if ( releaseModule == null ) {
			return;
		}
		
		List<Server> serverList = InstallInfoUtil.getServerList(releaseModule.getId());
		if ( serverList.size() == 0 ) {
			return;
		}
		
		// If only SE and web have servers, they print as sections 2 and 3, with their servers
		// numbered 2.1, 2.2 and so on.
		int idx = ++showIdx;		
		SystemUtil.printlnToConsole(idx + ". " + releaseModule.getId());
		
		for ( int i = 0; i < serverList.size(); i++ ) {
			Server server = serverList.get(i);
			SystemUtil.printlnToConsole(" " + idx + "." + (i+1) + " - id : " + server.getId() + " / version : " + server.getVersion());
		}
	}	
}
