/*
 * Keeps the acquired samples in memory and exports them. addDataPacket wraps each DataPacket into
 * a DbDataPacket with its running index and a filtered force and position. The getters read recent
 * entries or a time-thinned range, and exportToCsvFile writes every stored sample, optionally
 * after a note block padded to noteLines lines.
 */
package dradaNia;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;

public class Db {
    /**
     * The number of lines reserved for the note at the top of an exported file.
     */
    public final long noteLines = 20;
    private ArrayList<DbDataPacket> dataLog;
    private final double [] filterCoefficients = new double[] { 1 };

    public Db(){
        dataLog = new ArrayList<DbDataPacket>();
    }

    public void addDataPacket(DataPacket dataPacket){
    	DbDataPacket filteredDataPacket = calculateFilteredDataPacket(dataPacket);
        dataLog.add(filteredDataPacket);
    }
    
    public void clearDatabase(){
        dataLog.clear();
    }
    
    /**
     * Never returns null: an empty log yields a new DbDataPacket instead.
     */
    public DbDataPacket getLastDataPacket(){
    	if(dataLog.isEmpty()){
    		return new DbDataPacket();
    	}
    	return dataLog.get(dataLog.size()-1);
    }
    
    /**
     * i counts back from the newest sample, 0 being the last and 1 the one before. i must fall
     * within the log, because get throws for an index outside it.
     */
    public DbDataPacket getLastDataPacket(int i){
    	if(dataLog.get(dataLog.size()-1-i) != null){
    		return dataLog.get(dataLog.size()-1-i);
    	}
    	return dataLog.get(dataLog.size()-1);//always return last packet unless i indicates another packet
    }
    
    /**
     * Walks indices from startIdx up to, but not including, stopIdx, and keeps a packet only when
     * its timestamp exceeds the last kept one by more than resolution. The seed packet at
     * startIdx+1 is removed before returning, and an empty log returns null. For example, startIdx
     * 0, stopIdx 5, resolution 10 and timestamps 0, 5, 12, 20, 30 seed with 5, keep 20 (15 over
     * it) and skip 30 (only 10 over), returning just the packet at 20.
     */
    public ArrayList<DbDataPacket> getLastDataPackets(int startIdx, int stopIdx, int resolution){
    	int idx = startIdx++;
    	ArrayList<DbDataPacket> inRangePacketList = new ArrayList<DbDataPacket>();
    	
    	if(dataLog.isEmpty()){
    		return null;
    	}
    	
    	inRangePacketList.add(dataLog.get(startIdx));
    	
    	while (idx < stopIdx){
    		if((dataLog.get(idx).getTimeStamp() - inRangePacketList.get(inRangePacketList.size()-1).getTimeStamp()) > resolution){
        		inRangePacketList.add(dataLog.get(idx));
        	}
    		idx++;
    	}
    	
    	inRangePacketList.remove(0);
    	return inRangePacketList;
    }
    
    @Override
    public String toString(){
      return "Set di dati acquisiti";
    }
    
    
	private DbDataPacket calculateFilteredDataPacket(DataPacket dataPacket){
    	// The new packet's index is the log size before it is added, so indices run 0, 1, 2 in
    	// arrival order.
    	/*
    	 * DbDataPacket fields:
    	 * idx, timestamp, velset, velang, alpha, xpot, force,
    	 * temperature, stroke, filtered force, filtered xpot
    	 */
    	
    	Integer idx 		= dataLog.size();
    	Long timeStamp 		= dataPacket.getTimeStamp();
    	Double velSetPoint 	= dataPacket.getVelSetPoint();
    	Double velAng		= dataPacket.getVelAng();
    	Double alpha		= dataPacket.getAlpha();
    	Double xPot			= dataPacket.getXPot();
    	Double force		= dataPacket.getForce();
    	Double temperature	= dataPacket.getTemperature();
    	Double stroke		= dataPacket.getStroke();
    	// The filtered force and position are set to the raw values, so those fields always equal
    	// force and xPot.
    	Double filteredForce = force;
    	Double filteredXPot = xPot;
    	
    	DbDataPacket filteredDataPacket = new DbDataPacket(idx, timeStamp, velSetPoint, velAng, alpha, xPot, force, temperature, stroke, filteredForce, filteredXPot);
    	
    	return filteredDataPacket;    	
    }

    public void exportToCsvFile(String fileName) throws FileNotFoundException {
        PrintWriter pw = new PrintWriter(new FileOutputStream(fileName));
        
        // println adds a line separator after each sample's text, unlike the File overloads, which
        // use print.
        for(DbDataPacket sample: dataLog){
            pw.println(sample.toString());
        }
        pw.close();
    }

    public void exportToCsvFile(File file) throws FileNotFoundException {
        PrintWriter pw = new PrintWriter(new FileOutputStream(file));
        
        for(DbDataPacket sample: dataLog){
            pw.print(sample.toString());
        }
        pw.close();
    }
    
    public void exportToCsvFile(File file, String note) throws FileNotFoundException {
        PrintWriter pw = new PrintWriter(new FileOutputStream(file));
        
        pw.print(note);
        
        // Counts the '\n' characters in the note; the loop below adds newlines up to noteLines, so
        // a note with 3 newlines gets 17 more and a note with 20 or more gets none.
        long lineCount = note.chars().filter(ch -> ch == '\n').count();
        
        // pad the note section up to noteLines lines
        for(int i = 0; i < noteLines-lineCount; i++){
        	pw.print("\n");
        }
        
        for(DbDataPacket sample: dataLog){
            pw.print(sample.toString());
        }
        pw.close();
    }
    
}
