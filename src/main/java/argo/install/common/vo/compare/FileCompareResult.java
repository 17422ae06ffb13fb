/*
 * Records one difference found when comparing two directory trees: the file involved, whether it
 * is new, deleted or modified, and both root paths. getRelativePath picks a root by the type and
 * relativizes the file's absolute path against it.
 */
package argo.install.common.vo.compare;

import argo.install.common.util.FileUtil;

import java.io.File;

public class FileCompareResult {

    /**
     * Kind of difference; DELETED is the only value that makes getRelativePath use the first root.
     */
    public enum Type {
        NEW, DELETED, MODIFIED
    }


    private String compareRootDirPath1;
    private String compareRootDirPath2;
    private Type type;
    private File file;


    public FileCompareResult(String compareRootDirPath1, String compareRootDirPath2, File file, Type type) {
        this.compareRootDirPath1 = compareRootDirPath1;
        this.compareRootDirPath2 = compareRootDirPath2;
        this.file = file;
        this.type = type;
    }


    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getCompareRootDirPath1() {
        return compareRootDirPath1;
    }

    public void setCompareRootDirPath1(String compareRootDirPath1) {
        this.compareRootDirPath1 = compareRootDirPath1;
    }

    public String getCompareRootDirPath2() {
        return compareRootDirPath2;
    }

    public void setCompareRootDirPath2(String compareRootDirPath2) {
        this.compareRootDirPath2 = compareRootDirPath2;
    }

	/**
	 * A DELETED file is relativized against compareRootDirPath1 and any other type, null included,
	 * against compareRootDirPath2; e.g. DELETED with root1 /a and file /a/x.txt passes /a and
	 * /a/x.txt. Calling setType therefore changes which root is used.
	 */
	public String getRelativePath() {
		if(type == Type.DELETED)
			return FileUtil.getRelativizedPath(compareRootDirPath1, file.getAbsolutePath());
		else {
			return FileUtil.getRelativizedPath(compareRootDirPath2, file.getAbsolutePath());
		}
	}
}
