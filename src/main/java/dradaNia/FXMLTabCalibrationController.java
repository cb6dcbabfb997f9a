/*
 * Backs the calibration tab of a JavaFX window. initialize wires the FXML controls to shared
 * status objects through bindings and listeners, and the handler methods react to button presses.
 * Choosing another measurement system or language rewrites config.properties, shows an alert and
 * then ends the whole application, so those choice listeners are attached only after the starting
 * selections are made. Two conversion fields are kept in step by listeners that multiply or divide
 * by 25.4. The connect and disconnect handlers drive JavaFXApplication.communicator and swap which
 * of the two buttons is enabled, while the calibration, load-cell and memo handlers write to
 * tabCalibrationStatus and persist through its serialize methods.
 */
package dradaNia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.StringConverter;
import javafx.util.converter.DoubleStringConverter;
import javafx.util.converter.IntegerStringConverter;

/**
 * This class is the controller of the calibration tab panel
 */
public class FXMLTabCalibrationController implements Initializable {
    
    /**
     * Static, so every writer of message shares one value; initialize binds it bidirectionally to
     * serialLogArea, so setting it replaces the whole text of the log area and typing in the area
     * changes it.
     */
    public static StringProperty message = new SimpleStringProperty("");
    @FXML
    public  ChoiceBox ComPortListChoiceBox;
    @FXML
    public TextArea serialLogArea;
    @FXML
    public ChoiceBox baudrateChoiceBox;
    @FXML
    private ScrollPane scroll;
    @FXML
    private ChoiceBox strokeChoiceBox;
    @FXML
    private ChoiceBox loadCellChoiceBox;
    @FXML
    private TextField kStrokeTextField;
    @FXML
    private TextField oldLoadCellTextField;
    @FXML
    private IntegerTextField newLoadCellIntegerTextField;
    @FXML
    private List<IntegerTextField> vList;
    @FXML
    private List<IntegerTextField> nCicleList;
    @FXML
    private List<IntegerTextField> vaList;
    @FXML
    private List<IntegerTextField> nCicleaList;    
    @FXML
    private List<IntegerTextField> vbList;
    @FXML
    private List<IntegerTextField> nCiclebList;
    @FXML
    private Button connectButton;
    @FXML
    private Button disconnectButton;
    @FXML
    private ChoiceBox measurementSystem;
    @FXML
    private ChoiceBox languageChoiceBox;
    /**
     * Replaced by a freshly loaded Properties object each time a setting is saved, so what is
     * written back is the file content plus the one changed key.
     */
    Properties prop;
    @FXML
    public VBox imperialConversionPanel;
    @FXML
    private TextField speedMmString;
    @FXML
    private NumberTextField speedInchesNumber;
    /**
     * Separate from R.measurementUnit; it only chooses which string is written to the file.
     */
    enum measurementUnit {
        metric,
        imperial
    }

    /**
     * This function saves the measurement system properties.
     * @param systemType 
     */
    private void saveMeasurementSystemProperties(measurementUnit systemType) {
        String measurementSystemString;
        if (systemType == measurementUnit.metric) {
            measurementSystemString = "metric";
        } else {
            measurementSystemString = "imperial";
        }
        // The file is read fully and closed before it is reopened for writing, because opening the
        // FileOutputStream truncates it; loading first keeps the other keys such as language, and
        // a file that cannot be read is left as it is.
        try (InputStream input = new FileInputStream("config.properties")) {

            prop = new Properties();

            // load a properties file
            prop.load(input);

        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        }
        try (OutputStream output = new FileOutputStream("config.properties")) {

            prop.setProperty("measurement.system", measurementSystemString);

            // save properties file
            prop.store(output, null);
            R.logger.log(Level.CONFIG, "You changed measurement system!");
            R.logger.log(Level.CONFIG, prop.toString());
            Alert alert = new Alert(Alert.AlertType.INFORMATION);

            // The alert's window exists as soon as the Alert is built, so its icon can be set
            // before it is shown.
            final Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();

            alert.setTitle(R.bundle.getString("Config_Alert_SouChanged_title"));
            alert.setHeaderText(R.bundle.getString("Config_Alert_SouChanged_HeaderText"));
            alert.setContentText(R.bundle.getString("Config_Alert_SouChanged_ContentText"));

            stage.getIcons().add(new Image(this.getClass().getResource("icon.png").toString()));

            // showAndWait blocks until the user closes the alert, so the shutdown below runs only
            // after it is acknowledged.
            alert.showAndWait();

            // Stops the running command and closes the connection before the process ends.
            Hal.stopCommand();
            Hal.closeConnection();

            // Platform.exit stops the JavaFX toolkit and System.exit(0) then ends the JVM; since
            // this runs inside a selection listener, the handler never returns and nothing else in
            // this session sees the new setting.
            Platform.exit();
            System.exit(0);

        } catch (IOException ex) {
            R.logger.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * This function saves the language properties.
     * @param language 
     */
    private void saveLangaugeProperties(R.languages language) {
        // Stored under the key language as the text returned by language.toString().
        String langaugeString = language.toString();
        // Same read-then-rewrite sequence as the measurement system save, which keeps the other
        // keys such as measurement.system.
        try (InputStream input = new FileInputStream("config.properties")) {

            prop = new Properties();

            // load a properties file
            prop.load(input);

        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        }
        try (OutputStream output = new FileOutputStream("config.properties")) {

            prop.setProperty("language", langaugeString);

            // save properties file
            prop.store(output, null);
            R.logger.log(Level.CONFIG, "You changed language!");
            R.logger.log(Level.CONFIG, prop.toString());
            Alert alert = new Alert(Alert.AlertType.INFORMATION);

            final Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();

            alert.setTitle(R.bundle.getString("Config_Alert_LanguageChanged_title"));
            alert.setHeaderText(R.bundle.getString("Config_Alert_LanguageChanged_HeaderText"));
            alert.setContentText(R.bundle.getString("Config_Alert_LanguageChanged_ContentText"));

            stage.getIcons().add(new Image(this.getClass().getResource("icon.png").toString()));

            // As with the measurement system, the connection is closed and the application ends
            // once the alert is dismissed.
            alert.showAndWait();
            Hal.stopCommand();
            Hal.closeConnection();

            Platform.exit();
            System.exit(0);

        } catch (IOException ex) {
            R.logger.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * mmSpeedIntegerProg holds the millimetre value computed from the inches field, and
     * mmSpeedStringProg is its text form through converter, which speedMmString displays.
     */
    private SimpleStringProperty mmSpeedStringProg = new SimpleStringProperty("0");
    private SimpleIntegerProperty mmSpeedIntegerProg = new SimpleIntegerProperty(0);
    /**
     * Declared with a wildcard and cast to StringConverter<Number> in initialize so that
     * bindBidirectional accepts it together with the integer property.
     */
    private StringConverter<? extends Number> converter
            = new IntegerStringConverter();
    @FXML
    private TextField speedInchesString;
    @FXML
    private IntegerTextField speedMmNumber;
    /**
     * Pair for the opposite direction: the millimetre input updates inchesSpeedDoubleProg, and its
     * two-decimal text form is shown in speedInchesString.
     */
    private SimpleStringProperty inchesSpeedStringProg = new SimpleStringProperty("0");
    private SimpleDoubleProperty inchesSpeedDoubleProg = new SimpleDoubleProperty(0);
    private StringConverter<? extends Number> converterMmToInches
            = new DoubleStringConverter();

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Under metric the imperial panel is hidden and its minimum and maximum width are pinned
        // to 0, so it takes no room in the layout.
        if (R.currentSystemOfUnits == R.measurementUnit.metric) {
            imperialConversionPanel.setVisible(false);
            imperialConversionPanel.setMaxWidth(0);
            imperialConversionPanel.setMinWidth(0);
        }

        // Whenever the inches value changes, the millimetre value is recomputed as round(inches ×
        // 25.4); for example 1.0 inch gives 25.4, which rounds to 25.
        speedInchesNumber.numberProperty().addListener(new ChangeListener<Double>() {
            @Override
            public void changed(ObservableValue<? extends Double> observable, Double oldValue, Double newValue) {
                mmSpeedIntegerProg.setValue(Math.round(speedInchesNumber.getNumber().doubleValue() * 25.4));
            }
        });

        // Keeps the text property and the integer property in step; speedMmString is then bound
        // one way to the text, so it only displays the result.
        Bindings.bindBidirectional(mmSpeedStringProg, mmSpeedIntegerProg, (StringConverter<Number>) converter);

        speedMmString.textProperty().bind(mmSpeedStringProg);

        // Assigned after the listener and bindings are in place, so the conversion runs for the
        // starting value, as long as it differs from the field's current number.
        speedInchesNumber.numberProperty().setValue(1.0);

        // Two decimals with at least one integer digit, for example 0.98 or 12.50.
        final DecimalFormat df = new DecimalFormat("#0.00");

        speedMmNumber.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
                // The millimetre integer is divided by 25.4, so the starting 25 mm gives about
                // 0.984, shown as 0.98.
                inchesSpeedDoubleProg.setValue(speedMmNumber.getInt() / 25.4);
            }
        });
        // Formats inchesSpeedDoubleProg with df into the text property; the reverse direction
        // parses the text with the same format.
        inchesSpeedStringProg.bindBidirectional(inchesSpeedDoubleProg, df);
        speedInchesString.textProperty().bind(inchesSpeedStringProg);
        // Setting the text fires the listener above, so the inches field is filled from the start.
        speedMmNumber.textProperty().setValue("25");

        // bind message to serialLogArea
        serialLogArea.textProperty().bindBidirectional(message);

        // Set measurement System Choice Box 
        measurementSystem.getItems().add("S.I.");
        // Index 0 is S.I. and index 1 is Imperial; the selection listener below relies on this
        // order.
        measurementSystem.getItems().add("Imperial");

        // The selection is made before the listener is added; otherwise this first selection would
        // trigger a save and exit the application.
        if (R.currentSystemOfUnits == R.measurementUnit.metric) {
            measurementSystem.getSelectionModel().selectFirst();
        } else {
            measurementSystem.getSelectionModel().selectLast();
        }

        // Set Language Choice Box
        int langChoiceIdx = 0, idx = 0;
        // Items follow the enum's declaration order, so an index maps back through
        // R.languages.values()[index]; langChoiceIdx stays 0 if no constant matches the current
        // language.
        for (R.languages lang : R.languages.values()) {
            languageChoiceBox.getItems().add(lang.toString());
            if (R.currentLanguage == lang) {
                langChoiceIdx = idx;
            }
            idx++;
        }
        // Also selected before its listener exists, for the same reason as the measurement system
        // box.
        languageChoiceBox.getSelectionModel().select(langChoiceIdx);

        // When selected from combo box change properties
        measurementSystem.getSelectionModel().selectedIndexProperty().addListener(
                new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue observable,
                    Number oldIndex, Number newIndex) {
                // Every index other than 0, including -1 when the selection is cleared, is saved
                // as imperial.
                if (newIndex.intValue() == 0) {
                    saveMeasurementSystemProperties(measurementUnit.metric);
                } else {
                    saveMeasurementSystemProperties(measurementUnit.imperial);
                }
            }
        });
        languageChoiceBox.getSelectionModel().selectedIndexProperty().addListener(
                new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue observable,
                    Number oldIndex, Number newIndex) {

                // Turns the selected index back into the enum constant by declaration order.
                saveLangaugeProperties(R.languages.values()[newIndex.intValue()]);

            }
        });
        
        strokeChoiceBox.getItems().addAll(FXCollections.observableArrayList("100", "90", "80", "70", "60", "50", "40", "30", "25", "15"));

        // The first stroke, 100, is selected and pushed to tabCalibrationStatus as a Double, so a
        // stroke is set before the user picks one.
        strokeChoiceBox.getSelectionModel().selectFirst();

        R.tabCalibrationStatus.setSelectedStroke(new Double (strokeChoiceBox.getItems().get(0).toString()));
        
        strokeChoiceBox.getSelectionModel().selectedIndexProperty().addListener(
            new ChangeListener<Number>() {
        @Override
        public void changed(ObservableValue<? extends Number> observableValue, Number oldIndex, Number newIndex) {
            // The new index picks the item, which is parsed to a Double; for example index 2 gives
            // 80.0.
            R.tabCalibrationStatus.setSelectedStroke(new Double (strokeChoiceBox.getItems().get((Integer) newIndex).toString()));
            } 
        });         
        
        // No load-cell entry is preselected, so the selected type in tabCalibrationStatus changes
        // only once the user picks one.
        loadCellChoiceBox.getItems().addAll(FXCollections.observableArrayList("100", "2000", "5000", "10000", "15000"));
        loadCellChoiceBox.getSelectionModel().selectedIndexProperty().addListener(
            new ChangeListener<Number>() {
        @Override
        public void changed(ObservableValue<? extends Number> observableValue, Number oldIndex, Number newIndex) {
            // Same index-to-value lookup as for strokes; for example index 3 gives 10000.0.
            R.tabCalibrationStatus.setSelecteLoadCellType(new Double (loadCellChoiceBox.getItems().get((Integer) newIndex).toString()));
        } 
        });           
        
        // One-way bindings: these fields only display kStroke and loadCell from
        // tabCalibrationStatus and follow its changes.
        kStrokeTextField.textProperty().bind(R.tabCalibrationStatus.getKStroke());

        oldLoadCellTextField.textProperty().bind(R.tabCalibrationStatus.getLoadCell());
       
        
        // Twenty rows, each with three speed and cycle pairs (plain, a and b), get their limits
        // and are bound bidirectionally to the matching indexed string properties, so edits go
        // straight into tabCalibrationStatus and values set there show up in the fields.
        for (int i = 0; i < R.tabCalibrationStatus.REF_SPEED_ITEMS_NUMBER; i++){
            vList.get(i).setMinMaxValue(R.tabCalibrationStatus.MIN_SPEED, R.tabCalibrationStatus.MAX_SPEED);
            nCicleList.get(i).setMinMaxValue(0, R.tabCalibrationStatus.MAX_CICLE_NUMBER);

            vList.get(i).textProperty().bindBidirectional(R.tabCalibrationStatus.getStringRefSpeed(i));
            nCicleList.get(i).textProperty().bindBidirectional(R.tabCalibrationStatus.getRefStringNCicle(i));

            vaList.get(i).setMinMaxValue(R.tabCalibrationStatus.MIN_SPEED, R.tabCalibrationStatus.MAX_SPEED);
            nCicleaList.get(i).setMinMaxValue(0, R.tabCalibrationStatus.MAX_CICLE_NUMBER);

            vaList.get(i).textProperty().bindBidirectional(R.tabCalibrationStatus.getStringRefSpeedA(i));
            nCicleaList.get(i).textProperty().bindBidirectional(R.tabCalibrationStatus.getRefStringNCicleA(i));

            vbList.get(i).setMinMaxValue(R.tabCalibrationStatus.MIN_SPEED, R.tabCalibrationStatus.MAX_SPEED);
            nCiclebList.get(i).setMinMaxValue(0, R.tabCalibrationStatus.MAX_CICLE_NUMBER);

            vbList.get(i).textProperty().bindBidirectional(R.tabCalibrationStatus.getStringRefSpeedB(i));
            nCiclebList.get(i).textProperty().bindBidirectional(R.tabCalibrationStatus.getRefStringNCicleB(i));                                
        }
    }

    /**
     *  This generates the file dialog to select the icon associated with report  
     */
    @FXML
    protected void handleChangeReportLogoButtonAction(ActionEvent event) {
        
        // A null file means the chooser was cancelled, and nothing is copied.
        File file = showFileChooserDialog();

        if (file != null) {
            copyLogoAndRenameIt(file);
        } 
    }

    /**
     * This function copies the selected image to the report logo file.
     * @param file the image
     * @return boolean always TRUE
     */
    protected Boolean copyLogoAndRenameIt(File file) {
        
        Path sourceLogoPath = file.toPath();

        // The target is resources/logo.png under the working directory, passed through
        // OsManager.separatorsToSystem before use; REPLACE_EXISTING overwrites any earlier logo.
        File newLogoFile = new File(OsManager.separatorsToSystem(".\\resources\\logo.png"));
       
        Path finalLogoPath = newLogoFile.toPath();
        
        // A failed copy is only logged, and the method returns true in either case.
        try {
            Files.copy(sourceLogoPath, finalLogoPath, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
           R.logger.log(Level.SEVERE, null, ex);
        }
        
        return true;
    }
    
    /**
     * It creates the file dialog associated with the report logo
     * @return selected file
     */
    protected File showFileChooserDialog() {

        FileChooser fileChooser = new FileChooser();
        
        // A single filter offers only .png files; the dialog is opened with R.applicationStage as
        // owner and returns null when cancelled.
        fileChooser.setTitle(R.bundle.getString("Config_FileChooser_Title"));
        FileChooser.ExtensionFilter extFilter
                = new FileChooser.ExtensionFilter(R.bundle.getString("Config_FileChooser_ExtensionFilter"),
                        "*.png");
        fileChooser.getExtensionFilters().add(extFilter);

        return fileChooser.showOpenDialog(R.applicationStage);
    }
    
    /**
     *  This handle the "Start Calibration" button.
     */
    @FXML
    protected void handleCalibrateButtonAction(ActionEvent event) {
        // One dialog is built first and filled in one of three ways: a confirmation when no test
        // runs and the link is connected, or an information box when not connected or when a test
        // is running.
        Dialog<ButtonType> dialog = new Dialog<>();
        final Stage stage = (Stage) dialog.getDialogPane().getScene().getWindow();

        if (!R.tabBaseStatus.getTestInProgress()) {

            if (R.footerPanelStatus.getStatusIsConnected()) {

                dialog.setTitle(R.bundle.getString("Config_Alert_Calibrate_title"));

                // The header joins the localized text with the selected stroke, for example 100.0,
                // then the localized length word.
                dialog.setHeaderText(R.bundle.getString("Config_Alert_Calibrate_HeaderText")
                        + R.tabCalibrationStatus.getSelectedStroke().toString() + " "
                        + R.bundle.getString("length") 
                        + ") !!! ");

                dialog.setContentText(R.bundle.getString("Config_Alert_Calibrate_ContentText"));

                dialog.setGraphic(new ImageView(this.getClass().getResource("mountStart.jpg").toString()));

                // Only the custom OK type starts calibration; choosing CANCEL leaves everything
                // unchanged.
                ButtonType procediButtonType = new ButtonType("OK", ButtonBar.ButtonData.OK_DONE);
                ButtonType cancelButtonType = new ButtonType("CANCEL", ButtonBar.ButtonData.CANCEL_CLOSE);

                dialog.getDialogPane().getButtonTypes().addAll(procediButtonType, cancelButtonType);

                stage.getIcons().add(new Image(this.getClass().getResource("icon.png").toString()));

                Optional<ButtonType> result = dialog.showAndWait();
                if (result.get() == procediButtonType) {
                    // The calibration flag is set first, so it is already true by the time the
                    // stroke calibration command is sent.
                    R.tabCalibrationStatus.calibrationInProgress = true;
                    Hal.strkCalCommand();
                }
            } else {
                dialog.setTitle(R.bundle.getString("Config_Dialog_NoConnection_Title"));
                dialog.setHeaderText(R.bundle.getString("Config_Dialog_NoConnection_HeaderText"));
                dialog.setContentText(R.bundle.getString("Config_Dialog_NoConnection_ContentText"));
                dialog.setGraphic(new ImageView(this.getClass().getResource("dialogNoConnectioImage.jpg").toString()));
                dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK);
                stage.getIcons().add(new Image(this.getClass().getResource("icon.png").toString()));
                dialog.showAndWait();
            }
        } else {
            dialog.setTitle(R.bundle.getString("Config_Dialog_TestInProgr_Title"));
            dialog.setHeaderText(R.bundle.getString("Config_Dialog_TestInProgr_HeaderText"));
            dialog.setContentText(R.bundle.getString("Config_Dialog_TestInProgr_ContentText"));
            dialog.setGraphic(new ImageView(this.getClass().getResource("mountStart.jpg").toString()));
            dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK);
            stage.getIcons().add(new Image(this.getClass().getResource("icon.png").toString()));
            dialog.showAndWait();
        }
    }

    /**
     *  This handle the "Save" button associated with newLoadCellIntegerTextField
     *  
     *  @param event
     */
    @FXML
    protected void handleSaveButtonAction(ActionEvent event) {

        // Zero counts as no value, so nothing is updated or saved; any other integer becomes the
        // new load-cell parameter and then all parameters are serialized.
        if (newLoadCellIntegerTextField.getInt() != 0) {
            R.tabCalibrationStatus.updateLoadCellParameter(newLoadCellIntegerTextField.getInt());
            R.tabCalibrationStatus.serializeAllParameter();
        }
    }
    
    /**
     *  This handle the "Save" button assocuated with loadCellChoiceBox
     *  
     *  @param event
     */
    @FXML
    protected void handleLoadCellChoiceBoxSaveButtonAction(ActionEvent event) {
        
        // Each capacity maps to a parameter equal to the capacity divided by 50: 100 gives 2.0,
        // 2000 gives 40.0, 5000 gives 100.0, 10000 gives 200.0 and 15000 gives 300.0. Any other
        // value updates and saves nothing.
        if (R.tabCalibrationStatus.getSelecteLoadCellType() == 100){
           R.tabCalibrationStatus.updateLoadCellParameter(2.0);
           R.tabCalibrationStatus.serializeAllParameter(); 
        } else if (R.tabCalibrationStatus.getSelecteLoadCellType() == 2000){
           R.tabCalibrationStatus.updateLoadCellParameter(40.0);
           R.tabCalibrationStatus.serializeAllParameter();  
        } else if (R.tabCalibrationStatus.getSelecteLoadCellType() == 5000){
           R.tabCalibrationStatus.updateLoadCellParameter(100.0);
           R.tabCalibrationStatus.serializeAllParameter();  
        } else if (R.tabCalibrationStatus.getSelecteLoadCellType() == 10000){
           R.tabCalibrationStatus.updateLoadCellParameter(200.0);
           R.tabCalibrationStatus.serializeAllParameter();  
        } else if (R.tabCalibrationStatus.getSelecteLoadCellType() == 15000){
           R.tabCalibrationStatus.updateLoadCellParameter(300.0);
           R.tabCalibrationStatus.serializeAllParameter();  
        }
     
    }

    /**
     *  This implement the handling of the numbered Memo #1.
     */
    @FXML
    protected void handleSaveMemo1ButtonAction(ActionEvent event) {
            // updateMemo takes the slot number, here 1, and serializeAllMemo then writes every
            // memo, so the update has to come first; the handlers for slots 2 and 3 follow the
            // same order.
            R.tabCalibrationStatus.updateMemo(1);
            R.tabCalibrationStatus.serializeAllMemo();
    }
    
    /**
     *  This implement the handling of the numbered Memo #2.
     */
    @FXML
    protected void handleSaveMemo2ButtonAction(ActionEvent event) {
            R.tabCalibrationStatus.updateMemo(2);
            R.tabCalibrationStatus.serializeAllMemo();
    }
    
    /**
     *  This implement the handling of the numbered Memo #3.
     */
    @FXML
    protected void handleSaveMemo3ButtonAction(ActionEvent event) {
            R.tabCalibrationStatus.updateMemo(3);
            R.tabCalibrationStatus.serializeAllMemo();
    }    
    
    /**
     *  This implement the handling of the "serial connection". It is generated by "connect" button
     *  at the calibration tab panel
     *  
     *  @param event 
     */
    @FXML
    protected void handleSerialConnectButtonAction(ActionEvent event) {
        try {
            // The baud rate is set from the selected item before connect is called, so the
            // connection opens at that rate.
            JavaFXApplication.communicator.setBaudrate(new Integer(baudrateChoiceBox.getSelectionModel().getSelectedItem().toString()));

            JavaFXApplication.communicator.connect();

            // The buttons are swapped and a stop command is sent only when the connection
            // succeeded; otherwise both buttons keep their state.
            if (JavaFXApplication.communicator.getConnected()) {
                connectButton.setDisable(true);
                disconnectButton.setDisable(false);
                Hal.stopCommand();
            }
        } catch (IOException e) {
            message.setValue(message.getValue() + e.getMessage() + "\n");
        }

        // The streams are set up only when connected, and the listener is attached only if
        // initIOStream reports success.
        if (JavaFXApplication.communicator.getConnected()) {
            if (JavaFXApplication.communicator.initIOStream()) {
                JavaFXApplication.communicator.initListener();
            }
        }
    }

    /**
     *  This implement the scanning of the serial port.
     * 
     * @param event 
     */
    @FXML
    protected void handleScanSerialPortButtonAction(ActionEvent event) {
        // Port discovery is left entirely to the communicator.
        JavaFXApplication.communicator.searchForPorts();
    }

    /**
     *  Handler of the start serial port button; it does nothing.
     * 
     * @param event 
     */
    @FXML
    protected void handleStartSerialPortButtonAction(ActionEvent event) {
    }
    
    /**
     *  This implement the serial disconnection
     * 
     * @param event 
     */
    @FXML
    protected void handleDisconnectButtonAction(ActionEvent event) {
        // The stop command is sent while the link is still open, and then the link is closed; the
        // buttons swap back only if the communicator reports it is no longer connected.
        Hal.stopCommand();
        JavaFXApplication.communicator.disconnect();

        if (!JavaFXApplication.communicator.getConnected()) {
            disconnectButton.setDisable(true);
            connectButton.setDisable(false);
        }
    }

    /**
     *  This is a set of setter amd getter associated with the serial port string
     */
    public class comPortList {

        /**
         * Wraps an observable list in an ObjectProperty, so it follows the JavaFX property pattern
         * with get, set and itemsProperty accessors.
         */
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

    /**
     *  This implements eventListener associated with the serial port list change
     * 
     * @param event 
     */
    public void comListChanged(Event event) {
        // After each call the first port is selected whenever the list is not empty; an empty list
        // leaves nothing selected.
        ComPortListChoiceBox.getSelectionModel().selectFirst();
    }

}
