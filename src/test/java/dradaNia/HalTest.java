/*
 * Checks the exact characters, CRLF ends included, that Hal writes for its stroke, start and table
 * commands, with tables given as twenty SimpleIntegerProperty rows.
 */
package dradaNia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import javafx.beans.property.SimpleIntegerProperty;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/*
 * The communicator's constructor needs a JavaFX scene, so the tests allocate it without one and
 * point its output stream at a buffer: Hal's commands go through writeCommand unchanged.
 */
class HalTest {

    /**
     * A new test instance is made for each test, so what one test sent never shows up in another's
     * assertion.
     */
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    @BeforeEach
    void communicator() throws Exception {
        // Unsafe.allocateInstance makes the object with every field at its default value, which is
        // why output must be set by reflection; other reference fields stay null.
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
        CommunicatorJserialcomm communicator = (CommunicatorJserialcomm) unsafe.allocateInstance(CommunicatorJserialcomm.class);
        Field output = CommunicatorJserialcomm.class.getDeclaredField("output");
        output.setAccessible(true);
        output.set(communicator, sent);
        // The static field is shared by all tests, so this must run before each one to point it at
        // that instance's buffer.
        JavaFXApplication.communicator = communicator;
    }

    /**
     * Pads the given values to twenty rows, with zero after the last one given.
     */
    private static SimpleIntegerProperty[] rows(int... values) {
        SimpleIntegerProperty[] list = new SimpleIntegerProperty[20];
        for (int i = 0; i < 20; i++) {
            list[i] = new SimpleIntegerProperty(i < values.length ? values[i] : 0);
        }
        return list;
    }

    @Test
    void testStartSendsTheStrokeAndTheTableUpToTheFirstEmptyRow() {
        Hal.setStroke("50");
        // The third row has a zero cycle count, so the table ends after two rows even though speed
        // 300 follows. Each row is speed, colon, cycles times 24 and a space, so 2 cycles give 48;
        // setStroke sends its own line first.
        Hal.table(rows(50, 100, 200, 0, 300), rows(2, 3, 0, 5, 5));
        assertEquals("STROKE 50\r\nTABLE 50:48 100:72 \r\n", sent.toString());
    }

    @Test
    void freeRunStartSendsTheRequestedSpeed() {
        Hal.startCommand(250);
        assertEquals("START 250\r\n", sent.toString());
    }

    @Test
    void tableWithAnEmptyFirstRowSendsNothing() {
        // A zero in either the first speed or the first cycle count ends the table before any row,
        // and then not even the TABLE word is written.
        Hal.table(rows(0, 100), rows(5, 5));
        Hal.table(rows(100, 100), rows(0, 5));
        assertEquals("", sent.toString());
    }

    @Test
    void fullTableSendsAllTwentyRows() {
        // No row is zero, so all twenty rows are expected, built the same way: speed, a colon, 24
        // times the cycle count, a space.
        int[] speeds = new int[20];
        int[] cycles = new int[20];
        StringBuilder expected = new StringBuilder("TABLE ");
        for (int i = 0; i < 20; i++) {
            speeds[i] = 10 * (i + 1);
            cycles[i] = i + 1;
            expected.append(speeds[i]).append(':').append(24 * cycles[i]).append(' ');
        }
        Hal.table(rows(speeds), rows(cycles));
        assertEquals(expected + "\r\n", sent.toString());
    }
}
