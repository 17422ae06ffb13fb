/*
 * Collects files, in the order added, that an install step should undo, and hands them out as the
 * live list, an array copy, or absolute path strings.
 */
package argo.install.common.vo.rollbackinfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RollbackInfo {

    public List<File> rollbackFileList = new ArrayList<File>();


    public void addFileToRollback(String path) {
        this.addFileToRollback(new File(path));
    }

    public void addFileToRollback(File file) {
        this.rollbackFileList.add(file);
    }

    public List<File> getFilesToRollback() {
        return this.rollbackFileList;
    }

    public File[] getFileArrayToRollback() {
        return this.rollbackFileList.toArray(new File[this.rollbackFileList.size()]);

    }

    /**
     * Paths keep list order and are absolute, so a relative path given to addFileToRollback comes
     * out resolved against the working directory.
     */
    public String[] getFilePathArrayToRollback() {
        String[] paths = new String[this.rollbackFileList.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = this.rollbackFileList.get(i).getAbsolutePath();
        }
        return paths;
    }
}
