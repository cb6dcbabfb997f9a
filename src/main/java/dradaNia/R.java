package dradaNia;

import java.util.ResourceBundle;
import java.util.logging.Logger;

import javafx.scene.control.Button;
import javafx.stage.Stage;

public class R {
    
    public static enum ApplicationType{STANDARD, SACHS}
    public static enum measurementUnit{metric, imperial};
    public static measurementUnit currentSystemOfUnits;
    static Logger logger = Logger.getLogger(JavaFXApplication.class.getName());
    
    static enum languages{english,italian,spanish};
    public static languages currentLanguage;
    
    public static ResourceBundle bundle;
    
        static final boolean BETA_VERSION = false; // if set to "true" BETA_VERSION_SUFFIX is appended to the application name.
        static final String  BETA_VERSION_SUFFIX="";
        static final String  APP_COMPANY = "Example Dynamics";
        static final String  APP_NAME="DYNO SOFT "+(BETA_VERSION? BETA_VERSION_SUFFIX:"");
        static final String  APP_VERSION="v4.2.0"; 
        static final String  APP_TITLE=APP_COMPANY + " - " + APP_NAME + APP_VERSION;
        
        static String[] mainArguments;
    
        
    // The application starts in standard mode by default
    public static ApplicationType applicationType = ApplicationType.STANDARD;
    
    // Reference to the application main stage
    public static Stage                      applicationStage;
    // Reference to the application main controller
    public static FXMLDocumentController     fxmlDocumentController;
    // Reference to the START button in the sachs tab
    public static Button                     startSachsTestButton;
    
    
    // graphs-tables buffers
    public static Db                  logBase = new Db(); // updated real-time during a test
    public static Db                  logTest = new Db(); // updated real-time during a sachs test
    public static DbAnalizedData      resultsAnalize = new DbAnalizedData();
    public static DbAnalizedData      resultsCompare = new DbAnalizedData();
    public static DbComparedData      resultsCompareNew = new DbComparedData();
        
        
    public static TabTestStatus               tabTestStatus = new TabTestStatus();
    public static TabAnalizeStatus            tabAnalizedStatus = new TabAnalizeStatus();
    public static TabCompareStatus            tabCompareStatus = new TabCompareStatus();
    public static TabBaseStatus               tabBaseStatus   = new TabBaseStatus();
    public static TabCalibrationStatus        tabCalibrationStatus = new TabCalibrationStatus();
    public static FooterPanelStatus           footerPanelStatus = new FooterPanelStatus();
    
    public static ParametriConfigurazioneBanco     parametriConfigurazioneBanco;
    public static Memo                             memoBanco;
    public static ParametriConfigurazioneGuiSachs  parametriConfigurazioneGuiSachs; 
    public static DbAnalizedSachsData         resultsAnalizedSachs = new DbAnalizedSachsData();
    public static SachProductTestCatalogue    sachProductTestCatalogue = new SachProductTestCatalogue();
}
