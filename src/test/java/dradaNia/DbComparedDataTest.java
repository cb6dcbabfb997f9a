/*
 * Checks DbComparedData, which keeps imported analysis data per numbered slot: importData takes
 * the two analysis files plus a slot index, and getTableDouble, getM1 and getM2 read one slot
 * back. The tests load different resource pairs into different slots and compare each slot's
 * peak-velocity rows as strings, so a change to one slot can be seen not to reach the others.
 */
package dradaNia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Compare tab: each slot gets its own peak-velocity table, made of the analysis rows mirrored
 * around the zero-speed row; loading a slot leaves the other slots as they are.
 */
public class DbComparedDataTest {

    static File data(String name) throws Exception {
        return new File(DbComparedDataTest.class.getResource(name).toURI());
    }

    /**
     * Flattens each peak-velocity row to its speed, two loads and two lambda values joined by
     * spaces, so a whole table compares as a list of strings.
     */
    static List<String> table(DbComparedData db, int slot) {
        return db.getTableDouble(slot).stream()
                .map(r -> r.getPeakVelocity() + " " + r.getLoadCompression() + " " + r.getLoadRebound()
                        + " " + r.getLambdaCompression() + " " + r.getLambdaRebound())
                .collect(Collectors.toList());
    }

    @Test
    public void importBuildsPeakVelocityTableOfItsSlotOnly() throws Exception {
        DbComparedData db = new DbComparedData();
        db.importData(data("outputData1.txt"), data("outputData2.txt"), 2);
        db.importData(data("outputData1-one-speed.txt"), data("outputData2-one-speed.txt"), 5);

        assertArrayEquals(new String[] { "0.0 0.0 0.0 0.0 0.0", "100.0 -40.0 55.0 0.6 0.7", "200.0 -60.5 90.0 0.8 0.9" },
                table(db, 2).toArray());
        assertArrayEquals(new String[] { "0.0 0.0 0.0 0.0 0.0", "150.0 -45.0 66.0 0.5 0.6" }, table(db, 5).toArray());
        // Slot 0 was never loaded, so its table is empty rather than holding a lone zero row.
        assertEquals(0, table(db, 0).size());
        assertEquals(8, db.getM2(2).size());

        // Reloading slot 2 must replace rather than merge: its table then equals slot 5's and its
        // M2 falls from eight samples to three, while slot 5 keeps its own three M1 rows.
        db.importData(data("outputData1-one-speed.txt"), data("outputData2-one-speed.txt"), 2);

        assertEquals(table(db, 5), table(db, 2));
        assertEquals(3, db.getM2(2).size());
        assertEquals(3, db.getM1(5).size());
    }

    @Test
    public void missingFileOrAnEvenOrBlankEndedFirstFileStillGivesATable(@TempDir Path dir) throws Exception {
        DbComparedData db = new DbComparedData();
        // A missing second file still gives a full table for slot 0, so the table comes from the
        // first file alone; M2 stays empty.
        db.importData(data("outputData1-one-speed.txt"), dir.resolve("missing.txt").toFile(), 0);

        assertEquals(List.of("0.0 0.0 0.0 0.0 0.0", "150.0 -45.0 66.0 0.5 0.6"), table(db, 0));
        assertEquals(0, db.getM2(0).size());

        Path f1 = dir.resolve("1.txt");
        // Only the first four lines, giving a table that ends at the 100.0 row.
        Files.write(f1, Files.readAllLines(data("outputData1.txt").toPath()).subList(0, 4));
        db.importData(f1.toFile(), data("outputData2.txt"), 1);
        // The one-speed file with an extra line end added must give the same table as the
        // unchanged file in slot 0.
        Files.writeString(f1, Files.readString(data("outputData1-one-speed.txt").toPath()) + "\n");
        db.importData(f1.toFile(), data("outputData2-one-speed.txt"), 2);

        assertEquals(List.of("0.0 0.0 0.0 0.0 0.0", "100.0 -40.0 55.0 0.6 0.7"), table(db, 1));
        assertEquals(table(db, 0), table(db, 2));
    }
}
