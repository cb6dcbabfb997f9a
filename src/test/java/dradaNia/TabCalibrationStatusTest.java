/*
 * Checks how TabCalibrationStatus loads and saves the bench settings in parameters.cnf and the
 * memo programs in memo.cnf, both in the working directory. Each new TabCalibrationStatus reads
 * the files as they stand, so building a second instance plays the part of a restart. Files
 * written by one test stay for the tests that run after it.
 */
package dradaNia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TabCalibrationStatusTest {

    /**
     * Removes both files before any test, so that files left by an earlier run cannot change what
     * is read.
     */
    @BeforeAll
    static void firstStart() throws Exception {
        Files.deleteIfExists(Paths.get("parameters.cnf"));
        Files.deleteIfExists(Paths.get("memo.cnf"));
    }

    @Test
    void rStartsWithNeitherSettingsFile() {
        TabTestStatus defaults = new TabTestStatus();
        // With no memo.cnf the three programs hold the TabTestStatus defaults: the unsuffixed
        // lists program 1, the A lists program 2 and the B lists program 3; kStroke starts at 1.0.
        assertArrayEquals(defaults.DEF1_SPEED_ITEMS_VALUE, R.tabCalibrationStatus.getRefSpeedListInt());
        assertArrayEquals(defaults.DEF2_CICLE_ITEMS_VALUE, R.tabCalibrationStatus.getRefNCicleListIntA());
        assertArrayEquals(defaults.DEF3_SPEED_ITEMS_VALUE, R.tabCalibrationStatus.getRefSpeedListIntB());
        assertEquals(1.0, R.tabCalibrationStatus.getKStrokeDouble().get());
    }

    @Test
    void savedMemoProgramsSurviveARestart() {
        TabCalibrationStatus status = new TabCalibrationStatus();
        status.getStringRefSpeedA(3).set("444");
        status.getRefStringNCicleB(19).set("7");
        // updateMemo copies the A lists into program 2 and the B lists into program 3, and
        // serializeAllMemo then writes all three programs to memo.cnf.
        status.updateMemo(2);
        status.updateMemo(3);
        status.serializeAllMemo();

        TabCalibrationStatus restarted = new TabCalibrationStatus();
        assertEquals(444, restarted.getRefSpeedListIntA()[3]);
        assertEquals(7, restarted.getRefNCicleListIntB()[19]);
        // Program 1 was not touched and still holds the defaults.
        assertArrayEquals(new TabTestStatus().DEF1_SPEED_ITEMS_VALUE, restarted.getRefSpeedListInt());
    }

    @Test
    void loadCellIsStoredInParameters() {
        new TabCalibrationStatus().updateLoadCellParameter(350);
        assertEquals(350.0, new TabCalibrationStatus().getLoadCellDouble().get());
    }

    @Test
    void settingsThatCannotBeWrittenKeepTheirNewValuesInMemory() throws Exception {
        // Both file names are made directories, so every write fails; the new load cell value and
        // program 1 must still change in memory, and no exception may leave the calls.
        TabCalibrationStatus status = new TabCalibrationStatus();
        Files.deleteIfExists(Paths.get("parameters.cnf"));
        Files.deleteIfExists(Paths.get("memo.cnf"));
        Files.createDirectory(Paths.get("parameters.cnf"));
        Files.createDirectory(Paths.get("memo.cnf"));
        try {
            status.updateLoadCellParameter(500);
            status.getStringRefSpeed(0).set("333");
            status.updateMemo(1);
            status.serializeAllMemo();
            assertEquals(500.0, status.getLoadCellDouble().get());
            // updateMemo writes into the shared R.memoBanco, not a copy held by this instance.
            assertEquals(333, R.memoBanco.getMemo1_v()[0]);
        } finally {
            // The directories are removed even when an assertion fails, since they would block
            // every later test that writes these files.
            Files.delete(Paths.get("parameters.cnf"));
            Files.delete(Paths.get("memo.cnf"));
        }
    }
}
