/*
 * Holds the observable state of one shock-absorber test run: stroke, a table of 20 reference
 * speeds with cycle counts, gas, vMax/vMin and measured speed readings, descriptive text fields, a
 * temperature average, running flags and stop reason. Each numeric value is kept as a pair of
 * properties, one text and one number, joined by two-way bindings made in the constructor, so the
 * UI can bind to the text while other code reads or writes the number. Reference rows are
 * overwritten together through updateDefaultTestValues, and a stroke set as a number is snapped to
 * the nearest allowed size.
 */
package dradaNia;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.util.StringConverter;
import javafx.util.converter.IntegerStringConverter;
import javafx.util.converter.NumberStringConverter;

public class TabTestStatus {

    /**
     * Sizes the four reference property arrays built in the constructor and bounds the loop in
     * updateRefList, so every array passed there needs at least this many entries.
     */
    final int REF_SPEED_ITEMS_NUMBER = 20;
    final int DEF1_SPEED_ITEMS_VALUE[] = {25, 50, 75, 100, 125, 150, 175, 200, 225, 250, 275, 300, 325, 350, 0, 0, 0, 0, 0, 0};
    final int DEF1_CICLE_ITEMS_VALUE[] = {5, 5, 5, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 0, 0, 0, 0, 0, 0};

    final int DEF2_SPEED_ITEMS_VALUE[] = {50, 100, 150, 200, 250, 300, 350, 400, 450, 500, 550, 600, 650, 700, 0, 0, 0, 0, 0, 0};
    final int DEF2_CICLE_ITEMS_VALUE[] = {5, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 0, 0, 0, 0, 0, 0};

    final int DEF3_SPEED_ITEMS_VALUE[] = {100, 200, 300, 400, 500, 600, 700, 800, 900, 1000, 1100, 1200, 1300, 1400, 0, 0, 0, 0, 0, 0};
    final int DEF3_CICLE_ITEMS_VALUE[] = {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 0, 0, 0, 0, 0, 0};
    final int CLEAR_SPEED_ITEMS_VALUE[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    final int CLEAR_CICLE_ITEMS_VALUE[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    final int REF_SPEED_ITEMS_VALUE[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    final int REF_CICLE_ITEMS_VALUE[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Set only by setDefaultFirstSpeed, from the current stroke; it stays 0.0 until that is
     * called.
     */
    Double defaultFirstSpeed = new Double(0.0);

    Boolean testInProgress = false;
    Boolean testSuccessfullyEnded = false;

    public enum StopReasonType {
        NORMAL, OVERLOAD, EMERGENCY, CAUSA3
    }
    /**
     * Stored by setTestStopReason and read back by getTestStopReason; a new instance reports
     * NORMAL.
     */
    StopReasonType stopReason = StopReasonType.NORMAL;

    /**
     * Allowed stroke sizes; setStrokeInteger replaces any requested stroke with the nearest entry,
     * and list order decides ties because the earlier entry wins.
     */
    ArrayList<Integer> availableStrokeList = new ArrayList<Integer>() {{
        add(new Integer(10));
        add(new Integer(15));
        add(new Integer(20));
        add(new Integer(25));
        add(new Integer(30));
        add(new Integer(40));
        add(new Integer(50));
        add(new Integer(60));
        add(new Integer(70));
        add(new Integer(80));
        add(new Integer(90));
        add(new Integer(100));}};

    /**
     * Running average kept by testSetTemperatureInteger; starting at 0 pulls early averages toward
     * zero until enough readings arrive.
     */
    private Integer testTemperatureInteger = 0;

    final int MAX_SPEED = 10000;
    final int MIN_SPEED = 0;
    final int STEP_SPEED = 100;

    final int MAX_CICLE_NUMBER = 100;

    final double forceLowerBound = -120;
    final double forceUpperBound = 50;

    private SimpleStringProperty[] stringRefSpeedList;
    private SimpleIntegerProperty[] refSpeedList;
    /**
     * Declared with a wildcard type, so each bindBidirectional call below casts it to the raw
     * StringConverter; it parses and prints the integer side of each text/number pair.
     */
    private StringConverter<? extends Number> converter = new IntegerStringConverter();

    private SimpleStringProperty[] stringRefNCicleList;
    private SimpleIntegerProperty[] refNCicleList;

    private SimpleStringProperty StartButtonProperty = new SimpleStringProperty("START");

    private SimpleStringProperty strokeString = new SimpleStringProperty("0");
    private SimpleIntegerProperty strokeInteger = new SimpleIntegerProperty(0);

    private SimpleStringProperty temperature = new SimpleStringProperty("n.a.");

    private SimpleStringProperty testCode = new SimpleStringProperty("");

    private SimpleStringProperty vehicle = new SimpleStringProperty("");
    private SimpleStringProperty shockType = new SimpleStringProperty("");
    private SimpleStringProperty customer = new SimpleStringProperty("");

    private SimpleStringProperty settings = new SimpleStringProperty("");
    private SimpleStringProperty click = new SimpleStringProperty("");


    private SimpleStringProperty stringGas = new SimpleStringProperty("0"); //gas
    private SimpleDoubleProperty gas = new SimpleDoubleProperty(0.0); //gas
    private StringConverter<Number> gasConverter = new NumberStringConverter("");
    private SimpleDoubleProperty vMax = new SimpleDoubleProperty(0.0);
    private SimpleDoubleProperty vMin = new SimpleDoubleProperty(0.0);
    private SimpleStringProperty vMaxStringProperty = new SimpleStringProperty("0");
    private SimpleStringProperty vMinStringProperty = new SimpleStringProperty("0");

    private SimpleStringProperty stringMeasuredSpeed = new SimpleStringProperty("0");
    private SimpleIntegerProperty measuredSpeed = new SimpleIntegerProperty(0);

    private StringConverter<Number> vConverter = new NumberStringConverter("");

    /**
     * Switched on and off by setTestInProgress; the two strings are the styles Led receives for
     * its two states.
     */
    public Led testInProgressLed = new Led("radial-gradient(focus-angle 0.0deg, focus-distance 0.0% , center 50.0% 50.0%, radius 50.0%, 0x750000ff 0.0%, 0x750000ff 0.7662835249042145%, 0xd91a0dff 100.0%)",
            "radial-gradient(focus-angle 0.0deg, focus-distance 0.0% , center 50.0% 50.0%, radius 50.0%, 0x750000ff 0.0%, 0x4b514aff 0.7662835249042145%, 0x18d90dff 100.0%)");

    public TabTestStatus() {
        // The stroke and measured-speed properties are recreated here, replacing the field
        // initializers, before any binding is attached, so the bindings below tie together the
        // instances the getters return.
        strokeString = new SimpleStringProperty("0");
        strokeInteger = new SimpleIntegerProperty(0);
        stringMeasuredSpeed = new SimpleStringProperty("0");

        // From here on, setting either strokeString or strokeInteger updates the other through the
        // integer converter.
        Bindings.bindBidirectional(strokeString, strokeInteger, (StringConverter) converter);

        stringRefNCicleList = new SimpleStringProperty[REF_SPEED_ITEMS_NUMBER];
        stringRefSpeedList = new SimpleStringProperty[REF_SPEED_ITEMS_NUMBER];
        refNCicleList = new SimpleIntegerProperty[REF_SPEED_ITEMS_NUMBER];
        refSpeedList = new SimpleIntegerProperty[REF_SPEED_ITEMS_NUMBER];

        // Each row gets a text and an integer property for both its cycle count and its speed,
        // seeded from the REF arrays (all zero) and bound in pairs so text edits reach the integer
        // side.
        for (int i = 0; i< REF_SPEED_ITEMS_NUMBER; i++) {
            stringRefNCicleList[i] = new SimpleStringProperty(new Integer(REF_CICLE_ITEMS_VALUE[i]).toString());
            stringRefSpeedList[i] = new SimpleStringProperty(new Integer(REF_SPEED_ITEMS_VALUE[i]).toString());
            refNCicleList[i] = new SimpleIntegerProperty(REF_CICLE_ITEMS_VALUE[i]);
            refSpeedList[i] = new SimpleIntegerProperty(REF_SPEED_ITEMS_VALUE[i]);
            Bindings.bindBidirectional(stringRefNCicleList[i], refNCicleList[i], (StringConverter) converter);
            Bindings.bindBidirectional(stringRefSpeedList[i], refSpeedList[i], (StringConverter) converter);
        }

        // gas, vMax and vMin are doubles, so they use the number converters; the measured speed
        // pair reuses the integer converter.
        Bindings.bindBidirectional(stringGas, gas, gasConverter);
        Bindings.bindBidirectional(vMaxStringProperty, vMax, vConverter);
        Bindings.bindBidirectional(vMinStringProperty, vMin, vConverter);
        Bindings.bindBidirectional(stringMeasuredSpeed, measuredSpeed, (StringConverter) converter);
    }

    /**
     * Copies the first REF_SPEED_ITEMS_NUMBER entries of each array into the rows; a shorter array
     * throws ArrayIndexOutOfBoundsException partway, leaving earlier rows already changed. Setting
     * the text and then the integer writes the same value the binding would carry, so both sides
     * end equal.
     */
    void updateRefList(int speedItems[], int cicleItems[]) {
        for (int i = 0; i< REF_SPEED_ITEMS_NUMBER; i++) {
            stringRefNCicleList[i].set(new Integer(cicleItems[i]).toString());
            stringRefSpeedList[i].set(new Integer(speedItems[i]).toString());
            refNCicleList[i].set(cicleItems[i]);
            refSpeedList[i].set(speedItems[i]);
        }
    }

    /**
     * Index 0 zeroes every row; 1, 2 and 3 copy the speed and cycle arrays from the matching
     * getter pair on R.tabCalibrationStatus; any other index leaves the rows unchanged. The ifs
     * are independent, but only one can match.
     */
    void updateDefaultTestValues(int defaultIdx) {
        if(defaultIdx == 0)
            updateRefList(CLEAR_SPEED_ITEMS_VALUE, CLEAR_CICLE_ITEMS_VALUE );
        if(defaultIdx == 1)
            updateRefList(R.tabCalibrationStatus.getRefSpeedListInt(), R.tabCalibrationStatus.getRefNCicleListInt());
        if(defaultIdx == 2)
            updateRefList(R.tabCalibrationStatus.getRefSpeedListIntA(), R.tabCalibrationStatus.getRefNCicleListIntA());
        if(defaultIdx == 3)
            updateRefList(R.tabCalibrationStatus.getRefSpeedListIntB(), R.tabCalibrationStatus.getRefNCicleListIntB());
    }

    /**
     * Reads the stroke already snapped by setStrokeInteger; a stroke of 20 gives 3 * PI * 20 / 7.5
     * / 2, about 12.566.
     */
    public void setDefaultFirstSpeed() {
        this.defaultFirstSpeed = new Double(3 * Math.PI * strokeInteger.doubleValue() / 7.5 / 2.0);
    }

    /**
     * A null value is stored and then throws NullPointerException when unboxed in the if, before
     * the button or LED change.
     */
    public void setTestInProgress(Boolean value) {
        this.testInProgress = value;
        // Button text and LED follow the flag: STOP and on while running, START and off otherwise.
        if (value) {
            this.setStartButtonProperty("STOP");
            testInProgressLed.setLedOn();
        }
        else {
            this.setStartButtonProperty("START");
            testInProgressLed.setLedOff();
        }
    }

    public Boolean getTestSuccessfullyEnded() { return testSuccessfullyEnded; }
    public void setTestSuccessfullyEnded(Boolean value) {
        this.testSuccessfullyEnded = value;
    }

    public Boolean getTestInProgress() { return this.testInProgress; }

    public void setTestStopReason(StopReasonType stopReason) {
        this.stopReason = stopReason;
    }

    public StopReasonType getTestStopReason() {
        return this.stopReason;
    }

    public SimpleStringProperty getStrokeString() {
        return strokeString;
    }
    /**
     * Reaches strokeInteger only through the two-way binding, so unlike setStrokeInteger this path
     * does not snap the value to availableStrokeList.
     */
    public void setStrokeString(String stroke) {
        strokeString.set(stroke);
    }

    public SimpleIntegerProperty getStrokeInteger() {
        return strokeInteger;
    }
    public void setStrokeInteger(Integer stroke) {
        // Snaps to the nearest allowed stroke: 12 becomes 10, 35 becomes 30 (tie with 40, earlier
        // wins), 200 becomes 100; strokeString follows through the binding. A null argument throws
        // when unboxed for closest.
        strokeInteger.set(closest(stroke, this.availableStrokeList));
    }

    public SimpleStringProperty getStartButtonProperty() {
        return StartButtonProperty;
    }
    public void setStartButtonProperty(String text) {
        this.StartButtonProperty.setValue(text);
    }

    public void setTemperature(String temperature) {
        this.temperature.set(temperature);
    }

    public void setTemperature(Double temperature) {
        // Stores the Double.toString form, so 21.0 shows as "21.0"; a null argument throws
        // NullPointerException.
        this.temperature.set(temperature.toString());
    }

    public SimpleStringProperty getTemperature() {
        return temperature;
    }

    // Exponential moving average of the temperature readings
    public void testSetTemperatureInteger(Integer temperature) {
        double weight = 9;
        // Each reading weighs one tenth against nine tenths of the stored value, and the int cast
        // truncates toward zero: from 0, readings of 100 give 10, then 19, then 27 (27.1
        // truncated). From 0, any reading below 10 leaves the average at 0.
        double average = (this.testTemperatureInteger * weight + temperature) / (weight+1);
        this.testTemperatureInteger = (int)average;
    }

    public Integer testGetTemperatureInteger() {
        return this.testTemperatureInteger;
    }

    public void setCustomer(String customer) {
        this.customer.set(customer);
    }

    public SimpleStringProperty getCustomer() {
        return customer;
    }

    public void setVehicle(String newValue) {
        this.vehicle.set(newValue);
    }

    public SimpleStringProperty getVehicle() {
        return this.vehicle;
    }

    public void setShockType(String newValue) {
        this.shockType.set(newValue);
    }

    public SimpleStringProperty getShockType() {
        return this.shockType;
    }

    public void setTestCode(String newValue) {
        this.testCode.set(newValue);
    }

    public SimpleStringProperty getTestCode() {
        return this.testCode;
    }

    public void setClick(String newValue) {
        this.click.set(newValue);
    }

    public SimpleStringProperty getClick() {
        return this.click;
    }

    public void setSettings(String newValue) {
        this.settings.set(newValue);
    }

    public SimpleStringProperty getSettings() {
        return this.settings;
    }

    public void setRefSpeed(Integer newRefSpeed, int i) {
        // i must be 0 to 19; the row's text property updates through the binding.
        this.refSpeedList[i].setValue(newRefSpeed);
    }

    public SimpleStringProperty getStringRefSpeed(int i) {
        return this.stringRefSpeedList[i];
    }

    public SimpleIntegerProperty getRefSpeed(int i) {
        return this.refSpeedList[i];
    }

    /**
     * Returns the live array, so writes through it change this object's rows directly.
     */
    public SimpleIntegerProperty[] getRefSpeedList() {
        return refSpeedList;
    }

    public void setRefNCicleList(Integer newRefNCicle, int i) {
        // Sets a single row's cycle count, not a list; same index range as setRefSpeed.
        this.refNCicleList[i].setValue(newRefNCicle);
    }

    public SimpleStringProperty getRefStringNCicle(int i) {
        return this.stringRefNCicleList[i];
    }

    public SimpleIntegerProperty getRefNCicle(int i) {
        return this.refNCicleList[i];
    }

    public SimpleIntegerProperty[] getRefNCicleList() {
        return this.refNCicleList;
    }

    public void setGas(Double newGas) {
        // Setting the number updates the text returned by getGas through gasConverter.
        this.gas.setValue(newGas);
    }

    public SimpleStringProperty getGas() {
        return this.stringGas;
    }

    public SimpleDoubleProperty getGasDouble() {
        return this.gas;
    }

    public void setVmax(Double newVMax) {
        // The text returned by getVmax follows through vConverter; setVmin works the same way for
        // the minimum.
        this.vMax.setValue(newVMax);
    }

    public SimpleStringProperty getVmax() {
        return this.vMaxStringProperty;
    }

    public SimpleDoubleProperty getVmaxDouble() {
        return this.vMax;
    }

    public void setVmin(Double newVMin) {
        this.vMin.setValue(newVMin);
    }

    public SimpleStringProperty getVmin() {
        return this.vMinStringProperty;
    }

    public SimpleDoubleProperty getVminDouble() {
        return this.vMin;
    }

    public void setMeasuredSpeed(Integer newMeasuredSpeed) {
        this.measuredSpeed.setValue(newMeasuredSpeed);
    }

    public void setMeasuredSpeedString(String newMeasuredSpeedString) {
        // The text is carried to measuredSpeed by the integer converter, so both getters report
        // the same reading.
        this.stringMeasuredSpeed.setValue(newMeasuredSpeedString);
    }

    public SimpleStringProperty getMeasuredSpeed() {
        return stringMeasuredSpeed;
    }

    public SimpleIntegerProperty getMeasuredSpeedInteger() {
        return measuredSpeed;
    }

    @Override
    public String toString() {
        return "Stoke: " + strokeString;
    }

    // Returns the value in the list nearest to target (target itself if the list is empty)
    public  int closest(int target, List<Integer> candidates) {
        int min = Integer.MAX_VALUE;
        int closest = target;

        for (int v : candidates) {
            int diff = Math.abs(v - target);

            // Strict less-than keeps the first of equally distant candidates: target 35 checks 30
            // (diff 5) before 40 (diff 5) and returns 30.
            if (diff < min) {
                min = diff;
                closest = v;
            }
        }
        return closest;
    }

}
