/*
 * Loads a test log, runs the external analize1 and analize2 programs and shows their results.
 * analizeDataLoFile splits the log into 20 note lines and data, runs both programs and imports
 * their output into R.resultsAnalize. loadTestLog then rebuilds the series, table and indicators.
 * One LineChart shows a peak-velocity, displacement or hysteresis view, and the velocity choice
 * box and gas check box redraw whichever view loadedChart names. The loaded flag in
 * R.tabAnalizedStatus gates the handlers, and the exports write CSV files, a three-page PDF, or
 * the edited notes back into the log.
 */
package dradaNia;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chapter;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Font.FontFamily;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.prefs.Preferences;
import java.util.stream.Stream;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.SnapshotParameters;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.chart.XYChart.Series;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

/**
 * Every plotted or tabulated value is read from R.resultsAnalize, which loadTestLog fills, so the
 * handlers check the loaded flag before reading it. The series objects created in initialize are
 * reused for every log and never rebuilt. Only their data lists are emptied and refilled.
 */
public class FXMLTabAnalizeController implements Initializable {

    @FXML
    private ProgressIndicator progressIndicator;

    @FXML
    private TextField fileName;
    @FXML
    private TextArea noteTextArea;
    
    
    /**
     * Despite its name this is a LineChart and the only chart on the tab. Each of the three views
     * swaps its own observable series list into it with setData, and the chart shows whatever list
     * it was given last.
     */
    @FXML
    private LineChart<Number,Number> ScatterChartTop;
    @FXML
    private NumberAxis xAxisTop;
    @FXML
    private NumberAxis yAxisTop;
    
    /**
     * Summary fields are filled by plotIndicatorsAndTable in the active unit system. The PDF
     * export copies their text as it stands, followed by a unit name from R.bundle.
     */
    @FXML
    private TextField fGas;
    @FXML
    private TextField kGas;
    @FXML
    private TextField friction;
    @FXML
    private TextField temperature;
    @FXML
    private TextField stroke;
    
    @FXML
    private CheckBox gasCheckBox;
    
    @FXML
    private Button updateLogButton;
    
    
    /**
     * The one series of the peak-velocity view, with one point per packet of getM1. It is the only
     * entry of dataSeriesObservablePeackVelocity, the list handed to the chart for that view.
     */
    private Series<Number,Number> dataSeriesPeackVelocity;
    ObservableList<Series<Number,Number>> dataSeriesObservablePeackVelocity = FXCollections.observableArrayList();  
    
    private Series<Number,Number> dataSeriesTop3;
    
    /**
     * Twenty fixed series for the displacement view, which plots field 3 against field 6. Velocity
     * group i of R.resultsAnalize.m2DistinctVelocity always lands in series i, so at most 20
     * groups can be drawn, which matches the 20 colors below.
     */
    private final ArrayList<Series<Number,Number>> dataSeriesDisplacementFiltered = new ArrayList<>();
    /**
     * Same layout as the displacement list, but for the hysteresis view, which plots field 4
     * against field 6. The series are cleared and refilled, never replaced, so their chart nodes
     * and inline styles carry over between redraws.
     */
    private final ArrayList<Series<Number,Number>> dataSeriesHysteresisFiltered = new ArrayList<>();
    
    /**
     * Observable wrappers around the two series lists. Passing one of them to
     * ScatterChartTop.setData is what switches the chart to that view.
     */
    ObservableList<Series<Number,Number>> dataSeriesObservableArrayListDisplacementFiltered = FXCollections.observableArrayList();
    ObservableList<Series<Number,Number>> dataSeriesObservableArrayListHysteresisFiltered = FXCollections.observableArrayList();
    
    /**
     * Rows of the peak-velocity table. plotIndicatorsAndTable refills it, and the PDF export reads
     * it and pads the printed copy to 20 rows.
     */
    private final ObservableList<PeakVelocityData> tableData = FXCollections.observableArrayList();
    
    @FXML
    private TableView<PeakVelocityData> peakvelocityTable;
    
    @FXML
    private TableColumn<PeakVelocityData, String> peakVelocityColumn;

    @FXML
    private TableColumn<PeakVelocityData, String> loadCompressionColumn;

    @FXML
    private TableColumn<PeakVelocityData, String> loadReboundColumn;
    
    /**
     * After updateVelocityFilterChoiceBox, item 0 is "ALL" and the remaining items are velocity
     * texts. Every handler below turns the selected text back into an integer mm/s filter, with 0
     * standing for all velocities.
     */
    @FXML
    private ChoiceBox<String> velocityFilterChoiceBox; 
    
    /**
     * Names the view the shared chart currently shows. The choice-box and gas-checkbox listeners
     * read it to decide what to redraw, and changeLineColor uses it to pick which series list to
     * style.
     */
    public enum loadedChartType {
        PEACKVELOCITY, ENERGY, HYSTERESIS
    }
    /**
     * Starts on the peak-velocity view, matching the list initialize hands to the chart.
     */
    private loadedChartType loadedChart = loadedChartType.PEACKVELOCITY;
    
     
    /**
     * Twenty stroke colors indexed like the filtered series, so series i is drawn with entry i.
     * The PDF legend gives choice-box item i the entry i-1, because item 0 is "ALL".
     */
    private final String[] velocitiesColors = {"#ff0303", "#ff6200", "#bd8922","#f5d905", "#bdf505", "#70d121", "#247816", "#02f79e", "#05f0fc", "#0796e3",
    "#095de3","#1b02f7","#926dd1","#8f00f5","#d903ff","#bd19b4","#631c4a","#e3b1d1","#ad0e0e","#000000"};

    /**
     * Inline CSS strings built from velocitiesColors in the same order, so changeLineColor applies
     * styleArray[i] to series i.
     */
    private final String[] styleArray = {" -fx-stroke: " + velocitiesColors[0], " -fx-stroke: " + velocitiesColors[1], " -fx-stroke: " + velocitiesColors[2],
    " -fx-stroke: " + velocitiesColors[3], " -fx-stroke: " + velocitiesColors[4], " -fx-stroke: " + velocitiesColors[5], " -fx-stroke: " + velocitiesColors[6],  
    " -fx-stroke: " + velocitiesColors[7], " -fx-stroke: " + velocitiesColors[8], " -fx-stroke: " + velocitiesColors[9], " -fx-stroke: " + velocitiesColors[10],  
    " -fx-stroke: " + velocitiesColors[11], " -fx-stroke: " + velocitiesColors[12], " -fx-stroke: " + velocitiesColors[13], " -fx-stroke: " + velocitiesColors[14], 
    " -fx-stroke: " + velocitiesColors[15], " -fx-stroke: " + velocitiesColors[16], " -fx-stroke: " + velocitiesColors[17], " -fx-stroke: " + velocitiesColors[18], 
    " -fx-stroke: " + velocitiesColors[19]};
    
    
    /**
     * The log chosen by the last successful loadTestLog. handleUpdateLogFileButtonAction rewrites
     * its note lines in inputData.txt and copies that over this file.
     */
    private File currentLoadedLogfile;
    
    
    
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
        // Redraws the current view whenever the velocity selection changes. "ALL" maps to filter
        // 0, meaning every velocity group. Any other item is turned back into a whole mm/s value,
        // because the update methods compare it with the rounded field 2 of each group.
        velocityFilterChoiceBox.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observableValue, Number oldIndex, Number newIndex) {
                //skip when the choice box has no items
                if(!velocityFilterChoiceBox.getItems().isEmpty()){
                    // The empty case arises when updateVelocityFilterChoiceBox clears the items:
                    // the selection resets to index -1 and this listener fires before any item
                    // exists.
                    try {
                        if(R.tabAnalizedStatus.logSuccessfullyLoadedAndAnalized){
                            // The new index's text is either "ALL" or a velocity formatted by
                            // updateVelocityFilterChoiceBox.
                            String selectedVelocityString = velocityFilterChoiceBox.getItems().get((Integer) newIndex);
                            if(selectedVelocityString.equals("ALL")){
                                
                                // Filter 0 is the all-velocities value understood by
                                // plotEnergyColor and plotHysteresisAnalsisColor. Each stylesheet
                                // swap clears the list first, so only one chart stylesheet is
                                // active at a time.
                                int selectedVelocity = 0;

                                if(loadedChart == loadedChartType.HYSTERESIS){
                                    ScatterChartTop.getStylesheets().clear();
                                    ScatterChartTop.getStylesheets().add(getClass().getResource("lineChartAnalize_Hysteresis_All_Velocities.css").toExternalForm());
                                    plotHysteresisAnalsisColor(selectedVelocity);
                                }
                                if(loadedChart == loadedChartType.ENERGY){
                                    ScatterChartTop.getStylesheets().clear();
                                    ScatterChartTop.getStylesheets().add(getClass().getResource("lineChartAnalize_All_Velocities.css").toExternalForm());
                                    plotEnergyColor(selectedVelocity);
                                }
                                if(loadedChart == loadedChartType.PEACKVELOCITY){
                                    //do nothing
                                }

                            }else{
                                int selectedVelocity;
                                // Metric items were formatted with "%.0f", so they are whole
                                // numbers that parseInt reads directly.
                                if(R.currentSystemOfUnits == R.measurementUnit.metric){
                                    selectedVelocity = Integer.parseInt(selectedVelocityString);
                                }else{
                                    // Imperial items were formatted with "%.2f" in the default
                                    // locale, which may use a comma as the decimal separator, so
                                    // the comma is swapped for a dot before parsing. The value is
                                    // then converted to mm/s and rounded. For example "1,97"
                                    // becomes 1.97, and if the conversion yields 50.04 the filter
                                    // is 50.
                                    String velocityStringWithDot = selectedVelocityString.replace(',', '.');
                                    double selectedVelocityMm = MeasurementSystemUnitManager.inchesPerSecondToMmPerSecond(Double.parseDouble(velocityStringWithDot));
                                    selectedVelocityMm = Math.round(selectedVelocityMm);
                                    selectedVelocity = (int)selectedVelocityMm;
                                }

                                if(loadedChart == loadedChartType.HYSTERESIS){
                                    ScatterChartTop.getStylesheets().clear();
                                    ScatterChartTop.getStylesheets().add(getClass().getResource("lineChartAnalize_Velocity_Filtered.css").toExternalForm());
                                    plotHysteresisAnalsisColor(selectedVelocity);
                                }
                                if(loadedChart == loadedChartType.ENERGY){
                                    ScatterChartTop.getStylesheets().clear();
                                    ScatterChartTop.getStylesheets().add(getClass().getResource("lineChartAnalize_Velocity_Filtered.css").toExternalForm());
                                    plotEnergyColor(selectedVelocity);
                                }
                                if(loadedChart == loadedChartType.PEACKVELOCITY){
                                    //do nothing
                                }
                            }
                        }
                    } catch (Exception e) {
                    R.logger.log(Level.SEVERE,"VelocityFilterChoiceBox Update Exception" , e);
                    }   
                }
                
            }
        }); 

        // Toggling gas inclusion changes every force value, so the current view is rebuilt with
        // the same velocity filter. plotIndicatorsAndTable also runs, because the table loads
        // include the gas force too. Only a NumberFormatException from parsing the selection is
        // caught here.
        gasCheckBox.selectedProperty().addListener((observable, oldValue, newValue) -> {
            try {
                    if(R.tabAnalizedStatus.logSuccessfullyLoadedAndAnalized){
                        String selectedVelocityString = velocityFilterChoiceBox.getSelectionModel().getSelectedItem();
                        int selectedVelocity;
                        if(selectedVelocityString.equals("ALL")){
                            selectedVelocity = 0;
                        }else{
                            if(R.currentSystemOfUnits == R.measurementUnit.metric){
                                selectedVelocity = Integer.parseInt(selectedVelocityString);
                            }else{
                                String velocityStringWithDot = selectedVelocityString.replace(',', '.');
                                double selectedVelocityMm = MeasurementSystemUnitManager.inchesPerSecondToMmPerSecond(Double.parseDouble(velocityStringWithDot));
                                selectedVelocityMm = Math.round(selectedVelocityMm);
                                selectedVelocity = (int)selectedVelocityMm;
                            }
                        }

                        if(loadedChart == loadedChartType.HYSTERESIS){
                            plotHysteresisAnalsisColor( selectedVelocity);
                        }
                        if(loadedChart == loadedChartType.ENERGY){
                            plotEnergyColor(selectedVelocity);
                        }
                        if(loadedChart == loadedChartType.PEACKVELOCITY){
                            // The peak view has no velocity filter. Its single series is rebuilt
                            // from getM1 with the new gas setting and then reattached to the
                            // chart.
                            updateDataModelPeackVelocity();
                            plotPeakVelocity();
                        }

                        plotIndicatorsAndTable();
                    }
                    
                }catch (NumberFormatException e) {
                    R.logger.log(Level.SEVERE,"velocityFilterChoiceBox error" , e);
                }
        });
        
         // Initialize the peak-velocity table with the columns.
        peakVelocityColumn.setCellValueFactory(cellData -> cellData.getValue().peakVelocityProperty());
        // Each column binds to a string property of PeakVelocityData, so the table shows exactly
        // the preformatted text built in plotIndicatorsAndTable.
        loadCompressionColumn.setCellValueFactory(cellData -> cellData.getValue().loadCompressionProperty());
        loadReboundColumn.setCellValueFactory(cellData -> cellData.getValue().loadReboundProperty());
        
        progressIndicator.setVisible(false);
        progressIndicator.setDisable(true);
        
        // With setForceZeroInRange(false) the x range fits the data alone instead of always
        // stretching to include 0. Both axes then auto-range for whichever view is loaded.
        xAxisTop.setForceZeroInRange(false);
        yAxisTop.setAutoRanging(true);
        xAxisTop.setAutoRanging(true);
        
        // The peak series is created once and kept. updateDataModelPeackVelocity only empties and
        // refills its data.
        dataSeriesPeackVelocity = new XYChart.Series<>();
        dataSeriesPeackVelocity.setName("Peak Velocity Symbol");
        dataSeriesObservablePeackVelocity.add(dataSeriesPeackVelocity);
        
        // Creates the 20 series for both filtered views up front. This lets the update methods
        // call get(i) for any group index below 20 without ever hitting a missing entry.
        for(int i=0; i<20; i++){
            dataSeriesDisplacementFiltered.add(i,new XYChart.Series<>());
            dataSeriesDisplacementFiltered.get(i).setName("Vel "+i+1);
            dataSeriesObservableArrayListDisplacementFiltered.add(dataSeriesDisplacementFiltered.get(i));
            dataSeriesHysteresisFiltered.add(i,new XYChart.Series<>());
            dataSeriesHysteresisFiltered.get(i).setName("Vel "+i+1);
            dataSeriesObservableArrayListHysteresisFiltered.add(dataSeriesHysteresisFiltered.get(i));
        }

        ScatterChartTop.setId("graphTop");
        // With SortingPolicy.NONE, points are joined in the order they were added, which the
        // displacement and hysteresis loops need because their x values run back and forth.
        // Animation is off, so a snapshot taken right after a redraw captures the final picture.
        ScatterChartTop.setAxisSortingPolicy(LineChart.SortingPolicy.NONE);
        ScatterChartTop.setAnimated(false);
        ScatterChartTop.setLegendVisible(false);
        // The chart starts on the peak-velocity list, consistent with the initial value of
        // loadedChart.
        ScatterChartTop.setData(dataSeriesObservablePeackVelocity);
         ScatterChartTop.setHorizontalGridLinesVisible(true);
        ScatterChartTop.setVerticalGridLinesVisible(true);
        ScatterChartTop.setVerticalZeroLineVisible(true);
        ScatterChartTop.setHorizontalZeroLineVisible(true);
        
    }
    

    /**
     * The series is attached to the chart before updateDataModelPeackVelocity refills it. The new
     * points therefore get chart nodes, which the tooltips are installed on.
     */
    @FXML
    protected void handlePlotPeakVelocityButtonAction(ActionEvent event) {
        if(R.tabAnalizedStatus.logSuccessfullyLoadedAndAnalized){
            plotPeakVelocity();
            updateDataModelPeackVelocity();
        }
    }
    
    /**
     * Converts the current selection the same way the listener does, then picks the all-velocities
     * or the filtered stylesheet. plotEnergyColor switches the chart and sets loadedChart to
     * ENERGY. After a load, updateVelocityFilterChoiceBox has already selected the first item, so
     * a selection exists.
     */
    @FXML
    protected void handlePlotEnergyButtonAction(ActionEvent event) {
        if(R.tabAnalizedStatus.logSuccessfullyLoadedAndAnalized){

            int selectedVelocity;
            if(velocityFilterChoiceBox.getSelectionModel().getSelectedItem().equals("ALL")){
                selectedVelocity = 0;
            }else{
                if(R.currentSystemOfUnits == R.measurementUnit.metric){
                    selectedVelocity = Integer.parseInt(velocityFilterChoiceBox.getSelectionModel().getSelectedItem());
                }else{
                    String velocityString = velocityFilterChoiceBox.getSelectionModel().getSelectedItem();
                    String velocityStringWithDot = velocityString.replace(',', '.');
                    double selectedVelocityMm = MeasurementSystemUnitManager.inchesPerSecondToMmPerSecond(Double.parseDouble(velocityStringWithDot));
                    selectedVelocityMm = Math.round(selectedVelocityMm);
                    selectedVelocity = (int)selectedVelocityMm;
                }
            }

            ScatterChartTop.getStylesheets().clear();
            if(selectedVelocity==0){
                ScatterChartTop.getStylesheets().add(getClass().getResource("lineChartAnalize_All_Velocities.css").toExternalForm());
            }else{
                ScatterChartTop.getStylesheets().add(getClass().getResource("lineChartAnalize_Velocity_Filtered.css").toExternalForm());
            }
            plotEnergyColor(selectedVelocity);

        }
    }

    /**
     * Same selection handling as the energy button, but with the hysteresis stylesheets and
     * plotHysteresisAnalsisColor.
     */
    @FXML
    protected void handlePlotHysteresisAnalsisButtonAction(ActionEvent event) {
        if(R.tabAnalizedStatus.logSuccessfullyLoadedAndAnalized){

            int selectedVelocity;
            if(velocityFilterChoiceBox.getSelectionModel().getSelectedItem().equals("ALL")){
                selectedVelocity = 0;
            }else{
                if(R.currentSystemOfUnits == R.measurementUnit.metric){
                    selectedVelocity = Integer.parseInt(velocityFilterChoiceBox.getSelectionModel().getSelectedItem());
                }else{
                    String velocityString = velocityFilterChoiceBox.getSelectionModel().getSelectedItem();
                    String velocityStringWithDot = velocityString.replace(',', '.');
                    double selectedVelocityMm = MeasurementSystemUnitManager.inchesPerSecondToMmPerSecond(Double.parseDouble(velocityStringWithDot));
                    selectedVelocityMm = Math.round(selectedVelocityMm);
                    selectedVelocity = (int)selectedVelocityMm;
                }
            }


            ScatterChartTop.getStylesheets().clear();
            if(selectedVelocity==0){
                ScatterChartTop.getStylesheets().add(getClass().getResource("lineChartAnalize_Hysteresis_All_Velocities.css").toExternalForm());
            }else{
                ScatterChartTop.getStylesheets().add(getClass().getResource("lineChartAnalize_Velocity_Filtered.css").toExternalForm());
            }
            plotHysteresisAnalsisColor(selectedVelocity);
            loadedChart = loadedChartType.HYSTERESIS;
        }
    }
    
    /**
     * Formats with a fixed number of decimals in the default locale. For example
     * formatWithPrecision(12.345, 1) gives "12.3", or "12,3" where the locale uses a comma.
     */
    private static String formatWithPrecision(double value, int precision) {
        return String.format("%."+precision+"f", value);
    }
    
    /**
     * Asks for a CSV target named after the loaded file plus "_all_data" and passes it to
     * exportAllDataToCsvFile. A cancelled dialog returns null and nothing is written.
     */
    @FXML
    protected void handleExportAllDataButtonAction(ActionEvent event) {
        if(R.tabAnalizedStatus.logSuccessfullyLoadedAndAnalized){
            File allDataExportFile = showFileToSaveChooserDialog("_all_data");
            if(allDataExportFile!=null){
                try {
                    R.resultsAnalize.exportAllDataToCsvFile(allDataExportFile);
                } catch (FileNotFoundException ex) {
                    R.logger.log(Level.SEVERE, "Failed to export All Data to file", ex);
                }
            }
        }
    }
    
    /**
     * Same flow as the all-data export, with the "_table" suffix and the peak-velocity table
     * exporter.
     */
    @FXML
    protected void handleExportTableButtonAction(ActionEvent event) {
        if(R.tabAnalizedStatus.logSuccessfullyLoadedAndAnalized){
            File peackVelocityExportFile = showFileToSaveChooserDialog("_table");
            if(peackVelocityExportFile!=null){
                try {
                    R.resultsAnalize.exportPeackVelocityTableToCsvFile(peackVelocityExportFile);
                } catch (FileNotFoundException ex) {
                    R.logger.log(Level.SEVERE, "Failed to export peak velocity table to file", ex);
                }
            }
        }
    }
    
    /**
     * Builds a three-page PDF. The live chart is redrawn as hysteresis, displacement and peak
     * velocity in turn, with a snapshot after each, and iText then lays out the pages. The chart
     * is left on the peak-velocity view afterwards. An IOException from reading the logo or
     * encoding images is logged. A DocumentException from setWidths propagates to the caller.
     */
    @FXML
    protected void handleSnapshotButtonAction(ActionEvent event) throws DocumentException {
        if(R.tabAnalizedStatus.logSuccessfullyLoadedAndAnalized){
            try {
                
                File pdfExportFile = showSaveSnapshotChooserDialog();
                
                if(pdfExportFile!=null){

                    //<editor-fold defaultstate="collapsed" desc="DATA TABLE et ALL">
                    String selectedVelocityString = velocityFilterChoiceBox.getSelectionModel().getSelectedItem();

                    int selectedVelocity;
                    // Filter 0 keeps every velocity group in the hysteresis and displacement
                    // snapshots. A single selected velocity limits both pages to that group.
                    if(selectedVelocityString.equals("ALL")){
                        selectedVelocity = 0;
                    }else{
                        if(R.currentSystemOfUnits == R.measurementUnit.metric){
                            selectedVelocity = Integer.parseInt(selectedVelocityString);
                        }else{
                            String velocityStringWithDot = selectedVelocityString.replace(',', '.');
                            double selectedVelocityMm = MeasurementSystemUnitManager.inchesPerSecondToMmPerSecond(Double.parseDouble(velocityStringWithDot));
                            selectedVelocityMm = Math.round(selectedVelocityMm);
                            selectedVelocity = (int)selectedVelocityMm;
                        }
                    }
                    ScatterChartTop.getStylesheets().clear();
                    if(selectedVelocity==0){
                        ScatterChartTop.getStylesheets().add(getClass().getResource("lineChartAnalize_Hysteresis_All_Velocities.css").toExternalForm());
                    }else{
                        ScatterChartTop.getStylesheets().add(getClass().getResource("lineChartAnalize_All_Velocities.css").toExternalForm());
                    }

                    plotHysteresisAnalsisColor(selectedVelocity);
                    // Each snapshot captures the chart exactly as the preceding calls drew it, so
                    // the stylesheet swap, replot and snapshot must stay in this order.
                    // SwingFXUtils turns each snapshot into a BufferedImage that ImageIO can
                    // encode.
                    WritableImage snapshot = ScatterChartTop.snapshot(new SnapshotParameters(), null);     
                    BufferedImage hysteresisImage = SwingFXUtils.fromFXImage(snapshot, null);
        
                    ScatterChartTop.getStylesheets().clear();
                    ScatterChartTop.getStylesheets().add(getClass().getResource("lineChartAnalize_All_Velocities.css").toExternalForm());
                    plotEnergyColor(selectedVelocity);
                    snapshot = ScatterChartTop.snapshot(new SnapshotParameters(), null);     
                    BufferedImage displacementImage = SwingFXUtils.fromFXImage(snapshot, null);
                      
                    ScatterChartTop.getStylesheets().clear();
                    ScatterChartTop.getStylesheets().add(getClass().getResource("lineChartAnalize_PeakVelocity.css").toExternalForm());
                    plotPeakVelocity();
                    snapshot = ScatterChartTop.snapshot(new SnapshotParameters(), null);     
                    BufferedImage peakVelocityImage = SwingFXUtils.fromFXImage(snapshot, null);
                    //</editor-fold>
                    
                    
                    
                    try {
                        
                        // The logo is read from resources/logo.png relative to the working
                        // directory. If it cannot be read, ImageIO.read throws an IOException that
                        // the outermost catch logs, and no PDF content is written.
                        BufferedImage logoImg = ImageIO.read(new File(OsManager.separatorsToSystem(".\\resources\\logo.png")));
                        
                            // Each image is encoded to PNG bytes because Image.getInstance takes
                            // encoded image data. A fresh stream is used for every image so the
                            // byte buffers do not mix.
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            ImageIO.write(logoImg, "png", baos);
                            Image logoPdfImage = Image.getInstance(baos.toByteArray());

                            baos = new ByteArrayOutputStream();
                            ImageIO.write(peakVelocityImage, "png", baos);
                            Image peakelocityPdfImage = Image.getInstance(baos.toByteArray());
                            
                            baos = new ByteArrayOutputStream();
                            ImageIO.write(displacementImage, "png", baos);
                            Image displacementPdfImage = Image.getInstance(baos.toByteArray());
                            
                            baos = new ByteArrayOutputStream();
                            ImageIO.write(hysteresisImage, "png", baos);
                            Image hysteresisPdfImage = Image.getInstance(baos.toByteArray());

                            Document document = new Document();

                            
                            try {
                                // The writer has to be bound to the document before open() is
                                // called. A FileNotFoundException from the output stream skips the
                                // rest and is logged by the FileNotFoundException catch below.
                                PdfWriter.getInstance(document, new FileOutputStream( pdfExportFile.getAbsolutePath()));
                            } catch (DocumentException ex) {
                                R.logger.log(Level.SEVERE, null, ex);
                            }

                            document.open();
                            
                            document.setMargins(5, 5, 40, 60);
                            
                            Font titleFont= FontFactory.getFont("Helvetica", 14, Font.BOLD);
                            Font chapterFont= FontFactory.getFont("Helvetica", 12, Font.BOLDITALIC);
                            Font paragraphFont= FontFactory.getFont("Helvetica", 10, Font.NORMAL);
                            
                            //<editor-fold defaultstate="collapsed" desc="First page">
                            
                            //<editor-fold defaultstate="collapsed" desc="Title">
                            Chunk chunk = new Chunk("DYNO SOFT REPORT", titleFont);
                            Paragraph title = new Paragraph(chunk);
                            title.setAlignment(Element.ALIGN_CENTER);
                            // A chapter with number depth 0 prints without a chapter number. Each
                            // chapter added to the document starts on a new page, which is what
                            // splits the report into three pages.
                            Chapter pagina1 = new Chapter(title ,1);
                            pagina1.setNumberDepth(0);
                            //</editor-fold>
                            
                            //<editor-fold defaultstate="collapsed" desc="Logo">
                            int logoHeight = logoImg.getHeight();
                            int logoWidth = logoImg.getWidth();
                            // Centers the logo on a 600-unit line and caps its height at 40 while
                            // keeping its aspect ratio. For a 200×100 logo the ratio is 0.5, the
                            // new width is 80 and the x position is (600-80)/2 = 260, at y 800.
                            // This scaled image is reused on pages 2 and 3.
                            int centerPos = (600 - logoImg.getWidth())/2;
                            int maxHeight = 40;
                            if(logoHeight > maxHeight){
                                double ratio = (double)logoHeight/(double)logoWidth;
                                int newWidth = (int)(maxHeight/ratio);
                                logoPdfImage.scaleAbsolute(newWidth, maxHeight);
                                centerPos = (600 - newWidth)/2;
                            }

                            logoPdfImage.setAbsolutePosition(centerPos, 800);
                            pagina1.add(logoPdfImage);
                            pagina1.add(new Paragraph("\n", paragraphFont));
                            //</editor-fold>
                            
                            //<editor-fold defaultstate="collapsed" desc="File Name">
                            Chunk fileNameChunk = new Chunk("File name: ",chapterFont);
                            pagina1.add(fileNameChunk);
                            
                            fileNameChunk = new Chunk(fileName.getText(),paragraphFont);
                            pagina1.add(fileNameChunk);
                            
                            pagina1.add(new Paragraph("\n", paragraphFont));
                            //</editor-fold>
                            
                            //<editor-fold defaultstate="collapsed" desc="Table">
                            
                            pagina1.add(new Paragraph("Peak Velocity", chapterFont));
                            pagina1.add(new Paragraph("\n", paragraphFont));

                                                        
                            // A three-column table with a header row of one speed label and two
                            // force labels, whose units come from R.bundle, then one right-aligned
                            // row per tableData entry.
                            PdfPTable pdfPTable = new PdfPTable(3);
                            
                            Font tableCellTitle = FontFactory.getFont("Times", 12, Font.BOLD);
                            Chunk chunkTable = new Chunk("PV ["+R.bundle.getString("speed")+"]", tableCellTitle);
                            Paragraph pvParagraph = new Paragraph(chunkTable);
                            PdfPCell pdfPCell1 = new PdfPCell(pvParagraph);
                            
                            chunkTable = new Chunk("LC ["+R.bundle.getString("force")+"]", tableCellTitle);
                            Paragraph lcParagraph = new Paragraph(chunkTable);
                            PdfPCell pdfPCell2 = new PdfPCell(lcParagraph);
                            
                            chunkTable = new Chunk("LR ["+R.bundle.getString("force")+"]", tableCellTitle);
                            Paragraph lrParagraph = new Paragraph(chunkTable);
                            PdfPCell pdfPCell3 = new PdfPCell(lrParagraph);
                            
                            pdfPCell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                            pdfPCell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                            pdfPCell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                            pdfPTable.addCell(pdfPCell1);
                            pdfPTable.addCell(pdfPCell2);
                            pdfPTable.addCell(pdfPCell3);
                            
                            tableData.forEach((element) -> {
                                
                                PdfPCell pdfPCell_temp1 = new PdfPCell(new Paragraph(element.getPeakVelocity()));
                                pdfPCell_temp1.setHorizontalAlignment(Element.ALIGN_RIGHT);
                                pdfPTable.addCell(pdfPCell_temp1);
                                
                                pdfPCell_temp1 = new PdfPCell(new Paragraph(element.getLoadCompression()));
                                pdfPCell_temp1.setHorizontalAlignment(Element.ALIGN_RIGHT);
                                pdfPTable.addCell(pdfPCell_temp1);
                                
                                pdfPCell_temp1 = new PdfPCell(new Paragraph(element.getLoadRebound()));
                                pdfPCell_temp1.setHorizontalAlignment(Element.ALIGN_RIGHT);
                                pdfPTable.addCell(pdfPCell_temp1);
                            });
                            
                            int row_num = tableData.size();
                            // Pads the table to 20 rows with blank cells so its height does not
                            // depend on the number of velocities. With 7 data rows, 13 blank rows
                            // are added; with 20 or more, none are.
                            for(int i=row_num; i < 20; i++){
                                pdfPTable.addCell(" ");
                                pdfPTable.addCell(" ");
                                pdfPTable.addCell(" ");
                            }
                            
                            // A two-column layout at 3:7 widths puts the table in the left 30% and
                            // the peak-velocity image, scaled to 390×340, in the right 70%. Both
                            // cells have no border.
                            PdfPTable layoutTable = new PdfPTable(2);
                            layoutTable.setWidthPercentage(100);
                            float[] colWidth = { 3f, 7f};  
                            layoutTable.setWidths(colWidth);
                            
                            peakelocityPdfImage.scaleAbsolute(390, 340);
                            PdfPCell pdfPCell_Dx = new  PdfPCell(peakelocityPdfImage, false);
                            pdfPCell_Dx.setPadding(5);
                            pdfPCell_Dx.setBorder(0);
                            
                            PdfPCell pdfPCellSx = new PdfPCell(pdfPTable);
                            pdfPCellSx.setBorder(0);
                            
                            layoutTable.addCell(pdfPCellSx);
                            layoutTable.addCell(pdfPCell_Dx);
                            pagina1.add(layoutTable);            
                            
                            //</editor-fold>
                            
                            //<editor-fold defaultstate="collapsed" desc="Syntetic data table">
                            
                            PdfPTable pdfPSinteticData = new PdfPTable(4);
                            pdfPSinteticData.setWidthPercentage(100);
                            
                            Chunk chunkSinteticDataTable = new Chunk("Gas Preload", tableCellTitle);
                            Paragraph tempParagraph = new Paragraph(chunkSinteticDataTable);
                            PdfPCell pdfPCell_temp = new PdfPCell(tempParagraph);
                            pdfPSinteticData.addCell(pdfPCell_temp);
                            
                            chunkSinteticDataTable = new Chunk("Gas Spring-Rate (avarege)", tableCellTitle);
                            tempParagraph = new Paragraph(chunkSinteticDataTable);
                            pdfPCell_temp = new PdfPCell(tempParagraph);
                            pdfPSinteticData.addCell(pdfPCell_temp);
                            
                            chunkSinteticDataTable = new Chunk("Temperature", tableCellTitle);
                            tempParagraph = new Paragraph(chunkSinteticDataTable);
                            pdfPCell_temp = new PdfPCell(tempParagraph);
                            pdfPSinteticData.addCell(pdfPCell_temp);
                            
                            chunkSinteticDataTable = new Chunk("Stroke", tableCellTitle);
                            tempParagraph = new Paragraph(chunkSinteticDataTable);
                            pdfPCell_temp = new PdfPCell(tempParagraph);
                            pdfPSinteticData.addCell(pdfPCell_temp);
                            
                            pdfPCell_temp = new PdfPCell(new Paragraph(fGas.getText()+" "+R.bundle.getString("force"),paragraphFont)); 
                            pdfPCell_temp.setHorizontalAlignment(Element.ALIGN_RIGHT);
                            pdfPSinteticData.addCell(pdfPCell_temp);
                            
                            pdfPCell_temp = new PdfPCell(new Paragraph(kGas.getText()+" "+R.bundle.getString("spring_rate"),paragraphFont)); 
                            pdfPCell_temp.setHorizontalAlignment(Element.ALIGN_RIGHT);
                            pdfPSinteticData.addCell(pdfPCell_temp);
                            
                            pdfPCell_temp = new PdfPCell(new Paragraph(temperature.getText()+" "+R.bundle.getString("temperature"),paragraphFont)); 
                            pdfPCell_temp.setHorizontalAlignment(Element.ALIGN_RIGHT);
                            pdfPSinteticData.addCell(pdfPCell_temp);
                            
                            pdfPCell_temp = new PdfPCell(new Paragraph(stroke.getText()+" "+R.bundle.getString("length"),paragraphFont));
                            pdfPCell_temp.setHorizontalAlignment(Element.ALIGN_RIGHT);
                            pdfPSinteticData.addCell(pdfPCell_temp);                     
                            
                            pagina1.add(new Paragraph("\n", paragraphFont));
                            pagina1.add(pdfPSinteticData);
                            pagina1.add(new Paragraph("\n", paragraphFont));
                           //</editor-fold>
                            
                            //<editor-fold defaultstate="collapsed" desc="Notes">
                            Paragraph logNotesParagraph=new  Paragraph();
                            // Line breaks become spaces so the notes form one justified paragraph.
                            // A 620-character note is then cut to its first 500 characters by the
                            // check below.
                            String notesString = noteTextArea.getText();
                            
                            notesString = notesString.replace("\n", " ");           
                            //limit the notes exported to the pdf to 500 chars
                            int notesSize = notesString.length();
                            int maxNotesLength = 500;
                            if(notesSize > maxNotesLength){
                                notesString = notesString.subSequence(0, maxNotesLength).toString();
                            }
                            Chunk logNotesChunk = new Chunk(notesString, paragraphFont);
                            logNotesParagraph.add(logNotesChunk);
                            logNotesParagraph.setAlignment(Element.ALIGN_JUSTIFIED);
                            pagina1.add(logNotesParagraph);
                                  
                            Paragraph notesParagraph=new  Paragraph();
                            // Ruled lines for handwritten notes. The same notesParagraph and
                            // notesLines objects are added again to pages 2 and 3.
                            Chunk notes = new Chunk("\nNotes ___________________________________________________________________________________________________", paragraphFont);
                            notesParagraph.add(notes);
                            pagina1.add(notesParagraph);
                            Paragraph notesLines=new  Paragraph("\n________________________________________________________________________________________________________", paragraphFont);
                            pagina1.add(notesLines);
                            pagina1.add(notesLines);
                            pagina1.add(notesLines);
                            pagina1.add(notesLines);
                        
                           //</editor-fold> 
                            
                            //</editor-fold>
                            
                            
                            Chapter pagina2 = new Chapter("",1);
                            // Page 2 repeats the scaled logo and the file name, then shows the
                            // displacement snapshot stretched to 570×490, followed by a velocity
                            // legend.
                            pagina2.setNumberDepth(0);
                           
                            
                            //Logo
                            pagina2.add(logoPdfImage);
                            
                            //File name
                            fileNameChunk= new Chunk("File name: ",chapterFont);
                            pagina2.add(fileNameChunk);
                            
                            fileNameChunk = new Chunk(fileName.getText(),paragraphFont);
                            pagina2.add(fileNameChunk);
                            
                            pagina2.add(new Paragraph("\n", paragraphFont));
                            
                            
                            
                            pagina2.add(new Paragraph("Load-Displacement", chapterFont));
                            pagina2.add(new Paragraph("\n", paragraphFont));
                            displacementPdfImage.scaleAbsolute(570, 490);
                            pagina2.add(displacementPdfImage); 
                            
                            //<editor-fold defaultstate="collapsed" desc="Velocity legend">
                            PdfPTable layoutVelocitiesTable = new PdfPTable(10);
                            layoutVelocitiesTable.setWidthPercentage(100);
                            float[] colVelocitiesWidth = { 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};  
                            layoutVelocitiesTable.setWidths(colVelocitiesWidth);        
                            
                            selectedVelocityString = velocityFilterChoiceBox.getValue();
                            
                            if(selectedVelocityString.equals("ALL")){
                                ObservableList<String> list = velocityFilterChoiceBox.getItems();
                                int i = 0;
                                int redColor,greenColor,bluColor;
                                Font symbolFont,labelFont;
                                Paragraph velLegendParagraph;
                                Chunk legendChunk;
                                PdfPCell pdfPCellTable;
                                char symbol = 127;
                                Color lineColor;
                                for (String s : list) {
                                    if(i!=0){
                                        lineColor = Color.web(velocitiesColors[i-1]);
                                        redColor = (int)(lineColor.getRed()*255.0);
                                        greenColor = (int)(lineColor.getGreen()*255.0);
                                        bluColor = (int)(lineColor.getBlue()*255.0);
                                        symbolFont = new Font(FontFamily.TIMES_ROMAN, 20.0f, Font.BOLD, new BaseColor(redColor,greenColor,bluColor));
                                        labelFont = new Font(FontFamily.TIMES_ROMAN, 8.0f, Font.BOLD, new BaseColor(0,0,0));
                                        legendChunk = new Chunk(symbol, symbolFont);
                                        velLegendParagraph = new Paragraph(legendChunk);
                                        
                                        legendChunk = new Chunk(s+" "+R.bundle.getString("speed"), labelFont);
                                        velLegendParagraph.add(legendChunk);
                                        pdfPCellTable = new PdfPCell();
                                        pdfPCellTable.setBorder(0);
                                        pdfPCellTable.addElement(velLegendParagraph);
                                        layoutVelocitiesTable.addCell(pdfPCellTable);
                                    }
                                    i++;
                                }

                                for(int k=i; k<21; k++){
                                    pdfPCellTable = new PdfPCell();
                                    pdfPCellTable.setBorder(0);
                                    velLegendParagraph = new Paragraph("");
                                    pdfPCellTable.addElement(velLegendParagraph);
                                    layoutVelocitiesTable.addCell(pdfPCellTable);
                                }
                                pagina2.add(layoutVelocitiesTable);
                            }else{
                                // For a single velocity, only the matching item gets a legend
                                // line. It is added straight to the chapter rather than to the
                                // table, and uses the same i-1 color mapping.
                                ObservableList<String> list = velocityFilterChoiceBox.getItems();
                                int i = 0;
                                int redColor,greenColor,bluColor;
                                char symbol = 127;
                                Paragraph velLegendParagraph;
                                Chunk legendChunk;
                                Color lineColor;
                                for (String s : list) {                        
                                    if(s.equals(selectedVelocityString)){
                                        lineColor = Color.web(velocitiesColors[i-1]);
                                        redColor = (int)(lineColor.getRed()*255.0);
                                        greenColor = (int)(lineColor.getGreen()*255.0);
                                        bluColor = (int)(lineColor.getBlue()*255.0);
                                        Font symbolFont = new Font(FontFamily.TIMES_ROMAN, 20.0f, Font.BOLD, new BaseColor(redColor,greenColor,bluColor));
                                        Font labelFont = new Font(FontFamily.TIMES_ROMAN, 8.0f, Font.BOLD, new BaseColor(0,0,0));
                                        legendChunk = new Chunk(symbol, symbolFont);
                                        velLegendParagraph = new Paragraph(legendChunk);

                                        legendChunk = new Chunk(s+" "+R.bundle.getString("speed"), labelFont);
                                        velLegendParagraph.add(legendChunk);
                                        pagina2.add(velLegendParagraph);
                                    }
                                    i++;
                                }
                            }                 
                            //</editor-fold>
                          
                            //Notes
                            pagina2.add(notesParagraph);
                            pagina2.add(notesLines);
                            pagina2.add(notesLines);
                            
                            //HYSTERESIS
                            Chapter pagina3 = new Chapter("",1);
                            // Page 3 follows the page 2 layout with the hysteresis snapshot, and
                            // rebuilds the legend table the same way.
                            pagina3.setNumberDepth(0);
                           
                            //LOGO
                            pagina3.add(logoPdfImage);
                            
                            //File name
                            fileNameChunk= new Chunk("File name: ",chapterFont);
                            pagina3.add(fileNameChunk);
                            
                            fileNameChunk = new Chunk(fileName.getText(),paragraphFont);
                            pagina3.add(fileNameChunk);
                            
                            pagina3.add(new Paragraph("\n", paragraphFont));
                            
                            
                            
                            pagina3.add(new Paragraph("Instant Velocity (Hysteresis)", chapterFont));
                            pagina3.add(new Paragraph("\n", paragraphFont));
                            hysteresisPdfImage.scaleAbsolute(570, 490);
                            pagina3.add(hysteresisPdfImage); 
                            
                            layoutVelocitiesTable = new PdfPTable(10);
                            layoutVelocitiesTable.setWidthPercentage(100);
                            float[] colVelocitiesWidth2 = { 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};  
                            layoutVelocitiesTable.setWidths(colVelocitiesWidth2);
                            
                            selectedVelocityString = velocityFilterChoiceBox.getValue();
                            
                            if(selectedVelocityString.equals("ALL")){
                                ObservableList<String> list = velocityFilterChoiceBox.getItems();
                                int i = 0;
                                int redColor,greenColor,bluColor;
                                Font symbolFont,labelFont;
                                Paragraph velLegendParagraph;
                                Chunk legendChunk;
                                PdfPCell pdfPCellTable;
                                Color lineColor;
                                char symbol = 127;

                                for (String s : list) {
                                    if(i!=0){
                                        lineColor = Color.web(velocitiesColors[i-1]);
                                        redColor = (int)(lineColor.getRed()*255.0);
                                        greenColor = (int)(lineColor.getGreen()*255.0);
                                        bluColor = (int)(lineColor.getBlue()*255.0);
                                        symbolFont = new Font(FontFamily.TIMES_ROMAN, 20.0f, Font.BOLD, new BaseColor(redColor,greenColor,bluColor));
                                        labelFont = new Font(FontFamily.TIMES_ROMAN, 8.0f, Font.BOLD, new BaseColor(0,0,0));
                                        legendChunk = new Chunk(symbol, symbolFont);
                                        velLegendParagraph = new Paragraph(legendChunk);

                                        legendChunk = new Chunk(s+" "+R.bundle.getString("speed"), labelFont);
                                        velLegendParagraph.add(legendChunk);
                                        pdfPCellTable = new PdfPCell();
                                        pdfPCellTable.setBorder(0);
                                        pdfPCellTable.addElement(velLegendParagraph);
                                        layoutVelocitiesTable.addCell(pdfPCellTable);
                                    }
                                    i++;
                                }

                                for(int k=i; k<21; k++){
                                    pdfPCellTable = new PdfPCell();
                                    pdfPCellTable.setBorder(0);
                                    velLegendParagraph = new Paragraph("");
                                    pdfPCellTable.addElement(velLegendParagraph);
                                    layoutVelocitiesTable.addCell(pdfPCellTable);
                                }
                                pagina3.add(layoutVelocitiesTable);
                            }else{
                                ObservableList<String> list = velocityFilterChoiceBox.getItems();
                                int i = 0;
                                int redColor,greenColor,bluColor;
                                char symbol = 127;
                                Paragraph velLegendParagraph;
                                Chunk legendChunk;
                                Color lineColor;
                                for (String s : list) {
                                    if(s.equals(selectedVelocityString)){
                                        lineColor = Color.web(velocitiesColors[i-1]);
                                        redColor = (int)(lineColor.getRed()*255.0);
                                        greenColor = (int)(lineColor.getGreen()*255.0);
                                        bluColor = (int)(lineColor.getBlue()*255.0);

                                        Font symbolFont = new Font(FontFamily.TIMES_ROMAN, 20.0f, Font.BOLD, new BaseColor(redColor,greenColor,bluColor));
                                        Font labelFont = new Font(FontFamily.TIMES_ROMAN, 8.0f, Font.BOLD, new BaseColor(0,0,0));
                                        legendChunk = new Chunk(symbol, symbolFont);
                                        velLegendParagraph = new Paragraph(legendChunk);

                                        legendChunk = new Chunk(s+" "+R.bundle.getString("speed"), labelFont);
                                        velLegendParagraph.add(legendChunk);
                                        pagina3.add(velLegendParagraph);
                                    }
                                    i++;
                                }
                            }

                            pagina3.add(notesParagraph);
                            pagina3.add(notesLines);
                            pagina3.add(notesLines);
                                                    
                            
                            // Chapters reach the document only here, after all content is built. A
                            // DocumentException is logged, and close() still runs to finish
                            // writing the file and close the stream handed to PdfWriter.
                            try {
                                document.addAuthor("Sample Testing Company");
                                document.add(pagina1);
                                document.add(pagina2);
                                document.add(pagina3);
                            } catch (DocumentException ex) {
                                R.logger.log(Level.SEVERE, null, ex);
                            }

                            document.close();   
                            

                            
                        } catch (    BadElementException | MalformedURLException ex) {
                                R.logger.log(Level.SEVERE, null, ex);
                        } 
                     catch (FileNotFoundException ex) {
                        R.logger.log(Level.SEVERE, "Failed to export peak-velocity table to file", ex);
                     }           
                }
            }catch (IOException ex) {
                R.logger.log(Level.SEVERE, "Error during snapshot", ex);
            }  
        }
    }
    
    /**
     * Rebuilds the velocity list from getM1: "ALL" first, then field 1 of each packet from the
     * middle index down to index 0, keeping only positive values. For seven packets the visited
     * indices are 3, 2, 1 and 0. Metric values show no decimals; imperial values are converted
     * from mm and show two.
     */
    private void updateVelocityFilterChoiceBox(){
        if (velocityFilterChoiceBox != null) {
            velocityFilterChoiceBox.getItems().clear();
        }
        ArrayList<AnalizedDataPacket> m1 = R.resultsAnalize.getM1();
        ArrayList<String> velocityFilterList = new ArrayList<>();
        velocityFilterList.add("ALL");
        for(int i=0; i<((m1.size())/2)+1; i++){
            AnalizedDataPacket packet_i = m1.get(m1.size()/2-i);
            if(packet_i.getField(1) > 0){
                if(R.currentSystemOfUnits == R.measurementUnit.metric){
                    velocityFilterList.add(String.format("%.0f", packet_i.getField(1)));
                }else{
                    velocityFilterList.add(String.format("%.2f",MeasurementSystemUnitManager.mmToInches(packet_i.getField(1))));
                }
            }
        }
        velocityFilterChoiceBox.getItems().addAll(FXCollections.observableArrayList(velocityFilterList));
        // Selecting "ALL" fires the selection listener, which redraws the energy or hysteresis
        // view when one of them is loaded.
        velocityFilterChoiceBox.getSelectionModel().selectFirst(); 
    }
    
    /**
     * After a load, the choice box is rebuilt first, then the indicators and table, and finally
     * the chart switches to the peak-velocity view.
     */
    private void plotAnalizedData(){ 
        //Update velocity Filter Combo
        updateVelocityFilterChoiceBox();
        //Update Table and indicators
        plotIndicatorsAndTable();
        //peak velocity
        plotPeakVelocity();
    }
    
    /**
     * Empties the peak series and adds one point per getM1 packet. x is the absolute value of
     * field 1 and y is field 2, plus a gas term from the first packet's field 9 when gasCheckBox
     * is selected. Imperial mode converts both axes. getM1 must not be empty, and tooltips need
     * the series attached to the chart so each point has a node.
     */
    private void updateDataModelPeackVelocity(){
        dataSeriesPeackVelocity.getData().remove(0,dataSeriesPeackVelocity.getData().size());

                ArrayList<AnalizedDataPacket> m1 = R.resultsAnalize.getM1();
                if(R.currentSystemOfUnits == R.measurementUnit.metric){
                    double gasTrust = m1.get(0).getField(9) ;
                    m1.stream().forEach((packet) -> {
                        if(gasCheckBox.isSelected()){
                            dataSeriesPeackVelocity.getData().add(new XYChart.Data<>(Math.abs(packet.getField(1)), packet.getField(2)+gasTrust));
                        }else{
                            dataSeriesPeackVelocity.getData().add(new XYChart.Data<>(Math.abs(packet.getField(1)), packet.getField(2)));
                        }

                    });
                    dataSeriesPeackVelocity.getData().stream().forEach((d) -> {
                        Tooltip customTooltip = new Tooltip(String.format("%2.1f [N] \n %2.1f [mm/s]", d.getYValue().doubleValue(), d.getXValue().doubleValue()));
                        Tooltip.install(d.getNode(), customTooltip);
                    });

                }else{
                    double gasTrust = m1.get(0).getField(9);
                    m1.stream().forEach((packet) -> {
                        if(gasCheckBox.isSelected()){
                            dataSeriesPeackVelocity.getData().add(new XYChart.Data<>(Math.abs(MeasurementSystemUnitManager.mmToInches(packet.getField(1))), MeasurementSystemUnitManager.newtonToPoundForce(packet.getField(2)+gasTrust)));
                        }else{
                            dataSeriesPeackVelocity.getData().add(new XYChart.Data<>(Math.abs(MeasurementSystemUnitManager.mmToInches(packet.getField(1))), MeasurementSystemUnitManager.newtonToPoundForce(packet.getField(2))));
                        }
                    });
                    dataSeriesPeackVelocity.getData().stream().forEach((d) -> {
                        Tooltip customTooltip = new Tooltip(String.format("%2.1f [lbf] \n %2.1f [in/s]", d.getYValue().doubleValue(), d.getXValue().doubleValue()));
                        Tooltip.install(d.getNode(), customTooltip);
                    });
                }
    }
    
    /**
     * Fills the displacement series from m2DistinctVelocity, one inner list per velocity group. y
     * is field 6 when gas is included and field 6 minus field 8 otherwise. Imperial mode converts
     * x with mmToInches and y to pound-force. Filter 0 fills series i from group i for every
     * group; any other filter fills only one group.
     */
    private void updateDataModelEnergy(int velocityFilter){
        
        
                // Clearing all 20 series first is what hides every other group when a single
                // velocity is selected.
                for(int i=0; i<20; i++){
                    if(dataSeriesDisplacementFiltered.get(i)!= null){
                        dataSeriesDisplacementFiltered.get(i).getData().clear();
                        // JavaFX 21 keeps the last drawn line of a series left without data, so it is cleared too
                        if(dataSeriesDisplacementFiltered.get(i).getNode() instanceof javafx.scene.shape.Path){
                            ((javafx.scene.shape.Path) dataSeriesDisplacementFiltered.get(i).getNode()).getElements().clear();
                        }
                    }
                }

                ArrayList<ArrayList<AnalizedDataPacket>> m2DistinctVelocity = R.resultsAnalize.m2DistinctVelocity;
                if(R.currentSystemOfUnits == R.measurementUnit.metric){
                    if(velocityFilter == 0){
                        for(int i=0; i< m2DistinctVelocity.size(); i++){
                            ArrayList<AnalizedDataPacket> m2 = m2DistinctVelocity.get(i);

                            if(dataSeriesDisplacementFiltered.get(i)!= null){
                                dataSeriesDisplacementFiltered.get(i).getData().clear();
                            }
                            if(gasCheckBox.isSelected()){
                                for (AnalizedDataPacket packet : m2) {
                                    dataSeriesDisplacementFiltered.get(i).getData().add(new XYChart.Data<>(packet.getField(3), packet.getField(6)));
                                }
                            }else{
                                for (AnalizedDataPacket packet : m2) {
                                    dataSeriesDisplacementFiltered.get(i).getData().add(new XYChart.Data<>(packet.getField(3), packet.getField(6)-packet.getField(8)));
                                }
                            }
                            dataSeriesDisplacementFiltered.get(i).getData().stream().forEach((d) -> {
                                Tooltip customTooltip = new Tooltip(String.format("%2.1f [N] \n %2.1f [mm]", d.getYValue().doubleValue(), d.getXValue().doubleValue()));
                                Tooltip.install(d.getNode(), customTooltip);
                            });

                        }
                    }else{
                        // Finds the group whose first packet's field 2 rounds to the filter, as
                        // the choice box shows it; for example 50.7 gives 51 and matches a filter
                        // of 51. A later match overrides an earlier one. If nothing matches, i
                        // stays 0 and the first group is drawn. The group keeps its own series
                        // index, so its color is the same as in the all-velocities view.
                        int velIndex = 0;
                        int i = 0;
                        for (ArrayList<AnalizedDataPacket> m2_singleVelocity : m2DistinctVelocity) {
                            if(Math.round(m2_singleVelocity.get(0).getField(2)) == velocityFilter){
                                i = velIndex; 
                            }
                            velIndex++;
                        }

                        ArrayList<AnalizedDataPacket> m2 = m2DistinctVelocity.get(i);

                        //FILTRO
                        if(dataSeriesDisplacementFiltered.get(i)!= null){
                            dataSeriesDisplacementFiltered.get(i).getData().clear();
                        }
                        if(gasCheckBox.isSelected()){
                            for (AnalizedDataPacket packet : m2) {
                                dataSeriesDisplacementFiltered.get(i).getData().add(new XYChart.Data<>(packet.getField(3), packet.getField(6)));
                            }
                        }else{
                            for (AnalizedDataPacket packet : m2) {
                                dataSeriesDisplacementFiltered.get(i).getData().add(new XYChart.Data<>(packet.getField(3), packet.getField(6)-packet.getField(8)));
                            }
                        }
                        dataSeriesDisplacementFiltered.get(i).getData().stream().forEach((d) -> {
                            Tooltip customTooltip = new Tooltip(String.format("%2.1f [N] \n %2.1f [mm]", d.getYValue().doubleValue(), d.getXValue().doubleValue()));
                            Tooltip.install(d.getNode(), customTooltip);
                        });
                    }
                        }else{
                            if(velocityFilter == 0){
                                for(int i=0; i< m2DistinctVelocity.size(); i++){
                                    ArrayList<AnalizedDataPacket> m2 = m2DistinctVelocity.get(i);

                                    if(dataSeriesDisplacementFiltered.get(i)!= null){
                                        dataSeriesDisplacementFiltered.get(i).getData().clear();
                                    }
                                    if(gasCheckBox.isSelected()){
                                        for (AnalizedDataPacket packet : m2) {
                                            dataSeriesDisplacementFiltered.get(i).getData().add(new XYChart.Data<>(MeasurementSystemUnitManager.mmToInches(packet.getField(3)), MeasurementSystemUnitManager.newtonToPoundForce(packet.getField(6))));
                                        }
                                    }else{
                                        for(AnalizedDataPacket packet : m2){
                                            dataSeriesDisplacementFiltered.get(i).getData().add(new XYChart.Data<>(MeasurementSystemUnitManager.mmToInches(packet.getField(3)), MeasurementSystemUnitManager.newtonToPoundForce(packet.getField(6)-packet.getField(8))));
                                        }
                                    }

                                    dataSeriesDisplacementFiltered.get(i).getData().stream().forEach((d) -> {
                                        Tooltip customTooltip = new Tooltip(String.format("%2.1f [lbf] \n %2.1f [in]", d.getYValue().doubleValue(), d.getXValue().doubleValue()));
                                        Tooltip.install(d.getNode(), customTooltip);
                                    });
                                }
                            }else{
                                        int velIndex = 0;
                                        int i = 0;
                                        for (ArrayList<AnalizedDataPacket> m2_singleVelocity : m2DistinctVelocity) {
                                            if(Math.round(m2_singleVelocity.get(0).getField(2)) == velocityFilter){
                                                i = velIndex; 
                                            }
                                            velIndex++;
                                        }

                                        ArrayList<AnalizedDataPacket> m2 = m2DistinctVelocity.get(i);

                                        //FILTRO
                                        if(dataSeriesDisplacementFiltered.get(i)!= null){
                                            dataSeriesDisplacementFiltered.get(i).getData().clear();
                                        }
                                        if(gasCheckBox.isSelected()){
                                            for(AnalizedDataPacket packet : m2){
                                                dataSeriesDisplacementFiltered.get(i).getData().add(new XYChart.Data<>(MeasurementSystemUnitManager.mmToInches(packet.getField(3)), MeasurementSystemUnitManager.newtonToPoundForce(packet.getField(6))));
                                            }
                                        }else{
                                            for(AnalizedDataPacket packet : m2){
                                                dataSeriesDisplacementFiltered.get(i).getData().add(new XYChart.Data<>(MeasurementSystemUnitManager.mmToInches(packet.getField(3)), MeasurementSystemUnitManager.newtonToPoundForce(packet.getField(6)-packet.getField(8))));
                                            }
                                        }
                                        dataSeriesDisplacementFiltered.get(i).getData().stream().forEach((d) -> {
                                            Tooltip customTooltip = new Tooltip(String.format("%2.1f [lbf] \n %2.1f [in]", d.getYValue().doubleValue(), d.getXValue().doubleValue()));
                                            Tooltip.install(d.getNode(), customTooltip);
                                        });
                            }
                }
    }
    
    /**
     * Same structure as updateDataModelEnergy, but it plots field 4 against field 6, or field 6
     * minus field 8 without gas. In imperial mode field 4 goes through
     * mmPerSecondToInchesPerSecond instead of mmToInches.
     */
    private void updateDataModelHysteresis(int velocityFilter){
        
        
                for(int i=0; i<20; i++){
                    if(dataSeriesHysteresisFiltered.get(i)!= null){
                        dataSeriesHysteresisFiltered.get(i).getData().clear();
                        // JavaFX 21 keeps the last drawn line of a series left without data, so it is cleared too
                        if(dataSeriesHysteresisFiltered.get(i).getNode() instanceof javafx.scene.shape.Path){
                            ((javafx.scene.shape.Path) dataSeriesHysteresisFiltered.get(i).getNode()).getElements().clear();
                        }
                    }
                }

                ArrayList<ArrayList<AnalizedDataPacket>> m2DistinctVelocity = R.resultsAnalize.m2DistinctVelocity;
                if(R.currentSystemOfUnits == R.measurementUnit.metric){
                    if(velocityFilter == 0){
                        for(int i=0; i< m2DistinctVelocity.size(); i++){
                            ArrayList<AnalizedDataPacket> m2 = m2DistinctVelocity.get(i);

                            if (dataSeriesHysteresisFiltered.get(i)!= null) {
                                dataSeriesHysteresisFiltered.get(i).getData().clear();
                            }
                            if(gasCheckBox.isSelected()){
                                for (AnalizedDataPacket packet : m2) {
                                    dataSeriesHysteresisFiltered.get(i).getData().add(new XYChart.Data<>(packet.getField(4), packet.getField(6)));
                                } 
                            }else{
                                for (AnalizedDataPacket packet : m2) {
                                    dataSeriesHysteresisFiltered.get(i).getData().add(new XYChart.Data<>(packet.getField(4), packet.getField(6)-packet.getField(8)));
                                }
                            }
                            dataSeriesHysteresisFiltered.get(i).getData().stream().forEach((d) -> {
                                Tooltip customTooltip = new Tooltip(String.format("%2.1f [N] \n %2.1f [mm/s]", d.getYValue().doubleValue(), d.getXValue().doubleValue()));
                                Tooltip.install(d.getNode(), customTooltip);
                            });
                        }
                    }else{
                        // Same lookup as in the energy update: the last match wins, group 0 is the
                        // default, and the series index equals the group index.
                        int velIndex = 0;
                        int i = 0;
                        for (ArrayList<AnalizedDataPacket> m2_singleVelocity : m2DistinctVelocity) {
                            if(Math.round(m2_singleVelocity.get(0).getField(2)) == velocityFilter){
                                i = velIndex; 
                            }
                            velIndex++;
                        }

                        ArrayList<AnalizedDataPacket> m2 = m2DistinctVelocity.get(i);

                        if(dataSeriesHysteresisFiltered.get(i)!= null){
                            dataSeriesHysteresisFiltered.get(i).getData().clear();
                        }
                        if(gasCheckBox.isSelected()){
                            for (AnalizedDataPacket packet : m2) {
                                dataSeriesHysteresisFiltered.get(i).getData().add(new XYChart.Data<>(packet.getField(4), packet.getField(6)));
                            } 
                        }else{
                            for (AnalizedDataPacket packet : m2) {
                                dataSeriesHysteresisFiltered.get(i).getData().add(new XYChart.Data<>(packet.getField(4), packet.getField(6)-packet.getField(8)));
                            }
                        }
                        dataSeriesHysteresisFiltered.get(i).getData().stream().forEach((d) -> {
                            Tooltip customTooltip = new Tooltip(String.format("%2.1f [N] \n %2.1f [mm/s]", d.getYValue().doubleValue(), d.getXValue().doubleValue()));
                            Tooltip.install(d.getNode(), customTooltip);
                        });
                    }
                }else{
                    if(velocityFilter == 0){
                        for(int i=0; i< m2DistinctVelocity.size(); i++){
                            ArrayList<AnalizedDataPacket> m2 = m2DistinctVelocity.get(i);

                            if(dataSeriesHysteresisFiltered.get(i)!= null){
                                dataSeriesHysteresisFiltered.get(i).getData().clear();
                            }
                            if(gasCheckBox.isSelected()){
                                for (AnalizedDataPacket packet : m2) {
                                    dataSeriesHysteresisFiltered.get(i).getData().add(new XYChart.Data<>(MeasurementSystemUnitManager.mmPerSecondToInchesPerSecond(packet.getField(4)), MeasurementSystemUnitManager.newtonToPoundForce(packet.getField(6))));
                                } 
                            }else{
                                for (AnalizedDataPacket packet : m2) {
                                    dataSeriesHysteresisFiltered.get(i).getData().add(new XYChart.Data<>(MeasurementSystemUnitManager.mmPerSecondToInchesPerSecond(packet.getField(4)), MeasurementSystemUnitManager.newtonToPoundForce(packet.getField(6)-packet.getField(8))));
                                }
                            }
                            //values are already in imperial units
                            dataSeriesHysteresisFiltered.get(i).getData().stream().forEach((d) -> {
                                Tooltip customTooltip = new Tooltip(String.format("%2.1f [lbf] \n %2.1f [in/s]", d.getYValue().doubleValue(), d.getXValue().doubleValue()));
                                Tooltip.install(d.getNode(), customTooltip);
                            });
                        }
                    }else{
                        int velIndex = 0;
                        int i = 0;
                        for (ArrayList<AnalizedDataPacket> m2_singleVelocity : m2DistinctVelocity) {
                            if(Math.round(m2_singleVelocity.get(0).getField(2)) == velocityFilter){
                                i = velIndex; 
                            }
                            velIndex++;
                        }

                        ArrayList<AnalizedDataPacket> m2 = m2DistinctVelocity.get(i);

                        if(dataSeriesHysteresisFiltered.get(i)!= null){
                            dataSeriesHysteresisFiltered.get(i).getData().clear();
                        }
                        if(gasCheckBox.isSelected()){
                            for (AnalizedDataPacket packet : m2) {
                                dataSeriesHysteresisFiltered.get(i).getData().add(new XYChart.Data<>(MeasurementSystemUnitManager.mmPerSecondToInchesPerSecond(packet.getField(4)), MeasurementSystemUnitManager.newtonToPoundForce(packet.getField(6))));
                            } 
                        }else{
                            for (AnalizedDataPacket packet : m2) {
                                dataSeriesHysteresisFiltered.get(i).getData().add(new XYChart.Data<>(MeasurementSystemUnitManager.mmPerSecondToInchesPerSecond(packet.getField(4)), MeasurementSystemUnitManager.newtonToPoundForce(packet.getField(6)-packet.getField(8))));
                            }
                        }
                        //values are already in imperial units
                        dataSeriesHysteresisFiltered.get(i).getData().stream().forEach((d) -> {
                            Tooltip customTooltip = new Tooltip(String.format("%2.1f [lbf] \n %2.1f [in/s]", d.getYValue().doubleValue(), d.getXValue().doubleValue()));
                            Tooltip.install(d.getNode(), customTooltip);
                        });
                    }
                }
    }
    
    /**
     * Switches the chart to the single peak series with its own axis labels and stylesheet. It
     * records the view both in R.tabAnalizedStatus and in loadedChart, and does not touch the
     * series data.
     */
    private void plotPeakVelocity(){ 
        xAxisTop.setLabel(R.bundle.getString("Analize_Chart_PeakVelocity_Xaxis_Label"));
        yAxisTop.setLabel(R.bundle.getString("Analize_Chart_PeakVelocity_Yaxis_Label"));
        xAxisTop.setAutoRanging(true);
        
        ScatterChartTop.setData(dataSeriesObservablePeackVelocity);
        ScatterChartTop.getStylesheets().clear();
        ScatterChartTop.getStylesheets().add(getClass().getResource("lineChartAnalize_PeakVelocity.css").toExternalForm());
        R.tabAnalizedStatus.setChartLoaded(TabAnalizeStatus.chartsType.PEAK_VELOCITY);
        loadedChart = loadedChartType.PEACKVELOCITY;
    }
    
    /**
     * Empties the table, every indicator field and the notes. loadTestLog calls it before
     * analysis, so the appendText calls in analizeDataLoFile start from an empty notes area.
     */
    private void resetIndicatorsAndTable(){   
        tableData.remove(0,tableData.size());   
        fGas.setText("");
        kGas.setText("");
        stroke.setText("");
        friction.setText("");
        temperature.setText("");
        noteTextArea.setText("");
        
    }
    
    /**
     * Fills the summary fields from the first getM1 packet (fields 9 to 12) and the table from
     * mirrored getM1 pairs. The fGas field always shows field 9. f_gas is added to both table
     * loads only when gasCheckBox is selected; otherwise it stays 0.0 and the raw field 2 values
     * are shown.
     */
    private void plotIndicatorsAndTable(){
        //Clear Table
        tableData.remove(0,tableData.size());

        //Get current analized data (unit: mm)
        ArrayList<AnalizedDataPacket> m1 = R.resultsAnalize.getM1();
        ArrayList<AnalizedDataPacket> m2 = R.resultsAnalize.getM2();

        double f_gas = 0.0;
        if(gasCheckBox.isSelected()){
            f_gas = m1.get(0).getField(9) ;
        }


        //Add indicators
        if(R.currentSystemOfUnits == R.measurementUnit.metric){
            //newton - mm - celsius degree 
            fGas.setText(formatWithPrecision(m1.get(0).getField(9), 1));
            kGas.setText(formatWithPrecision(m1.get(0).getField(10), 1));
            friction.setText(formatWithPrecision(m1.get(0).getField(11),1));
            temperature.setText(formatWithPrecision(m1.get(0).getField(12),0));
        }else{
            //pound-force - inches - fahrenheit degree 
            fGas.setText(formatWithPrecision(MeasurementSystemUnitManager.newtonToPoundForce(m1.get(0).getField(9)),1));
            kGas.setText(formatWithPrecision(MeasurementSystemUnitManager.newtonPerMmToPoundForcePerInches(m1.get(0).getField(10)),1));
            friction.setText(formatWithPrecision(MeasurementSystemUnitManager.newtonToPoundForce(m1.get(0).getField(11)), 1));
            temperature.setText(formatWithPrecision(MeasurementSystemUnitManager.celsiusToFahrenheit(m1.get(0).getField(12)),0));
        }

        //Max Min position
        Iterator<AnalizedDataPacket> itr = m2.iterator();
        AnalizedDataPacket min = itr.next();
        AnalizedDataPacket max = min;
        AnalizedDataPacket value;
        while(itr.hasNext()){   
            value = itr.next();
            if(value.getField(3) < min.getField(3))
                min = value;
            if(value.getField(3) > max.getField(3) )
                max = value;
        }

        // Stroke is the field 3 range rounded to a whole number: max 120.4 and min -3.2 give
        // 123.6, shown as "124" in metric. Imperial mode converts the rounded value with
        // mmToInches and shows two decimals.
        if(R.currentSystemOfUnits == R.measurementUnit.metric){
            stroke.setText(Integer.toString((int)Math.round(max.getField(3) - min.getField(3))));
        }else{
            stroke.setText(formatWithPrecision(MeasurementSystemUnitManager.mmToInches(Math.round(max.getField(3) - min.getField(3))), 2));
        } 

        AnalizedDataPacket packet_i;
        AnalizedDataPacket packet_k;

        // Pairs packets mirrored around the middle of getM1. packet_i, at or below the middle,
        // supplies the velocity and one load; packet_k, at or above it, supplies the other load.
        // For seven packets the pairs are (3,3), (2,4), (1,5) and (0,6), so the first row uses the
        // middle packet twice.
        for(int i=0; i<((m1.size())/2)+1; i++){
             packet_i = m1.get(m1.size()/2-i);
             packet_k = m1.get(m1.size()/2+i);
            if(R.currentSystemOfUnits == R.measurementUnit.metric){
                tableData.add(new PeakVelocityData(String.format("%.1f", packet_i.getField(1)),String.format("%.1f", packet_i.getField(2)+f_gas),String.format("%.1f", packet_k.getField(2)+f_gas), String.format("%.1f", packet_i.getField(3)) , String.format("%.1f", packet_k.getField(3))));
            }else{
                tableData.add(new PeakVelocityData(String.format("%.2f", MeasurementSystemUnitManager.mmPerSecondToInchesPerSecond(packet_i.getField(1))),String.format("%.1f", MeasurementSystemUnitManager.newtonToPoundForce(packet_i.getField(2)+f_gas)),String.format("%.1f", MeasurementSystemUnitManager.newtonToPoundForce(packet_k.getField(2)+f_gas)), String.format("%.1f", packet_i.getField(3)) , String.format("%.1f", packet_k.getField(3))));
            }
        }

        //Assign table to analizeTab
        peakvelocityTable.setItems(tableData);     
    }
    
    
    
    /**
     * Attaches the displacement list to the chart, records ENERGY, colors the series, and only
     * then refills them. setData must come first, because a series has no node to style until the
     * chart shows it.
     */
    private void plotEnergyColor(int velocityFilter){           
        xAxisTop.setLabel(R.bundle.getString("Analize_Chart_Displacement_Xaxis_Label"));
        yAxisTop.setLabel(R.bundle.getString("Analize_Chart_Displacement_Yaxis_Label"));
        xAxisTop.setAutoRanging(true);
        
                ScatterChartTop.setData(dataSeriesObservableArrayListDisplacementFiltered);
                R.tabAnalizedStatus.setChartLoaded(TabAnalizeStatus.chartsType.ENERGY);
                loadedChart = loadedChartType.ENERGY;
                changeLineColor();
                updateDataModelEnergy(velocityFilter);
    }

    /**
     * Applies styleArray[i] to series i of the list for the current view. getNode() must not be
     * null, which is why both plot methods call setData before this.
     */
    private void changeLineColor() {
        if(loadedChart == loadedChartType.ENERGY){
            for(int i=0; i < dataSeriesObservableArrayListDisplacementFiltered.size(); i++){
                dataSeriesObservableArrayListDisplacementFiltered.get(i).getNode().setStyle(styleArray[i]);
            }
        }
        if(loadedChart == loadedChartType.HYSTERESIS){
            for(int i=0; i < dataSeriesObservableArrayListHysteresisFiltered.size(); i++){
                dataSeriesObservableArrayListHysteresisFiltered.get(i).getNode().setStyle(styleArray[i]);
            }
        }
    }

    /**
     * The hysteresis counterpart of plotEnergyColor, in the same order: attach the list, record
     * HYSTERESIS, color the series, then refill them.
     */
    private void plotHysteresisAnalsisColor(int velocityFilter){
        xAxisTop.setLabel(R.bundle.getString("Analize_Chart_Velocity_Xaxis_Label"));
        yAxisTop.setLabel(R.bundle.getString("Analize_Chart_Velocity_Yaxis_Label"));
        xAxisTop.setAutoRanging(true); 
        
                //Update Chart
                ScatterChartTop.setData(dataSeriesObservableArrayListHysteresisFiltered);
                R.tabAnalizedStatus.setChartLoaded(TabAnalizeStatus.chartsType.HYSTERESIS);
                loadedChart = loadedChartType.HYSTERESIS;

                changeLineColor();
                updateDataModelHysteresis(velocityFilter);
    }
    
    private void plotHysteresisAnalsis(int velocityFilter){
        xAxisTop.setLabel(R.bundle.getString("Analize_Chart_Velocity_Xaxis_Label"));
        yAxisTop.setLabel(R.bundle.getString("Analize_Chart_Velocity_Yaxis_Label"));
        xAxisTop.setAutoRanging(true);        
        //Get current analized data (unit: mm)
        ArrayList<AnalizedDataPacket> m2 = R.resultsAnalize.getM2();
        if(gasCheckBox.isSelected()){
            for(int i=0; i < m2.size(); i++){
                if(velocityFilter == 0 || m2.get(i).getField(2) == velocityFilter){
                    dataSeriesTop3.getData().add(new XYChart.Data<>(m2.get(i).getField(4), m2.get(i).getField(6)));
                }
            } 
        }else{
           for(int i=0; i < m2.size(); i++){
                if(velocityFilter == 0 || m2.get(i).getField(2) == velocityFilter){
                    dataSeriesTop3.getData().add(new XYChart.Data<>(m2.get(i).getField(4), m2.get(i).getField(6)-m2.get(i).getField(8)));
                }
            }  
        }
        dataSeriesTop3.getData().stream().forEach((d) -> {
            Tooltip customTooltip = new Tooltip(String.format("%2.1f [N] \n %2.1f [mm/s]", d.getYValue().doubleValue(), d.getXValue().doubleValue()));  
            Tooltip.install(d.getNode(), customTooltip);
        });

        R.tabAnalizedStatus.setChartLoaded(TabAnalizeStatus.chartsType.HYSTERESIS);

    }

    /**
     * Writes the note text back into the loaded log. The lines of currentLoadedLogfile are read,
     * the first 20 are replaced by the note lines, the whole is written to inputData.txt, and the
     * result is copied over currentLoadedLogfile, so its samples are kept whatever was loaded
     * since. loadTestLog enables this button and sets currentLoadedLogfile together, and disables
     * it when a load fails. An alert reports success or failure.
     */
    @FXML
    protected void handleUpdateLogFileButtonAction(ActionEvent event) {
        
        File sourceFile = new File(OsManager.separatorsToSystem(".\\inputData.txt")); 
        int noteLines = 20;
        String updateMessage;
        try {            
            //Read the loaded log file
            StringBuilder sb = new StringBuilder();
            try (Stream<String> stream = Files.lines(currentLoadedLogfile.toPath(), StandardCharsets.ISO_8859_1)) {
                // ISO-8859-1 maps every byte to a character, so decoding cannot fail on unexpected
                // bytes.
                stream.iterator().forEachRemaining(s -> sb.append(s).append("\r\n") );
            }
            String [] inputLogFileContentArr = sb.toString().split("(?<=\n)");
            String [] noteTextAreaArr = noteTextArea.getText().split("\n");              
            int noteLineCount = (noteTextAreaArr.length<noteLines)?noteTextAreaArr.length:noteLines;
            
            for(int i=0; i<noteLineCount; i++){
                inputLogFileContentArr[i] = noteTextAreaArr[i]+"\n";
            }
            for(int i=noteLineCount; i<noteLines; i++){
                inputLogFileContentArr[i] = "\n";
            }
            //Scrivo tutta la array di String sul file, con gli appostiti line separator
            try (PrintWriter pw = new PrintWriter(new FileOutputStream(sourceFile, false))) {
                for(int i=0; i<(inputLogFileContentArr.length); i++){
                    pw.print(inputLogFileContentArr[i]);

                }
            }
         
            //Copy the updated input data back to the loaded log file
            Files.copy(sourceFile.toPath(),currentLoadedLogfile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            updateMessage="Log file successfully updated";
         
        } catch (IOException ex) {
            R.logger.log(Level.SEVERE, null, ex);
            updateMessage="Log file update failed";
        }
        //Show acknowledge window
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        // The alert's stage is fetched only so its window icon can be set from icon.png next to
        // this class.
        Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
        alert.setTitle(" File Updade");
        alert.setHeaderText(null);
        alert.setContentText(updateMessage);
        //Custom icon
        stage.getIcons().add(new javafx.scene.image.Image(this.getClass().getResource("icon.png").toString()));
        //Mostra la finestra e non avanti se non la chiudo
        alert.showAndWait();
        
        
    }
    
    @FXML
    protected void handleLoadButtonAction(ActionEvent event) {
        
        // A cancelled dialog returns null, which loadTestLog ignores.
        File file = showFileChooserDialog(R.bundle.getString("Analize_FileChooser_Title"));
        loadTestLog(file);
    }

    protected void loadMultipleTestLog(File file) {
    }
    
    /**
     * Runs the whole load: reset the UI, analyze the file, then on success set the flag and show
     * the name without its last extension ("run.01.ukd" becomes "run.01"). It then rebuilds all
     * three data models with filter 0, draws the peak view and enables log updates. On failure the
     * results and UI are cleared and log updates disabled. The flag is set before plotAnalizedData
     * so the listener it triggers may redraw.
     */
    protected void loadTestLog(File file) {
        if(file != null){           
            resetIndicatorsAndTable();

            if(analizeDataLoFile(file)){
                R.tabAnalizedStatus.logSuccessfullyLoadedAndAnalized = true;

                //Assign filename to label and plot analized data
                String name = file.getName();
                int pos = name.lastIndexOf(".");
                if (pos > 0) {
                    name = name.substring(0, pos);
                }
                fileName.setText(name);

                updateDataModelPeackVelocity();
                updateDataModelEnergy(0);
                updateDataModelHysteresis(0);

                plotAnalizedData();
                updateLogButton.setDisable(false);
                currentLoadedLogfile = file;
            }else{
                // Clearing the results keeps values from an earlier log out of any later export or
                // redraw.
                R.resultsAnalize.clear();
                R.tabAnalizedStatus.logSuccessfullyLoadedAndAnalized = false;
                resetIndicatorsAndTable();
                fileName.setText("");
                updateLogButton.setDisable(true);
            }
        }        
    }
    
    /**
     * Opens a *.ukd open dialog in the folder remembered in preferences. If the remembered folder
     * no longer exists, no initial directory is set; user.home is used only when nothing is
     * stored. A chosen file's parent folder is saved for next time.
     */
    protected File showFileChooserDialog(String title) {  
        
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(title);
        
        File lastOpenedFilePath = getLogFilePath();
        if(lastOpenedFilePath != null){
            if (Files.exists(lastOpenedFilePath.toPath()) ) {
                fileChooser.setInitialDirectory(lastOpenedFilePath);
            }
        }else{
            //Set to user directory or go to last saved folder
            fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
        }

        //Set extension filter
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("UKD files (*.ukd)", "*.ukd");
        fileChooser.getExtensionFilters().add(extFilter);
        
        //Prompt user to select a file
        File file = fileChooser.showOpenDialog(R.applicationStage);
        
        if(file != null){
            setLogFilePath(file);
        }         
        return file;
    }
    
    /**
     * Reads the remembered load folder from the user preferences node for JavaFXApplication's
     * package, under the key "filePath". Null means nothing has been stored yet.
     */
    public File getLogFilePath() {
        Preferences prefs = Preferences.userNodeForPackage(JavaFXApplication.class);
        String filePath = prefs.get("filePath", null);
        if (filePath != null) {
            return new File(filePath);
        } else {
            return null;
        }
    }
    
    /**
     * Stores the parent folder of the chosen file, not the file itself, so the dialog reopens in
     * that folder. Null removes the key.
     */
    public void setLogFilePath(File file) {
        Preferences prefs = Preferences.userNodeForPackage(JavaFXApplication.class);
        if (file != null) {
            prefs.put("filePath", file.getParent());
        } else {
            prefs.remove("filePath");
        }
    }
    
    /**
     * Deletes the old inputData.txt and output files, copies the chosen log to inputData.txt and
     * splits it into inputNote.txt (first 20 lines, also appended to the notes area) and
     * inputLog.txt (the rest). It then runs analize1 and analize2 on inputLog.txt and imports both
     * outputs. Any failure sets analysis to false, and the return value and the loaded flag always
     * agree.
     */
    protected boolean analizeDataLoFile(File file) {
        boolean analysis = true;                    
        //Copy input file in current folder
        final Path inputDataPath = file.toPath();
        final Path currentPathInputFile = new File(OsManager.separatorsToSystem(".\\inputData.txt")).toPath();
        File fileInputData = new File(OsManager.separatorsToSystem(".\\inputData.txt"));
        if(fileInputData.exists()){
            fileInputData.setExecutable(true);
            fileInputData.setReadable(true);
            fileInputData.setWritable(true);
        }else{
            R.logger.log(Level.SEVERE, "File inputData.txt not found.");
        }
       
        //Clear old input and old output
        try {
            Files.deleteIfExists(new File(OsManager.separatorsToSystem(".\\inputData.txt")).toPath());
        } catch (IOException ex) {
            R.logger.log(Level.SEVERE, "Can not delete inputData.txt", ex);
        }
        try {
            // The old outputs are deleted before the programs run, so the existence check at the
            // end reflects only this run.
            Files.deleteIfExists(new File(OsManager.separatorsToSystem(".\\outputData1.txt")).toPath());
            Files.deleteIfExists(new File(OsManager.separatorsToSystem(".\\outputData2.txt")).toPath());
        } catch (IOException ex) {
            R.logger.log(Level.SEVERE, null, ex);
        }
             
         
        try {
            Files.copy(inputDataPath, currentPathInputFile, StandardCopyOption.REPLACE_EXISTING);                                                       
            //Read the copied input data file
        
            StringBuilder sb = new StringBuilder();
            try (Stream<String> stream = Files.lines(currentPathInputFile, StandardCharsets.ISO_8859_1)) {
                stream.iterator().forEachRemaining(s -> sb.append(s).append("\r\n") );
            }
            String [] logLines = sb.toString().split("\r\n");
                
            //Prendo le prime 20 righe del file e scrivo il file inputNote.txt
            //I noteLines righe rappresentano le note
            int noteLines = 20;
            
            // The first noteLines lines go both to inputNote.txt and to the notes area, so the
            // area mirrors the block that the update button later writes back. The loop indexes
            // logLines directly, so the log needs at least 20 lines.
            File noteFile = new File(OsManager.separatorsToSystem(".\\inputNote.txt"));
            try (PrintWriter pwNote = new PrintWriter(new FileOutputStream(noteFile))) {
                for(int i=0; i<noteLines; i++){
                    pwNote.print(logLines[i]+"\r\n");
                    noteTextArea.appendText(logLines[i]+"\n");
                }
            }
            
            //Prendo dalla 21 alla fine e scrivo il file inputLog.txt, senza le righe con note
            File logFile = new File(OsManager.separatorsToSystem(".\\inputLog.txt"));
            try (PrintWriter pw = new PrintWriter(new FileOutputStream(logFile))) {
                for(int i=noteLines; i<(logLines.length); i++){
                    pw.print(logLines[i]+"\r\n");
                }
            }
                              
            //Create new process.
                try {
                Process proc;
                // On Windows the program runs through cmd /C with a single command string,
                // resolved from the working directory. Elsewhere ./analize1 starts directly with
                // relative paths. Standard error joins standard output, which is read to its end
                // and closed before waitFor, so the child cannot block on a full pipe; the lines
                // are discarded.
                if(OsManager.getOsType() == OsManager.osTypes.windows){
                     //1° script
                    String[] arguments = new String[] { "cmd", "/C", "analize1.exe inputLog.txt outputData1.txt" };    
                    proc = new ProcessBuilder(arguments).redirectErrorStream(true).start();

                    //Wait for the process to finish
                    InputStreamReader isr = new InputStreamReader(proc.getInputStream());
                    BufferedReader br = new BufferedReader(isr);

                    String line;           
                    while ((line = br.readLine()) != null);
                    br.close();

                    proc.waitFor();
                }else{
                    //1° script
                    String[] arguments = new String[] { "./analize1", "./inputLog.txt", "./outputData1.txt" };
                    proc = new ProcessBuilder(arguments).redirectErrorStream(true).start();

                    //Wait for the process to finish
                    InputStreamReader isr = new InputStreamReader(proc.getInputStream());
                    BufferedReader br = new BufferedReader(isr);

                    String line;             
                    while ((line = br.readLine()) != null);
                    br.close();

                    proc.waitFor();
                }
                
            } catch (IOException | InterruptedException ex) {     
                R.logger.log(Level.SEVERE, "Input File 1 Not Analyzed", ex);
                analysis = false;
            }

            //Create new process
            try {
                // The second program follows the same pattern and writes outputData2.txt. It runs
                // even if the first one failed, because each program has its own catch.
                Process proc;
                if(OsManager.getOsType() == OsManager.osTypes.windows){
                    //2° script
                    String[] arguments = new String[] { "cmd", "/C", "analize2.exe inputLog.txt outputData2.txt" };
                    proc = new ProcessBuilder(arguments).redirectErrorStream(true).start();

                    //Wait for the process to finish
                    InputStreamReader isr = new InputStreamReader(proc.getInputStream());
                    BufferedReader br = new BufferedReader(isr);

                    String line;             
                    while ((line = br.readLine()) != null);
                    br.close();

                    proc.waitFor();
                }else{
                    String[] arguments = new String[] { "./analize2", "./inputLog.txt", "./outputData2.txt" };
                    proc = new ProcessBuilder(arguments).redirectErrorStream(true).start();

                    //2° script
                    //Wait for the process to finish
                    InputStreamReader isr = new InputStreamReader(proc.getInputStream());
                    BufferedReader br = new BufferedReader(isr);

                    String line;             
                    while ((line = br.readLine()) != null);
                    br.close();

                    proc.waitFor();
                }
                
            } catch (IOException | InterruptedException ex) {
                R.logger.log(Level.SEVERE, "Input File Not Analyzed", ex);
                analysis = false;
            }
            
            
        } catch (IOException ex) {
            R.logger.log(Level.SEVERE, null, ex);
            analysis = false;
        }
        

         
        //Controllo se i due file di output esistono
        try{
            // Both output files must exist, checked without following links; a missing one means a
            // program failed. A SecurityException from the check also counts as a failure.
            final Path outputDataPath1 = new File(OsManager.separatorsToSystem(".\\outputData1.txt")).toPath();
            final Path outputDataPath2 = new File(OsManager.separatorsToSystem(".\\outputData2.txt")).toPath();
            if(!Files.exists(outputDataPath1, LinkOption.NOFOLLOW_LINKS) || !Files.exists(outputDataPath2, LinkOption.NOFOLLOW_LINKS)){
                R.logger.log(Level.SEVERE, "Script ANALIZE1 or ANALIZE2 failed!!!");
                analysis = false;
            }
        } catch (SecurityException e) {
            analysis = false;
            R.logger.log(Level.SEVERE, "Security exception", e);
            }

        if(analysis == false){
            R.tabAnalizedStatus.logSuccessfullyLoadedAndAnalized = false;
            return false;
        }else{
            // Only now, with both outputs present, are they imported into R.resultsAnalize.
            R.resultsAnalize.importData(new File(OsManager.separatorsToSystem(".\\outputData1.txt")), new File(OsManager.separatorsToSystem(".\\outputData2.txt")));
            R.tabAnalizedStatus.logSuccessfullyLoadedAndAnalized = true;
            return true;
     
        }
        
    }
    
    /**
     * A CSV save dialog that remembers its own export folder under "exportFilePath", separate from
     * the load folder. The initial name is the shown file name plus the given suffix, for example
     * "run_table" for "run" and "_table".
     */
    protected File showFileToSaveChooserDialog(String fileNameSuffix) {  
       
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Save test to file");
        
        File lastOpenedFilePath = getExportLogFilePath();
        if(lastOpenedFilePath != null){
            if (Files.exists(lastOpenedFilePath.toPath()) ) {
                fileChooser.setInitialDirectory(lastOpenedFilePath);
            }
        }else{
            //Set to user directory or go to last saved folder
            fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
        }

        //Set extension filter
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("CSV files (*csv)", "*.csv");
        fileChooser.getExtensionFilters().add(extFilter);
        
        String initialFileName = fileName.getText() + fileNameSuffix;
        
        fileChooser.setInitialFileName(initialFileName);
        
        //Prompt user to select a file
        File file = fileChooser.showSaveDialog(R.applicationStage);
        
        if(file!=null){
            setExportLogFilePath(file);
        }         
        return file;
    }
    
    /**
     * A PDF save dialog with the same export-folder memory. The initial name is the shown file
     * name cut at its first dot, so "run.01" becomes "run".
     */
    protected File showSaveSnapshotChooserDialog() {           
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Export to pdf");
        
        File lastOpenedFilePath = getExportLogFilePath();
        if(lastOpenedFilePath != null){
            if (Files.exists(lastOpenedFilePath.toPath()) ) {
                fileChooser.setInitialDirectory(lastOpenedFilePath);
            }
        }else{
            //Set to user directory or go to last saved folder
            fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
        }

        //Set extension filter
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("PDF files (*.pdf)", "*.pdf");
        fileChooser.getExtensionFilters().add(extFilter);
        
        String initialFileName = fileName.getText();
        int iend = initialFileName.indexOf(".");
        if (iend != -1) 
        {
            initialFileName = initialFileName.substring(0, iend);
        }
        
        fileChooser.setInitialFileName(initialFileName);
        
        //Prompt user to select a file
        File file = fileChooser.showSaveDialog(R.applicationStage);
        
        if(file!=null){
            setExportLogFilePath(file);
        }         
        return file;
    }
    
    /**
     * The export-folder counterpart of getLogFilePath, read from the key "exportFilePath".
     */
    public File getExportLogFilePath() {
        Preferences prefs = Preferences.userNodeForPackage(JavaFXApplication.class);
        String filePath = prefs.get("exportFilePath", null);
        if (filePath != null) {
            return new File(filePath);
        } else {
            return null;
        }
    }
    
    /**
     * Stores the parent folder of the export target under "exportFilePath". Null removes the key.
     */
    public void setExportLogFilePath(File file) {
        Preferences prefs = Preferences.userNodeForPackage(JavaFXApplication.class);
        if (file != null) {
            prefs.put("exportFilePath", file.getParent());
        } else {
            prefs.remove("exportFilePath");
        }
    }

}
