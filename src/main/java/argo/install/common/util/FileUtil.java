package argo.install.common.util;

import argo.common.exception.ArgoException;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.WildcardFileFilter;

public class FileUtil {

	public static final String lineSeparator = System.getProperty("line.separator");

	/**
	 * Joins the parts with the file separator, leaving out null parts.
	 */
	public static String getConcatPath(String... paths) {
		StringBuilder sb = null;
		for (String path : paths) {
			if (path == null) {
				continue;
			}
			if (sb == null) {
				sb = new StringBuilder(path);
			} else {
				if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '/' && sb.charAt(sb.length() - 1) != File.separatorChar) {
					sb.append(File.separator);
				}
				sb.append(path);
			}
		}
		return sb == null ? null : sb.toString();
	}

	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * Deletes a file or a whole directory tree; nothing to do when it is absent.
	 */
	public static void delete(String path) {
		File file = new File(path);
		if (file.exists() == false) {
			return;
		}
		try {
			FileUtils.forceDelete(file);
		} catch (IOException e) {
			throw new ArgoException("Fail to delete '" + path + "'", e);
		}
	}

	public static void copyDirectory(String srcDirPath, String destDirPath) {
		copyDirectory(srcDirPath, destDirPath, null);
	}

	public static void copyDirectory(String srcDirPath, String destDirPath, FileFilter filter) {
		try {
			FileUtils.copyDirectory(new File(srcDirPath), new File(destDirPath), filter);
		} catch (IOException e) {
			throw new ArgoException("Fail to copy '" + srcDirPath + "' to '" + destDirPath + "'", e);
		}
	}

	public static void copyFile(String srcFilePath, String destFilePath) {
		try {
			FileUtils.copyFile(new File(srcFilePath), new File(destFilePath));
		} catch (IOException e) {
			throw new ArgoException("Fail to copy '" + srcFilePath + "' to '" + destFilePath + "'", e);
		}
	}

	/**
	 * Copies a file or a directory.
	 */
	public static void copy(String srcPath, String destPath) {
		if (new File(srcPath).isDirectory()) {
			copyDirectory(srcPath, destPath);
		} else {
			copyFile(srcPath, destPath);
		}
	}

	/**
	 * Appends the content of the source file to the target file.
	 */
	public static void appendFile(String targetFilePath, String srcFilePath) {
		try {
			FileUtils.writeByteArrayToFile(new File(targetFilePath), FileUtils.readFileToByteArray(new File(srcFilePath)), true);
		} catch (IOException e) {
			throw new ArgoException("Fail to append '" + srcFilePath + "' to '" + targetFilePath + "'", e);
		}
	}

	/**
	 * Appends the text to the file as one line.
	 */
	public static void appendStringToFile(String filePath, String text) {
		try {
			FileUtils.writeStringToFile(new File(filePath), text + lineSeparator, Charset.defaultCharset(), true);
		} catch (IOException e) {
			throw new ArgoException("Fail to write '" + filePath + "'", e);
		}
	}

	public static void deleteFilesByWildcard(String dirPath, String pattern) {
		deleteFilesByWildcard(dirPath, new String[] { pattern });
	}

	/**
	 * Deletes the files directly in the directory that match one of the patterns.
	 */
	public static void deleteFilesByWildcard(String dirPath, String[] patterns) {
		for (String pattern : patterns) {
			File[] files = getFilesByWildcard(dirPath, pattern);
			for (File file : files == null ? new File[0] : files) {
				delete(file.getPath());
			}
		}
	}

	/**
	 * @return the files directly in the directory that match the pattern, null when it is no directory
	 */
	public static File[] getFilesByWildcard(String dirPath, String pattern) {
		return new File(dirPath).listFiles((FileFilter) WildcardFileFilter.builder().setWildcards(pattern).get());
	}

	public static String getFileName(String path) {
		return new File(path).getName();
	}

	/**
	 * @return the name without ".ext", so "a.tar.gz" with "tar.gz" gives "a"
	 */
	public static String getFileNameWithoutExtension(String fileName, String extension) {
		if (fileName.endsWith("." + extension)) {
			return fileName.substring(0, fileName.length() - extension.length() - 1);
		}
		return fileName;
	}

	public static String getParentPath(String path) {
		return new File(path).getParent();
	}

	public static boolean isAbsolutePath(String path) {
		return path != null && new File(path).isAbsolute();
	}

	/**
	 * @return true when the child is the parent or lies under it; a relative or blank child is taken from the parent
	 */
	public static boolean isSubDirectory(String parentPath, String childPath) {
		if (StringUtil.isBlank(parentPath) || childPath == null) {
			return false;
		}
		Path parent = Paths.get(parentPath).toAbsolutePath().normalize();
		return parent.resolve(childPath).normalize().startsWith(parent);
	}

	/**
	 * @return the path relative to the base when it lies under the base, else the path unchanged
	 */
	public static String getRelativizedPath(String basePath, String path) {
		if (StringUtil.isBlank(basePath) || StringUtil.isBlank(path) || isAbsolutePath(path) == false) {
			return path;
		}
		Path base = Paths.get(basePath).normalize();
		Path target = Paths.get(path).normalize();
		if (base.isAbsolute() && target.startsWith(base)) {
			return base.relativize(target).toString();
		}
		return path;
	}

	private static Pattern getShellVariablePattern(String name) {
		return Pattern.compile("^([ \\t]*(?:set[ \\t]+|export[ \\t]+)?" + Pattern.quote(name) + "=)([^\\r\\n]*)", Pattern.MULTILINE);
	}

	private static String readFile(String filePath) {
		try {
			return FileUtils.readFileToString(new File(filePath), Charset.defaultCharset());
		} catch (IOException e) {
			throw new ArgoException("Fail to read '" + filePath + "'", e);
		}
	}

	/**
	 * @return the value of the NAME=value line (set NAME=value in .bat files), null when there is none
	 */
	public static String getShellVariable(String filePath, String name) {
		Matcher matcher = getShellVariablePattern(name).matcher(readFile(filePath));
		return matcher.find() ? matcher.group(2).trim() : null;
	}

	/**
	 * Sets the value of the NAME=value line and keeps the rest of the file.
	 */
	public static void setShellVariable(String filePath, String name, String value) {
		String content = readFile(filePath);
		Matcher matcher = getShellVariablePattern(name).matcher(content);
		if (matcher.find() == false) {
			throw new ArgoException(name + " is not defined in '" + filePath + "'");
		}
		String newContent = matcher.replaceAll("$1" + Matcher.quoteReplacement(value == null ? "" : value));
		try {
			FileUtils.writeStringToFile(new File(filePath), newContent, Charset.defaultCharset());
		} catch (IOException e) {
			throw new ArgoException("Fail to write '" + filePath + "'", e);
		}
	}

	public static void setShellVariableWithoutException(String filePath, String name, String value) {
		try {
			setShellVariable(filePath, name, value);
		} catch (ArgoException e) {
			// the file or the variable is missing
		}
	}

	/**
	 * Gives the owner alone read, write and execute rights.
	 */
	public static void chmod700(String path) {
		try {
			Files.setPosixFilePermissions(Paths.get(path), PosixFilePermissions.fromString("rwx------"));
		} catch (UnsupportedOperationException e) {
			// not a POSIX file system
		} catch (IOException e) {
			throw new ArgoException("Fail to change the mode of '" + path + "'", e);
		}
	}

	public static void close(Closeable obj) {
		try {
			if (obj != null) obj.close();
		} catch (Exception e) {
		}
	}
}
