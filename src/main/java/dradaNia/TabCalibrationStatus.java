/*
 * Loads, holds and saves the bench calibration values and three stored speed programs. The
 * constructor deserializes a ParametriConfigurazioneBanco from parameters.cnf and a Memo from
 * memo.cnf, uses new default objects when either cannot be read, and publishes both through R
 * fields that the other methods read and write. From the memo it builds three sets of 20 speed and
 * cycle-count integer properties, each bound to a string twin: memo 1 feeds the unsuffixed lists,
 * memo 2 the A lists and memo 3 the B lists. updateMemo copies edited lists back, and the
 * serialize methods write the objects out again.
 */
package dradaNia;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.logging.Level;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.util.StringConverter;
import javafx.util.converter.IntegerStringConverter;
import javafx.util.converter.NumberStringConverter;

public class TabCalibrationStatus{
    protected boolean calibrationInProgress = false;
    
    //reference speed parameters    
    final int REF_SPEED_ITEMS_NUMBER = 20;
    final int MAX_SPEED = 10000;
    final int MIN_SPEED = 0;
    final int STEP_SPEED = 100;    
    final int MAX_CICLE_NUMBER = 100;
    
    /**
     * Last resistance passed to updateKStrokeParameter; it is the divisor for kStroke.
     */
    private Double linearPotentiometerResistance = 0d;
    /**
     * Dividend for kStroke. Set it before calling updateKStrokeParameter, otherwise k is computed
     * from 0.
     */
    private Double selectedStroke = 0d;
    
    //kStroke
    private SimpleStringProperty stringKStroke = new SimpleStringProperty("0");
    private SimpleDoubleProperty kStroke = new SimpleDoubleProperty(0.0);
    private StringConverter<Number> kStrokeConverter = new NumberStringConverter("");      

    //load cell
    private SimpleStringProperty stringLoadCell = new SimpleStringProperty("0");
    private SimpleDoubleProperty loadCell = new SimpleDoubleProperty(0.0);
    private StringConverter<Number> loadCellConverter = new NumberStringConverter("");          
    
    //REF SPEED TEST A
    private SimpleStringProperty stringRefSpeedList[];
    private SimpleIntegerProperty refSpeedList[];
    private StringConverter<? extends Number> converter = new IntegerStringConverter();
    
    //REF NUMBER OF CICLE TEST A
    private SimpleStringProperty stringRefNCicleList[];
    private SimpleIntegerProperty refNCicleList[];
    
    //REF SPEED TEST B
    private SimpleStringProperty stringRefSpeedListA[];
    private SimpleIntegerProperty refSpeedListA[];
    private StringConverter<? extends Number> converterA = new IntegerStringConverter();
    
    //REF NUMBER OF CICLE TEST B
    private SimpleStringProperty stringRefNCicleListA[];
    private SimpleIntegerProperty refNCicleListA[];
            
    //REF SPEED TEST C
    private SimpleStringProperty stringRefSpeedListB[];
    private SimpleIntegerProperty refSpeedListB[];
    private StringConverter<? extends Number> converterB = new IntegerStringConverter();
    
    //REF NUMBER OF CICLE TEST C
    private SimpleStringProperty stringRefNCicleListB[];
    private SimpleIntegerProperty refNCicleListB[];
    
    private Double selectedLoadCellType = new Double(0d);
    
    public void setLinearPotentiometerResistance(Double resisteance){
        linearPotentiometerResistance = resisteance;
    }
    
    public Double getLinearPotentiometerResistance(){
        return linearPotentiometerResistance;
    }
    
    public void setSelecteLoadCellType(Double loadCellType){
        selectedLoadCellType = loadCellType;
    }
    
    public Double getSelecteLoadCellType(){
        return selectedLoadCellType;
    }
    
    public void setSelectedStroke(Double stroke){
        selectedStroke = stroke;
    }
    
    public Double getSelectedStroke(){
        return selectedStroke;
    }
    
    /**
     * Writes R.parametriConfigurazioneBanco to parameters.cnf in the working directory, replacing
     * the previous file. Open, write and close each have their own handler, and IOExceptions at
     * any step are logged at SEVERE level instead of thrown; a file that cannot be opened is left
     * unwritten.
     */
    public void serializeAllParameter(){
		ObjectOutputStream out = null;
		try{
			out = new ObjectOutputStream(new FileOutputStream("parameters.cnf"));
		} catch (FileNotFoundException ex) {
			R.logger.log(Level.SEVERE,"Configuration file parameters.cnf not found.", ex);
			return;
		} catch (IOException ex){
			R.logger.log(Level.SEVERE,null, ex);
			return;
		}
		try {
			out.writeObject(R.parametriConfigurazioneBanco);
		} catch (IOException ex) {
			R.logger.log(Level.SEVERE,null, ex);
		}
		try {
			out.close();
		} catch (IOException ex) {
			R.logger.log(Level.SEVERE,null, ex);
		}                
    }
    
    /**
     * Copies one edited program back into R.memoBanco: 1 takes the unsuffixed lists, 2 the A
     * lists, 3 the B lists, and any other number changes nothing. The arrays passed are fresh
     * snapshots from the ...Int getters. Nothing reaches the disk until serializeAllMemo is
     * called.
     */
    public void updateMemo(int i){
        if (i==1){
            R.memoBanco.setMemo1_v(this.getRefSpeedListInt());
            R.memoBanco.setMemo1_cicle(this.getRefNCicleListInt());
        }
            
        if (i==2){
            R.memoBanco.setMemo2_v(this.getRefSpeedListIntA());
            R.memoBanco.setMemo2_cicle(this.getRefNCicleListIntA());
        }
            
        if (i==3){
            R.memoBanco.setMemo3_v(this.getRefSpeedListIntB());
            R.memoBanco.setMemo3_cicle(this.getRefNCicleListIntB());
        }
    }
            
    /**
     * Same pattern as serializeAllParameter, writing R.memoBanco to memo.cnf.
     */
    public void serializeAllMemo(){
		ObjectOutputStream out = null;
		try{
			out = new ObjectOutputStream(new FileOutputStream("memo.cnf"));
		} catch (FileNotFoundException ex) {
			R.logger.log(Level.SEVERE,"Memo file memo.cnf not found.");
			return;
		} catch (IOException ex){
			R.logger.log(Level.SEVERE,null, ex);
			return;
		}
		try {
			out.writeObject(R.memoBanco);
		} catch (IOException ex) {
			R.logger.log(Level.SEVERE,null, ex);
		}
		try {
			out.close();
		} catch (IOException ex) {
			R.logger.log(Level.SEVERE,null, ex);
		}            
    }
    
    /**
     * Computes the stroke coefficient as selectedStroke divided by the given resistance, for
     * example 100 / 10000 = 0.01. The value goes into the kStroke property and its text, then into
     * the configuration object, and is then saved to parameters.cnf. This is double division, so a
     * resistance of 0 gives an infinite k, or NaN if the stroke is also 0.
     */
    public void updateKStrokeParameter(double linear_potentiometer_resistance){                
        setLinearPotentiometerResistance(linear_potentiometer_resistance);
        
        double k = selectedStroke/ getLinearPotentiometerResistance();

        setkStroke(k);

        R.parametriConfigurazioneBanco.setKStroke(k);

        this.serializeAllParameter();        
    }
    
    /**
     * Stores the value in the configuration first, then reads it back from there into the loadCell
     * property, so the property shows what the configuration holds. The file is saved last.
     */
    public void updateLoadCellParameter(double newLoadCell){
        R.parametriConfigurazioneBanco.setLoadCell(newLoadCell);

        this.setLoadCell(R.parametriConfigurazioneBanco.getLoadCell());

        this.serializeAllParameter();                
    }
    
    // END CALIBRATION PARAMETERS
    
    //RESULTS FROM TEST
	Boolean testInProgress = false;
	Boolean testSuccessfullyEnded = false;

    /**
     * A separate type from TabBaseStatus.StopReasonType with the same constants; values of one
     * cannot be assigned to the other.
     */
    public enum StopReasonType {NORMAL, OVERLOAD, EMERGENCY, CAUSA3};
    StopReasonType stopReason = StopReasonType.NORMAL;
    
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
     * Deserialization comes first because every later step depends on it: kStroke and loadCell are
     * seeded from the configuration, and the property arrays from the memo. The update and
     * serialize methods read the R fields this constructor sets.
     */
    public TabCalibrationStatus(){
		ObjectInputStream ois = null;
		
        ParametriConfigurazioneBanco parametriConfigurazioneBanco = null;
        Memo memoBanco = null;
		try {
			ois = new ObjectInputStream(new FileInputStream("parameters.cnf"));
			try {
				// An IOException or ClassNotFoundException leaves the local null, which selects
				// the default below.
				parametriConfigurazioneBanco = (ParametriConfigurazioneBanco) ois.readObject();
			} catch (IOException ex) {
				R.logger.log(Level.SEVERE,null, ex);
			} catch (ClassNotFoundException ex) {
				R.logger.log(Level.SEVERE,"ClassNotFoundException:", ex); 
			}
			ois.close();
		} catch (FileNotFoundException ex) {
			R.logger.log(Level.SEVERE,"Configuration file parameters.cnf not found.", ex);
		} catch (IOException ex) {
			R.logger.log(Level.SEVERE,null, ex);
		}            
		
        System.out.println("Loaded Parameters: " + parametriConfigurazioneBanco);

        // If the file is missing or unreadable, a fresh ParametriConfigurazioneBanco is used and a
        // WARNING is logged. It is written to disk only when a later update calls
        // serializeAllParameter.
        if (parametriConfigurazioneBanco == null) {
            R.logger.log(Level.WARNING,"Saved Parameters not loaded. Default Parameters Loaded!");
            parametriConfigurazioneBanco = new ParametriConfigurazioneBanco();
        }
        
        R.parametriConfigurazioneBanco = parametriConfigurazioneBanco;
        
        setkStroke(R.parametriConfigurazioneBanco.getKStroke());                
        setLoadCell(R.parametriConfigurazioneBanco.getLoadCell());

        
		try {
			ois = new ObjectInputStream(new FileInputStream("memo.cnf"));
			try {
				memoBanco = (Memo) ois.readObject();
			} catch (IOException ex) {
				R.logger.log(Level.SEVERE,null, ex);
			} catch (ClassNotFoundException ex) {
				R.logger.log(Level.SEVERE,null, ex); 
			}
			ois.close();
		} catch (FileNotFoundException e) {
			R.logger.log(Level.SEVERE,null, e);
		} catch (IOException e) {
			R.logger.log(Level.SEVERE,null, e);
		}            
		
		System.out.println("Memo: " + memoBanco);
		
		// Unlike the parameters, a missing memo is logged at SEVERE level; the new Memo supplies
		// the values for all three programs.
		if (memoBanco == null){
			R.logger.log(Level.SEVERE,"Memo not loaded. Default Parameters Loaded!");
			memoBanco = new Memo();
		}

        R.memoBanco = memoBanco;        

        stringRefNCicleList = new SimpleStringProperty[REF_SPEED_ITEMS_NUMBER];
        stringRefSpeedList = new SimpleStringProperty[REF_SPEED_ITEMS_NUMBER];
            
        refNCicleList = new SimpleIntegerProperty[REF_SPEED_ITEMS_NUMBER];
        refSpeedList = new SimpleIntegerProperty[REF_SPEED_ITEMS_NUMBER];
            
        // Each memo array must hold at least REF_SPEED_ITEMS_NUMBER entries, or indexing throws.
        // Both twins start from the same memo value, so binding them changes nothing at first;
        // after that, editing either side updates the other.
        for(int i = 0; i < REF_SPEED_ITEMS_NUMBER; i++){                    
            stringRefNCicleList[i] = new SimpleStringProperty(new Integer(memoBanco.getMemo1_cicle()[i]).toString());
            stringRefSpeedList[i] = new SimpleStringProperty(new Integer(memoBanco.getMemo1_v()[i]).toString());
            
            refNCicleList[i] = new SimpleIntegerProperty(memoBanco.getMemo1_cicle()[i]);
            refSpeedList[i]  = new SimpleIntegerProperty(memoBanco.getMemo1_v()[i]);

            Bindings.bindBidirectional(stringRefNCicleList[i], refNCicleList[i], (StringConverter) converter);
            Bindings.bindBidirectional(stringRefSpeedList[i], refSpeedList[i], (StringConverter) converter);
        }

        // Second set, filled from memo 2 and saved back by updateMemo(2).
        stringRefNCicleListA = new SimpleStringProperty[REF_SPEED_ITEMS_NUMBER];
        stringRefSpeedListA = new SimpleStringProperty[REF_SPEED_ITEMS_NUMBER];
        refNCicleListA = new SimpleIntegerProperty[REF_SPEED_ITEMS_NUMBER];
        refSpeedListA = new SimpleIntegerProperty[REF_SPEED_ITEMS_NUMBER];

        for(int i = 0; i < REF_SPEED_ITEMS_NUMBER; i++){
            stringRefNCicleListA[i] = new SimpleStringProperty(new Integer(memoBanco.getMemo2_cicle()[i]).toString());
            stringRefSpeedListA[i] = new SimpleStringProperty(new Integer(memoBanco.getMemo2_v()[i]).toString());

            refNCicleListA[i] = new SimpleIntegerProperty(memoBanco.getMemo2_cicle()[i]);
            refSpeedListA[i]  = new SimpleIntegerProperty(memoBanco.getMemo2_v()[i]);

            Bindings.bindBidirectional(stringRefNCicleListA[i], refNCicleListA[i], (StringConverter) converterA);
            Bindings.bindBidirectional(stringRefSpeedListA[i], refSpeedListA[i], (StringConverter) converterA);
        }
                                
        // Third set, filled from memo 3 and saved back by updateMemo(3).
        stringRefNCicleListB = new SimpleStringProperty[REF_SPEED_ITEMS_NUMBER];
        stringRefSpeedListB = new SimpleStringProperty[REF_SPEED_ITEMS_NUMBER];
        refNCicleListB = new SimpleIntegerProperty[REF_SPEED_ITEMS_NUMBER];
        refSpeedListB = new SimpleIntegerProperty[REF_SPEED_ITEMS_NUMBER];

        for(int i = 0; i < REF_SPEED_ITEMS_NUMBER; i++){
            stringRefNCicleListB[i] = new SimpleStringProperty(new Integer(memoBanco.getMemo3_cicle()[i]).toString());
            stringRefSpeedListB[i] = new SimpleStringProperty(new Integer(memoBanco.getMemo3_v()[i]).toString());

            refNCicleListB[i] = new SimpleIntegerProperty(memoBanco.getMemo3_cicle()[i]);
            refSpeedListB[i]  = new SimpleIntegerProperty(memoBanco.getMemo3_v()[i]);

            Bindings.bindBidirectional(stringRefNCicleListB[i], refNCicleListB[i], (StringConverter) converterB);
            Bindings.bindBidirectional(stringRefSpeedListB[i], refSpeedListB[i], (StringConverter) converterB);
        }
        
        // These run after setkStroke and setLoadCell, so the string twins take the loaded values
        // when the bindings are made.
        Bindings.bindBidirectional(stringKStroke, kStroke, kStrokeConverter);
        Bindings.bindBidirectional(stringLoadCell, loadCell, loadCellConverter);
    }
                    
    //------------------------------------------------------------------------------------------
    //      kStroke
    //------------------------------------------------------------------------------------------
    public void setkStroke(Double newKStroke) {
    	kStroke.setValue(newKStroke);
    }
    
    public SimpleStringProperty getKStroke() {
        return stringKStroke;
    }
    
    public SimpleDoubleProperty getKStrokeDouble() {
        return kStroke;
    }    

    //------------------------------------------------------------------------------------------
    //      load cell
    //------------------------------------------------------------------------------------------    
    public void setLoadCell(Double newloadCell) {
    	loadCell.setValue(newloadCell);
    }
    
    public SimpleStringProperty getLoadCell() {
        return stringLoadCell;
    }

    public SimpleDoubleProperty getLoadCellDouble() {
        return loadCell;
    }        
    
    //------------------------------------------------------------------------------------------
    //      RefSpeed
    //------------------------------------------------------------------------------------------    
    public void setRefSpeed(Integer newRefSpeed, int i) {
    	// i runs from 0 to 19; writing the integer also updates the matching string.
    	refSpeedList[i].setValue(newRefSpeed);
    }
    
    public SimpleStringProperty getStringRefSpeed(int i) {
        return stringRefSpeedList[i];
    }
    
        public SimpleStringProperty getStringRefSpeedA(int i) {
        return stringRefSpeedListA[i];
    }
    
        public SimpleStringProperty getStringRefSpeedB(int i) {
        return stringRefSpeedListB[i];
    }
    
    public SimpleIntegerProperty getRefSpeed(int i) {
        return refSpeedList[i];
    }
    
    /**
     * Returns the internal array itself, not a copy, so replacing an element through it replaces
     * this object's property.
     */
    public SimpleIntegerProperty[] getRefSpeedList(){
        return refSpeedList;
    }
    
    /**
     * Builds a new int array of the current values, so later edits to the properties do not change
     * what updateMemo stored.
     */
    public int[] getRefSpeedListInt(){
        int size = refSpeedList.length;
        int[] temp = new int[size];
        for (int k = 0; k < size; k++){
            temp[k] = refSpeedList[k].getValue();
        }
        return temp;
    }
    
    public int[] getRefNCicleListInt(){
        int size = refNCicleList.length;
        int[] temp = new int[size];
        for (int k = 0; k < size; k++){
            temp[k] = refNCicleList[k].getValue();
        }
        return temp;
    }

        /**
         * Same snapshot for the A list (memo 2); the B versions below serve memo 3.
         */
        public int[] getRefSpeedListIntA(){
        int size = refSpeedListA.length;
        int[] temp = new int[size];
        for (int k = 0; k < size; k++){
            temp[k] = refSpeedListA[k].getValue();
        }
        return temp;
    }
    
    public int[] getRefNCicleListIntA(){
        int size = refNCicleListA.length;
        int[] temp = new int[size];
        for (int k = 0; k < size; k++){
            temp[k] = refNCicleListA[k].getValue();
        }
        return temp;
    }
    
    public int[] getRefSpeedListIntB(){
        int size = refSpeedListB.length;
        int[] temp = new int[size];
        for (int k = 0; k < size; k++){
            temp[k] = refSpeedListB[k].getValue();
        }
        return temp;
    }
    
    public int[] getRefNCicleListIntB(){
        int size = refNCicleListB.length;
        int[] temp = new int[size];
        for (int k = 0; k < size; k++){
            temp[k] = refNCicleListB[k].getValue();
        }
        return temp;
    }
    
    /**
     * Sets the integer side of cycle count i in the unsuffixed list, and the string twin follows.
     */
    public void setRefNCicleList(Integer newRefNCicle, int i) {
    	refNCicleList[i].setValue(newRefNCicle);
    }
        
    public SimpleStringProperty getRefStringNCicle(int i) {
        return stringRefNCicleList[i];
    }
    
    public SimpleIntegerProperty getRefNCicle(int i) {
        return refNCicleList[i];
    }

    public SimpleIntegerProperty[] getRefNCicleList(){
        return refNCicleList;
    }

    public void setRefNCicleListA(Integer newRefNCicle, int i) {
    	refNCicleListA[i].setValue(newRefNCicle);
    }
        
    public SimpleStringProperty getRefStringNCicleA(int i) {
        return stringRefNCicleListA[i];
    }
    
    public SimpleIntegerProperty getRefNCicleA(int i) {
        return refNCicleListA[i];
    }

    public SimpleIntegerProperty[] getRefNCicleListA(){
        return refNCicleListA;
    }    
    
        public void setRefNCicleListB(Integer newRefNCicle, int i) {
    	refNCicleListB[i].setValue(newRefNCicle);
    }
        
    public SimpleStringProperty getRefStringNCicleB(int i) {
        return stringRefNCicleListB[i];
    }
    
    public SimpleIntegerProperty getRefNCicleB(int i) {
        return refNCicleListB[i];
    }

    public SimpleIntegerProperty[] getRefNCicleListB(){
        return refNCicleListB;
    }        

    @Override
    public String toString(){
        return "TabCalibration Object";
    }
}
