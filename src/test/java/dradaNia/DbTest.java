/*
 * Checks the layout of the file written by Db.exportToCsvFile: a block of note lines that always
 * takes twenty lines, then one comma-separated line per added DataPacket in the order added. The
 * export helper builds a fresh two-sample log for each call and reads the file back as UTF-8.
 */
package dradaNia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DbTest {

    @TempDir
    File dir;

    private List<String> export(String note) throws Exception {
        Db log = new Db();
        // Each constructor argument reappears, in order, as one field of the sample's line; the
        // first prints as an integer, the others as doubles, so 100 becomes 100.0.
        log.addDataPacket(new DataPacket(0, 100, 0.6366, 15, 31.5, 185.25, 25, 50));
        log.addDataPacket(new DataPacket(5000, 100, 0.6366, 30, 37.5, -90, 25.5, 50));
        File file = new File(dir, "test.ukd");
        log.exportToCsvFile(file, note);
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    @Test
    void savedLogHasATwentyLineNoteBlockThenTheSamples() throws Exception {
        List<String> lines = export("Test code: A1\nCustomer: Example");
        // Two note lines padded to twenty, plus two samples, give 22 lines; index 19 is the last
        // padding line and is empty.
        assertEquals(22, lines.size());
        assertEquals("Customer: Example", lines.get(1));
        assertEquals("", lines.get(19));
        assertEquals("0,100.0,0.6366,15.0,31.5,185.25,25.0,50.0", lines.get(20));
        assertEquals("5000,100.0,0.6366,30.0,37.5,-90.0,25.5,50.0", lines.get(21));
    }

    @Test
    void longestNoteTheTestTabAcceptsStillFitsTheBlock() throws Exception {
        // Twenty note lines fill the block exactly: the last one lands at index 19 and the first
        // sample still starts at index 20, so nothing is padded and nothing shifts.
        String note = String.join("\n", java.util.Collections.nCopies(20, "n"));
        List<String> lines = export(note);
        assertEquals("n", lines.get(19));
        assertEquals("0,100.0,0.6366,15.0,31.5,185.25,25.0,50.0", lines.get(20));
    }
}
