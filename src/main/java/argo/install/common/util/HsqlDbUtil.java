/*
 * Opens the embedded file-mode HSQLDB database stored in a storage directory under lena.home and
 * runs update statements on it. The executeUpdate variants that open their own connection run
 * their statements, issue SHUTDOWN so the database is closed and written to disk, then close the
 * connection. The variant taking a Connection leaves shutdown and closing to its caller.
 */
package argo.install.common.util;

import argo.common.exception.ArgoException;
import argo.install.common.type.InstallServerType;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

public class HsqlDbUtil {
	public static String getDbDirPath() {
		return FileUtil.getConcatPath(EnvUtil.getLenaHome(), "modules", InstallServerType.LENA_MANAGER.getServerType(), "storage");
	}
	
	public static String getUrl() {
		return getUrl(getDbDirPath());
	}
	
	public static String getUrl(String dbDirPath) {
		String dbPath = FileUtil.getConcatPath(dbDirPath, "manager");
		// hsqldb.lock_file=false tells HSQLDB not to create a lock file for the database files.
		return "jdbc:hsqldb:file:" + dbPath + ";hsqldb.lock_file=false";
    }
	
	public static String getId() {
		return "sa";
	}
	
	public static String getPw() {
		return "";
	}
	
	public static Connection getConnection() {
		return getConnection(getUrl(), getId(), getPw());
	}
	
	public static Connection getConnection(String url, String id, String pw) {
		Connection conn = null;
    	try {
			// Loads the HSQLDB driver class so DriverManager can find it; any failure, including a
			// missing driver, becomes ArgoException.
			Class.forName("org.hsqldb.jdbcDriver");
			conn = DriverManager.getConnection(url, id, pw);
		} catch (Throwable e) {
			throw new ArgoException("Fail to connect to hsql database", e);
		}
		return conn;
	}
	
	public static int executeUpdate(String query) {
		Connection conn = null;
		int result = 0;
	    try {
	    	conn = getConnection();
	    	result = executeUpdate(conn, query);	    	
	    	executeUpdate(conn, "SHUTDOWN");
	    }catch (Throwable e) {
	    	throw new ArgoException("Fail to execute to sql \'" + query + "\'", e);
		}finally {
			close(conn);
		}
	    return result;
	}
	
	public static int executeUpdate(Connection conn, String query) {
		Statement stmt = null;
		int result = 0;
		try{
			stmt = conn.createStatement();
			result = stmt.executeUpdate(query);
		}catch (Throwable e) {
	    	throw new ArgoException("Fail to execute to sql", e);
		}finally{
			close(stmt);
		}
		return result;
	}
	
	public static int[] executeUpdate(List<String> queryList) {
		String[] queryArray = new String[queryList.size()];
		queryList.toArray(queryArray);
		return executeUpdate(queryArray);
	}
	
	/**
	 * Blank entries are skipped and keep 0 in their result slot, so ["A", "", "B"] returns the
	 * counts for A and B with a 0 between them. If any statement fails, SHUTDOWN is not reached,
	 * though the connection is still closed.
	 */
	public static int[] executeUpdate(String[] queryArray) {
		int[] result = new int[queryArray.length];
		Connection conn = null;
		try{
			conn = getConnection();
			
			for(int i = 0; i < queryArray.length; i++) {
				if(StringUtil.isBlank(queryArray[i]) == false) {
					result[i] = executeUpdate(conn, queryArray[i]);	
				}
			}
			executeUpdate(conn, "SHUTDOWN");
		}catch (Throwable e) {
	    	throw new ArgoException("Fail to execute to sql", e);
		}finally{
			close(conn);
		}
	    return result;
	}
	
	/**
	 * Close errors are swallowed so cleanup cannot replace the exception already being thrown.
	 */
	public static void close(Connection obj) {
		try{
			if(obj != null) obj.close();
		}catch (Throwable e){}
	}

	public static void close(Statement obj) {
		try{
			if(obj != null) obj.close();
		}catch (Throwable e){ }
	}

}
