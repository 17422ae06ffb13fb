/*
 * Command-line tool that runs a named modification, taking the action from the second argument;
 * only the manager password reset is recognised. The reset checks that a manager is installed,
 * reads its port from the manager environment script and reads the user id and new password. It
 * then posts them to the local manager's reset endpoint and reports the JSON reply. Failures
 * surface as ArgoException, unchecked here since execute declares no throws. main maps
 * InstallAbortException to exit code 2 and any other throwable to 1 after printing its stack
 * trace.
 */
package argo.install;

import argo.common.exception.ArgoException;
import argo.install.common.console.ArgumentReader;
import argo.install.common.exception.InstallAbortException;
import argo.install.common.type.InstallServerType;
import argo.install.common.util.EnvUtil;
import argo.install.common.util.FileUtil;
import argo.install.common.util.HttpUtil;
import argo.install.common.util.InstallInfoUtil;
import argo.install.common.util.SystemUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Modify {

	public static void main(String[] args) {
		if ( args.length < 2 ) {
			System.out.println("Invalid Command.");
			System.exit(1);
		}
			
		try {
			execute(args);
		} catch (InstallAbortException e) {
			SystemUtil.printlnToConsole(e.getMessage());
			System.exit(2);
		} catch (Throwable e) {
			SystemUtil.printStackTrace(e);
			SystemUtil.printlnToConsole(e.getMessage());
			System.exit(1);
		}
	}
	
	private static void execute(String[] args) {
		// args[0] is not read here; the action is the second argument, and further arguments start
		// at index 2.
		String action = args[1];
		
		boolean accept = false;
		if ("/manager/password/reset".equals(action)) {
			resetManagerPassword(args); accept = true;
		}
		
		if ( !accept ) {
			throw new ArgoException("There is no matching modifier. Check the arguments");
		}
	}

	private static void resetManagerPassword(String[] args) {
		SystemUtil.printlnToConsole("+-------------------------------------------------------------------------------");
		SystemUtil.printlnToConsole("| 1. USER_ID is the user id to reset                                            ");
		SystemUtil.printlnToConsole("|    ex : admin                                                                 ");
		SystemUtil.printlnToConsole("| 2. NEW_PASSWORD is the password to change                                     ");
		SystemUtil.printlnToConsole("|    - password rule #1 : more than 8 length                                    ");
		SystemUtil.printlnToConsole("|    - password rule #2 : inclusion of one or more alphabet characters          ");
		SystemUtil.printlnToConsole("|    - password rule #3 : inclusion of one or more numerical digits             ");
		SystemUtil.printlnToConsole("|    - password rule #4 : inclusion of one or more special characters           ");
		SystemUtil.printlnToConsole("+-------------------------------------------------------------------------------");
		
		if ( !InstallInfoUtil.existsServer(InstallServerType.LENA_MANAGER.getServerType())  ) {
			throw new ArgoException("manager is not installed in this node.");
		}
		
		String managerServicePort = "7700";
		// The port is read from SERVICE_PORT in env-manager.bat on Windows and in env-manager.sh
		// elsewhere, both in the bin directory under LENA home.
		if ( SystemUtil.isWindows() ) {
			managerServicePort = FileUtil.getShellVariable(FileUtil.getConcatPath(EnvUtil.getLenaHome(),"bin", "env-manager.bat"), "SERVICE_PORT");
		}
		else {
			managerServicePort = FileUtil.getShellVariable(FileUtil.getConcatPath(EnvUtil.getLenaHome(),"bin", "env-manager.sh"), "SERVICE_PORT");		
		}
		// The request goes to the loopback address, so the manager must run on this node.
		String resetPwUrl = "http://127.0.0.1:" + managerServicePort  + "/lena/management/common/resetPw";
		
		// Arguments are consumed from index 2 in order, user id first and new password second.
		ArgumentReader ar = new ArgumentReader(args, 2);
		String usrId = ar.readNextArgument("USER_ID");
		String newPw = ar.readPassword("NEW_PASSWORD");
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("usrId", usrId));
		params.add(new BasicNameValuePair("newPw", newPw));
		
		Header[] headers = new Header[] {
			new BasicHeader("accept", "application/json")	
		};
		
		try {
			
			String responseTxt = HttpUtil.sendPost(resetPwUrl, params, headers);
			JSONObject responseJson = new JSONObject(responseTxt);
			// getString throws JSONException when result or message is missing, and the catch
			// below wraps that in ArgoException.
			String result = responseJson.getString("result");
			String message = responseJson.getString("message");
			
			// Only the exact result "fail" is an error; any other result prints the server's
			// message.
			if ( "fail".equals(result) ) {
				throw new ArgoException("Fail to reset password. '" + message + "'");
			}
			else {
				SystemUtil.printlnToConsole(message);
			}			
		} 
		catch (ArgoException e) {
			// The "fail" ArgoException thrown above is also caught here and, lacking a
			// ConnectException cause, is rethrown unchanged. An ArgoException caused by
			// ConnectException is rethrown with a hint to check that the manager is alive.
			if (e.getCause() instanceof ConnectException) {
				throw new ArgoException("Fail to reset password. Check if manager is alive. '" + e.getMessage() + "'", e);
			}
			throw e;
		}
		catch (JSONException e) {
			throw new ArgoException(e);
		}
	}
}
