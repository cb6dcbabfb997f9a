/*
 * Runs the monitoring tab. Its handlers read the connection and test state from R.tabBaseStatus
 * and R.footerPanelStatus, ask for confirmation in dialogs, and send mount, place, offset, start,
 * stop and speed commands through Hal. While a test runs, a 75 ms Timeline polls R.logBase for
 * packets newer than the lastDataPacket anchor. It plots filtered force against time and against
 * position, keeping both force axes at least ±yBaseAxisSize wide. initialize must run first to
 * build the series and the Timeline; a start then calls resetGraph before play, and the Timeline
 * stops itself once the test flag is cleared.
 */
package dradaNia;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.util.Duration;

/**
 * FXML Controller per la pagina di monitoraggio.
 *
 * initialize è il primo metodo chiamato dopo la "load" del FXML loader;
 * da qui in poi la classe si muove solo per GUI action.
 */
public class FXMLTabBaseController implements Initializable {

    /**
     * zona FXML objects
     */
    @FXML
    private CheckBox saveCheckBox;
    @FXML
    private TextField strokeTextField;
    @FXML
    private TextField gasTextField;
    @FXML
    private TextField temperatureTextField;
    @FXML
    private TextField measuredSpeedText;
    @FXML
    private TextField maxSpeedTextField;
    @FXML
    private TextField minSpeedTextField;
    @FXML
    private Button startButton;
    @FXML
    private Slider speedSlider;
    @FXML
    private TitledPane topTitledPane;
    @FXML
    private TitledPane bottomTitledPane;
    @FXML
    private LineChart<Number, Number> forceVsTimeGraph;
    @FXML
    private LineChart<Number, Number> forceVsPositionGraph;
    @FXML
    private NumberAxis xAxis;
    @FXML
    private NumberAxis yAxis;
    @FXML
    private NumberAxis xAxis2;
    @FXML
    private NumberAxis yAxis2;

    /**
     * zona GUI vars
     */
    private Double maxY = new Double(0);
    /**
     * minY, and maxY above it, hold the extreme filtered force over the points shown after the
     * last refresh. plotTime rounds them to the nearest 10 for the min/max text fields on the
     * following refresh, so those fields lag one 75 ms cycle behind the axes.
     */
    private Double minY = new Double(0);

    /**
     * zona global vars
     */
    static final int CHART_TIME_RESOLTION = 500  ;

    /**
     * zona Charts vars
     */
    //sets of samples to be plotted
    private XYChart.Series<Number, Number> forceFilteredDataSeries;
    /**
     * Time-chart series pair with forceFilteredDataSeries above. The series ending in 2 belong to
     * the position chart, and forceCurrentSample2 holds only the latest sample as a single point.
     */
    private XYChart.Series<Number, Number> forceRealDataSeries;
    private XYChart.Series<Number, Number> forceFilteredDataSeries2;
    private XYChart.Series<Number, Number> forceRealDataSeries2;
    private XYChart.Series<Number, Number> forceCurrentSample2;
    
    //periodic refresh of the data series
    private Timeline animation;

    /**
     * Scratch values for the packet being plotted. plotTime rewrites them for every packet and
     * converts them in place when the imperial system is active.
     */
    private double forceFiltered = 0;
    private double forceReal = 0;
    private double speed = 0;
    private double position = 0;
    private double positionFiltered = 0;
    private double sampleTime = 0;

    //axis sizes
    private double yBaseAxisSize;
    /**
     * Tick spacing for both force axes: 250 in metric, or its newton-to-pound-force conversion in
     * imperial.
     */
    private double forceGraphTickUnit_N = 250;

    //Limits
    double maxYaxis = 0;
    /**
     * maxYaxis and minYaxis are recomputed from zero on each refresh and then widened to
     * ±yBaseAxisSize before being applied to the axes.
     */
    double minYaxis = 0;
    private double systemTime = 0;

    //Points counter
    private int chartPointCounter = 0;
    /**
     * chartPointCounter counts every packet plotted since the last resetGraph and drives trimming
     * of the filtered series. chartCurrentPointCounter counts current-sample points so the marker
     * series keeps just one.
     */
    private int chartCurrentPointCounter = 0;
    /**
     * Anchor for incremental plotting: plotTime fetches only packets after this one's index. An
     * index of -1, set by resetGraph, means the anchor must be re-taken before plotting resumes.
     * It is assigned when the controller is constructed, before initialize runs.
     */
    private DbDataPacket lastDataPacket=R.logBase.getLastDataPacket();

    /**
     * WARNING: modifica il ritardo con cui viene mostrato il TipText (100 milli secondi)
     *
     * @param tooltip
     */
    public static void hackTooltipStartTiming(Tooltip tooltip) {
        // Reads the tooltip's private BEHAVIOR field by reflection, then that object's
        // activationTimer field. It replaces the timer's key frames with a single 100 ms frame, so
        // the tip appears after 100 ms.
        try {
            Field fieldBehavior = tooltip.getClass().getDeclaredField("BEHAVIOR");
            fieldBehavior.setAccessible(true);
            Object objBehavior = fieldBehavior.get(tooltip);

            Field fieldTimer = objBehavior.getClass().getDeclaredField("activationTimer");
            fieldTimer.setAccessible(true);
            Timeline objTimer = (Timeline) fieldTimer.get(objBehavior);

            objTimer.getKeyFrames().clear();
            objTimer.getKeyFrames().add(new KeyFrame(new javafx.util.Duration(100)));
        } catch (Exception e) {
            // Any reflection failure, such as a missing field or denied access, is only printed;
            // the tooltip keeps its normal delay and the caller continues.
            e.printStackTrace();
        }
    }

    /**
     * Nothing to do on the click: plotTime reads the check box on every tick, and while it is
     * ticked subtracts the gas force measured by Offset from the force it plots.
     *
     * @param event
     */
    @FXML
    protected void handleSottraiSpintaGasButtonAction(ActionEvent event) {
        if (saveCheckBox.isSelected()) {
        }
    }

    /**
     * Minus button, active only while a test is in progress: it lowers the reference speed, moves
     * the slider to match, then sends the new integer reference through Hal. Outside a test the
     * click does nothing.
     */
    @FXML
    protected void handleSpeedMinusButtonAction(ActionEvent event) {
        if (R.tabBaseStatus.getTestInProgress()) {
            R.tabBaseStatus.decSpeed();
            updateSlider();
            Hal.updateSpeedCommand(R.tabBaseStatus.getRefSpeedInteger().getValue());
        }
    }

    /**
     * Mirror of the minus handler: it raises the reference speed with the same guard and the same
     * update-then-send order.
     */
    @FXML
    protected void handleSpeedPlusButtonAction(ActionEvent event) {
        if (R.tabBaseStatus.getTestInProgress()) {
            R.tabBaseStatus.incSpeed();
            updateSlider();
            Hal.updateSpeedCommand(R.tabBaseStatus.getRefSpeedInteger().getValue());
        }
    }

    /**
     * Fires repeatedly during a drag, so every intermediate slider position is sent as a speed
     * command while a test runs.
     */
    @FXML
    protected void handleSpeedSliderOnMouseDragged(MouseEvent event) {
        /*This method is called while the mouse drags the slider */
        if (R.tabBaseStatus.getTestInProgress()) {
            // The slider's double value is rounded to an int before storing, e.g. 412.6 becomes
            // 413.
            R.tabBaseStatus.setRefSpeed((int) Math.round(speedSlider.getValue()));
            Hal.updateSpeedCommand(R.tabBaseStatus.getRefSpeedInteger().getValue());
        }
    }

    /**
     * Mount button: refuses while a test runs, shows a notice when not connected, and otherwise
     * asks for confirmation before sending mountCommand. Every branch uses the same Dialog and
     * sets its window icon.
     */
    @FXML
    protected void handleMountButtonAction(ActionEvent event) {
        Dialog<ButtonType> dialog = new Dialog<>();
        // The dialog pane's window is a Stage, taken before showing so the icon can be added to
        // it.
        Stage stage = (Stage) dialog.getDialogPane().getScene().getWindow();

        //check se è in corso un test
        if (!R.tabBaseStatus.getTestInProgress()) {
            if (R.footerPanelStatus.getStatusIsConnected()) {
                dialog.setTitle(R.bundle.getString("Monitoring_MountBut_Dialog_Connected_Title"));
                dialog.setHeaderText(R.bundle.getString("Monitoring_MountBut_Dialog_Connected_HeaderText"));
                dialog.setContentText(R.bundle.getString("Monitoring_MountBut_Dialog_Connected_ContentText"));
                dialog.setGraphic(new ImageView(this.getClass().getResource("mountStart.jpg").toString()));

                ButtonType procediButtonType = new ButtonType("OK", ButtonBar.ButtonData.OK_DONE);
                ButtonType cancelButtonType = new ButtonType("CANCEL", ButtonBar.ButtonData.CANCEL_CLOSE);

                dialog.getDialogPane().getButtonTypes().addAll(procediButtonType, cancelButtonType);
                stage.getIcons().add(new Image(this.getClass().getResource("icon.png").toString()));

                Optional<ButtonType> result = dialog.showAndWait();
                // Only the explicit OK button sends the command; CANCEL leaves the bench
                // untouched.
                if (result.get() == procediButtonType) {
                    Hal.mountCommand();
                }
            } else {
                dialog.setTitle(R.bundle.getString("Monitoring_MountButtonAction_Dialog_NotConnected_Title"));
                dialog.setHeaderText(R.bundle.getString("Monitoring_MountButtonAction_Dialog_NotConnected_HeaderText"));
                dialog.setContentText(R.bundle.getString("Monitoring_MountButtonAction_Dialog_NotConnected_ContentText"));
                dialog.setGraphic(new ImageView(this.getClass().getResource("dialogNoConnectioImage.jpg").toString()));

                dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK);
                stage.getIcons().add(new Image(this.getClass().getResource("icon.png").toString()));

                dialog.showAndWait();
            }
        } else {
            dialog.setTitle(R.bundle.getString("Monitoring_MountButtonAction_Dialog_TestInProgress_Title"));
            dialog.setHeaderText(R.bundle.getString("Monitoring_MountButtonAction_Dialog_TestInProgress_HeaderText"));
            dialog.setContentText(R.bundle.getString("Monitoring_MountButtonAction_Dialog_TestInProgress_ContentText"));
            dialog.setGraphic(new ImageView(this.getClass().getResource("mountStart.jpg").toString()));

            dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK);
            stage.getIcons().add(new Image(this.getClass().getResource("icon.png").toString()));

            dialog.showAndWait();
        }
    }

    /**
     * Place button: unlike mount it checks only the connection, not whether a test is in progress.
     * Its texts are fixed English strings rather than bundle keys.
     */
    @FXML
    protected void handlePlaceButtonAction(ActionEvent event) {
        Dialog<ButtonType> dialog = new Dialog<>();
        Stage stage = (Stage) dialog.getDialogPane().getScene().getWindow();

        if (R.footerPanelStatus.getStatusIsConnected()) {
            dialog.setTitle("Attention!!!");
            dialog.setHeaderText("SuspensionDyno will move the Dynamometer to lowest point");
            dialog.setContentText("Press OK to procede, otherwise press CANCEL");
            dialog.setGraphic(new ImageView(this.getClass().getResource("place.jpg").toString()));

            ButtonType procediButtonType = new ButtonType("OK", ButtonBar.ButtonData.OK_DONE);
            ButtonType cancelButtonType = new ButtonType("CANCEL", ButtonBar.ButtonData.CANCEL_CLOSE);

            dialog.getDialogPane().getButtonTypes().addAll(procediButtonType, cancelButtonType);
            stage.getIcons().add(new Image(this.getClass().getResource("icon.png").toString()));

            Optional<ButtonType> result = dialog.showAndWait();
            // A confirmed dialog sends lowCommand; any other button does nothing.
            if (result.get() == procediButtonType) {
                Hal.lowCommand();
            }
        } else {
            dialog.setTitle("Attention!!!");
            dialog.setHeaderText("No connection ");
            dialog.setContentText("Please check usb connection, select a COM port and try again");
            dialog.setGraphic(new ImageView(this.getClass().getResource("dialogNoConnectioImage.jpg").toString()));

            dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK);
            stage.getIcons().add(new Image(this.getClass().getResource("icon.png").toString()));

            dialog.showAndWait();
        }
    }

    /**
     * Sends the offset command at once, with no connection or test check and no dialog.
     */
    @FXML
    protected void handleOffsetButtonAction(ActionEvent event) {
        Hal.offsetCommand();
    }

    /**
     * The same button starts and stops a test, chosen by the test-in-progress flag. Its label
     * follows R.tabBaseStatus through the binding made in initialize.
     */
    @FXML /* Start (STOP) button is PRESSED!*/
    protected void handleStartButtonAction(ActionEvent event) throws InterruptedException {
        if (R.tabBaseStatus.getTestInProgress()) {
            // Stopping sends stopCommand, clears the flag and halts the refresh Timeline; the
            // plotted data stay on screen until the next start.
            Hal.stopCommand();
            R.tabBaseStatus.setTestInProgress(false);
            stop();
        } else {
            /* begin test*/
            Dialog<ButtonType> dialog = new Dialog<>();
            Stage stage = (Stage) dialog.getDialogPane().getScene().getWindow();
            // A stroke string of exactly "0" routes to the not-mounted notice below; any other
            // value with a live connection allows the start.
            if (R.footerPanelStatus.getStatusIsConnected() && !"0".equals(R.tabBaseStatus.getStrokeString().getValue())) {
                dialog.setTitle(R.bundle.getString("Monitoring_StartBut_Dialog_MountOk_Title"));
                dialog.setHeaderText(R.bundle.getString("Monitoring_StartBut_Dialog_MountOk_HeaderText"));
                dialog.setContentText(R.bundle.getString("Monitoring_StartBut_Dialog_MountOk_ContentText"));
                dialog.setGraphic(new ImageView(this.getClass().getResource("start.jpg").toString()));

                ButtonType procediButtonType = new ButtonType("OK", ButtonBar.ButtonData.OK_DONE);
                ButtonType cancelButtonType = new ButtonType("CANCEL", ButtonBar.ButtonData.CANCEL_CLOSE);

                dialog.getDialogPane().getButtonTypes().addAll(procediButtonType, cancelButtonType);
                stage.getIcons().add(new Image(this.getClass().getResource("icon.png").toString()));

                Optional<ButtonType> result = dialog.showAndWait();

                if (result.get() == procediButtonType) {
                    R.logBase.clearDatabase();
                    // The stroke is sent first, then the FX thread sleeps 200 ms before
                    // startCommand, so the UI is blocked for that time.
                    Hal.setStroke(R.tabBaseStatus.getStrokeString().getValue());
                    Thread.sleep(200);
                    // The reference speed is set to 0 before startCommand, which sends it, and the
                    // slider is then moved to match.
                    R.tabBaseStatus.setRefSpeed(0);
                    Hal.startCommand(R.tabBaseStatus.getRefSpeedInteger().getValue());
                    R.tabBaseStatus.setTestInProgress(true);
                    updateSlider();
                    // resetGraph must run before play so the first refresh starts from cleared
                    // charts and a lastDataPacket marked for re-anchoring.
                    resetGraph();
                    play();
                }
            } else if (R.footerPanelStatus.getStatusIsConnected() && "0".equals(R.tabBaseStatus.getStrokeString().getValue())) {
                // Connected but stroke still "0": an OK-only notice, with no command sent.
                dialog.setTitle(R.bundle.getString("Monitoring_StartBut_Dialog_MountNok_Title"));
                dialog.setHeaderText(R.bundle.getString("Monitoring_StartBut_Dialog_MountNok_HeaderText"));
                dialog.setContentText(R.bundle.getString("Monitoring_StartBut_Dialog_MountNok_ContentText"));

                dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK);
                stage.getIcons().add(new Image(this.getClass().getResource("icon.png").toString()));

                dialog.showAndWait();
            } else {
                // Not connected: an OK-only notice with the no-connection image.
                dialog.setTitle(R.bundle.getString("Monitoring_StartBut_Dialog_NotCon_Title"));
                dialog.setHeaderText(R.bundle.getString("Monitoring_StartBut_Dialog_NotCon_HeaderText"));
                dialog.setContentText(R.bundle.getString("Monitoring_StartBut_Dialog_NotCon_ContentText"));
                dialog.setGraphic(new ImageView(this.getClass().getResource("dialogNoConnectioImage.jpg").toString()));

                dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK);
                stage.getIcons().add(new Image(this.getClass().getResource("icon.png").toString()));

                dialog.showAndWait();
            }

        }
    }

    /**Java FX framework override 
     * 
     * @param url
     * @param rb
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Force axes span ±750 in metric, or 750 converted by newtonToPoundForce in imperial. This
        // half-range is the smallest the y axes ever shrink to during plotting.
        if (R.currentSystemOfUnits == R.measurementUnit.metric) {
            yBaseAxisSize = 750;
        } else {
            yBaseAxisSize = MeasurementSystemUnitManager.newtonToPoundForce(750);
        }

        /* Speed slider start */
        Tooltip customTooltip = new Tooltip("faster");
        // Shortens the show delay of this tooltip.
        hackTooltipStartTiming(customTooltip);
        // The stroke field and the start button label are bound one-way to R.tabBaseStatus
        // properties, so they change only through that object.
        strokeTextField.textProperty().bind(R.tabBaseStatus.getStrokeString());
        gasTextField.textProperty().bind(R.tabBaseStatus.getGas());
        // Clears the test flag so the start button first acts as start.
        R.tabBaseStatus.setTestInProgress(false);
        startButton.textProperty().bind(R.tabBaseStatus.getStartButtonProperty());
        
        
        speedSlider.setMax(R.tabBaseStatus.MAX_SPEED);
        speedSlider.setMin(R.tabBaseStatus.MIN_SPEED);
        // Integer division: (999 - 0) / 2 gives 499, so major ticks fall at 0 and 499 below the
        // 999 maximum.
        speedSlider.setMajorTickUnit((R.tabBaseStatus.MAX_SPEED - R.tabBaseStatus.MIN_SPEED) / 2);

        bottomTitledPane.setExpanded(false);

        /* buffering */
        ObservableList<XYChart.Series<Number, Number>> timeChartData = FXCollections.observableArrayList();
        ObservableList<XYChart.Series<Number, Number>> positionChartData = FXCollections.observableArrayList();
        ObservableList<XYChart.Series<Number, Number>> forceHistoryChartData = FXCollections.observableArrayList();
        /* Force vs Time Chart bindings*/

        xAxis.setForceZeroInRange(false);
        // The time chart's y range is manual, with auto-ranging off below, because plotTime sets
        // its bounds on every refresh. The x axis auto-ranges to the sample times.
        yAxis.setLowerBound(-(yBaseAxisSize));
        yAxis.setUpperBound(yBaseAxisSize);
        xAxis.setLowerBound(0);
        xAxis.setUpperBound(4);

        if (R.currentSystemOfUnits == R.measurementUnit.metric) {
            yAxis.setTickUnit(forceGraphTickUnit_N);
        } else {
            yAxis.setTickUnit(MeasurementSystemUnitManager.newtonToPoundForce(forceGraphTickUnit_N));
        }
        yAxis.setMinorTickVisible(false);
        yAxis.setAutoRanging(false);
        xAxis.setAutoRanging(true);

        /* Force Vs Position Chart bindings */
        xAxis2.setForceZeroInRange(false);
        // The position chart uses the same manual force range; its x axis, the position,
        // auto-ranges.
        yAxis2.setLowerBound(-(yBaseAxisSize));
        yAxis2.setUpperBound(yBaseAxisSize);

        yAxis2.setAutoRanging(false);
        xAxis2.setAutoRanging(true);

        if (R.currentSystemOfUnits == R.measurementUnit.metric) {
            yAxis2.setTickUnit(forceGraphTickUnit_N);

        } else {
            yAxis2.setTickUnit(MeasurementSystemUnitManager.newtonToPoundForce(forceGraphTickUnit_N));
        }
        yAxis2.setMinorTickVisible(false);
        // Position ticks every 5 units, mm or inches depending on the system.
        xAxis2.setTickUnit(5);
        xAxis2.setMinorTickVisible(false);

        //Force History bindings
        forceFilteredDataSeries = new XYChart.Series<Number, Number>();
        forceFilteredDataSeries.setName("Filtered Force");
        forceRealDataSeries = new XYChart.Series<Number, Number>();
        forceRealDataSeries.setName("Force");

        forceFilteredDataSeries2 = new XYChart.Series<Number, Number>();
        forceFilteredDataSeries2.setName("Filtered Force");

        forceRealDataSeries2 = new XYChart.Series<Number, Number>();
        forceRealDataSeries2.setName("Force");

        forceCurrentSample2 = new XYChart.Series<Number, Number>();
        forceCurrentSample2.setName("Current Sample");

        // The order within each list sets drawing order; the position chart also carries the
        // one-point current-sample series.
        timeChartData.add(forceRealDataSeries);
        timeChartData.add(forceFilteredDataSeries);
        positionChartData.add(forceRealDataSeries2);
        positionChartData.add(forceFilteredDataSeries2);
        positionChartData.add(forceCurrentSample2);

        forceVsTimeGraph.setId("forceVsTimeGraph");
        forceVsTimeGraph.setCreateSymbols(false);
        forceVsTimeGraph.setAnimated(false);
        forceVsTimeGraph.setLegendVisible(false);
        forceVsTimeGraph.setData(timeChartData);
        forceVsTimeGraph.setHorizontalGridLinesVisible(true);
        forceVsTimeGraph.setVerticalGridLinesVisible(true);
        forceVsTimeGraph.setVerticalZeroLineVisible(true);
        forceVsTimeGraph.setHorizontalZeroLineVisible(true);

        forceVsPositionGraph.setId("forceVsPositionGraph");
        forceVsPositionGraph.setCreateSymbols(false);
        // With sorting disabled, points are joined in insertion order instead of by x. A
        // back-and-forth stroke therefore draws as a force-vs-position loop rather than a zig-zag
        // along x.
        forceVsPositionGraph.setAxisSortingPolicy(LineChart.SortingPolicy.NONE);
        forceVsPositionGraph.setAnimated(false);
        forceVsPositionGraph.setLegendVisible(false);
        forceVsPositionGraph.setData(positionChartData);
        forceVsPositionGraph.setHorizontalGridLinesVisible(true);
        forceVsPositionGraph.setVerticalGridLinesVisible(true);
        forceVsPositionGraph.setVerticalZeroLineVisible(true);
        forceVsPositionGraph.setHorizontalZeroLineVisible(true);

        // Refresh loop: every 75 ms it first checks the test flag, which may stop the Timeline,
        // and then still runs plotTime for that tick.
        animation = new Timeline();
        animation.getKeyFrames()
                .add(new KeyFrame(Duration.millis(75),// refresh time
                new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent actionEvent) {
                        checkIfTestInProgress();
                        plotTime();

                    }
                },
                new KeyValue[0]));
        // INDEFINITE repeats the single frame until stop(); play() and stop() in this class are
        // its only switches.
        animation.setCycleCount(Animation.INDEFINITE);
    }

    /**
     * Runs on each tick before plotting. If the test flag has been cleared, it stops the Timeline
     * and sets the start button text back to the bundle's start label, and a later play() starts
     * it again.
     */
    private void checkIfTestInProgress() {
        //chiamata dopo il tempo fissato di refresh time
        if (!R.tabBaseStatus.getTestInProgress()) {
            stop();
            R.tabBaseStatus.setStartButtonProperty(R.bundle.getString("Monitoring_Button_Start"));
            if (R.tabBaseStatus.getTestSuccessfullyEnded() || R.tabBaseStatus.getTestStopReason() == TabBaseStatus.StopReasonType.OVERLOAD) {
            }
        }

    }

    /**
     * Pushes the stored integer reference speed into the slider. It is called after every button
     * change and after a start, since the slider is not bound to the status object.
     */
    public void updateSlider() {
        speedSlider.setValue(R.tabBaseStatus.getRefSpeedInteger().getValue());
    }

    private void nextTime() {
    }

    /**
     * Incremental plotter run every tick. When the newest logged packet is past the lastDataPacket
     * anchor, it refreshes the readouts, moves the current-sample marker, appends the packets in
     * between to the filtered series, and recomputes both force axes.
     */
    private void plotTime() {
        DbDataPacket mostRecentDataPacket = R.logBase.getLastDataPacket();

        // After resetGraph the anchor index is -1. Once the log holds a packet with index above 1,
        // the anchor is re-taken from getLastDataPacket(0) so plotting can start.
        if (mostRecentDataPacket.getIdx() > 1 && lastDataPacket.getIdx() ==-1) {
            lastDataPacket= R.logBase.getLastDataPacket(0);
        }
        // Plots only when the newest index is beyond the anchor and neither is -1. For example,
        // anchor 120 and newest 135 proceeds, while newest 120 skips the whole tick.
        if ((mostRecentDataPacket.getIdx() > lastDataPacket.getIdx()) && (mostRecentDataPacket.getIdx() != -1) && (lastDataPacket.getIdx() != -1)) {

            // Gas force measured by Offset, subtracted from the plotted force while the box is ticked.
            double gasForce = saveCheckBox.isSelected() ? R.tabBaseStatus.getGasDouble().get() : 0;
            Double maxLoad;
            Double minLoad;
            // Rounds the previous cycle's extremes to the nearest 10 with Math.rint, which breaks
            // ties to even: 347.4 gives 350, and 345 gives 340 because 34.5 rounds to 34.
            maxLoad = Math.rint(maxY / 10) * 10;
            minLoad = Math.rint(minY / 10) * 10;

            if (R.currentSystemOfUnits == R.measurementUnit.metric) {
               
                // Metric readouts show speed and temperature as stored integers. The imperial
                // branch converts speed to inches per second with one decimal, and temperature to
                // Fahrenheit truncated to an int.
                measuredSpeedText.setText(Integer.toString(R.tabBaseStatus.getMeasuredSpeedInteger().get()));
                temperatureTextField.setText(R.tabBaseStatus.testGetTemperatureInteger().toString());

                maxSpeedTextField.setText(String.format("%.0f", maxLoad));
                minSpeedTextField.setText(String.format("%.0f", minLoad));
            } else {
                measuredSpeedText.setText(String.format("%.1f", MeasurementSystemUnitManager.mmPerSecondToInchesPerSecond(R.tabBaseStatus.getMeasuredSpeedInteger().get())));
                temperatureTextField.setText(String.format("%d", (int) MeasurementSystemUnitManager.celsiusToFahrenheit(R.tabBaseStatus.testGetTemperatureInteger())));
                // Load extremes need no conversion here because the series they come from already
                // hold converted values.
                maxSpeedTextField.setText(String.format("%.0f", maxLoad));
                minSpeedTextField.setText(String.format("%.0f", minLoad));
            }

            //Plotting the current sample
            if (R.currentSystemOfUnits == R.measurementUnit.metric) {
                // The marker point is the newest packet's filtered position and filtered force,
                // converted in imperial mode.
                forceCurrentSample2.getData().add(
                        new XYChart.Data<Number, Number>(mostRecentDataPacket.getFilteredXPot(), mostRecentDataPacket.getFilteredForce() - gasForce));
            } else {
                forceCurrentSample2.getData().add(
                        new XYChart.Data<Number, Number>(MeasurementSystemUnitManager.mmToInches(mostRecentDataPacket.getFilteredXPot()), MeasurementSystemUnitManager.newtonToPoundForce(mostRecentDataPacket.getFilteredForce() - gasForce)));
            }
            chartCurrentPointCounter++;
            // From the second point on, the oldest is removed right after adding, so the series
            // always holds exactly one point.
            if (chartCurrentPointCounter > 1) {

                forceCurrentSample2.getData().remove(0);
            }

            long rangeTime = mostRecentDataPacket.getTimeStamp() - lastDataPacket.getTimeStamp();
            // Fetches packets between the anchor and the newest index, passing
            // CHART_TIME_RESOLTION as the last argument. A null result plots nothing, but the axes
            // are still recomputed.
            ArrayList<DbDataPacket> inRangePacketList = R.logBase.getLastDataPackets(lastDataPacket.getIdx(), mostRecentDataPacket.getIdx(), CHART_TIME_RESOLTION);

            if (inRangePacketList != null) {
                for ( DbDataPacket newPacket : inRangePacketList) {
                    // The anchor advances to each packet as it is plotted, so the next tick starts
                    // after the last one drawn.
                    lastDataPacket=newPacket;
                    chartPointCounter++;
                    // Timestamps are divided by 1,000,000 for the x axis: 2,500,000 plots at 2.5.
                    sampleTime = (newPacket.getTimeStamp() / 1000000.0);
                    forceReal = newPacket.getForce() - gasForce;
                    forceFiltered = newPacket.getFilteredForce() - gasForce;
                    speed = newPacket.getVelAng();
                    position = newPacket.getXPot();
                    positionFiltered = newPacket.getFilteredXPot();
                    if (R.currentSystemOfUnits == R.measurementUnit.imperial) {
                        forceReal = MeasurementSystemUnitManager.newtonToPoundForce(forceReal);
                        forceFiltered = MeasurementSystemUnitManager.newtonToPoundForce(forceFiltered);
                        speed = MeasurementSystemUnitManager.mmPerSecondToInchesPerSecond(speed);
                        position = MeasurementSystemUnitManager.mmToInches(position);
                        positionFiltered = MeasurementSystemUnitManager.mmToInches(positionFiltered);
                    }

                    // Each packet adds a filtered-force point to both charts, one against time and
                    // one against filtered position.
                    forceFilteredDataSeries.getData().add(
                            new XYChart.Data<Number, Number>(sampleTime, forceFiltered));
                    forceFilteredDataSeries2.getData().add(new XYChart.Data<Number, Number>(positionFiltered, forceFiltered));
                    //keep at most CHART_TIME_RESOLTION points in the charts
                    if (chartPointCounter > CHART_TIME_RESOLTION) {

                        // Once more than CHART_TIME_RESOLTION points have been plotted since
                        // reset, each new point pushes out the oldest. Both series stay at 500;
                        // the 501st point removes index 0.
                        forceFilteredDataSeries.getData().remove(0);
                        forceFilteredDataSeries2.getData().remove(0);

                    }

                }
            }
            //new data recive state
            maxYaxis = 0;
            // The scan starts at 0, so with all-positive forces minYaxis stays 0, and with
            // all-negative forces maxYaxis stays 0.
            minYaxis = 0;

            // Only the time chart's filtered series is scanned; the position chart receives the
            // same force values.
            ListIterator< XYChart.Data<Number, Number>> forcePointIterator = forceFilteredDataSeries.getData().listIterator();

            while (forcePointIterator.hasNext()) {
                double y = forcePointIterator.next().YValueProperty().getValue().doubleValue();
                if (y > maxYaxis) {
                    maxYaxis = y;
                }
                if (y < minYaxis) {
                    minYaxis = y;
                }
            }

            // The raw extremes are saved for the next cycle's readouts before being widened.
            maxY = maxYaxis;
            minY = minYaxis;
            // Bounds never shrink inside ±yBaseAxisSize: with a base of 750, extremes of 900 and
            // -200 give an axis from -750 to 900.
            if (maxYaxis < yBaseAxisSize) {
                maxYaxis = yBaseAxisSize;
            }
            if (minYaxis > -yBaseAxisSize) {
                minYaxis = -yBaseAxisSize;

            }
            // Both charts get the same force range so they stay comparable.
            yAxis2.setLowerBound(minYaxis);
            yAxis2.setUpperBound(maxYaxis);

            yAxis.setLowerBound(minYaxis);
            yAxis.setUpperBound(maxYaxis);
        }
    }

    /**
     * Clears every series, zeroes the counters and the axis extremes, and marks the anchor index
     * -1 so plotTime re-takes it before plotting the new test.
     */
    private void resetGraph() {
        forceFilteredDataSeries2.getData().remove(0, forceFilteredDataSeries2.getData().size());
        forceRealDataSeries2.getData().remove(0, forceRealDataSeries2.getData().size());

        forceFilteredDataSeries.getData().remove(0, forceFilteredDataSeries.getData().size());
        forceRealDataSeries.getData().remove(0, forceRealDataSeries.getData().size());

        forceCurrentSample2.getData().remove(0, forceCurrentSample2.getData().size());

        chartPointCounter = 0;
        chartCurrentPointCounter = 0;
        maxYaxis = 0;
        minYaxis = 0;

        xAxis.setLowerBound(0);
        xAxis.setUpperBound(4);

        xAxis2.setLowerBound(0);
        xAxis2.setUpperBound(0);

        forceFiltered = 0;
        // Sets the index on the packet object held as the anchor; plotTime treats -1 as not
        // anchored.
        lastDataPacket.setIdx(-1);
    }

    /**
     * Starts the 75 ms refresh Timeline, or starts it again after stop().
     */
    public void play() {
        //Start the graph playing
        animation.play();
    }

    /**
     * Stops the refresh Timeline; the charts keep their last contents.
     */
    public void stop() {
        //Stop the graph playing
        animation.stop();
    }

}
