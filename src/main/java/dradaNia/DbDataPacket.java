/*
 * Holds one acquired sample as boxed values: index, time stamp, velSetPoint, velAng, alpha, xPot,
 * force, temperature, stroke, filteredForce and filteredXPot. Only the index can change after
 * construction, through setIdx, and toString turns the sample into one CSV line.
 */
package dradaNia;

public class DbDataPacket {
    
    private Integer idx;
    
    private Long timeStamp;
    
    private Double velSetPoint;
    
    private Double velAng;
    
    private Double alpha;
    
    private Double xPot;
    
    private Double force;
    
    private Double temperature;
    
    private Double stroke;
    
    private Double filteredForce;
    
    private Double filteredXPot;

    public DbDataPacket(){
        // A default packet has index -1 and every measured value at zero.
        idx = new Integer(-1);
        timeStamp = new Long(0);
        velSetPoint = new Double(0);
        velAng = new Double(0);
        alpha = new Double(0);
        xPot = new Double(0);
        force = new Double(0);
        temperature = new Double(0);
        stroke = new Double(0);
        filteredForce = new Double(0.0);
        filteredXPot = new Double(0.0);
    }
    
    /**
     * The primitive arguments are autoboxed into the fields, so no field can be null after this
     * constructor.
     */
    public DbDataPacket(int idx, long timeStamp, double velSetPoint, double velAng, double alpha, double xPot, double force, double temperature, double stroke, double filteredForce, double filteredXPot){
        super();
        this.idx = idx;
        this.timeStamp = timeStamp;
        this.velSetPoint = velSetPoint;
        this.velAng = velAng;
        this.alpha = alpha;
        this.xPot = xPot;
        this.force = force;
        this.temperature = temperature;
        this.stroke = stroke;
        this.filteredForce = filteredForce;
        this.filteredXPot = filteredXPot;
    }
    
    public void setIdx(Integer idx){
        this.idx = idx;
    }
    
    public Integer getIdx(){
        return idx;
    }
    
    public Long getTimeStamp(){
        return timeStamp;
    }
    
    public Double getVelSetPoint(){
        return velSetPoint;
    }
  
    public Double getVelAng(){
        return velAng;
    }
    
    public Double getAlpha(){
        return alpha;
    }
    
    public Double getXPot(){
        return xPot;
    }
    
    public Double getForce(){
        return force;
    }
    
    public Double getTemperature(){
        return temperature;
    }
    
    public Double getStroke(){
        return stroke;
    }
    
    public Double getFilteredForce(){
        return filteredForce;
    }
    
    public Double getFilteredXPot(){
        return filteredXPot;
    }
    
    @Override
    public String toString(){
        // Writes timeStamp, velSetPoint, velAng, alpha, xPot, force, temperature and stroke,
        // separated by commas and ended by CRLF. idx, filteredForce and filteredXPot are left out.
        return String.valueOf(timeStamp) + 
            "," + String.valueOf(velSetPoint) + 
            "," + String.valueOf(velAng) +
            "," + String.valueOf(alpha) +
            "," + String.valueOf(xPot) +
            "," + String.valueOf(force) +
            "," + String.valueOf(temperature) +
            "," + String.valueOf(stroke) +
        "\r\n"; 
    }
    
}
