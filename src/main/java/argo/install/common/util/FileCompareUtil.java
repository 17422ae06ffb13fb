/*
 * Compares two directory trees. Files that exist only in the second tree are reported as NEW,
 * files only in the first as DELETED, and files in both with differing content as MODIFIED. The
 * private compareDirectory merges the sorted listings of each level and recurses into directories
 * present on both sides, while file contents are compared by MD5 checksum.
 */
package argo.install.common.util;

import argo.common.exception.ArgoException;
import argo.install.common.vo.compare.FileCompareResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileCompareUtil {
	public static List<FileCompareResult> compareDirectory(String dirPath1, String dirPath2) {
		return compareDirectory(new File(dirPath1), new File(dirPath2));
	}
	
	public static List<FileCompareResult> compareDirectory(File dir1, File dir2) {
		return compareDirectory(dir1.getAbsolutePath(), dir2.getAbsolutePath(), dir1, dir2);
	}
	
	/**
	 * Walks both sorted listings with one index each, like a merge: the smaller name is unique to
	 * its side, and equal names are paired. For [a, b] against [b, c], a is DELETED, the two b
	 * entries are compared, and c is NEW. A directory found on one side only yields a single
	 * entry, not one per file inside it. The root paths pass through the recursion unchanged.
	 */
	private static List<FileCompareResult> compareDirectory(String compareRootDirPath1, String compareRootDirPath2, File dir1, File dir2) {
		List<FileCompareResult> list = new ArrayList<FileCompareResult>();
		int idx1 = 0;
		File[] files1 = listSortedFiles(dir1);
		int idx2 = 0;
		File[] files2 = listSortedFiles(dir2);
		
		while(files1.length > idx1 || files2.length > idx2) {
			if(files1.length <= idx1) {
				list.add(new FileCompareResult(compareRootDirPath1, compareRootDirPath2, files2[idx2], FileCompareResult.Type.NEW));
				idx2++;
			} else if(files2.length <= idx2) {
				list.add(new FileCompareResult(compareRootDirPath1, compareRootDirPath2, files1[idx1], FileCompareResult.Type.DELETED));
				idx1++;
			} else {
				File file1 = files1[idx1];
				File file2 = files2[idx2];
				
				if(file1.getName().compareTo(file2.getName()) < 0) {
					list.add(new FileCompareResult(compareRootDirPath1, compareRootDirPath2, file1, FileCompareResult.Type.DELETED));
					idx1++;
				} else if(file1.getName().compareTo(file2.getName()) > 0) {
					list.add(new FileCompareResult(compareRootDirPath1, compareRootDirPath2, file2, FileCompareResult.Type.NEW));
					idx2++;
				} else {
					// If one side is a directory and the other a file, compareFile is reached, and
					// reading the directory fails with ArgoException.
					if(file1.isDirectory() && file2.isDirectory()) {
						list.addAll(compareDirectory(compareRootDirPath1, compareRootDirPath2, file1, file2));
						idx1++;
						idx2++;
					} else {
						System.out.println("Comparing.. " + file2.getAbsolutePath());
						if(compareFile(file1, file2) == false) {
							list.add(new FileCompareResult(compareRootDirPath1, compareRootDirPath2, file2, FileCompareResult.Type.MODIFIED));
						}
						idx1++;
						idx2++;
					}
				}
			}
		}
		
		return list;
	}
	
	/**
	 * A null directory yields an empty array and a non-directory raises ArgoException; sorting
	 * lets compareDirectory line the two listings up by name.
	 */
	public static File[] listSortedFiles(File dir) {
		if(dir == null) {
			return new File[0];
		}
		
		if(dir.isDirectory() == false) {
			throw new ArgoException(dir.getAbsolutePath() + " is not a directory.");
		}
		File[] files = dir.listFiles();
		Arrays.sort(files);
		return files;
	}
	
	public static boolean compareFile(File file1, File file2) {
		return getChecksum(file1).equals(getChecksum(file2));
	}
	
	public static boolean compareFile(String filePath1, String filePath2) {
		return compareFile(new File(filePath1), new File(filePath2));
	}
	
	private static String getChecksum(File file) {
        InputStream fin = null;
        try {
            fin = new FileInputStream(file);
            MessageDigest md5er = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int read;
            do {
                read = fin.read(buffer);
                if (read > 0)
                    md5er.update(buffer, 0, read);
            } while (read != -1);
            byte[] digest = md5er.digest();
            if (digest == null)
                return null;
            StringBuilder strDigest = new StringBuilder("0x");
            for (int i = 0; i < digest.length; i++) {
                // Adding 0x100 forces three hex digits, so dropping the first keeps a zero-padded
                // pair: byte 0x0A gives 266, then "10a", then "0A". The result is "0x" followed by
                // 32 upper-case hex digits.
                strDigest.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1).toUpperCase());
            }
            return strDigest.toString();
        } catch (Exception e) {
        	throw new ArgoException("An error occured when getting checksum \'" + file.getAbsolutePath() + "\'", e);
        }finally {
        	FileUtil.close(fin);
        }
    }
}
