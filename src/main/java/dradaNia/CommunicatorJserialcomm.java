/*
 * Drives the same serial link workflow on the jSerialComm library. searchForPorts lists ports by
 * descriptive name, connect opens the chosen one at 250000 baud 8N1 with no flow control,
 * initIOStream takes its streams, and initListener registers a data listener. The listener cuts
 * received bytes into packets ended by '#' and passes each to PacketDecoder.decodePacket, and
 * writeCommand sends text through the output stream. Calls must run in the order connect,
 * initIOStream, initListener, because the last two use the port chosen by connect. Results go to
 * the log text area, R.logger and R.footerPanelStatus.
 */
package dradaNia;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;
import com.fazecast.jSerialComm.SerialPortIOException;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.logging.Level;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Scene;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextArea;

public class CommunicatorJserialcomm {    
	
	/**
	 * The port picked in connect, which the stream, listener, parameter and disconnect methods all
	 * use; it is null until connect resolves a name.
	 */
	private SerialPort selectedSerialPort = null;
	
    public class comPortList {
        public ObjectProperty<ObservableList> items = new SimpleObjectProperty<>();
        
        public ObservableList getItems() {
            return items.get();
        }
        public void setItems(ObservableList value) {
            items.set(value);
        }
        public ObjectProperty itemsProperty() {
            return items;
        }
    }
    
	public comPortList comListOption = null;
    Scene scene = null;
    private ChoiceBox comPortListChoiceBox;
    private final TextArea logTextArea;
    /**
     * Applied only inside connect, so setBaudrate must come first.
     */
    private int baudrate = 250000;
    private long timeNow = System.currentTimeMillis();
   
    public ObservableList<String> comList;
    /**
     * Maps descriptive names to SerialPort objects, including Bluetooth ports that are not offered
     * in the list.
     */
    private final HashMap portMap = new HashMap();
    private InputStream input = null;
    private OutputStream output = null;
    private boolean bConnected = false;
    static final int TIMEOUT = 2000;
    static final int SPACE_ASCII = 32;
    static final int DASH_ASCII = 45;
    static final int NEW_LINE_ASCII = 10;
    String logText = "";
    String tempString = "";
    /**
     * Holds the bytes received since the last '#'. It is kept across data events, so split packets
     * are joined.
     */
    String incomingPacket =	"";    
        
    /**
     * The scene must contain nodes with ids serialLogArea and ComPortListChoiceBox; the choice box
     * items are bound in both directions to comListOption.
     */
    public CommunicatorJserialcomm(Scene scene)  {
        this.scene = scene;
        comListOption = new comPortList();
        comListOption.setItems(FXCollections.observableArrayList());
        logTextArea = (TextArea) scene.lookup("#serialLogArea");
        comPortListChoiceBox = (ChoiceBox) scene.lookup("#ComPortListChoiceBox");
        comPortListChoiceBox.itemsProperty().bindBidirectional(comListOption.itemsProperty());
        Platform.runLater(() -> {
            comPortListChoiceBox.getSelectionModel().selectFirst();
        });
    }

    /** 
     * Search for all available serial ports and fill the port list with their
     * descriptive names, skipping Bluetooth ports
     * */

    public void searchForPorts() {
    	
        SerialPort[] ports = SerialPort.getCommPorts();

        comListOption.getItems().clear(); //resets the comList
        
        for(SerialPort sp : ports) {
        	
        	String portName = sp.getDescriptivePortName();
        	
        	// Keyed by descriptive name, so two ports with the same description share one map
        	// entry, and the later one wins.
        	portMap.put(sp.getDescriptivePortName(), sp);
        	// Names containing "Bluetooth" in any of the three spellings checked stay in the map
        	// but are not offered in the list.
        	if(!portName.contains("Bluetooth") && !portName.contains("bluetooth") && !portName.contains("BLUETOOTH")) {
        		comListOption.getItems().add(sp.getDescriptivePortName());
        	}        	

        }
        
        Platform.runLater(() -> {
            comPortListChoiceBox.getSelectionModel().selectFirst();
        });
        
    }
    
    /**
     * Check if specific port is available
     * @param selectedSerialPort The port object to be tested
     * @return boolean if port was found or not   
     * */
    public boolean searchForExistingPort(SerialPort selectedSerialPort) {
    	
        SerialPort[] ports = SerialPort.getCommPorts();
        
        for(SerialPort sp : ports) {
			// Compares system port names rather than objects, so a port returned by a new scan
			// still matches the stored one: a stored "COM3" matches any listed port whose system
			// name is "COM3".
			if (sp.getSystemPortName().contentEquals(selectedSerialPort.getSystemPortName())) {
                return true; 
            }
		}        
        
        return false;
    }

    /**
     * Connect to serial port
     * @throws java.io.IOException
     */
    public void connect() throws IOException {
    	// The decoder buffer and the partial packet are flushed before every connect attempt.
    	PacketDecoder.flushBuffer();
    	incomingPacket = "";
        // check if a port is available
        if (!comPortListChoiceBox.getItems().isEmpty()) {
            String selectedPort = null;
            try {
                // A null selection makes toString throw; the catch logs it and falls back to the
                // first listed name.
                selectedPort = comPortListChoiceBox.getSelectionModel().getSelectedItem().toString(); //the port to which connect is set by the user
                selectedSerialPort = (SerialPort) portMap.get(selectedPort);
            } // if no port is selected select the first on the list
            catch (Exception e) {
                selectedSerialPort = (SerialPort) portMap.get(comListOption.getItems().get(0));
                R.logger.log(Level.SEVERE, "Error: Serial Port Do Not Exist", e);
            }

            try {

                // A missing port is only logged; connect then returns without throwing and without
                // opening anything.
                if (!searchForExistingPort(selectedSerialPort)) {
                    R.logger.log(Level.SEVERE, "Error: Serial Port Do Not Exist");
                }
                else {
	                boolean opened = false;
	                try {
	                	opened = selectedSerialPort.openPort();	                	
	    	        } catch (Exception e) {
	    	        	R.logger.log(Level.SEVERE, "Error opening COM. ", e);
	    	        	}
	                // openPort returns false for a busy port or one without access rights.
	                if (!opened) {
	                	throw new SerialPortIOException(selectedSerialPort.getDescriptivePortName() + " is busy or access is denied");
	                }
                
		            setConnected(true);
		            // A parameter failure here becomes an IOException, and the branch below closes
		            // the port and clears the flag.
		            setSerialPortParameters();		            
		            R.footerPanelStatus.setStatusIsConnected(true);
		            
		            logText = selectedSerialPort.getDescriptivePortName() + " " + selectedSerialPort.getPortDescription() +  " opened successfully.\n";
		            
		            String text = logText;
		            Platform.runLater(() -> {
		                logTextArea.appendText(text);
		            });
		         }
                
            }  catch (SerialPortInvalidPortException e) {
            	throw new IOException(e.getMessage());
            } catch (SerialPortIOException e) {
                logText = selectedPort + " is in use. (" + e.toString() + ")";
                throw new IOException(e.getMessage());
            } catch (IOException e) {            	
            	// Closes the port opened above and clears the connected flag before passing the
            	// parameter error on.
            	selectedSerialPort.closePort();
            	setConnected(false);
                throw e;
            } catch (Exception e) {
                // Any other exception is passed on as an IOException with its text.
                logText = "Failed to open " + selectedPort + "(" + e.toString() + ")";
                throw new IOException(logText, e);
            }
        }
        else {
            Platform.runLater(() -> {
                logTextArea.appendText("No COM available. Press Scan button to find COM ports\n");
            });
        }
    }

    /**
     * Method to init the I/O streams object
     * @return  boolean: if operation is done successfully returns true
     */
    public boolean initIOStream() {           
        	try {
	            // Uses selectedSerialPort from connect; any exception here, including one from a
	            // null port, makes the method return false.
	            input = selectedSerialPort.getInputStream();
	            output = selectedSerialPort.getOutputStream();
	            return true;
	        } catch (Exception e) {
	            logText = "I/O Streams failed to open. (" + e.toString() + ")";
	            return false;
        }
    }

    /**
     * Method to create event listener for the serial object
     */
    public void initListener() {
	        
    	// jSerialComm calls serialEvent with the bytes already read, available through
    	// getReceivedData, for the event type requested by getListeningEvents.
    	selectedSerialPort.addDataListener(new SerialPortDataListener() {
    		
    		@Override
    		   public int getListeningEvents() { return SerialPort.LISTENING_EVENT_DATA_RECEIVED; }
    		
    		@Override
    		   public void serialEvent(SerialPortEvent event)
    		   {
    			byte[] newData = event.getReceivedData();
    		         // Each byte becomes a one-character string in the default charset; CR and LF
    		         // are dropped, and '#' sends the collected text to the decoder. For example,
    		         // "4,2\r\n#" arriving as "4," and then "2\r\n#" still yields
    		         // decodePacket("4,2").
    		         for (int i = 0; i < newData.length; ++i) {
    		         
	                	String c = new String(new byte[] {newData[i]});
	                		
	                		// line breaks are ignored, '#' terminates a packet
	                		if(!c.contentEquals("\n") && !c.contentEquals("\r")) {            			
	                			if(c.contentEquals("#")) { 
	            					PacketDecoder.decodePacket(incomingPacket);
	            					incomingPacket = "";
	            				}
	            				else {
	            					incomingPacket+=c;
		            				}        			
	                			}
    		         	}
    		   }
    		});
         
    }

    /**
     * Disconnect serial port
     */
    public void disconnect() {
        if (getConnected()) {
            try {
                // The port is closed before its streams.
                selectedSerialPort.closePort();
                input.close();
                output.close();
                setConnected(false);
                R.footerPanelStatus.setStatusIsConnected(false);
                logText = selectedSerialPort + " disconnected.\n";
                String text = logText;
                Platform.runLater(() -> {
                    logTextArea.appendText(text);
                });
            } catch (IOException e) {
                logText = "Failed to close serial port." + "(" + e.toString() + ")";
                String text = logText;
                Platform.runLater(() -> {
                    logTextArea.appendText(text);
                });
            }
        } else {
            logText = "No connection to close.\n";
            String text = logText;
            Platform.runLater(() -> {
                logTextArea.appendText(text);
            });
        }
    }

    public final boolean getConnected() {
        return bConnected;
    }

    public void setConnected(boolean bConnected) {
        this.bConnected = bConnected;
    }
    
    /**
     * Function used to write commands on the serial port
     * @param command 
     */
    public void writeCommand(String command) {
        // Skipped without any message until initIOStream has set output.
        if (output != null) {
            try {
                output.write(command.getBytes());
                output.flush(); //if the output is flushed the command is sent to the serial port observer

            } catch (IOException e) {
                logText = "Failed to write data. (" + e.toString() + ")";
                FXMLTabCalibrationController.message.setValue(FXMLTabCalibrationController.message.getValue() + logText + "\n");
            }
        }
    }

    /**
     * Function that sets the serial port parameters
     * @throws java.io.IOException
     */
    private void setSerialPortParameters() throws IOException {
        try {        	
        	// Uses 8 data bits, one stop bit and no parity, with flow control disabled; any
        	// exception becomes an IOException after a line is added to the configuration message.
        	selectedSerialPort.setComPortParameters(baudrate, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
            selectedSerialPort.setFlowControl( SerialPort.FLOW_CONTROL_DISABLED );
        } catch (Exception ex) {
            FXMLTabCalibrationController.message.setValue(FXMLTabCalibrationController.message.getValue() + "Unsupported serial port parameter" + "\n");
            throw new IOException("Unsupported serial port parameter");
        }
    }

    public void setBaudrate(int baudrate) {
        this.baudrate = baudrate;
    }

}
