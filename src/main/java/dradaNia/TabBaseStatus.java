/*
 * Holds the live state behind the base test tab: run flags and stop reason, plus JavaFX properties
 * for stroke, reference speed, measured speed, gas and temperature. Each numeric value is a typed
 * property that the constructor binds both ways to a string twin, so writing either side updates
 * the other and text fields can bind to the string form. setTestInProgress keeps the start button
 * label and the LED in step with the run flag. incSpeed and decSpeed move the reference speed in
 * clamped steps, and setStrokeInteger snaps any stroke to the nearest entry of
 * availableStrokeList.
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

public class TabBaseStatus{
	
	Boolean testInProgress;
	Boolean testSuccessfullyEnded;

    public enum StopReasonType {NORMAL, OVERLOAD, EMERGENCY, CAUSA3};
    StopReasonType stopReason;
    
    /**
     * Allowed strokes in ascending order; setStrokeInteger never stores a value outside this list.
     */
    ArrayList<Integer> availableStrokeList = new ArrayList<Integer>()
    {{
       add(15);
       add(25);
       add(30);
       add(40);
       add(50);
       add(60);
       add(70);
       add(80);
       add(90);
       add(100);

    }};
	/**
	 * Limits and step for incSpeed and decSpeed. 999 is not a multiple of 10, so after a clamp at
	 * the top, stepping down gives 989, 979 and so on.
	 */
	final int MAX_SPEED = 999;
	final int MIN_SPEED = 0;
	final int STEP_SPEED = 10;
	final double forceLowerBound = -120;
	final double forceUpperBound = 50;
        
    private Integer testStrokeInteger = 0;
    private Integer testTemperatureInteger = 0;
	
    private SimpleStringProperty stringMeasuredSpeed;
    private SimpleIntegerProperty measuredSpeed = new SimpleIntegerProperty(0);
    /**
     * One IntegerStringConverter shared by the three integer bindings; its wildcard type is why
     * the constructor casts it to the raw StringConverter.
     */
    private StringConverter<? extends Number> converter = new IntegerStringConverter();
    
    private SimpleStringProperty strokeString;
    private SimpleIntegerProperty strokeInteger;
    
    private SimpleStringProperty StartButtonProperty;
    
    private SimpleStringProperty temperature;
	
    private SimpleStringProperty stringRefSpeed;
    private SimpleIntegerProperty refSpeed;
    
    private SimpleStringProperty stringGas = new SimpleStringProperty("0");
    private SimpleDoubleProperty gas = new SimpleDoubleProperty(0.0);
    /**
     * Converter used only for the stringGas and gas binding.
     */
    private StringConverter<Number> gasConverter = new NumberStringConverter("");
        
    //leds
    public Led testInProgressLed;
    
    /**
     * Every property is created before any binding, because bindBidirectional needs both ends to
     * exist. When a binding is made, the string side is set from the numeric side, so the numeric
     * initial values decide the first text shown. temperature has no numeric twin and starts as
     * n.a..
     */
    public TabBaseStatus(){
		testInProgress = false;
		testSuccessfullyEnded = false;
		stopReason = StopReasonType.NORMAL;

		StartButtonProperty = new SimpleStringProperty("");
		testInProgressLed = new Led("radial-gradient(focus-angle 0.0deg, focus-distance 0.0% , center 50.0% 50.0%, radius 50.0%, 0x750000ff 0.0%, 0x750000ff 0.7662835249042145%, 0xd91a0dff 100.0%)", "radial-gradient(focus-angle 0.0deg, focus-distance 0.0% , center 50.0% 50.0%, radius 50.0%, 0x750000ff 0.0%, 0x4b514aff 0.7662835249042145%, 0x18d90dff 100.0%)");
		stringRefSpeed = new SimpleStringProperty("0");
		refSpeed = new SimpleIntegerProperty(0);
		stringMeasuredSpeed = new SimpleStringProperty("0");
		
		strokeString = new SimpleStringProperty("0");
		strokeInteger = new SimpleIntegerProperty(0);
                
		temperature = new SimpleStringProperty("n.a.");

		Bindings.bindBidirectional(stringRefSpeed, refSpeed, (StringConverter) converter);
		Bindings.bindBidirectional(strokeString, strokeInteger, (StringConverter) converter);
		Bindings.bindBidirectional(stringMeasuredSpeed, measuredSpeed, (StringConverter) converter);
		
		Bindings.bindBidirectional(stringGas, gas, gasConverter);

    }       
    
    /**
     * Updates the flag and the visible state together. While a test runs, the button shows the
     * localized Monitoring_Button_Stop text and the LED is on; otherwise it shows
     * Monitoring_Button_Start and the LED is off. value must not be null, because the if unboxes
     * it.
     */
    public void setTestInProgress(Boolean value){
    	testInProgress = value;
    	if(value){
    		this.setStartButtonProperty(R.bundle.getString("Monitoring_Button_Stop"));    		
    		testInProgressLed.setLedOn();
    	}
    	else{
    		this.setStartButtonProperty(R.bundle.getString("Monitoring_Button_Start"));    		
    		testInProgressLed.setLedOff();
    	}
    }
    
    /**
     * Linear scan for the entry with the smallest absolute distance to target. With
     * availableStrokeList and target 37 the distances are 22, 12, 7, 3, 13 and larger, so 40 is
     * returned. An empty list returns target unchanged.
     */
    public int closest(int target, List<Integer> candidates) {
        int min = Integer.MAX_VALUE;
        int closest = target;

        for (int v : candidates) {
            final int diff = Math.abs(v - target);

            // Only a strictly smaller distance replaces the current pick, so ties keep the earlier
            // entry: 35 against 30 and 40 returns 30.
            if (diff < min) {
                min = diff;
                closest = v;
            }
        }

        return closest;
    }    

    public Boolean getTestInProgress(){
    	return testInProgress;
    }
    
    public Boolean getTestSuccessfullyEnded(){
    	return testSuccessfullyEnded;
    }

    public void setTestSuccessfullyEnded(Boolean value){
    	testSuccessfullyEnded = value;
    }
    
    public void setTestStopReason(StopReasonType stopReason){
    	this.stopReason = stopReason;
    }
    
    public StopReasonType getTestStopReason(){
    	return stopReason;
    }
    
    //------------------------------------------------------------------------------------------
    //      stroke
    //------------------------------------------------------------------------------------------
    public SimpleStringProperty getStrokeString() {
        return strokeString;
    }

    /**
     * Writes the text side. Through the binding this also sets strokeInteger, but without the
     * snapping that setStrokeInteger applies.
     */
    public void setStrokeString(String stroke) {
    	strokeString.set(stroke);
    }

    public SimpleIntegerProperty getStrokeInteger() {
        return strokeInteger;
    }

    /**
     * Snaps the request to the nearest allowed stroke before storing it, so 37 becomes 40 and 200
     * becomes 100; strokeString follows through the binding. stroke must not be null.
     */
    public void setStrokeInteger(Integer stroke) {     
    	strokeInteger.set(closest(stroke, availableStrokeList));
    }              
    
    //------------------------------------------------------------------------------------------
    //      temperature
    //------------------------------------------------------------------------------------------
    // weighted moving average: the old value counts 9 times the new one
    public void testSetTemperatureInteger(Integer temperature) {
    	// Starting from 0, feeding 100 twice gives (0*9+100)/10 = 10, then (10*9+100)/10 = 19. The
    	// cast truncates, so 19 followed by 0 gives 17.1 and stores 17, and a single reading of 5
    	// into 0 stays 0.
    	double weight = 9d;
    	double average = (testTemperatureInteger*weight + temperature) / (weight+1);
    	
        testTemperatureInteger = (int) average;     
    }        

    public Integer testGetTemperatureInteger(){
        return testTemperatureInteger;
    }                
    
    public SimpleStringProperty getStartButtonProperty() {
        return StartButtonProperty;
    }

    /**
     * Sets the text bound to the start button; setTestInProgress is the shown caller.
     */
    public void setStartButtonProperty(String text) {   	
    	StartButtonProperty.setValue(text);
    }
    
    //------------------------------------------------------------------------------------------
    //      temperature
    //------------------------------------------------------------------------------------------        
    public void setTemperature(String temperature) {
    	this.temperature.set(temperature);        
    }        

    /**
     * Stores Double.toString of the reading, for example 23.5; a null argument throws here.
     */
    public void setTemperature(Double temperature) {
    	this.temperature.set(temperature.toString());        
    }        

    public SimpleStringProperty getTemperature() {
        return temperature;        
    }            
    
    //------------------------------------------------------------------------------------------
    //      RefSpeed
    //------------------------------------------------------------------------------------------    
    public void setRefSpeed(Integer newRefSpeed) {
    	// Writing the integer side also refreshes stringRefSpeed through the binding.
    	refSpeed.setValue(newRefSpeed);
    }
    
    public SimpleStringProperty getRefSpeed() {
        return stringRefSpeed;
    }
    
    public SimpleIntegerProperty getRefSpeedInteger() {
        return refSpeed;
    }    
    
    //------------------------------------------------------------------------------------------
    //      measuredSpeed
    //------------------------------------------------------------------------------------------        
    public void setMeasuredSpeed(Integer newMeasuredSpeed) {
    	measuredSpeed.setValue(newMeasuredSpeed);
    }

    /**
     * Sets the text side; the binding parses it as an integer into measuredSpeed.
     */
    public void setMeasuredSpeedString(String newMeasuredSpeedString) {
    	stringMeasuredSpeed.setValue(newMeasuredSpeedString);
    }    
    
    public SimpleStringProperty getMeasuredSpeed() {
        return stringMeasuredSpeed;
    }        

    public SimpleIntegerProperty getMeasuredSpeedInteger() {
        return measuredSpeed;
    }    
    
   //------------------------------------------------------------------------------------------
    //      gas
    //------------------------------------------------------------------------------------------
    public void setGas(Double newGas) {
    	// gas is bound to stringGas, so this also updates the text.
    	gas.setValue(newGas);
    }
    
    public SimpleStringProperty getGas() {
        return stringGas;
    }
    
    public SimpleDoubleProperty getGasDouble() {
        return gas;
    } 
    
    //------------------------------------------------------------------------------------------
    //      increment, decrement Speed
    //------------------------------------------------------------------------------------------    
    public void decSpeed(){    	
    	// Clamps at MIN_SPEED instead of going negative: 5 minus 10 would be -5, so 0 is stored.
    	if(refSpeed.getValue() - STEP_SPEED >= MIN_SPEED){
    		refSpeed.set(refSpeed.getValue() - STEP_SPEED);
    	}
    	else{
    		refSpeed.set(MIN_SPEED);
    	}    	    	    
    }        
    
    public void incSpeed(){    	
    	// Clamps at MAX_SPEED: 995 plus 10 would be 1005, so 999 is stored.
    	if(refSpeed.getValue() + STEP_SPEED <= MAX_SPEED){
    		refSpeed.set(refSpeed.getValue() + STEP_SPEED);
    	}    	
    	else{
    		refSpeed.set(MAX_SPEED);
    	}
    }    
           
    @Override
    public String toString(){
        return "Stoke: " + strokeString;
    }

    void setRefNCicleList(Integer newRefNCicle, int i) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
	
}
