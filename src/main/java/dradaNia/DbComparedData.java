/*
 * Keeps twelve independent slots, so several test pairs can be held side by side. Each slot holds
 * two parsed packet lists plus a peak-velocity table derived from the first. The constructor
 * creates every slot up front. importData replaces one slot by parsing its two files through
 * nextData and getRaw, then builds the table twice from the same entries: as one-decimal strings
 * in PeakVelocityData and as raw doubles in PeakVelocityDataDouble. Every accessor takes a slot
 * index, which must lie between 0 and 11.
 */
package dradaNia;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.logging.Level;

public class DbComparedData {
    
    private Scanner scanner1;
    
    private Scanner scanner2;
    
    private ArrayList<ArrayList<AnalizedDataPacket>> data1 = new ArrayList<>();
    
    private ArrayList<ArrayList<AnalizedDataPacket>> data2 = new ArrayList<>();
    
    private ArrayList<ArrayList<PeakVelocityData>> tableData = new ArrayList<>();

    private ArrayList<ArrayList<PeakVelocityDataDouble>> tableDataDouble = new ArrayList<>();
    
    /**
     * All four outer lists are sized to this count in the constructor, so any slot index passed in
     * must be below it.
     */
    private final int numberOfDataSheets = 12;
    
    public DbComparedData(){
        // initialize the db
        for(int i=0; i<numberOfDataSheets; i++) {
            data1.add(i, new ArrayList<>());
            data2.add(i, new ArrayList<>());
            tableData.add(i, new ArrayList<>());
            tableDataDouble.add(i, new ArrayList<>());
        }
    }
    
    public void importData(File file1, File file2, int i)
    {
        // Only slot i is reset; the other slots keep their data.
        data1.get(i).clear();
        data2.get(i).clear();
        tableData.get(i).clear();
        tableDataDouble.get(i).clear();
        
        // create scanner
        try {
            scanner1 = new Scanner(file1);
            scanner1.useDelimiter("\n");
            while(scanner1.hasNext()){
                AnalizedDataPacket packet = nextData(data1.get(i), scanner1);
                if(packet != null)
                    data1.get(i).add(packet);
            }
        } catch (FileNotFoundException e) {
            R.logger.log(Level.SEVERE, "File1 not found", e);
        }
        
        // create scanner
        try {
            scanner2 = new Scanner(file2);
            scanner2.useDelimiter("\n");
            while(scanner2.hasNext()){
                AnalizedDataPacket packet = nextData(data2.get(i), scanner2);
                if(packet != null)
                    data2.get(i).add(packet);
            }
        } catch (FileNotFoundException e) {
            R.logger.log(Level.SEVERE, "File2 not found", e);
        }
        
        close(); // close scanner
        
        // compose the table
        for(int k=0; k< (data1.get(i).size()+1)/2; k++){
            // Pairs the data1 entries that sit at the same distance from index size/2. With 11
            // packets, k runs from 0 to 5 and pairs 5/5, 4/6, and so on down to 0/10; with 10, k
            // runs from 0 to 4 and pairs 5/5 down to 1/9. The lower entry gives speed, compression
            // force and compression coefficient (fields 1 to 3); the upper entry gives the rebound
            // force and coefficient (fields 2 and 3).
            AnalizedDataPacket packet_i = data1.get(i).get(data1.get(i).size()/2-k);
            AnalizedDataPacket packet_k = data1.get(i).get(k + data1.get(i).size()/2 );
            // "%.1f" formats with the default locale, so the decimal separator may be a comma. The
            // double table keeps full precision.
            tableData.get(i).add(new PeakVelocityData(String.format("%.1f", packet_i.getField(1) ), String.format("%.1f", packet_i.getField(2) ), String.format("%.1f", packet_k.getField(2) ), String.format("%.1f", packet_i.getField(3) ), String.format("%.1f", packet_k.getField(3) )));
            tableDataDouble.get(i).add(new PeakVelocityDataDouble(packet_i.getField(1).doubleValue(), packet_i.getField(2).doubleValue(), packet_k.getField(2).doubleValue(), packet_i.getField(3).doubleValue(), packet_k.getField(3).doubleValue() ));
        }
    }
    
    public void clearDatabase()
    {
        // Empties all four lists of every slot; the slots themselves remain.
        for(int i=0; i<numberOfDataSheets; i++){
            data1.get(i).clear();
            data2.get(i).clear();
            tableData.get(i).clear();
            tableDataDouble.get(i).clear();
        }
    }
    
    public AnalizedDataPacket getData1Packet(int i, int k)
    {
        if(data1.get(i).get(k) != null)
            return data1.get(i).get(k);
        
        return null;
    }
    
    public AnalizedDataPacket getData2Packet(int i, int k)
    {
        if(data2.get(i).get(k) != null)
            return data2.get(i).get(k);
        
        return null;
    }
    
    public ArrayList<AnalizedDataPacket> getM1(int i)
    {
        return data1.get(i);
    }
    
    public ArrayList<AnalizedDataPacket> getM2(int i)
    {
        return data2.get(i);
    }
    
    public ArrayList<PeakVelocityData> getTable(int i)
    {
        return tableData.get(i);
    }

    public ArrayList<PeakVelocityDataDouble> getTableDouble(int i)
    {
        return tableDataDouble.get(i);
    }
    
    /**
     * This is an overload, not an override, so Object's toString is unchanged. It prints slot i's
     * two lists to standard output and returns a fixed label.
     */
    public String toString(int i)
    {
        System.out.println("*** Analized data 1 ***");
        data1.get(i).forEach((data) -> {
            System.out.print(data);
        });
        
        System.out.println("*** Analized data 2 ***");
        data2.get(i).forEach((data) -> {
            System.out.print(data);
        });
        
        return "Set di dati analizzati acquisiti";
    }
    
    /**
     * Pairs entry i with entry i + size/2 for every i below size/2, and writes no header. With 10
     * packets the rows pair 0/5 through 4/9; with 11 packets, entry 10 is not written.
     */
    public void exportPeackVelocityTableToCsvFile(File file, int idx) throws FileNotFoundException
    {
        try (PrintWriter pw = new PrintWriter(new FileOutputStream(file))) {
        
            // compose the row
            for(int i=0; i< data1.get(idx).size()/2; i++){
                AnalizedDataPacket packet_i = data1.get(idx).get(i);
                AnalizedDataPacket packet_k = data1.get(idx).get(i + data1.get(idx).size()/2 );
                pw.println(packet_i.getField(1).toString() + " , " + packet_i.getField(2).toString() + " , " + packet_k.getField(2).toString() 
                        + " , " + packet_i.getField(3).toString() + " , " + packet_k.getField(3).toString());
            }
        
        }
    }

    /**
     * Uses the same parsing rule as the other databases: any unparsable piece makes the line null,
     * which importData does not store. The index is the list size before adding.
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
    
    /**
     * Clears only the packet lists of slot i; its tables stay as they are.
     */
    void clear(int i)
    {
        data1.get(i).clear();
        data2.get(i).clear();
    }
}
