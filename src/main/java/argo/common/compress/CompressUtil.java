/*
 * Packs a directory tree into a gzip-compressed tar file and unpacks one; "gz" is the only type
 * accepted. compress walks the tree depth-first through the mutually recursive addEntry and
 * addChildren, writing each entry with its unix mode. extract recreates each entry under the
 * destination and reapplies its mode through setMode. IO failures are rethrown as ArgoException
 * naming the archive or source path.
 */
package argo.common.compress;

import argo.common.exception.ArgoException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;

/**
 * tar.gz archives of a directory, keeping the file modes.
 */
public class CompressUtil {

	/**
	 * Packs srcDirPath into destFilePath. With includeBaseDir the entries start with the source
	 * folder's own name.
	 */
	public static void compress(String srcDirPath, String destFilePath, String type, boolean includeBaseDir) {
		// Checked before anything is touched, so an unsupported type creates no directories and no
		// output file.
		checkType(type);
		File srcDir = new File(srcDirPath);
		// Made absolute first, so a bare file name still has a parent directory to create.
		new File(destFilePath).getAbsoluteFile().getParentFile().mkdirs();

		try (TarArchiveOutputStream tos = new TarArchiveOutputStream(
				new GzipCompressorOutputStream(new BufferedOutputStream(new FileOutputStream(destFilePath))))) {
			// The POSIX modes let names longer than 100 characters, and sizes or ids beyond the
			// classic tar limits, be written instead of failing.
			tos.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
			tos.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX);
			if (includeBaseDir) {
				// For source dir src holding a.txt, this stores src/ and then src/a.txt; without
				// includeBaseDir only a.txt is stored.
				addEntry(tos, srcDir.toPath(), srcDir.getName() + "/");
			} else {
				addChildren(tos, srcDir.toPath(), "");
			}
			tos.finish();
		} catch (IOException e) {
			throw new ArgoException("Fail to compress '" + srcDirPath + "'", e);
		}
	}

	/**
	 * Writes one header, and for a regular file its bytes as well, then recurses into a directory.
	 */
	private static void addEntry(TarArchiveOutputStream tos, Path path, String name) throws IOException {
		TarArchiveEntry entry = new TarArchiveEntry(path.toFile(), name);
		try {
			// the entry keeps the file's unix mode, so scripts stay executable
			entry.setMode((Integer) Files.getAttribute(path, "unix:mode"));
		} catch (UnsupportedOperationException e) {
			// no unix modes on this file system: the default mode stays
		}
		tos.putArchiveEntry(entry);
		// Only regular files carry content; directories and other entries are written as headers
		// alone.
		if (Files.isRegularFile(path)) {
			Files.copy(path, tos);
		}
		tos.closeArchiveEntry();
		// Children are added after the directory's own entry is closed, so a directory always
		// comes before its contents in the archive.
		if (Files.isDirectory(path)) {
			addChildren(tos, path, name);
		}
	}

	private static void addChildren(TarArchiveOutputStream tos, Path dir, String prefix) throws IOException {
		File[] files = dir.toFile().listFiles();
		// listFiles gives null when the path cannot be listed, and that case counts as having no
		// children. Its order is not defined, so the order of entries can vary.
		for (File file : files == null ? new File[0] : files) {
			// Directory names end with a slash, the tar convention for directory entries.
			addEntry(tos, file.toPath(), prefix + file.getName() + (file.isDirectory() ? "/" : ""));
		}
	}

	/**
	 * Unpacks archivePath into destDirPath.
	 */
	public static void extract(String archivePath, String destDirPath, String type) {
		checkType(type);
		File destDir = new File(destDirPath);
		destDir.mkdirs();

		try (TarArchiveInputStream tis = new TarArchiveInputStream(
				new GzipCompressorInputStream(new BufferedInputStream(new FileInputStream(archivePath))))) {
			TarArchiveEntry entry;
			while ((entry = tis.getNextEntry()) != null) {
				File file = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					file.getParentFile().mkdirs();
					// Files.copy is called without options, so it fails on an existing file;
					// extracting over existing files throws and ends as ArgoException.
					Files.copy(tis, file.toPath());
				}
				// Also applied to directories, right after they are created.
				setMode(file, entry.getMode());
			}
		} catch (IOException e) {
			throw new ArgoException("Fail to extract '" + archivePath + "'", e);
		}
	}

	private static void checkType(String type) {
		// Only the exact, case-sensitive "gz" passes; null or "GZ" throws.
		if (!"gz".equals(type)) {
			throw new ArgoException("Unsupported compress type '" + type + "'");
		}
	}

	private static void setMode(File file, int mode) {
		// PosixFilePermission lists OWNER_READ (0400) first and OTHERS_EXECUTE (0001) last
		PosixFilePermission[] permissions = PosixFilePermission.values();
		Set<PosixFilePermission> perms = EnumSet.noneOf(PosixFilePermission.class);
		for (int i = 0; i < permissions.length; i++) {
			// The mask moves down from 0400: i = 0 tests 0400 for OWNER_READ and i = 8 tests 0001
			// for OTHERS_EXECUTE. Mode 0755 gives the owner rwx and gives group and others r-x.
			// Bits above 0777, such as setuid, are ignored.
			if ((mode & (0400 >> i)) != 0) {
				perms.add(permissions[i]);
			}
		}
		try {
			// Failures are swallowed, so the file keeps whatever permissions it was created with.
			Files.setPosixFilePermissions(file.toPath(), perms);
		} catch (Exception e) {
			// not a POSIX file system
		}
	}
}
