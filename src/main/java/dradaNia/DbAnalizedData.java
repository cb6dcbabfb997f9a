/*
 * Loads two comma-separated numeric files into two lists of AnalizedDataPacket, one packet per
 * numeric line, then derives a velocity grouping and two CSV exports from them. importData clears
 * all state, parses file1 into data1 and file2 into data2 through nextData and getRaw, and closes
 * both scanners. Only then does it build m2DistinctVelocity, so that grouping always reflects the
 * latest import. The peak table export pairs data1 entries that sit at the same distance from its
 * middle index, and setM2DistinctVelocityList takes its velocities from the entries below that
 * middle.
 */
package dradaNia;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.logging.Level;

public class DbAnalizedData {
    
    /**
     * Held as fields so close() can release both scanners once importData has read both files.
     */
    private Scanner scanner1;
    
    private Scanner scanner2;
    
    private ArrayList<AnalizedDataPacket> data1 = new ArrayList<>();
    
    private ArrayList<AnalizedDataPacket> data2 = new ArrayList<>();
    
    /**
     * <p>
     * Packets of the second data set (field 2) grouped by each distinct velocity of the first data set (field 1)
     * </p>
     */
    public ArrayList<ArrayList<AnalizedDataPacket>> m2DistinctVelocity = new ArrayList<>();
    
    /**
     * Set by setM2DistinctVelocityList to (data1.size()-1)/2, which is also how many groups
     * m2DistinctVelocity receives.
     */
    public int numOfVelocities;
    
    public DbAnalizedData(){}
    
    public void importData(File file1, File file2)
    {
        data1.clear();
        data2.clear();
        m2DistinctVelocity.clear();
        
        // create scanner
        try {
            scanner1 = new Scanner(file1);
            // Splitting on "\n" yields one token per line. A trailing "\r" from CRLF line ends
            // does no harm, because Double parsing ignores surrounding whitespace.
            scanner1.useDelimiter("\n");
            // A token that fails to parse, such as a header or blank line, gives null and is not
            // stored, so every entry is a packet and its index is its position.
            while(scanner1.hasNext()){
                AnalizedDataPacket packet = nextData(data1, scanner1);
                if(packet != null)
                    data1.add(packet);
            }
        } catch (FileNotFoundException e) {
            // A missing file is only logged; the second file is still read.
            R.logger.log(Level.SEVERE, "File Analize1 not found", e);
        }
        
        // create scanner
        try {
            scanner2 = new Scanner(file2);
            scanner2.useDelimiter("\n");
            while(scanner2.hasNext()){
                AnalizedDataPacket packet = nextData(data2, scanner2);
                if(packet != null)
                    data2.add(packet);
            }
        } catch (FileNotFoundException e) {
            R.logger.log(Level.SEVERE, "File Analize2 not found", e);
        }
        
        close(); // close scanner
        // Runs after both lists are parsed, because it reads data1 and data2.
        setM2DistinctVelocityList();
    }
    
    /**
     * Compute <m2DistinctVelocity> arraylist that contains distinct data for m2 for any distint velocity of m1
     */
    private void setM2DistinctVelocityList(){
        numOfVelocities = 0;
        
        // count the number of different velocities
        ArrayList<Double> velocityList = new ArrayList<>();

        if(data1 != null){
            // Uses integer division: 11 packets give (11-1)/2 = 5. An empty list gives (0-1)/2 =
            // 0, since Java truncates toward zero, so no velocities are collected.
            numOfVelocities = (data1.size()-1)/2;
            // compute <velocityList>
            for(int i = numOfVelocities - 1; i>=0; i--)
                velocityList.add(data1.get(i).getField(1));
        }
        
        // for any velocity, compute data from m2
        int idx = 0;
        // Keeps the order of velocityList. With 11 packets it holds field 1 of entries 4, 3, 2, 1,
        // 0, so m2DistinctVelocity.get(0) groups the velocity of entry 4.
        for(Double vel : velocityList) {
            ArrayList<AnalizedDataPacket> tempList = new ArrayList<>();
            // Matching uses exact double equality between field 2 of each data2 packet and the
            // velocity, so both files must carry identical values. A packet that matches no
            // velocity is left out of every group.
            for(AnalizedDataPacket packet : data2)
                if(packet.getField(2).doubleValue() == vel.doubleValue())
                    tempList.add(packet);
            
            m2DistinctVelocity.add(idx, tempList);
            idx++;
        }
    }

    /**
     * Empties both packet lists but leaves m2DistinctVelocity and numOfVelocities unchanged.
     */
    public void clearDatabase()
    {
        data1.clear();
        data2.clear();
    }
    
    /**
     * Returns the packet at i; an index outside the list throws IndexOutOfBoundsException.
     */
    public AnalizedDataPacket getData1Packet(int i)
    {
        if(data1.get(i) != null)
            return data1.get(i);
        
        return null;
    }
    
    public AnalizedDataPacket getData2Packet(int i)
    {
        if(data2.get(i) != null)
            return data2.get(i);
        
        return null;
    }
    
    /**
     * Returns the live list, so changes made by the caller alter this database.
     */
    public ArrayList<AnalizedDataPacket> getM1()
    {
        return data1;
    }
    
    public ArrayList<AnalizedDataPacket> getM2()
    {
        return data2;
    }
    
    @Override
    public String toString()
    {
        // Prints every packet of both lists to standard output as a side effect and returns only a
        // fixed label.
        data1.forEach((data) -> {
            System.out.print(data);
        });
        
        data2.forEach((data) -> {
            System.out.print(data);
        });
        
        return "Set di dati analizzati acquisiti";
    }
    
  public void exportPeackVelocityTableToCsvFile(File file) throws FileNotFoundException
    {
        try (PrintWriter pw = new PrintWriter(new FileOutputStream(file))) {
        
            // compose the column titles
            pw.println("Speed [mm/s] , " +
                    "Fcomp [N] , " + 
                    "Freb [N] , " + 
                    "Progressivity coefficients Comp [-] , " + 
                    "Progressivity coefficients Rebound [-] , " + 
                    "Frequency [HZ] , " + 
                    "Dissipated energy Comp [J/Cycle] , " +
                    "Dissipated energy Rebound -[J/Cycle] , " +
                    "Damping coeff compression [Kg/s] , " +
                    "Damping coeff reb [-Kg/s] , " +
                    "Temperature [°C]");
            pw.println("");
        
            // compose the row
            for(int i=0; i< (data1.size()+1)/2; i++){
                // Each row pairs the entries at size/2-i and size/2+i. The lower entry supplies speed
                // and the compression values (fields 1 to 6); the upper entry supplies the rebound
                // values (fields 2, 3, 5, 6) and temperature (field 12). With 11 packets the rows pair
                // 5/5, 4/6, and so on down to 0/10, six rows in all; with 10, 5/5 down to 1/9.
                AnalizedDataPacket packet_i = data1.get(data1.size()/2-i);
                AnalizedDataPacket packet_k = data1.get(i + data1.size()/2 );
                pw.println(packet_i.getField(1).toString() + " , " + packet_i.getField(2).toString() + " , " + packet_k.getField(2).toString() 
                        + " , " + packet_i.getField(3).toString() + " , " + packet_k.getField(3).toString() + " , " + packet_i.getField(4).toString()
                        + " , " + packet_i.getField(5).toString() + " , " + packet_k.getField(5).toString() + " , " + packet_i.getField(6).toString()
                        + " , " + packet_k.getField(6).toString() + " , " + packet_k.getField(12).toString() );
            }
        
        }
    }
  
  /**
   * Writes one row per data2 packet, holding fields 1 to 10 in header order; field 0 is never
   * written.
   */
  public void exportAllDataToCsvFile(File file) throws FileNotFoundException
    {
        try (PrintWriter pw = new PrintWriter(new FileOutputStream(file))) {
        
            // compose the column titles
            pw.println("Angle [deg] , " +
                    "Speed Set [mm/s] , " + 
                    "Position [mm] , " + 
                    "Velocity [mm/s] , " + 
                    "Acceleration [mm/s^2] , " + 
                    "Load [N] , " + 
                    "Load Viscous [N] , " +
                    "Gas Load [N] , " +
                    "Hysteresis load [N] , " +
                    "Temperature [°C]");
            pw.println("");
        
            // compose the row
            for(int i=0; i< data2.size(); i++){
                AnalizedDataPacket packet_i = data2.get(i);
                pw.println(packet_i.getField(1).toString() + " , " + packet_i.getField(2).toString() + " , " + packet_i.getField(3).toString() 
                        + " , " + packet_i.getField(4).toString() + " , " + packet_i.getField(5).toString() + " , " + packet_i.getField(6).toString()
                        + " , " + packet_i.getField(7).toString() + " , " + packet_i.getField(8).toString() + " , " + packet_i.getField(9).toString()
                        + " , " + packet_i.getField(10).toString() );
            }
        
        }
    }
    
    /**
     * Parses one line, relying on importData's hasNext check to guarantee a token exists. Every
     * comma-separated piece must parse as a Double; any failure, including an empty piece as in
     * "1,,2", makes the whole line return null. The packet index is the list size before it is
     * added.
     */
    AnalizedDataPacket nextData(ArrayList<AnalizedDataPacket> packets, Scanner scanner)
    {
        String[] tokens = getRaw(scanner).split(",");
        
        try
        {
            Double[] fields = new Double[tokens.length];
            
            for(int i=0; i<tokens.length; i++)
                fields[i] = new Double(tokens[i]);
            
            return new AnalizedDataPacket(packets.size(), fields);
        }
        catch(Exception e)
        {
            return null;
        }
    }
    
    /**
     * Returns the next line, or null once the scanner is exhausted.
     */
    private String getRaw(Scanner scanner)
    {
        if(scanner.hasNext())
        {
            return scanner.next();
        }
        
        return null;
    }
    
    void close()
    {
        // A scanner is still null when its file was missing on the first import.
        if(scanner1 != null)
            scanner1.close();
        if(scanner2 != null)
            scanner2.close();
    }
    
    void clear()
    {
        data1.clear();
        data2.clear();
    }
}
