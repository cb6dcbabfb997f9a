/*
 * Holds one row of peak-velocity results: peak velocity plus compression and rebound load and
 * lambda, as JavaFX string properties for display. Each value lives in its own
 * SimpleStringProperty, created once in the constructor. The getters and setters read and write
 * that property. The xxxProperty methods hand out the same live object, so anything bound to it
 * sees later setter calls.
 */
package dradaNia;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class PeakVelocityData {
    /**
     * Final: the property objects are never replaced, only their values, which keeps existing
     * bindings valid.
     */
    private final StringProperty peakVelocity;
    private final StringProperty loadCompression;
    private final StringProperty loadRebound;
    private final StringProperty lambdaCompression;
    private final StringProperty lambdaRebound;
 
    public PeakVelocityData() {
        // The empty row starts with every property holding null.
        this(null, null, null, null, null);
    }
 
    public PeakVelocityData(String peakVelocity, String loadCompression, 
            String loadRebound, String lambdaCompression, String lambdaRebound) {
        this.peakVelocity = new SimpleStringProperty(peakVelocity);
        this.loadCompression = new SimpleStringProperty(loadCompression);
        this.loadRebound = new SimpleStringProperty(loadRebound);
        this.lambdaCompression= new SimpleStringProperty(lambdaCompression);
        this.lambdaRebound = new SimpleStringProperty(lambdaRebound);
    }
 
    public String getPeakVelocity() {
        return peakVelocity.get();
    }
 
    public void setPeakVelocity(String peakVelocity) {
        this.peakVelocity.set(peakVelocity);
    }
 
    /**
     * Returns the stored property itself, so a caller can bind to it or listen for changes made
     * through setPeakVelocity. The other xxxProperty methods work the same way.
     */
    public StringProperty peakVelocityProperty() {
        return peakVelocity;
    }
    
    public String getLoadCompression() {
        return loadCompression.get();
    }
    
    public void setLoadCompression(String loadCompression) {
        this.loadCompression.set(loadCompression);
    }
    
    public StringProperty loadCompressionProperty() {
        return loadCompression;
    }
 
    public String getLoadRebound() {
        return loadRebound.get();
    }
    
    public void setLoadRebound(String loadRebound) {
        this.loadRebound.set(loadRebound);
    }
    
    public StringProperty loadReboundProperty() {
        return loadRebound;
    }
    
    public String getLambdaCompression() {
        return lambdaCompression.get();
    }
    
    public void setLambdaCompression(String lambdaCompression) {
        this.lambdaCompression.set(lambdaCompression);
    }
    
    public StringProperty lambdaCompressionProperty() {
        return lambdaCompression;
    }
    
    public String getLambdaRebound() {
        return lambdaRebound.get();
    }
    
    public void setLambdaRebound(String lambdaRebound) {
        this.lambdaRebound.set(lambdaRebound);
    }
    
    public StringProperty lambdaReboundProperty() {
        return lambdaRebound;
    }
}
