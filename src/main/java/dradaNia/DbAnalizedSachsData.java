/*
 * Reads one comma-separated numeric file into a list of AnalizedSachsDataPacket, one entry per
 * numeric line, and can write that list back out as a CSV with a header row. importData clears the
 * list, fills it through nextData and getRaw, then closes its scanner. The getters and the export
 * work on the list as last imported.
 */
package dradaNia;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.logging.Level;

public class DbAnalizedSachsData {
    
    private Scanner scanner1;
    
    private ArrayList<AnalizedSachsDataPacket> data1 = new ArrayList<>();
    
    public DbAnalizedSachsData(){}
    
    public void importData(File file1)
    {
        data1.clear();
        // create scanner
        try {
            scanner1 = new Scanner(file1);
            scanner1.useDelimiter("\n");
            while(scanner1.hasNext()){
                AnalizedSachsDataPacket packet = nextData(data1, scanner1);
                if(packet != null)
                    data1.add(packet);
            }
            // The close sits inside the try, so it runs only when the file was opened. A missing
            // file is logged and leaves the list empty.
            close(); // close scanner
        } catch (FileNotFoundException e) {
            R.logger.log(Level.SEVERE, "File1 not found", e);
        }
    }

    public void clearDatabase()
    {
        data1.clear();
    }
    
    /**
     * Returns the stored packet; an out-of-range index throws IndexOutOfBoundsException.
     */
    public AnalizedSachsDataPacket getData1Packet(int i)
    {
        if(data1.get(i) != null)
            return data1.get(i);
        
        return null;
    }
    
    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<AnalizedSachsDataPacket> getM1()
    {
        return data1;
    }
    
    @Override
    public String toString()
    {
        data1.forEach((data) -> {
            System.out.print(data);
        });
        
        return "Set di dati analizzati acquisiti";
    }
    
    /**
     * Each row writes fields 1 to 9 and ends in a trailing " , ", which leaves an empty last
     * column; field 0 is not written.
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
                    "Hysteresis load [N] ");
            pw.println("");
        
            // compose the row
            for(int i=0; i< data1.size(); i++){
                AnalizedSachsDataPacket packet_i = data1.get(i);
                pw.println(packet_i.getField(1).toString() + " , " + packet_i.getField(2).toString() + " , " + packet_i.getField(3).toString() 
                        + " , " + packet_i.getField(4).toString() + " , " + packet_i.getField(5).toString() + " , " + packet_i.getField(6).toString()
                        + " , " + packet_i.getField(7).toString() + " , " + packet_i.getField(8).toString() + " , " + packet_i.getField(9).toString()
                        + " , ");
            }
        
        }
    }

    /**
     * A line with any unparsable piece, including an empty one, yields null, which importData
     * does not store. The packet is built from its values alone, without an index.
     */
    AnalizedSachsDataPacket nextData(ArrayList<AnalizedSachsDataPacket> packets, Scanner scanner)
    {
        String[] tokens = getRaw(scanner).split(",");
        
        try
        {
            Double[] fields = new Double[tokens.length];
            
            for(int i=0; i<tokens.length; i++)
                fields[i] = new Double(tokens[i]);
            
            return new AnalizedSachsDataPacket(fields);
        }
        catch(Exception e)
        {
            return null;
        }
    }
    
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
        scanner1.close();
    }
    
    void clear()
    {
        data1.clear();
    }
}
