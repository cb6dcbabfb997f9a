/*
 * Holds one indexed row of Double values and turns it into a text line. The size constructor gives
 * a zero-filled row with index -1, and the array constructor copies the given values.
 */
package dradaNia;

public class AnalizedDataPacket {
    private Integer idx;

    private Double fields [];

    private int size;

    public AnalizedDataPacket( int size) {
    	
    	this.size =  size;
    	idx = new Integer(-1);
    	fields = new Double[size];
    	
    	for(int i=0; i<size; i++) {
    		fields[i] = new Double(0);
    	}
    	
    }
    
    /**
     * The size comes from the given array's length, and the elements are copied into a new array,
     * so later changes to the caller's array do not show here.
     */
    public AnalizedDataPacket(int idx, Double [] fileds) {
    	
    	this.size	= fileds.length;
    	this.idx 	= idx;
    	this.fields = new Double [size];
    	
    	for(int i=0; i<size; i++) {
    		this.fields[i] = fileds[i];
    	}    	
    			
    }
    public void setIdx(Integer idx) {
      this.idx = idx;
      }

    public Integer getIdx() {
        return idx;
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
    	
    	// The index comes first, then each value after " | ": index 3 with values 1.0 and 2.0
    	// gives "3 | 1.0 | 2.0" followed by CR LF.
    	String packet = idx.toString();    	
    	
    	for(int i = 0; i<size; i++) {
    		packet+=" | " + fields[i].toString();
    	}
    	
      return packet + "\r\n";
    }
}
