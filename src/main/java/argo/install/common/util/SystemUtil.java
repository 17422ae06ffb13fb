package argo.install.common.util;

import argo.common.exception.ArgoException;
import argo.common.util.CipherUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.json.JSONObject;

/**
 * 환경 유틸리티
 * 
 */
public class SystemUtil {
	
	public final static boolean isDebugEnabled = Boolean.valueOf(System.getProperty("is_debug_enabled"));

	private final static String START_OF_INSTALL_RESULT_DATA = "##SOIRD##";
	private final static String END_OF_INSTALL_RESULT_DATA = "##EOIRD##";
	
	/**
	 * 현재 OS가 Windows 인지 여부를 확인하여 리턴하는 메소드
	 * 
	 * @return 현재 OS가 Windows 인지 여부
	 */
	public static boolean isWindows() {

		String osName = System.getProperty("os.name");

		// "win" 단어가 포함되어 있으면 Windows 시스템으로 판단
		return osName.toLowerCase().indexOf("win") >= 0;
	}
	
	public static boolean isAix() {

		String osName = System.getProperty("os.name");

		// "aix" 단어가 포함되어 있으면 AIX 시스템으로 판단
		return osName.toLowerCase().indexOf("aix") >= 0;
	}
	
	public static void debug(String message) {
		if (SystemUtil.isDebugEnabled) {
			printlnToConsole(message);
		}
	}

	public static void printlnToConsole() {
		System.out.println();
	}

	public static void printlnToConsole(String message) {
		System.out.println(message);
	}
	
	public static void errlnToConsole() {
		System.err.println();
	}

	public static void errlnToConsole(String message) {
		System.err.println(message);
	}

	public static void printStackTrace(Throwable t) {
		// 항상 에러 로그는 남기고, 디버그 모드인 경우에만 콘솔에도 출력한다.
		String stackTrace = ExceptionUtils.getStackTrace(t);
		
		LogUtil.error(stackTrace, false);
		if (SystemUtil.isDebugEnabled) {
			t.printStackTrace(System.err);
		}
	}
	
	
	public static String getLocalIpAddress() {
		String ipAddress;

		try {
			ipAddress = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			ipAddress = "";
		}

		return ipAddress;
	}
	
	public static String getTimestamp() {
		return getDate(new SimpleDateFormat("yyyyMMddHHmmssSSS"));
	}

	public static String getDate(String format) {
		return getDate(new SimpleDateFormat(format));
	}

	private static String getDate(DateFormat df) {
		return df.format(new Date());
	}	
	
	public static String getTempDirPath() {
		return FileUtil.getConcatPath(EnvUtil.getLenaHome(), "tmp", "lena-installer", getTimestamp());
	}
	/**
	 * status code와 message를 담고, 실행결과를 console에 출력한 후, install 프로세스를 종료하는 메소드
	 * 
	 * @param exitValue install 프로세스의 return code 값
	 * @param status install 결과에 대한 status code
	 * @param message install 결과에 대한 message
	 */
	public static void exit(int exitValue, String status, String message) {
		Map<String, String> resultMap = new HashMap<String, String>();
		exit(exitValue, status, message, resultMap);
	}
	
	/**
	 * status code와 message및 추가 정보를 담고, 실행결과를 console에 출력한 후, install 프로세스를 종료하는 메소드
	 * 
	 * @param exitValue install 프로세스의 return code 값 
	 * @param status install 결과에 대한 status code 
	 * @param message install 결과에 대한 message
	 * @param resultMap install 결과에 대한 추가 정보
	 */
	public static void exit(int exitValue, String status, String message, Map<String, String> resultMap) {
		// 콘솔결과물의 형식은 json과 text 형태로 제공하되 별도 설정을 이용하여 출력하도록 함.
		resultMap.put("RESULT", status);
		resultMap.put("MESSAGE", message);
		
		if("json".equals(EnvUtil.getResultFormat())){
			printlnToConsole(getResultJosnData(resultMap));
		}else{
			printlnToConsole(getResulTextData(resultMap));
		}
		
		// install 프로세스 종료
		System.exit(exitValue);
	}

	/**
	 * install 결과 데이터를 JSON 형태의 문자열로 만들어서 리턴하는 메소드
	 *  
	 * @param resultMap install 결과에 대한 추가 정보
	 * @return install 결과 데이터
	 */
	private static String getResultJosnData(Map<String, String> resultMap) {
		
		JSONObject json = new JSONObject(resultMap);
		
		// SOIRD, EOIRD 문자열로 앞뒤를 감싸서 리턴한다.
		return START_OF_INSTALL_RESULT_DATA + json.toString() + END_OF_INSTALL_RESULT_DATA;
	}
	
	public static boolean isIBMJdk() {
		String javaVmName = System.getProperty("java.vm.name", "");
		
		if (javaVmName.indexOf("IBM") >= 0) {
			return true;
		}
		
		return false;
	}

	public static String getDefaultJvmRoute(String hostname, String servicePort){
		StringBuilder jvmRoute = new StringBuilder();
		
		String md5Hostname = CipherUtil.md5(hostname);
		int md5CutLength = 12;
		if(md5Hostname.length() > md5CutLength){
			md5Hostname = md5Hostname.substring(0, md5CutLength);
		}
		jvmRoute.append(md5Hostname);
		
		
		if (!StringUtil.isNumeric(servicePort)) {
			throw new ArgoException("Service Port should be numeric.");
		}
		jvmRoute.append(new StringBuilder().append(Integer.valueOf(servicePort) * 2).reverse());
		
		return jvmRoute.toString();
	}
	
	public static String getDefaultJvmRoute(String servicePort){
		return getDefaultJvmRoute(EnvUtil.getHostname(), servicePort);
	}
	
	public static String getJvmBit() {

		String jvmBit = null;
		
		if(StringUtil.isBlank(jvmBit)){
			jvmBit = System.getProperty("sun.arch.data.model");
		}
		
		if(StringUtil.isBlank(jvmBit)){
			jvmBit = System.getProperty("com.ibm.vm.bitmode");
		}
		
		// 확인할 수 없으면 32bit로 간주
		if(StringUtil.isBlank(jvmBit)){
			jvmBit = "32";
		}
		
		return jvmBit;
	}
	
	
	/**
	 * install 결과 데이터를 텍스트 형태의 문자열로 만들어서 리턴하는 메소드
	 *  
	 * @param resultMap install 결과에 대한 추가 정보
	 * @return install 결과 데이터
	 */
	private static String getResulTextData(Map<String, String> resultMap) {
		Set<String> keys = resultMap.keySet();
		Iterator<String> it = keys.iterator();
		StringBuilder resultStr = new StringBuilder();
		resultStr.append("========================= Execution Result ========================").append(FileUtil.lineSeparator);
		while(it.hasNext()){
			String key = it.next();
			resultStr.append(key + " : " + resultMap.get(key)).append(FileUtil.lineSeparator);
		}
		resultStr.append("===================================================================").append(FileUtil.lineSeparator);
		
		return resultStr.toString();
	}
	
	
	public static  void  checkWindowsServiceFile(){
		if(!isWindows()){
			return;
		}
		
		String sourceFilePath = FileUtil.getConcatPath(EnvUtil.getLenaHome(), "etc", "win-daemon","arch32","service.exe");
		String targetFilePath = FileUtil.getConcatPath(EnvUtil.getLenaHome(), "bin", "service.exe");
		
		if("64".equals(getJvmBit())){
			sourceFilePath = FileUtil.getConcatPath(EnvUtil.getLenaHome(), "etc", "win-daemon","amd64","service.exe");
		}
		
		if(!FileUtil.exists(targetFilePath)){
			FileUtil.copyFile(sourceFilePath, targetFilePath);
		}
	}

}
