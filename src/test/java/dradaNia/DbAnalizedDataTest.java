/*
 * Checks DbAnalizedData through its public entry points. importData reads two analysis files,
 * after which getM1, getM2, numOfVelocities and m2DistinctVelocity are inspected, and the two
 * export methods write CSV files into a JUnit temporary folder that are read back line by line.
 * Input comes from classpath resources next to this class, and some tests first build variants of
 * them: a header line put in front, only the first four lines, or an empty file. Each test makes
 * its own DbAnalizedData, and two of them import twice into the same object.
 */
package dradaNia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Analize tab: import of the two analysis outputs, grouping of the samples by set speed, and the
 * two CSV exports. outputData1.txt has CRLF line ends, as a Windows analysis program writes them.
 */
public class DbAnalizedDataTest {

    /**
     * Resolves a resource in this class's package to a File; getResource gives null for an unknown
     * name, so a misspelled resource fails here with a NullPointerException rather than inside
     * importData.
     */
    static File data(String name) throws Exception {
        return new File(DbAnalizedDataTest.class.getResource(name).toURI());
    }

    /**
     * Reduces each speed group to the indices of its samples, so a whole grouping can be compared
     * with one assertEquals on nested lists; the order of the groups and of the samples in each is
     * kept as the database holds them.
     */
    static List<List<Integer>> groups(DbAnalizedData db) {
        return db.m2DistinctVelocity.stream()
                .map(g -> g.stream().map(AnalizedDataPacket::getIdx).collect(Collectors.toList()))
                .collect(Collectors.toList());
    }

    @Test
    public void importGroupsSamplesBySetSpeedAndReplacesEarlierImport() throws Exception {
        DbAnalizedData db = new DbAnalizedData();
        db.importData(data("outputData1.txt"), data("outputData2.txt"));

        assertEquals(5, db.getM1().size());
        assertEquals(8, db.getM2().size());
        assertEquals(2, db.numOfVelocities);
        // lowest speed first; samples at set speed 0 and 100.5 match no speed exactly
        assertEquals(List.of(List.of(0, 1, 4), List.of(2, 3, 6)), groups(db));

        // Importing the one-speed pair into the same object must drop the earlier groups entirely;
        // if groups were added to the old ones, numOfVelocities would not fall back to 1.
        db.importData(data("outputData1-one-speed.txt"), data("outputData2-one-speed.txt"));

        assertEquals(1, db.numOfVelocities);
        assertEquals(List.of(List.of(0, 1, 2)), groups(db));
    }

    /**
     * The table file has two lines before a zero row and one row per speed in increasing order, so
     * three rows give five lines; the all-data file has two lines before one row per sample of the
     * second file, so 2 + 8 = 10 lines.
     */
    @Test
    public void exportsWriteMirroredPeakTableAndEverySample(@TempDir Path dir) throws Exception {
        DbAnalizedData db = new DbAnalizedData();
        db.importData(data("outputData1.txt"), data("outputData2.txt"));
        File table = dir.resolve("table.csv").toFile();
        File all = dir.resolve("all.csv").toFile();

        db.exportPeackVelocityTableToCsvFile(table);
        db.exportAllDataToCsvFile(all);

        List<String> t = Files.readAllLines(table.toPath(), Charset.defaultCharset());
        assertEquals(5, t.size());
        assertTrue(t.get(0).startsWith("Speed [mm/s] , Fcomp [N] , Freb [N] , "));
        assertEquals("", t.get(1));
        // The zero-speed row is all zeros except the last column, which carries the same 25.4 as
        // every other row.
        assertEquals("0.0 , 0.0 , 0.0 , 0.0 , 0.0 , 0.0 , 0.0 , 0.0 , 0.0 , 0.0 , 25.4", t.get(2));
        // In both speed rows the ninth and tenth columns equal the two loads times 1000 divided by
        // the speed: -40 × 1000 / 100 = -400 here, and 90 × 1000 / 200 = 450 in the next row.
        assertEquals("100.0 , -40.0 , 55.0 , 0.6 , 0.7 , 0.6 , -1.4 , 1.9 , -400.0 , 550.0 , 25.4", t.get(3));
        assertEquals("200.0 , -60.5 , 90.0 , 0.8 , 0.9 , 1.3 , -2.1 , 3.1 , -302.5 , 450.0 , 25.4", t.get(4));

        List<String> a = Files.readAllLines(all.toPath(), Charset.defaultCharset());
        assertEquals(10, a.size());
        assertTrue(a.get(0).startsWith("Angle [deg] , Speed Set [mm/s] , "));
        assertEquals("", a.get(1));
        assertEquals("10.0 , 100.0 , 26.0 , 98.0 , -5.0 , 70.0 , -40.0 , 121.0 , -11.0 , 25.0", a.get(2));
        assertEquals("5.0 , 100.5 , 25.2 , 100.1 , 0.5 , 79.0 , -40.1 , 120.1 , -1.0 , 25.7", a.get(9));
    }

    /**
     * A first line that does not parse as data is passed over, whether it ends in CRLF or LF, and
     * a first file that does not exist leaves M1 empty without stopping the second file from
     * loading.
     */
    @Test
    public void headerLinesAndAMissingFirstFileAreOnlySkipped(@TempDir Path dir) throws Exception {
        Path f1 = dir.resolve("1.txt");
        Path f2 = dir.resolve("2.txt");
        Files.writeString(f1, "Row,Speed,Load\r\n" + Files.readString(data("outputData1.txt").toPath()));
        Files.writeString(f2, "Row,Angle,Speed\n" + Files.readString(data("outputData2.txt").toPath()));
        DbAnalizedData db = new DbAnalizedData();
        db.importData(dir.resolve("missing.txt").toFile(), f2.toFile());

        assertEquals(0, db.getM1().size());
        assertEquals(8, db.getM2().size());

        // With the header-prefixed copies the counts and groups must match the plain resources
        // exactly, so neither header line may add a row.
        db.importData(f1.toFile(), f2.toFile());

        assertEquals(5, db.getM1().size());
        assertEquals(List.of(List.of(0, 1, 4), List.of(2, 3, 6)), groups(db));
    }

    @Test
    public void peakTableOfAnEvenOrEmptyFirstFile(@TempDir Path dir) throws Exception {
        Path f1 = dir.resolve("1.txt");
        File table = dir.resolve("table.csv").toFile();
        // Files.readAllLines drops the line ends and Files.write puts back the platform separator,
        // so this truncated copy does not keep the resource's CRLF ends.
        Files.write(f1, Files.readAllLines(data("outputData1.txt").toPath()).subList(0, 4));
        DbAnalizedData db = new DbAnalizedData();
        db.importData(f1.toFile(), data("outputData2.txt"));

        db.exportPeackVelocityTableToCsvFile(table);

        List<String> t = Files.readAllLines(table.toPath(), Charset.defaultCharset());
        // Four lines are the two leading lines, the zero row and the 100.0 row: with only four
        // input lines the 200.0 row is absent.
        assertEquals(4, t.size());
        assertEquals("100.0 , -40.0 , 55.0 , 0.6 , 0.7 , 0.6 , -1.4 , 1.9 , -400.0 , 550.0 , 25.4", t.get(3));

        Files.write(f1, List.of());
        db.importData(f1.toFile(), data("outputData2.txt"));
        db.exportPeackVelocityTableToCsvFile(table);

        // Only the two leading lines remain; an empty first file produces not even the zero row.
        assertEquals(2, Files.readAllLines(table.toPath(), Charset.defaultCharset()).size());
    }
}
