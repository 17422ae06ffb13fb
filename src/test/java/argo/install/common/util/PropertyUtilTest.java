/*
 * Writes a small properties file to a temporary folder, changes one key with
 * PropertyUtil.setProperty and compares the whole file text afterward.
 */
package argo.install.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertyUtilTest {

    @Test
    void setPropertyKeepsEveryOtherLineFirstIncluded(@TempDir Path dir) throws Exception {
        Path conf = dir.resolve("manager.conf");
        // The comment, continuation and blank lines are there to show they come back unchanged.
        Files.writeString(conf, "# manager settings\nserver.name=manager\nmulti=line1 \\\n    line2\n\n# ports\ndataudp.port=16100\nlast=1\n");

        PropertyUtil.setProperty(conf.toString(), "dataudp.port", "16200");

        // Only 16100 becomes 16200, and the last line ends with FileUtil.lineSeparator rather than
        // the written newline.
        assertEquals("# manager settings\nserver.name=manager\nmulti=line1 \\\n    line2\n\n# ports\ndataudp.port=16200\nlast=1" + FileUtil.lineSeparator,
                Files.readString(conf));
    }
}
