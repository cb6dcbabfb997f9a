/*
 * Splits the character stream from the test bench into packets, each one a line of comma-separated
 * fields ending in #, and acts on each packet by its type. addCharacters appends new input to the
 * leftover text in charStream, passes every complete line to decodePacket and keeps an unfinished
 * tail for the next call. DATA and DATATEST packets are calibrated with the bench parameters held
 * in R and appended to the base or test log. STROKE, STRK_CAL and GAS update the status objects in
 * R. STOP, OVERLOAD and EMERGENCY end the running test through Platform.runLater. mainApplication
 * must be set before any packet that opens a dialog arrives.
 */
package dradaNia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javafx.application.Platform;

/**
 * Decode the packet received by the serial port and perform the following tasks:
 * 1) Check type of packet
 * 2) Decode data if required
 * 3) Add the packet to the Database if it is a DATA
 * 4) Perform an action depending of the type of packet (STOP, ALERT, etc)
 */
public class PacketDecoder {

    /**
     * Must be assigned before any STROKE, STRK_CAL, OVERLOAD or EMERGENCY packet is decoded,
     * because those branches call it from their runLater tasks.
     */
    public static JavaFXApplication mainApplication; // Reference to the main application (used to show dialogs)
    /**
     * Static and shared by all calls. Between calls it holds at most the last unterminated line,
     * and flushBuffer empties it.
     */
    public static String charStream = ""; // characters received but not yet decoded
    
    /**
     * Entry point to the decoder. This function has the burden to find a set of correct
     * messages (i.e. with the right format) and who to redirect it to the proper function 
     * that decodes the packet and process it depending the type of incoming message
     * 
     * @param characters characters, as String, read by the serial port.
     */
    public static void addCharacters(String characters) {
        // Build a temporary StringReader with the new incoming set of characters
        // added to the previous characters that has not been elaborated because they were
        // partial messages
        charStream = charStream + characters;
        // The reader works on a snapshot of the joined text; charStream is reassigned only after
        // every line has been read.
        StringReader sr = new StringReader(charStream);
        
        // Create a BufferReader so as to access the character stream by line
        BufferedReader bufReader = new BufferedReader(sr);
        
        try {
            // For each line check if it is a correct message (i.e. ends with #)
            String line = null;
            String remainingChars = "";
            // readLine strips the line terminator, so a chunk ending in a newline leaves nothing
            // to carry. For example "DATA,1#\nGA" decodes "DATA,1" and keeps "GA".
            while((line = bufReader.readLine()) != null) {
                // Reset on every line, so only an unterminated final line survives. An
                // unterminated line followed by further lines is dropped.
                remainingChars = ""; // Flush everything
                if (line.endsWith("#")) { // if the line ends correctly (i.e. with #) send it to the decoder
                    // The trailing # is cut off before decoding. A line that ends in # without a
                    // newline is decoded at once.
                    decodePacket(line.substring(0, line.length()-1));
                } else {
                    remainingChars = line; // keep the incomplete line to be added later 
                }
            }
            // Update the charStream, so that it wont contains the lines already elaborated
            // but only the remaining ones
            charStream = remainingChars;
            sr.close();
        } catch (IOException e) {
            R.logger.log(Level.SEVERE , null, e);
        }
    }

    /**
     * Decode the packet depending on the type and executes a different set
     * of routine based on the type of message received;
     * 
     * @param line a String that has the following syntax
     *             TYPE,value1,value2#
     *             It can contains up to 7 values (value1 ... value7) depending of the type of message
     */
    public static void decodePacket(String line) {
        // Fields are split on commas. StringTokenizer skips empty fields, so "DATA,,5" yields only
        // the tokens DATA and 5.
        StringTokenizer st = new StringTokenizer(line, ",");
        // An empty packet has no type and is logged as unknown below.
        String packetType = st.hasMoreTokens() ? st.nextToken() : "";
        // Type names are compared case-sensitively. Each branch consumes its values in a fixed
        // order.
        if(packetType.contentEquals("DATA")) {
            // A Data packet contains time stamp, encoder set point, encoder, k encoder, stroke, lood cell, temperature
            // Check for Data packet and extract all data. If incorrect values are received, ignore control and
            // wait for the next message
            try {
                // All seven fields are parsed before any status changes, so a malformed or missing
                // number anywhere aborts the packet with no effect beyond the log entry.
                Long timeStamp = Long.parseLong(st.nextToken());
                Double velSetPoint = Double.parseDouble(st.nextToken());
                Double velAng = Double.parseDouble(st.nextToken());
                Double alpha = Double.parseDouble(st.nextToken());
                // Apply the proper calibration at the received value
                Double xPot = Double.parseDouble(st.nextToken())*R.parametriConfigurazioneBanco.getKStroke();
                // The sign of the received force is inverted
                Double force = -Double.parseDouble(st.nextToken())*R.parametriConfigurazioneBanco.getKLoadCell();
                Double temperature = Double.parseDouble(st.nextToken()); 
                // update the current temperature
                R.tabBaseStatus.testSetTemperatureInteger(temperature.intValue());
                
                // The stroke used for the bounds and the speed comes from the last STROKE packet,
                // truncated to an integer, not from this packet.
                Double stroke = (double) R.tabBaseStatus.getStrokeInteger().intValue();
                // calculate the Linear speed 
                Double linearSpeed = velAng*Math.PI*stroke;

                // Linear speed is velAng times pi times the stroke, then truncated. velAng 2 with
                // stroke 100 gives 628.3, stored as 628.
                R.tabBaseStatus.setMeasuredSpeed(linearSpeed.intValue());
                
                // Before adding the packet in the database, check if it is between bounds
                if(xPot < stroke*1.05 && Math.abs(force) < 5200*R.parametriConfigurazioneBanco.getKLoadCell()) {
                    // Only packets with xPot below 105% of the stroke and force magnitude below
                    // 5200 times KLoadCell are stored. Because force was scaled by the same
                    // factor, for a positive KLoadCell this means a raw reading below 5200. For
                    // example, stroke 100 accepts xPot just under 105, and with par1 at its
                    // initial 200 (KLoadCell 2) a force below 10400.
                    DataPacket lastDataPacket = new DataPacket(timeStamp, velSetPoint, velAng, alpha, xPot, force, temperature, stroke);
                    // Packets rejected by the bounds check have still updated the temperature and
                    // the measured speed above.
                    R.logBase.addDataPacket(lastDataPacket);                
                }
           
            } catch(NumberFormatException | NoSuchElementException e) {
               R.logger.log(Level.SEVERE, "Error DATA PACKET: " + line, e);
            }
        } else if(packetType.contentEquals("DATATEST")) {
            // A Data packet contains time stamp, encoder set point, encoder, k encoder, stroke, lood cell, temperature
            // Check for Data packet and extract all data. If incorrect values are received, ignore control and
            // wait for the next message
            try {
                // Decoded exactly like DATA, but temperature, stroke and speed go to tabTestStatus
                // and the packet to logTest.
                Long timeStamp = Long.parseLong(st.nextToken());
                Double velSetPoint = Double.parseDouble(st.nextToken());
                Double velAng = Double.parseDouble(st.nextToken());
                Double alpha = Double.parseDouble(st.nextToken());
                // Apply the proper calibration at the received value
                Double xPot = Double.parseDouble(st.nextToken())*R.parametriConfigurazioneBanco.getKStroke();
                // The sign of the received force is inverted
                Double force = -Double.parseDouble(st.nextToken())*R.parametriConfigurazioneBanco.getKLoadCell();
                Double temperature = Double.parseDouble(st.nextToken()); 
                // update the current temperature
                R.tabTestStatus.testSetTemperatureInteger(temperature.intValue());
                
                Double stroke = (double) R.tabTestStatus.getStrokeInteger().intValue();
                // calculate the Linear speed 
                Double linearSpeed = velAng*Math.PI*stroke;

                R.tabTestStatus.setMeasuredSpeed(linearSpeed.intValue());
                
                // Before adding the packet in the database, check if it is between bounds
                if(xPot < stroke*1.05 && Math.abs(force) < 5200*R.parametriConfigurazioneBanco.getKLoadCell()) {
                    DataPacket lastDataPacket = new DataPacket(timeStamp, velSetPoint, velAng, alpha, xPot, force, temperature, stroke);
                    R.logTest.addDataPacket(lastDataPacket);                
                }
           
            } catch(NumberFormatException | NoSuchElementException e) {
               R.logger.log(Level.SEVERE, "Error DATATEST PACKET: " + line, e);
            }          
        } else if (packetType.contentEquals("STROKE")) {
            // Check for Stroke packet and extract all data. If incorrect values are received, ignore control and
            // wait for the next message
            try { 
                // The raw value is scaled by KStroke and then truncated for both status objects,
                // so 99.7 becomes 99.
                Double stroke = Double.parseDouble(st.nextToken())*R.parametriConfigurazioneBanco.getKStroke();
                R.tabBaseStatus.setStrokeInteger(stroke.intValue());
                R.tabTestStatus.setStrokeInteger(stroke.intValue());
                          
                // Velocity limits depending on the stroke
                Double vMin = (Math.PI*R.tabTestStatus.getStrokeInteger().getValue())/5d;
                Double vMax = (Math.PI*R.tabTestStatus.getStrokeInteger().getValue())*6.65d;
                // The limits are pi times the stroke divided by 5 and multiplied by 6.65, each
                // truncated. Stroke 100 gives vMin 62 and vMax 2089.
                R.tabTestStatus.setVmax(new Double(vMax.intValue()));
                R.tabTestStatus.setVmin(new Double(vMin.intValue()));
                
                // The dialog text is read when the task runs on the JavaFX application thread, not
                // when the packet arrives.
                Platform.runLater(() -> mainApplication.showDialogAcquiredStroke(R.tabBaseStatus.getStrokeInteger().getValue().toString()));
                Hal.setStroke(R.tabBaseStatus.getStrokeString().getValue().toString());

            } catch (NumberFormatException | NoSuchElementException e) {
                // If the number is bad or missing, only the stack trace is printed; stroke and limits keep
                // their previous values.
                e.printStackTrace();
            }  
        } else if (packetType.contentEquals("STRK_CAL")) {
            // Check for Strk_Cal packet and extract all data. If incorrect values are received, ignore control and
            // wait for the next message
            try { 
                Double linearPotentiometerResistance = Double.parseDouble(st.nextToken());
                // The reading is used only while a calibration is pending. Clearing the flag first
                // means a repeated STRK_CAL packet is ignored.
                if(R.tabCalibrationStatus.calibrationInProgress) {
                    R.tabCalibrationStatus.calibrationInProgress = false;
                    //if application is standard, update the value of the parameter
                    if(R.applicationType == R.ApplicationType.STANDARD) {
                        // In SACHS mode the value is still shown, but the stroke parameter is left
                        // unchanged.
                        R.tabCalibrationStatus.updateKStrokeParameter(linearPotentiometerResistance);
                    }
                    Platform.runLater(() -> mainApplication.showDialogAcquiredKStroke(linearPotentiometerResistance.toString()));
                }
            } catch (NumberFormatException | NoSuchElementException e) {
                e.printStackTrace();
            }  
        } else if (packetType.contentEquals("GAS")) {
            // Check for Gas packet and extract all data. If incorrect values are received, ignore control and
            // wait for the next message
            try { 
                // The sign of the gas reading is inverted, as for the force in DATA packets.
                Double gas = -Double.parseDouble(st.nextToken());
                R.tabBaseStatus.setGas(gas);
            } catch (NumberFormatException | NoSuchElementException e) {
                e.printStackTrace();
            }
        } else if (packetType.contentEquals("STOP")) {
            // Test ended normally
            Platform.runLater(()-> R.tabBaseStatus.setTestInProgress(false));
            // Each update is posted as its own task, and the tasks run on the JavaFX application
            // thread in the order they were submitted.
            Platform.runLater(()-> R.tabBaseStatus.setTestSuccessfullyEnded(true));
            Platform.runLater(()-> R.tabBaseStatus.setTestStopReason(TabBaseStatus.StopReasonType.NORMAL));
            Platform.runLater(()-> R.tabTestStatus.setTestInProgress(false));
            Platform.runLater(()-> R.tabTestStatus.setTestSuccessfullyEnded(true));
            Platform.runLater(()-> R.tabTestStatus.setTestStopReason(TabTestStatus.StopReasonType.NORMAL));
        } else if (packetType.contentEquals("OVERLOAD")) {
            // Test ended for overload: stop the test and warn the user
            Platform.runLater(()-> R.tabBaseStatus.setTestInProgress(false));
            Platform.runLater(()-> R.tabBaseStatus.setTestSuccessfullyEnded(false));
            Platform.runLater(()-> R.tabBaseStatus.setTestStopReason(TabBaseStatus.StopReasonType.OVERLOAD));
            Platform.runLater(()-> R.tabTestStatus.setTestInProgress(false));
            Platform.runLater(()-> R.tabTestStatus.setTestSuccessfullyEnded(false));
            Platform.runLater(()-> R.tabTestStatus.setTestStopReason(TabTestStatus.StopReasonType.OVERLOAD));
            
            // The alert is queued after the status updates, so those are applied before it
            // appears.
            Platform.runLater(()-> mainApplication.showDialogAlert("Maximum Load Exceded.\nCheck mounting or reduce load "));
        } else if (packetType.contentEquals("EMERGENCY")) {
            // Test ended for emergency: stop the test and, in standard mode, warn the user
            Platform.runLater(()-> R.tabBaseStatus.setTestInProgress(false));
            Platform.runLater(()-> R.tabBaseStatus.setTestSuccessfullyEnded(false));
            Platform.runLater(()-> R.tabBaseStatus.setTestStopReason(TabBaseStatus.StopReasonType.EMERGENCY));
            Platform.runLater(()-> R.tabTestStatus.setTestInProgress(false));
            Platform.runLater(()-> R.tabTestStatus.setTestSuccessfullyEnded(false));
            Platform.runLater(()-> R.tabTestStatus.setTestStopReason(TabTestStatus.StopReasonType.EMERGENCY));
            // In SACHS mode an emergency only changes the status and shows no dialog.
            if(R.applicationType == R.ApplicationType.STANDARD) {
                Platform.runLater(()-> mainApplication.showDialogAlert("Emergency button pushed.\nRemove the cause of the emergency and press reset button for 10 seconds."));
            }
        } else {
            // The {0} placeholder is filled with the unrecognised type. The packet is otherwise
            // ignored.
            R.logger.log(Level.SEVERE , "Packet Type Unknown: {0}", packetType);
        }
    } // end decodePacket
    
    // Feeds the decoder with two complete lines and a partial one
    public static void test() {
        // The two complete lines reach decodePacket without their #, and "dat" stays in charStream
        // until more text arrives or flushBuffer runs.
        String s = "data,1,2,3,4,5#\n"
                 + "data,2,3,4,5,6#\n"
                 + "dat";
        addCharacters(s);
    }
    
    public static void flushBuffer() {
        // Drops any partial line, so the next addCharacters call starts a fresh packet.
        charStream = "";
    }
}
