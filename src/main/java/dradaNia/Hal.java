/*
 * Builds the text commands for the test bench's HAL and writes them through the shared
 * JavaFXApplication.communicator. Each command is a keyword plus optional arguments ending in
 * CR/LF. table packs up to 20 speed and cycle pairs into one TABLE command.
 */
package dradaNia;

import javafx.beans.property.SimpleIntegerProperty;

/**
 * This class allows the communication with the HAL
 * framework
 */
public class Hal {

    /**
     * Sends the start command to the HAL.
     */
    public static void startCommand(double needSpeed) {

        // Format speed as int to avoid decimal point
        final String refSpeed = String.format("%.0f", needSpeed);
        // Compose command with parameters
        final String message = "START " + refSpeed + "\r\n";
        JavaFXApplication.communicator.writeCommand(message);
    }

    /**
     * Sends the stop command to the HAL.
     */
    public static void stopCommand() {
        // Define command
        final String message = "STOP\r\n";
        JavaFXApplication.communicator.writeCommand(message);
    }

    public static void closeConnection() {

        // Only closes the serial link; no STOP is sent first, so callers that need the motion
        // stopped call stopCommand before this.
        JavaFXApplication.communicator.disconnect();
    }

    public static void mountCommand() {
        final String message = "MOUNT\r\n";
        JavaFXApplication.communicator.writeCommand(message);
    }

    public static void strkCalCommand() {
        final String message = "STRK_CAL\r\n";
        JavaFXApplication.communicator.writeCommand(message);
    }

    public static void lowCommand() {
        final String message = "LOW\r\n";
        JavaFXApplication.communicator.writeCommand(message);
    }

    public static void offsetCommand() {
        final String message = "READGAS\r\n";
        JavaFXApplication.communicator.writeCommand(message);
    }

    public static void setStroke(String stroke) {
        // The stroke text is put into the command exactly as given, so the caller must pass a
        // value already formatted for the HAL.
        final String message = "STROKE " + stroke + "\r\n";
        JavaFXApplication.communicator.writeCommand(message); 
    }
    
    public static void updateSpeedCommand(double needSpeed) {
        // Format speed as int to avoid decimal point
        final String refSpeed = String.format("%.0f", needSpeed);
        // Compose command with parameters
        final String message = "SPEED " + refSpeed + "\r\n";
        JavaFXApplication.communicator.writeCommand(message);
    }

    
    public static void table(SimpleIntegerProperty[] refSpeedList, SimpleIntegerProperty[] refNCicleList) {
        //table [speed:ncicles speed:ncicles] NO BLANK SPACE inside string 20:20 —> 480
        boolean exitCondition = false;
        String table = "";
        int counter = 0;
        
        // If the first speed or first cycle count is 0, the table is empty and no command is sent.
        if ((refSpeedList[0].getValue() == 0) || (refNCicleList[0].getValue() == 0)) {
            exitCondition = true;
        }
        
        while (!exitCondition) {
            // Each pair is written as speed:cycles with the cycle count multiplied by 24, then a
            // space. For speeds {50, 100, 0} and cycles {2, 3, 5} the loop builds "50:48 100:72 "
            // and stops at the zero speed.
            table = table + String.format("%d", refSpeedList[counter].getValue()) + ":" + String.format("%d", refNCicleList[counter].getValue() * 24) + " ";
            counter++;
            // at most 20 intervals
            if (counter < 20) {
                // The next index is read only while counter is below 20, so at most indices 0 to
                // 19 are used and a zero speed or cycle ends the table early.
                if ((refSpeedList[counter].getValue() == 0) || (refNCicleList[counter].getValue() == 0)) {
                    exitCondition = true;
                }
            } else {
                exitCondition = true;
            }
        }
                
        // table still holds the same empty literal only when no pair was added, so a TABLE command
        // is sent only when at least one pair exists.
        if (table != "") {
            //send table
            final String message = "TABLE " + table + "\r\n";
            JavaFXApplication.communicator.writeCommand(message);
        }
    }
}
