/*
 * Checks that DbAnalizedSachsData imports a CRLF file whose last line is blank and exports each
 * data row to CSV.
 */
package dradaNia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class DbAnalizedSachsDataTest {

    @Test
    public void fileEndingInABlankLineExportsItsRows(@TempDir Path dir) throws Exception {
        Path in = dir.resolve("in.txt");
        Path out = dir.resolve("out.csv");
        // Two rows and then an empty line; the export must have four lines, the second row at
        // index 3, so the blank line gives no row. Each exported row drops the first input field
        // and ends with a trailing separator.
        Files.writeString(in, "0,10,100,26,98,-5,70,-40,121,-11\r\n1,190,100,24,-97,4,175,54,119,2\r\n\r\n");
        DbAnalizedSachsData db = new DbAnalizedSachsData();
        db.importData(in.toFile());

        db.exportAllDataToCsvFile(out.toFile());

        List<String> lines = Files.readAllLines(out, Charset.defaultCharset());
        assertEquals(4, lines.size());
        assertEquals("190.0 , 100.0 , 24.0 , -97.0 , 4.0 , 175.0 , 54.0 , 119.0 , 2.0 , ", lines.get(3));
    }
}
