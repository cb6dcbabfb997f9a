/*
 * Gives the serial-port tab its button handlers, which drive the shared
 * JavaFXApplication.communicator to set the baud rate, connect, open the streams and start the
 * listener, scan ports, send text and disconnect. The static message property is bound both ways
 * to the log text area, so any code that sets message changes the visible log, and edits in the
 * area change message. Connecting only completes when the communicator reports it is connected and
 * its I/O streams open, and only then is the listener started.
 */
package dradaNia;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;

public class FXMLTabSerialPortConfigurationController implements Initializable {
    
    /**
     * Static, so every instance of this controller and any other class share one log text; it
     * starts empty.
     */
    public static StringProperty message = new SimpleStringProperty("");
    
    @FXML
    public ChoiceBox ComPortListChoiceBox;
    
    @FXML
    public TextArea serialLogArea;

    @FXML
    public ChoiceBox baudrateChoiceBox;

    @FXML
    private ScrollPane scroll;
    
    @FXML
    protected void handleSerialConnectButtonAction(ActionEvent event) {
        try {
            // The selected baud rate item is turned into its string form and parsed as an integer,
            // so the choice box items must read as plain numbers such as 9600. The rate is set
            // before connect so the port opens at that speed.
            JavaFXApplication.communicator.setBaudrate(new Integer(baudrateChoiceBox.getSelectionModel().getSelectedItem().toString()));
            JavaFXApplication.communicator.connect();
        } catch (IOException ioE) {
            message.setValue(message.getValue() + ioE.getMessage() + "\n");
        }
        // Runs whether or not connect threw, and relies on getConnected to decide. The && keeps
        // initIOStream from running when not connected, and the listener is started only once the
        // streams are ready.
        if (JavaFXApplication.communicator.getConnected() && JavaFXApplication.communicator.initIOStream()) {
            JavaFXApplication.communicator.initListener();
        }
    }

    @FXML
    protected void handleScanSerialPortButtonAction(ActionEvent event) {
        JavaFXApplication.communicator.searchForPorts();
        
    }
    
    @FXML
    protected void handleStartSerialPortButtonAction(ActionEvent event) {
         // Sends the raw text with no trailing CR/LF, unlike the Hal commands.
         JavaFXApplication.communicator.writeCommand("ciao");
        
    }
    
    @FXML
    protected void handleDisconnectButtonAction(ActionEvent event) {
        // STOP goes out before disconnect, while the port is still open to carry it.
        Hal.stopCommand();
        JavaFXApplication.communicator.disconnect();
    }


    /**
     * Wraps an ObservableList in an object property so a list of port names can be observed or
     * bound as one value.
     */
    public class comPortList {

        public ObjectProperty<ObservableList> items = new SimpleObjectProperty<ObservableList>();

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
    
    
    public void comListChanged(Event event) {
        // Moves the selection to the first port whenever the list changes, so the box is not left
        // with no selection.
        ComPortListChoiceBox.getSelectionModel().selectFirst();

    }

    /**
     * Initializes the controller class.
     */
    @Override
    
    public void initialize(URL url, ResourceBundle rb) {
        
        serialLogArea.textProperty().bindBidirectional(message);

    }
   
}
