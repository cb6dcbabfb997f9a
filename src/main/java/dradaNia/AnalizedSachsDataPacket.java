/*
 * Holds one row of Double values with no index and turns it into a text line; the row is built
 * either zero-filled by size or copied from an array.
 */
package dradaNia;

public class AnalizedSachsDataPacket {
	
    private Double fields [];
    private int size;
    
    public AnalizedSachsDataPacket( int size) {
    	
    	this.size =  size;    	
    	fields = new Double[size];
    	   	
    	for(int i=0; i<size; i++) {
    		fields[i] = new Double(0);
    	}
    	
    }
    
    public AnalizedSachsDataPacket(Double [] fileds) {
    	
    	this.size	= fileds.length;
    	this.fields = new Double [size];
    	
    	for(int i=0; i<size; i++) {
    		this.fields[i] = fileds[i];
    	}    	
    			
    }
    /**
     * The body is empty, since the row keeps no index, so calling this changes nothing.
     */
    public void setIdx(Integer idx) {
    }
    
    public Double getField(int i) {
    	if(i >= 0 && i<size) {
    		return fields[i];
    	}
    	else {
    		return null;
    	}
    	
    }
    
    @Override
    public String toString(){
    	
    	// The line starts empty, so it opens with the separator: values 1.0 and 2.0 give " | 1.0 |
    	// 2.0" plus CR LF.
    	String packet = "";
    	
    	for(int i = 0; i<size; i++) {
    		packet+=" | " + fields[i].toString();
    	}
    	
      return packet + "\r\n";
    }
}
