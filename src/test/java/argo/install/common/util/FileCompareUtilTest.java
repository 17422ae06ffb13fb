/*
 * Builds two small directory trees in a temp dir and checks the changes that compareDirectory
 * reports going from the first tree to the second. Each result is reduced to its type plus its
 * relative path with forward slashes and collected into a sorted set. Because of that, result
 * order and the platform separator do not affect the comparison.
 */
package argo.install.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import argo.install.common.vo.compare.FileCompareResult;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileCompareUtilTest {

    private static void write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    @Test
    void compareDirectoryFindsNewDeletedAndModifiedFiles(@TempDir Path dir) throws Exception {
        Path before = dir.resolve("before");
        Path after = dir.resolve("after");
        write(before.resolve("same.txt"), "same");
        write(before.resolve("conf/server.xml"), "<Server/>");
        write(before.resolve("conf/old.properties"), "a=1");
        write(before.resolve("gone/a.txt"), "a");
        write(after.resolve("same.txt"), "same");
        write(after.resolve("conf/server.xml"), "<Server port=\"1\"/>");
        write(after.resolve("conf/new.properties"), "b=2");

        Set<String> found = new TreeSet<String>();
        for (FileCompareResult result : FileCompareUtil.compareDirectory(before.toString(), after.toString())) {
            found.add(result.getType() + " " + result.getRelativePath().replace(File.separatorChar, '/'));
        }

        // The unchanged file gives no result, and the directory removed as a whole is reported
        // once by its own path, not once per file inside it.
        assertEquals(Set.of("DELETED conf/old.properties", "NEW conf/new.properties", "MODIFIED conf/server.xml", "DELETED gone"), found);
    }
}
