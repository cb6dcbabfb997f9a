/*
 * Holds one test-bench sample, a timestamp plus seven Double readings, which the getters read and
 * toString writes as one comma-separated line. No setters exist, so values are fixed at
 * construction.
 */
package dradaNia;

public class DataPacket {
    /**
     * The trailing numbers give each field's position in the toString output, from the timestamp
     * at 0 to stroke at 7.
     */
    private  Long 	timeStamp;	// 0
    private  Double velSetPoint;	// 1
    private  Double velAng;			// 2
    private  Double alpha;			// 3
    private  Double xPot;			// 4
    private  Double force;			// 5
    private  Double temperature;	// 6
    private Double stroke;//7
    
    /**
     * Every field starts at zero, so toString never prints null for a default packet.
     */
    public DataPacket() {
    	
    	this.timeStamp 		= new Long(0);	// 0
        this.velSetPoint 	= new Double(0) ;	// 1
        this.velAng 		= new Double(0) ;	// 2
        this.alpha 			= new Double(0) ;	// 3
        this.xPot 			= new Double(0) ;	// 4
        this.force 			= new Double(0) ;	// 5
        this.temperature 	= new Double(0) ;	// 6 
        this.stroke			= new Double(0);
    }
    
    /**
     * The primitive arguments are boxed into the wrapper fields, so no field can be null.
     */
    public DataPacket(long timeStamp, double velSetPoint, double velAng, double alpha, double xPot, double force, double temperature, double stroke) {
        this.timeStamp 		= timeStamp;	// 0
        this.velSetPoint 	= velSetPoint;	// 1
        this.velAng 		= velAng;		// 2
        this.alpha 			= alpha;		// 3
        this.xPot 			= xPot;			// 4
        this.force 			= force;		// 5
        this.temperature 	= temperature;	// 6      
        this.stroke			= stroke;
        
    }

    public Long getTimeStamp() {
        return timeStamp;
    }
    
    public Double getVelSetPoint() {
        return velSetPoint;
    }
    
    public Double getVelAng() {
        return velAng;
    }
    
    public Double getAlpha() {
        return alpha;
    }
    
    public Double getXPot() {
        return xPot;
    }
    
    public Double getForce() {
        return force;
    }
    
    public Double getTemperature() {
        return temperature;
    }
    
    public Double getStroke() {
        return stroke;
    }
    
    @Override
    public String toString(){
      // Fields are joined with commas and the line ends with CR LF; a default packet gives
      // "0,0.0,0.0,0.0,0.0,0.0,0.0,0.0" then CR LF.
      return "" + timeStamp + "," 
      + velSetPoint + "," 
      + velAng + "," 
      + alpha + "," 
      + xPot + "," 
      + force + "," 
      + temperature + "," 
      + stroke + "\r\n";
    }
}
