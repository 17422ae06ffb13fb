/*
 * Describes one file to be packed into an archive: which base directory it comes from, where it
 * sits on disk, and where it goes inside the archive. Instances are plain mutable holders, and
 * their fields stay null until the full constructor or the setters fill them.
 */
package argo.install.common.vo.cloneinfo;

public class ServerCompressFile {
	//文件类型
	public static final String SERVER_BASE = "SERVER_BASE"; //服务器根目录的文件
	public static final String APP_BASE = "APP_BASE"; //应用目录下的文件
	public static final String DOC_BASE = "DOC_BASE"; //webroot目录下的文件
	
	/**
	 * Expected to hold one of the three constants above, though nothing here checks the value.
	 */
	private String fileType; 
	private String absoluteSourcePath; //绝对路径
	private String relativeCompressPath;//相对于压缩包的路径
	
	/**
	 * Leaves every field null, so callers must set them before use.
	 */
	public ServerCompressFile() {
		
	}
	
	public ServerCompressFile(String fileType, String absoluteSourcePath,
			String relativeCompressPath) {
		this.fileType = fileType;
		this.absoluteSourcePath = absoluteSourcePath;
		this.relativeCompressPath = relativeCompressPath;
	}
	/**
	 * @return the fileType
	 */
	public String getFileType() {
		return fileType;
	}
	/**
	 * @param fileType the fileType to set
	 */
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	/**
	 * @return the absoluteSourcePath
	 */
	public String getAbsoluteSourcePath() {
		return absoluteSourcePath;
	}
	/**
	 * @param absoluteSourcePath the absoluteSourcePath to set
	 */
	public void setAbsoluteSourcePath(String absoluteSourcePath) {
		this.absoluteSourcePath = absoluteSourcePath;
	}
	/**
	 * @return the relativeCompressPath
	 */
	public String getRelativeCompressPath() {
		return relativeCompressPath;
	}
	/**
	 * @param relativeCompressPath the relativeCompressPath to set
	 */
	public void setRelativeCompressPath(String relativeCompressPath) {
		this.relativeCompressPath = relativeCompressPath;
	}	
	
	
}
