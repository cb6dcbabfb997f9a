/*
 * Controls the window that holds mainTabPane. It sets up the full-screen button, opens a log
 * passed at start-up in the analyze page, mirrors two status indicators and tracks the selected
 * tab. FXMLLoader injects the @FXML nodes and tab controllers before initialize wires them
 * together. Files dropped on the tab pane go to the compare controller while the compare tab is
 * showing; otherwise the first file goes to the analyze controller after switching to tab index 2.
 */
package dradaNia;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.TransferMode;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Ellipse;
import javafx.stage.Stage;

public class FXMLDocumentController implements Initializable {
    
    @FXML
    private Ellipse statusIsConnectedIndicator;
    @FXML
    private Circle testInProgressIndicator;
    @FXML
    private TabPane mainTabPane;
    
    @FXML
    private Tab testSachsTab;
    @FXML
    public Tab analizeTab;
    @FXML
    private FXMLTabAnalizeController analizeTabPageController;
    @FXML
    private Tab compareTab;
    @FXML
    private FXMLTabCompareController compareTabPageController;
    @FXML
    private Tab supportTab;
    @FXML
    private FXMLTabSupportController supportTabPageController;
    
    /**
     * Text of the selected tab, updated by ChangeListenerImpl; it reads "Test" until the first
     * change.
     */
    private String selectedTab = "Test";
   
    @FXML
    private Button fullScreenButton;
    
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // set full screen button icon
        Image image = new Image(getClass().getResourceAsStream("resources/fullscreenExpand.png"));
        fullScreenButton.setGraphic(new ImageView(image));
        
        // check if a log file is passed as main argument. In this case, open DB Analize page with this log file
        File file = null;
        boolean loadDataFromFile = false;
        // Any exception while reading the first element of R.mainArguments or creating the File,
        // such as an empty array, is swallowed and leaves loadDataFromFile false.
        try
        {
            file  = new File(R.mainArguments[0]);
            loadDataFromFile = true;
        }
        catch(Exception e)
        {
            
        }
        if(loadDataFromFile)
        {
            // The Analize tab is selected before handing a log to its controller, here and in the
            // drop handler.
            mainTabPane.getSelectionModel().select(analizeTab);
            analizeTabPageController.loadTestLog(file);
        }
        
        // set status indicators
        statusIsConnectedIndicator.fillProperty().bindBidirectional(R.footerPanelStatus.connectionLed.paintProperty());
        testInProgressIndicator.fillProperty().bindBidirectional(R.tabBaseStatus.testInProgressLed.paintProperty());
        
        // manage tab changing
        mainTabPane.getSelectionModel().selectedItemProperty().addListener(new ChangeListenerImpl());
        
        // Drag & Drop support
        mainTabPane.setOnDragOver(event -> {
            // Files are accepted only when the drag did not start on the tab pane itself.
            if(event.getGestureSource() != mainTabPane && event.getDragboard().hasFiles()) 
                event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
            event.consume();
        });
        
        mainTabPane.setOnDragDropped(event -> {
            Dragboard dragboard = event.getDragboard();
            boolean success = false;
            
            // On the compare tab every dropped file is passed to automaticLogLoad in dragboard
            // order; elsewhere only the first file is loaded. The compare tab is recognised by
            // comparing its text, ignoring case, with the localized "Document.Compare" string.
            if(dragboard.hasFiles()) {
                Tab currentTab = mainTabPane.getSelectionModel().getSelectedItem();
                
                File droppedFile = dragboard.getFiles().get(0);
                if(droppedFile != null)
                    if( currentTab.getText().equalsIgnoreCase(R.bundle.getString("Document.Compare"))) 
                        dragboard.getFiles().forEach((logFile) -> {
                            compareTabPageController.automaticLogLoad(logFile);
                        });
                    else{
                        // open the dropped log in the analize page
                        mainTabPane.getSelectionModel().select(analizeTab);
                        analizeTabPageController.loadTestLog(droppedFile);
                    }
                    
                // The drop is reported complete whenever the dragboard held files.
                success = true;
            }
            event.setDropCompleted(success);
            event.consume();
        });
    }    
    
    /* CLASSES */  
    
    // ChangeListenr implementation for TabPane
    private class ChangeListenerImpl implements ChangeListener<Tab>
    {
        @Override
        public void changed(ObservableValue<? extends Tab> observable, Tab oldTab, Tab newTab) {
            FXMLDocumentController.this.selectedTab = newTab.getText();
        }
    }

    @FXML
    private void fullScreen(ActionEvent event) {
        // Toggles full screen and swaps the button icon to show the next available action.
        Stage stage = (Stage)fullScreenButton.getScene().getWindow();
        if(stage.isFullScreen()){
            // go to simple window (not full screen)
            stage.setFullScreen(false);
            // set full screen button icon
            Image image = new Image(getClass().getResourceAsStream("resources/fullscreenExpand.png"));
            fullScreenButton.setGraphic(new ImageView(image));
        }
        else{
            // go to full screen
            stage.setFullScreenExitKeyCombination(KeyCombination.NO_MATCH);
            stage.setFullScreen(true);
            // set full screen button icon
            Image image = new Image(getClass().getResourceAsStream("resources/fullscreenCollapse.png"));
            fullScreenButton.setGraphic(new ImageView(image));
        }
    }
}
