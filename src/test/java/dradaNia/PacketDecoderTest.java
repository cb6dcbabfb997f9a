/*
 * Feeds bench packets to PacketDecoder and checks the state they change in R: the base and test
 * logs, the tab status properties and the bench parameters. Packets arrive either whole through
 * decodePacket or as raw characters through addCharacters, which keeps them in charStream and
 * decodes each part ended by #. Since R's objects are static and shared, the setup resets the
 * logs, the stroke factor, the calibration flag, the character buffer and the parameters file
 * before every test.
 */
package dradaNia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/*
 * Runs without a display. STROKE and STRK_CAL end by posting a dialog with Platform.runLater,
 * which throws when no JavaFX toolkit runs: decodeUntilDialog checks what such a packet changes
 * before that. STOP, OVERLOAD and EMERGENCY only post to the toolkit; STOP is tested in
 * PacketDecoderStopTest.
 */
class PacketDecoderTest {

    @BeforeEach
    void bench() throws Exception {
        // A fresh parameter object with kStroke 0.5 gives every test the same starting factor,
        // which the STRK_CAL test checks against.
        R.parametriConfigurazioneBanco = new ParametriConfigurazioneBanco();
        R.parametriConfigurazioneBanco.setKStroke(0.5);
        R.logBase.clearDatabase();
        R.logTest.clearDatabase();
        R.tabCalibrationStatus.calibrationInProgress = false;
        PacketDecoder.flushBuffer();
        // STRK_CAL outside calibration must not create this file, so a copy left by an earlier run
        // is removed first.
        Files.deleteIfExists(Paths.get("parameters.cnf"));
    }

    /**
     * Catches only IllegalStateException, so what the packet did before posting its dialog can
     * still be checked, and any other exception still fails the test.
     */
    private static void decodeUntilDialog(String packet) {
        try {
            PacketDecoder.decodePacket(packet);
        } catch (IllegalStateException toolkitNotRunning) {
            // the dialog is the last step of the packet
        }
    }

    @Test
    void freeRunStreamFillsTheBaseLogInMmAndNewton() {
        R.tabBaseStatus.setStrokeInteger(50);
        // The second packet is split mid-number across two calls; its pieces are joined in
        // charStream before decoding, so both samples are logged and the buffer ends empty.
        PacketDecoder.addCharacters("DATA,1000,300,2,90,60,-40,100#\r\nDATA,6000,300,2,9");
        PacketDecoder.addCharacters("5,62,-41,100#\r\n");

        // Indices start at 0, so 1 means exactly two samples; getLastDataPacket(1) gives the first
        // of them here.
        assertEquals(1, R.logBase.getLastDataPacket().getIdx());
        assertEquals("1000,300.0,2.0,90.0,30.0,80.0,100.0,50.0\r\n", R.logBase.getLastDataPacket(1).toString());
        // In this test and the range test the expected force is the sixth field times -2 under
        // these settings: -41 gives 82.0 and -5199 gives 10398.0.
        assertEquals(82.0, R.logBase.getLastDataPacket().getForce());
        assertEquals(314, R.tabBaseStatus.getMeasuredSpeedInteger().get());
        assertEquals(19, R.tabBaseStatus.testGetTemperatureInteger());
        // DATA goes only to the base log; the test log still reports -1, the index it gives when
        // empty.
        assertEquals(-1, R.logTest.getLastDataPacket().getIdx());
        assertEquals("", PacketDecoder.charStream);
    }

    @Test
    void shortOrEmptyPacketIsSkippedAndTheNextOneDecoded() {
        // A DATA packet with too few fields, a DATATEST with one field and an empty packet are
        // each dropped, and the GAS packet after them is still decoded.
        PacketDecoder.addCharacters("DATA,1000,300,2#\nDATATEST,5#\n#\nGAS,-12.5#\n");
        assertEquals(12.5, R.tabBaseStatus.getGasDouble().get());
        assertEquals(-1, R.logBase.getLastDataPacket().getIdx());
        assertEquals("", PacketDecoder.charStream);
    }

    @Test
    void unfinishedPacketWaitsForItsEnd() {
        // The text after the last # waits in charStream until a later call completes it.
        PacketDecoder.addCharacters("GAS,-12.5#\nGAS,-");
        assertEquals(12.5, R.tabBaseStatus.getGasDouble().get());
        assertEquals("GAS,-", PacketDecoder.charStream);

        PacketDecoder.addCharacters("7#\n");
        assertEquals(7.0, R.tabBaseStatus.getGasDouble().get());
    }

    @ParameterizedTest
    @ValueSource(strings = {"DATA", "DATATEST"})
    void samplesOutsideTheStrokeOrLoadCellRangeAreNotLogged(String type) {
        // Runs once per packet type, checking the matching log and tab against the same five
        // samples.
        boolean test = type.equals("DATATEST");
        R.tabBaseStatus.setStrokeInteger(50);
        R.tabTestStatus.setStrokeInteger(50);
        Db log = test ? R.logTest : R.logBase;

        // Sample 1 is the only one logged, as index 0: samples 2 to 4 lie just past values that
        // sample 1 keeps within, 106 in the fifth field or ±5201 in the sixth, and sample 5 has a
        // non-number.
        PacketDecoder.decodePacket(type + ",1,100,1,0,104,-5199,20");
        PacketDecoder.decodePacket(type + ",2,100,1,0,106,0,20");
        PacketDecoder.decodePacket(type + ",3,100,1,0,0,5201,20");
        PacketDecoder.decodePacket(type + ",4,100,2,0,0,-5201,20");
        PacketDecoder.decodePacket(type + ",5,100,x,0,0,0,20");

        assertEquals(0, log.getLastDataPacket().getIdx());
        assertEquals(10398.0, log.getLastDataPacket().getForce());
        assertEquals(314, test ? R.tabTestStatus.getMeasuredSpeedInteger().get()
                : R.tabBaseStatus.getMeasuredSpeedInteger().get());
    }

    @Test
    void mountedStrokeSnapsToEachTabsListAndSetsTheSpeedLimits() {
        // Mounted stroke 24 becomes 15 on the base tab and 10 on the test tab, and the test tab's
        // speed limits become 6 and 208.
        decodeUntilDialog("STROKE,24");

        assertEquals(15, R.tabBaseStatus.getStrokeInteger().get());
        assertEquals(10, R.tabTestStatus.getStrokeInteger().get());
        assertEquals(6.0, R.tabTestStatus.getVminDouble().get());
        assertEquals(208.0, R.tabTestStatus.getVmaxDouble().get());

        // A stroke that is not a number changes nothing, and reaches no dialog, which is why
        // decodePacket is called here without the catch.
        PacketDecoder.decodePacket("STROKE,abc");
        assertEquals(15, R.tabBaseStatus.getStrokeInteger().get());
        assertEquals(208.0, R.tabTestStatus.getVmaxDouble().get());
    }

    @Test
    void strokeCalibrationReadingCountsOnlyWhileCalibrating() {
        R.tabCalibrationStatus.setSelectedStroke(100d);
        // No calibration is running, so the reading leaves kStroke at 0.5 and writes no parameters
        // file.
        PacketDecoder.decodePacket("STRK_CAL,80");
        assertEquals(0.5, R.parametriConfigurazioneBanco.getKStroke());
        assertFalse(Files.exists(Paths.get("parameters.cnf")));

        // During calibration, a reading of 80 with a selected stroke of 100 gives 1.25, which
        // equals 100 / 80; the flag is cleared, and a newly built TabCalibrationStatus reads 1.25
        // back, so the value was saved.
        R.tabCalibrationStatus.calibrationInProgress = true;
        decodeUntilDialog("STRK_CAL,80");
        assertEquals(1.25, R.parametriConfigurazioneBanco.getKStroke());
        assertEquals(1.25, R.tabCalibrationStatus.getKStrokeDouble().get());
        assertFalse(R.tabCalibrationStatus.calibrationInProgress);
        assertEquals(1.25, new TabCalibrationStatus().getKStrokeDouble().get());

        // The flag is now false, so this reading is ignored.
        PacketDecoder.decodePacket("STRK_CAL,50");
        assertEquals(1.25, R.parametriConfigurazioneBanco.getKStroke());
    }

    @Test
    void gasReadingIsShownWithItsSignInvertedAndABadOneIsIgnored() {
        PacketDecoder.decodePacket("GAS,-150.5");
        PacketDecoder.decodePacket("GAS,abc");
        assertEquals(150.5, R.tabBaseStatus.getGasDouble().get());
    }
}
