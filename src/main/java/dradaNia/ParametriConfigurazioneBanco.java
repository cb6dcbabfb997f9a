package dradaNia;

import java.io.Serializable;

public class ParametriConfigurazioneBanco implements Serializable{
    private static final long serialVersionUID = 1L;
    
    public void setKStroke(Double kStroke) { par0 = kStroke; }
    public Double getKStroke(){ return par0;  }
    public void setLoadCell(Double loadCell) { par1 = loadCell; }
    public Double getLoadCell(){ return par1;  }
    
    // K LoadCell is not directly stored as parameter, it is the result of the Loadcell Calibration
    // divided by a constant
    public Double getKLoadCell(){ 
        // Constant divider
        Double K=100d;
        return new Double(par1/K);  
    }
    
    // Default values: Do not edit barring the calibration! To update values use the
    // calibration procedure.
    private Double par0 = 1.0;  // K used to convert the potentiometer measured value into stroke in mm
    private Double par1 = 200.0; // K used to convert the loadCell measured value into Force in Kg
    private Double par2;
    private Double par3;
    private Double par4;
    private Double par5;
    private Double par6;
    private Double par7;
    private Double par8;
    private Double par9;
}
