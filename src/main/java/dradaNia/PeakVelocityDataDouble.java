/*
 * Numeric counterpart of PeakVelocityData. It holds the same five peak-velocity results as plain
 * doubles with getters and setters, with no observable properties and no shared state.
 */
package dradaNia;

public class PeakVelocityDataDouble {
    private double peakVelocity;
    private double loadCompression;
    private double loadRebound;
    private double lambdaCompression;
    private double lambdaRebound;
 
    public PeakVelocityDataDouble() {
        // The empty row starts with all five values at 0.
        this(0, 0, 0, 0, 0);
    }
 
    public PeakVelocityDataDouble(double peakVelocity, double loadCompression, 
            double loadRebound, double lambdaCompression, double lambdaRebound) {
        this.peakVelocity = peakVelocity;
        this.loadCompression = loadCompression;
        this.loadRebound = loadRebound;
        this.lambdaCompression= lambdaCompression;
        this.lambdaRebound = lambdaRebound;
    }
 
    public double getPeakVelocity() {
        return peakVelocity;
    }
 
    public void setPeakVelocity(double peakVelocity) {
        this.peakVelocity = peakVelocity;
    }
 
    /**
     * Returns the current double value, identical to getPeakVelocity. Like the other xxxProperty
     * methods in this class, it gives the caller nothing to bind to or listen on, only a copy of
     * the number at call time.
     */
    public double peakVelocityProperty() {
        return peakVelocity;
    }
    
    public double getLoadCompression() {
        return loadCompression;
    }
    
    public void setLoadCompression(double loadCompression) {
        this.loadCompression = loadCompression;
    }
    
    public double loadCompressionProperty() {
        return loadCompression;
    }
 
    public double getLoadRebound() {
        return loadRebound;
    }
    
    public void setLoadRebound(double loadRebound) {
        this.loadRebound = loadRebound;
    }
    
    public double loadReboundProperty() {
        return loadRebound;
    }
    
    public double getLambdaCompression() {
        return lambdaCompression;
    }
    
    public void setLambdaCompression(double lambdaCompression) {
        this.lambdaCompression = lambdaCompression;
    }
    
    public double lambdaCompressionProperty() {
        return lambdaCompression;
    }
    
    public double getLambdaRebound() {
        return lambdaRebound;
    }
    
    public void setLambdaRebound(double lambdaRebound) {
        this.lambdaRebound = lambdaRebound;
    }
    
    public double lambdaReboundProperty() {
        return lambdaRebound;
    }
}
