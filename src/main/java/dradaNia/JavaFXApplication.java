/*
 * Starts the application. It sets up file logging, reads config.properties to choose the unit
 * system and the language resource bundle, loads the main FXML with that bundle and shows the
 * maximized stage. After that it creates the shared serial communicator and scans for ports. It
 * publishes the logger, bundle, stage, root controller and this instance through static fields in
 * R and PacketDecoder so other classes can use them. It also provides the modal dialogs and alerts
 * that other code shows, all of which read their texts from R.bundle, and a console check of the
 * bundle keys.
 */
package dradaNia;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Timer;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.stream.Collectors;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Cursor;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

/**
 * Main class of the application.
 */
public class JavaFXApplication extends Application {
    static Logger logger = Logger.getLogger(JavaFXApplication.class.getName());
    /**
     * The main window's title; a saved test log adds its file name after it.
     */
    static final String TITLE = "Northwind Dynamics - DYNO SOFT v4.2.0";
    
    /**
     * Set only at the end of start, so it is null until the window has been shown.
     */
    public static CommunicatorJserialcomm communicator;
    static Scene scene = null;
    public static Boolean debugEnable=false;
    
    public static Timer timer=new Timer();
    
    @SuppressWarnings("serial")
    public static Properties newOrderedProperties()
    {
    // Returns Properties whose entrySet is a new key-sorted copy. A caller iterating it sees
    // entries in ascending key string order, for example "a.x" before "b", and changes to that set
    // do not reach the Properties.
    return new Properties()
    {
        @Override
        public synchronized Set<Map.Entry<Object, Object>> entrySet()
        {
            // The sort compares key strings, and the copy goes into a LinkedHashSet so iteration
            // keeps that order.
            return Collections.synchronizedSet(super.entrySet().stream().sorted(Comparator.comparing(e -> e.getKey().toString())).collect(Collectors.toCollection(LinkedHashSet::new)));
        }
    };
    }

    @Override
    public void start(Stage stage) throws Exception {
        // A fixed English default locale keeps library text and number formatting the same on
        // every machine.
        Locale.setDefault(Locale.ENGLISH);
        // Published first so other classes can log through R.logger from here on.
        R.logger = logger;
        Handler fileHandlerXml = null;
        Handler fileHandlerTxt = null;
        
        try {
            // This block configure the logger with handler and formatter
            fileHandlerXml = new FileHandler(OsManager.separatorsToSystem(".\\errorXml.log"), true);
            fileHandlerTxt = new FileHandler(OsManager.separatorsToSystem(".\\error.log"), true);
            logger.addHandler(fileHandlerXml);
            logger.addHandler(fileHandlerTxt);
            fileHandlerTxt.setFormatter(new SimpleFormatter());
            fileHandlerXml.setLevel(Level.ALL);
            fileHandlerTxt.setLevel(Level.ALL);
            logger.setLevel(Level.ALL);
        } catch (IOException exception) {
            // A failure here is logged and startup goes on, with only the handlers created so far
            // attached.
            logger.log(Level.SEVERE, "", exception);
        }
        logger.log(Level.INFO, "{0}\n{1}", new Object[] {OsManager.getOsInfo(), OsManager.getJavaInfo()});
        // Default bundle in case config.properties cannot be read.
        ResourceBundle bundle = ResourceBundle.getBundle("resources.en_metric");
try (InputStream input = new FileInputStream("config.properties")) {

            Properties prop = new Properties();

            // load a properties file
            prop.load(input);

            // get the property value and print it out
            prop.forEach((k,v)->System.out.println("Key : " + k + ", Value : " + v));
            
            // Picks the unit system first and then the language inside it; for example, imperial
            // plus italian loads resources.it_imperial. An unknown language falls back to English
            // of the chosen system. An unknown unit system falls back to en_metric and leaves
            // currentLanguage unchanged.
            switch (prop.getProperty("measurement.system")) {
                case "metric":
                    R.currentSystemOfUnits = R.measurementUnit.metric;
                    switch (prop.getProperty("language")) {
                        case "english":
                            R.currentLanguage = R.languages.english;
                            bundle = ResourceBundle.getBundle("resources.en_metric");
                            break;
                        case "italian":
                            R.currentLanguage = R.languages.italian;
                            bundle = ResourceBundle.getBundle("resources.it_metric");
                            break;
                        case "spanish":
                            R.currentLanguage = R.languages.spanish;
                            bundle = ResourceBundle.getBundle("resources.es_metric");
                            break;
                        default:
                            R.currentLanguage = R.languages.english;
                            bundle = ResourceBundle.getBundle("resources.en_metric");
                            break;
                    }
                    break;
                case "imperial":
                    R.currentSystemOfUnits = R.measurementUnit.imperial;
                    switch (prop.getProperty("language")) {
                        case "english":
                            R.currentLanguage = R.languages.english;
                            bundle = ResourceBundle.getBundle("resources.en_imperial");
                            break;
                        case "italian":
                            R.currentLanguage = R.languages.italian;
                            bundle = ResourceBundle.getBundle("resources.it_imperial");
                            break;
                        case "spanish":
                            R.currentLanguage = R.languages.spanish;
                            bundle = ResourceBundle.getBundle("resources.es_imperial");
                            break;
                        default:
                            R.currentLanguage = R.languages.english;
                            bundle = ResourceBundle.getBundle("resources.en_imperial");
                            break;
                    }
                    break;
                default:
                    R.currentSystemOfUnits = R.measurementUnit.metric;
                    bundle = ResourceBundle.getBundle("resources.en_metric");
                    break;
            }
            // Set only after a bundle is chosen, so R.bundle always matches
            // R.currentSystemOfUnits.
            R.bundle = bundle;

        } catch (Exception e) {
            //If the config.properties doesn't exist I give to the system default metric language English 
            bundle = ResourceBundle.getBundle("resources.en_metric");
            R.currentSystemOfUnits = R.measurementUnit.metric;
            R.bundle = bundle;
            // A missing file, a read error, or a missing measurement.system or language key (a
            // switch on a null String throws NullPointerException) all end here with metric
            // English.
            logger.log(Level.SEVERE, "", e);
        }
        
        // Set before the FXML is loaded so the decoder can call back into this instance for its
        // dialogs.
        PacketDecoder.mainApplication = this;
        R.applicationStage = stage;
        // The bundle lets %key references in the FXML resolve to the chosen language and units.
        FXMLLoader rootLoader = new FXMLLoader(getClass().getResource("FXMLDocument.fxml"),  bundle);
        Parent root = rootLoader.load();
        R.fxmlDocumentController = rootLoader.getController();
        scene = new Scene(root, 1280, 960);
        scene.getStylesheets().addAll(getClass().getResource("appStyle.css").toExternalForm());
        scene.setCursor(Cursor.HAND);
        
        
        stage.setMaximized(true);

        stage.setMinWidth(1024);
        stage.setMinHeight(720);

        
        stage.setTitle(TITLE);
        stage.setScene(scene);
        if (R.applicationType == R.ApplicationType.STANDARD) {
            stage.getIcons().add(new Image(getClass().getResource("icon_20.png").toString()));
        } else if (R.applicationType == R.ApplicationType.SACHS) {
            stage.getIcons().add(new Image(getClass().getResource("icon_tester_20.png").toString()));
        }

        stage.show();

        // Closing the window sends STOP, then closes the serial link, then ends the JavaFX runtime
        // and the JVM.
        stage.setOnCloseRequest(e -> {
            Hal.stopCommand();
            Hal.closeConnection();
            Platform.exit();
            System.exit(0);
        });
        
        // Create a new communicator object
        communicator = new CommunicatorJserialcomm(scene);
        communicator.searchForPorts();
    }

    public static void main(String[] args) {
        // Installed before launch so uncaught exceptions on any thread, including the FX thread,
        // go to the log files.
        Thread.setDefaultUncaughtExceptionHandler(JavaFXApplication::logError);
        R.mainArguments = args;
        launch(args);
    }

    private static void logError(Thread t, Throwable e) {
        logger.log(Level.SEVERE, "***Default exception handler***", e);
    }

    protected void showDialogAcquiredStroke(String acquiredStroke) {
        Dialog<ButtonType> dialog = new Dialog<>();
        dialog.setTitle(R.bundle.getString("Application_Dialog_AcquiredStroke_Title"));
        // The header is the localized text, a newline, the acquired stroke value and the localized
        // stroke unit label.
        dialog.setHeaderText(R.bundle.getString("Application_Dialog_AcquiredStroke_HeaderText") + "\n" + acquiredStroke + " " + R.bundle.getString("stroke_length")); 
        dialog.setContentText(R.bundle.getString("Application_Dialog_AcquiredStroke_ContentText")); 
        dialog.setGraphic(new ImageView(this.getClass().getResource("mountEnd.jpg").toString()));

        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK);

        // The dialog's own window is reached through its pane's scene so it can get the
        // application icon.
        Stage stage = (Stage) dialog.getDialogPane().getScene().getWindow();
        stage.getIcons().add(new Image(this.getClass().getResource("icon.png").toString()));
        
        // Blocks until OK is pressed, so it must be called on the JavaFX application thread.
        dialog.showAndWait();
    }
    
    protected void showDialogAcquiredKStroke(String acquiredKStroke) {
        Dialog<ButtonType> dialog = new Dialog<>();
        dialog.setTitle(R.bundle.getString("Application_Dialog_AcquiredKStroke_Title"));
        dialog.setHeaderText(R.bundle.getString("Application_Dialog_AcquiredKStroke_HeaderText")); 
        dialog.setContentText(R.bundle.getString("Application_Dialog_AcquiredKStroke_ContentText"));
        dialog.setGraphic(new ImageView(this.getClass().getResource("mountEnd.jpg").toString()));

        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK);

        Stage stage = (Stage) dialog.getDialogPane().getScene().getWindow();
        stage.getIcons().add(new Image(this.getClass().getResource("icon.png").toString()));
        
        dialog.showAndWait();
    }
    
    protected void showDialogAlert(String alert) {
        Dialog<ButtonType> dialog = new Dialog<>();
        dialog.setTitle(R.bundle.getString("Application_Dialog_Alert_Automatic_Stop_Title"));
        dialog.setHeaderText(R.bundle.getString("Application_Dialog_Alert_Automatic_Stop_HeaderText")); 
        // The content is the caller's text as given, not a bundle key.
        dialog.setContentText(alert);
        dialog.setGraphic(new ImageView(this.getClass().getResource("resources/warningSign.png").toString()));

        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK);

        Stage stage = (Stage) dialog.getDialogPane().getScene().getWindow();
        stage.getIcons().add(new Image(this.getClass().getResource("icon.png").toString()));
        
        dialog.showAndWait();
    }

    
     /**
     * Shows a warning alert with the application icon.
     *
     * @param TitleInput
     * @param HeaderTextInput
     * @param ContentTextInput
     */
    protected void showCustomAlert(String TitleInput, String HeaderTextInput, String ContentTextInput) {
        Alert alert = new Alert(Alert.AlertType.WARNING);

        alert.setTitle(TitleInput);
        alert.setHeaderText(HeaderTextInput);
        alert.setContentText(ContentTextInput);

        Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
        stage.getIcons().add(new Image(this.getClass().getResource("icon.png").toString()));
        alert.showAndWait();

    }
    
    /**
     * Prints to the console the size of the English and Italian metric property files on the
     * classpath and, for each of their keys, the text the active R.bundle gives for it. A key the
     * active bundle lacks makes getString throw, which is not an IOException and so is not caught
     * here.
     */
    void checkResoucesPropertiesIntegrity() {
        
        try (InputStream input = getClass().getResourceAsStream("/resources/en_metric.properties")) {

            Properties prop = new Properties();

            // load a properties file
            prop.load(input);

            // get the property value and print it out
            System.out.println("\n /resources/en_metric.properties | Size: " + prop.size());
            prop.keySet().forEach(x -> System.out.println(R.bundle.getString(x.toString())));
            System.out.println("******************************************************************************");
        } catch (IOException ex) {
            System.out.println(ex);
        }
        
        try (InputStream input = getClass().getResourceAsStream("/resources/it_metric.properties")) {

            Properties prop = new Properties();

            // load a properties file
            prop.load(input);

            // get the property value and print it out
            System.out.println("\n /resources/it_metric.properties | Size: " + prop.size());
            prop.keySet().forEach(x -> System.out.println(R.bundle.getString(x.toString())));
            System.out.println("******************************************************************************");
        } catch (IOException ex) {
            System.out.println(ex);
        }
    }

    enum measurementUnit {metric, imperial;}
}
