/*
 * Drives a serial link through the gnu.io library and ties it to a JavaFX scene. searchForPorts
 * fills the port choice box, connect opens the chosen port, initIOStream takes its streams, and
 * initListener registers this object for data events. serialEvent then cuts the incoming bytes
 * into packets ended by '#' and hands each one to PacketDecoder.decodePacket, while writeCommand
 * sends text out. The calls must run in that order, because initIOStream needs the port opened by
 * connect, and serialEvent and writeCommand use the streams. disconnect undoes the setup, and
 * status goes to the log text area and R.footerPanelStatus.
 */
package dradaNia;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.TooManyListenersException;
import java.util.logging.Level;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Scene;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextArea;

public class Communicator implements SerialPortEventListener {    
    /**
     * Holds the characters received since the last '#'. It is a field, so a packet split across
     * two data events is joined before decoding.
     */
    String incomingPacket =	"";
    
    /**
     * Wraps the port name list in an object property so the choice box items can be bound to it in
     * both directions; names added through getItems appear in the choice box.
     */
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
     * Read only when connect applies the port parameters, so setBaudrate must be called before
     * connect to take effect.
     */
    private int baudrate = 115200;
    private long timeNow = System.currentTimeMillis();
   
    public ObservableList<String> comList;
    private Enumeration ports = null;
    /**
     * Maps each scanned port name to its CommPortIdentifier for every port type; connect turns the
     * chosen name back into an identifier through it.
     */
    private final HashMap portMap = new HashMap();
    private CommPortIdentifier selectedPortIdentifier = null;
    private SerialPort serialPort = null;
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
     * Constructor of Communicator obj.
     * */
    public Communicator(Scene scene)  {
        // The scene must contain a TextArea with id serialLogArea and a ChoiceBox with id
        // ComPortListChoiceBox; Scene.lookup returns null otherwise, and the bind below then
        // fails.
        this.scene = scene;
        comListOption = new comPortList();
        comListOption.setItems(FXCollections.observableArrayList());
        logTextArea = (TextArea) scene.lookup("#serialLogArea");
        comPortListChoiceBox = (ChoiceBox) scene.lookup("#ComPortListChoiceBox");
        comPortListChoiceBox.itemsProperty().bindBidirectional(comListOption.itemsProperty());
        // The first entry is selected later, on the JavaFX application thread, after the bound
        // list is in place.
        Platform.runLater(() -> {
            comPortListChoiceBox.getSelectionModel().selectFirst();
        });
    }

    /** 
     * Search for all available serial ports and fill the port list with their names
     * */

    public void searchForPorts() {
        
        // Each call makes a fresh enumeration. The shown list is cleared, but the map keeps
        // earlier entries, and a name seen again overwrites its old identifier.
        ports = CommPortIdentifier.getPortIdentifiers();

        comListOption.getItems().clear(); //resets the comList
        while (ports.hasMoreElements()) {
            CommPortIdentifier curPort = (CommPortIdentifier) ports.nextElement();
            portMap.put(curPort.getName(), curPort);
            // Only serial ports are offered to the user, though every port goes into the map.
            if (curPort.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                comListOption.getItems().add(curPort.getName());
            }
        }
        Platform.runLater(() -> {
            comPortListChoiceBox.getSelectionModel().selectFirst();
        });
    }
    
    /**
     * Check if specific port is available
     * @param selectedPortIdentifier The port object to be tested
     * @return boolean if port was found or not   
     * */
    public boolean searchForExistingPort(CommPortIdentifier selectedPortIdentifier) {
        ports = CommPortIdentifier.getPortIdentifiers();
        while (ports.hasMoreElements()) {
            CommPortIdentifier curPort = (CommPortIdentifier) ports.nextElement();
            // Compares by reference with ==, so this is true only when the enumeration returns the
            // same identifier object that was stored during the scan.
            if (curPort == selectedPortIdentifier) {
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
    	// The decoder buffer and the partial packet are flushed before every connect attempt, even
    	// when no port is then opened.
    	PacketDecoder.flushBuffer();
    	incomingPacket = "";
        // check if a port is available
        if (!comPortListChoiceBox.getItems().isEmpty()) {
            String selectedPort = null;
            try {
                // If nothing is selected, getSelectedItem returns null and toString throws; the
                // catch then falls back to the first listed port.
                selectedPort = comPortListChoiceBox.getSelectionModel().getSelectedItem().toString(); //the port to which connect is set by the user
                selectedPortIdentifier = (CommPortIdentifier) portMap.get(selectedPort);
            } // if no port is selected select the first on the list
            catch (Exception e) {
                selectedPortIdentifier = (CommPortIdentifier) portMap.get(comListOption.getItems().get(0));
            }

            try {

                // A port that has disappeared since the last scan is reported as
                // NoSuchPortException, which is rethrown below as IOException.
                if (!searchForExistingPort(selectedPortIdentifier)) {
                    throw new NoSuchPortException();
                }

                // Passes an owner name and TIMEOUT, 2000 ms, which is how long open waits for the
                // port to become free.
                CommPort commPort = selectedPortIdentifier.open("SerialPortControlPanel", TIMEOUT);
                serialPort = (SerialPort) commPort;
                // The connected flag is set before the parameters are applied. If
                // setSerialPortParameters throws, the IOException branch below closes the port,
                // clears the flag and rethrows.
                setConnected(true);
                setSerialPortParameters();
                
                R.footerPanelStatus.setStatusIsConnected(true);
                
                logText = selectedPort + " opened successfully.\n";
                String text = logText;
                Platform.runLater(() -> {
                    logTextArea.appendText(text);
                });
                
            }  catch (NoSuchPortException e) {
            	throw new IOException(e.getMessage());
            } catch (PortInUseException e) {
                logText = selectedPort + " is in use. (" + e.toString() + ")";
                throw new IOException(e.getMessage());
            } catch (IOException e) {
                // Reached from setSerialPortParameters after the port was opened, so serialPort is
                // set here; the port is closed and the connected flag cleared.
                serialPort.close();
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
        // Must follow a successful connect, because serialPort is null before it.
        try {
            input = serialPort.getInputStream();
            output = serialPort.getOutputStream();
            return true;
        } catch (IOException e) {
            logText = "I/O Streams failed to open. (" + e.toString() + ")";
            return false;
        }
    }

    /**
     * Method to create event listener for the serial object
     */
    public void initListener() {        
        try {
            // gnu.io allows one listener per port, so a second call before disconnect throws
            // TooManyListenersException, which is only logged.
            serialPort.addEventListener(this);
            serialPort.notifyOnDataAvailable(true);

        } catch (TooManyListenersException e) {
            logText = "Too many listeners. (" + e.toString() + ")";
            String text = logText;
            Platform.runLater(() -> {
                logTextArea.appendText(text);
            });
        }

    }

    /**
     * Disconnect serial port
     */
    public void disconnect() {
        if (getConnected()) {
            try {
                String selectedPort = comPortListChoiceBox.getSelectionModel().getSelectedItem().toString();
                // The listener is removed before the port and streams close, so no further data
                // events reach serialEvent.
                serialPort.removeEventListener();
                serialPort.close();
                input.close();
                output.close();
                setConnected(false);
                R.footerPanelStatus.setStatusIsConnected(false);
                logText = selectedPort + " disconnected.\n";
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
     * Function activated by serial port listener when data is sent on the serial port
     * @param evt
     */
    @Override
    public void serialEvent(SerialPortEvent evt) {
        // Only DATA_AVAILABLE events are handled; other event types are ignored.
        if (evt.getEventType() == SerialPortEvent.DATA_AVAILABLE) {
        	
            try {
            	String incomingChars = "";
            	
                // Reads one byte at a time while available() reports pending bytes. For example,
                // the bytes "12;5\r\n#7" give decodePacket("12;5") and leave "7" in incomingPacket
                // for the next event.
                while(input.available() > 0) {
                		                		
                		byte singleData = (byte) input.read();

                		String c = new String(new byte[] {singleData});
                		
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
                	timeNow = System.currentTimeMillis();
            	}
            catch (IOException ex) {
                R.logger.log(Level.SEVERE, "Failed to read data from Test Bench", ex);
                // On a read failure the decoder buffer is flushed, but incomingPacket keeps its
                // partial text.
                PacketDecoder.flushBuffer();
            }
        }
    }
    
    /**
     * Function used to write commands on the serial port
     * @param command 
     */
    public void writeCommand(String command) {
        // Does nothing until initIOStream has set output; getBytes uses the platform default
        // charset.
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
            // Applies the current baudrate with 8 data bits, one stop bit, no parity and no flow
            // control.
            serialPort.setSerialPortParams(baudrate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
        } catch (UnsupportedCommOperationException ex) {
            FXMLTabCalibrationController.message.setValue(FXMLTabCalibrationController.message.getValue() + "Unsupported serial port parameter" + "\n");
            // Turning the error into an IOException lets connect close the port in its IOException
            // branch.
            throw new IOException("Unsupported serial port parameter");
        }
    }

    public void setBaudrate(int baudrate) {
        this.baudrate = baudrate;
    }

}
