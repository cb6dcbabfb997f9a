/*
 * JavaFX controller for the test tab: it collects up to 20 speed and cycle-count pairs plus
 * descriptive fields, all bound to the shared tabTestStatus, and drives the test run. The start
 * handler checks the table, asks for confirmation, sends stroke and table through Hal, then resets
 * the charts and starts a 100 ms Timeline. Each tick first calls checkIfTestInProgress, which
 * stops the timeline and handles export or overload once the in-progress flag drops, and then
 * plotTime. plotTime pulls packets newer than lastDataPacket from logTest into the force-vs-time
 * and force-vs-position charts. initialize must run before play, and resetGraph must run before
 * play so that plotting resynchronises from a fresh start.
 */
package dradaNia;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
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
import javafx.scene.control.Dialog;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.TitledPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Duration;

public class FXMLTabTestController implements Initializable {

    /**
     * Bound one-way to the test status stroke string in initialize, so it only displays the value
     * and cannot be edited.
     */
    @FXML
    private TextField strokeTextField;
    /**
     * Written by plotTime on each tick that has new packets: Celsius as reported, or converted to
     * Fahrenheit and truncated to a whole number.
     */
    @FXML
    private TextField temperatureTextField;
    /**
     * Free-text note limited by the formatter in initialize to fewer than 20 newlines; its text is
     * passed to the CSV export when a test ends successfully.
     */
    @FXML
    private TextArea note;
    //
    //relative to the Test table
    //
    @FXML
    private IntegerTextField v0;
    /**
     * Speed fields v0 to v19 form the speed column of the test table; initialize limits them to
     * 0..10000 and binds each to the matching status speed by index.
     */
    @FXML
    private IntegerTextField v1;
    @FXML
    private IntegerTextField v2;
    @FXML
    private IntegerTextField v3;
    @FXML
    private IntegerTextField v4;
    @FXML
    private IntegerTextField v5;
    @FXML
    private IntegerTextField v6;
    @FXML
    private IntegerTextField v7;
    @FXML
    private IntegerTextField v8;
    @FXML
    private IntegerTextField v9;
    @FXML
    private IntegerTextField v10;
    @FXML
    private IntegerTextField v11;
    @FXML
    private IntegerTextField v12;
    @FXML
    private IntegerTextField v13;
    @FXML
    private IntegerTextField v14;
    @FXML
    private IntegerTextField v15;
    @FXML
    private IntegerTextField v16;
    @FXML
    private IntegerTextField v17;
    @FXML
    private IntegerTextField v18;
    @FXML
    private IntegerTextField v19;
    /**
     * Speed fields in row order, so vList[i] and status index i always refer to the same table
     * row; filled in initialize.
     */
    private IntegerTextField[] vList;
    /**
     * Set during the start check when any nonzero speed is below Vmin or any speed is above Vmax;
     * it only adds a warning to the confirmation header and never blocks the start.
     */
    private Boolean alertVlistNotInRange = false;
    /**
     * Starts true for each check and is cleared as soon as one row has both a nonzero speed and a
     * nonzero cycle count; like the range flag, it only adds warning text.
     */
    private Boolean alertAllNullTests = false;

    /**
     * Cycle-count fields nCicle0 to nCicle19 form the second table column, limited to 0..100 in
     * initialize and bound to the status cycle counts by index.
     */
    @FXML
    private IntegerTextField nCicle0;
    @FXML
    private IntegerTextField nCicle1;
    @FXML
    private IntegerTextField nCicle2;
    @FXML
    private IntegerTextField nCicle3;
    @FXML
    private IntegerTextField nCicle4;
    @FXML
    private IntegerTextField nCicle5;
    @FXML
    private IntegerTextField nCicle6;
    @FXML
    private IntegerTextField nCicle7;
    @FXML
    private IntegerTextField nCicle8;
    @FXML
    private IntegerTextField nCicle9;
    @FXML
    private IntegerTextField nCicle10;
    @FXML
    private IntegerTextField nCicle11;
    @FXML
    private IntegerTextField nCicle12;
    @FXML
    private IntegerTextField nCicle13;
    @FXML
    private IntegerTextField nCicle14;
    @FXML
    private IntegerTextField nCicle15;
    @FXML
    private IntegerTextField nCicle16;
    @FXML
    private IntegerTextField nCicle17;
    @FXML
    private IntegerTextField nCicle18;
    @FXML
    private IntegerTextField nCicle19;
    /**
     * Cycle-count fields in the same row order as vList.
     */
    private IntegerTextField[] nCicleList;

    /**
     * The descriptive fields from here to clickTextField are bound both ways to the status, and
     * their values also build the default export file name in showFileChooserDialog.
     */
    @FXML
    private TextField testCodeTextField;
    @FXML
    private TextField vehicleTextField;
    @FXML
    private TextField shockTypeTextField;
    @FXML
    private TextField customerTextField;
    @FXML
    private TextField settingsTextField;
    @FXML
    private TextField clickTextField;

    /**
     * Vmax and Vmin are display-only: bound one-way in initialize, while the start check reads the
     * numeric limits from the status directly.
     */
    @FXML
    private TextField vMaxTextField;
    @FXML
    private TextField vMinTextField;
    /**
     * Hidden in initialize but still given the measured speed on every plotting tick.
     */
    @FXML
    private TextField measuredSpeedText;
    /**
     * Its label comes from the status start-button property; checkIfTestInProgress resets that
     * property to the start text when a test ends.
     */
    @FXML
    private Button startButton;
    /**
     * Progress is measured speed divided by testInProgressMaxSpeed, the highest speed in the
     * table; for example 150 measured against a 300 maximum shows 0.5.
     */
    @FXML
    private ProgressIndicator progressBarId;
    //
    //end relative to the Test table
    //
    //
    int testInProgressMaxSpeed = 0;
    //
    //banco prova titled panes
    //
    @FXML
    private TitledPane topTitledPane;
    /**
     * Collapsed at startup in initialize.
     */
    @FXML
    private TitledPane bottomTitledPane;
    //
    //end banco prova titled panes
    //
    //
    //banco prova chart management
    //
    @FXML
    private LineChart<Number, Number> forceVsTimeGraph;
    /**
     * Plots filtered force against filtered position; initialize turns sorting off so points keep
     * their arrival order.
     */
    @FXML
    private LineChart<Number, Number> forceVsPositionGraph;
    /**
     * Time axis; auto-ranging is on, so it follows the plotted time window.
     */
    @FXML
    private NumberAxis xAxis;//time
    /**
     * Force axis with manual bounds that plotTime recomputes on every tick with new data.
     */
    @FXML
    private NumberAxis yAxis;//force
    /**
     * Position axis of the second chart, auto-ranging with a tick unit of 5.
     */
    @FXML
    private NumberAxis xAxis2;
    /**
     * Force axis of the second chart; it always gets the same bounds as yAxis.
     */
    @FXML
    private NumberAxis yAxis2;
    //
    static final int CHART_TIME_RESOLTION = 1000;
    /**
     * The filtered force-vs-time series is the only one plotTime appends to on the time chart; it
     * is capped at twice CHART_TIME_RESOLTION points and also drives the force-axis bounds.
     */
    private XYChart.Series<Number, Number> forceFilteredDataSeries;
    /**
     * Raw force series placed first in the time chart's data list and emptied by resetGraph.
     */
    private XYChart.Series<Number, Number> forceRealDataSeries;
    ///
    private XYChart.Series<Number, Number> forceFilteredDataSeries2;
    /**
     * Raw force series of the position chart, emptied by resetGraph.
     */
    private XYChart.Series<Number, Number> forceRealDataSeries2;
    /**
     * Holds at most one point, the newest filtered position and force, so it marks where the
     * damper currently is on the loop.
     */
    private XYChart.Series<Number, Number> forceCurrentSample2;
    //
    private Timeline animation;
    //
    private double forceFiltered = 0.0; //N
    /**
     * Scratch values reloaded for each packet in plotTime, in newton and millimetre units, or
     * replaced by converted imperial values when that system is selected.
     */
    private double forceReal = 0.0; //N
    private double speed = 0.0; //mm/s
    private double position = 0.0; //mm
    private double positionFiltered=0.0;// mm
    private double sampleTime = 0.0; //seconds
    //
    private double yBaseAxisSize = 0.0;
    /**
     * Tick spacing applied to both force axes in initialize; when imperial units are selected it
     * is converted from newtons to pound-force.
     */
    private double forceGraphTickUnit_N = 250.0;
    /**
     * Recomputed on every plotting tick from the filtered force series, and never left inside the
     * range from -yBaseAxisSize to +yBaseAxisSize.
     */
    double maxYaxis = 0;
    double minYaxis = 0;
    //
    private double systemTime = 0.0;
    //

    private int chartPointCounter = 0;
    /**
     * Counts points added to forceCurrentSample2; from the second point on, each addition removes
     * the oldest, so the series keeps exactly one point.
     */
    private int chartCurrentPointCounter = 0;
    /**
     * The newest packet already plotted. An index of -1, set by resetGraph, means plotTime has not
     * yet synchronised with the log.
     */
    private DbDataPacket lastDataPacket = R.logTest.getLastDataPacket();
    //
    //end test chart management
    //

    @FXML
    protected void handleClearAllButtonction(ActionEvent event) {
        // Preset 0 of the test status; because the table fields are bound both ways, they show
        // whatever this call puts into the bound properties.
        R.tabTestStatus.updateDefaultTestValues(0);
    }

    @FXML
    protected void handleDefault1Buttonction(ActionEvent event) {
        // Loads preset 1 through the status; the bound table fields update themselves.
        R.tabTestStatus.updateDefaultTestValues(1);
    }

    @FXML
    protected void handleDefault2Buttonction(ActionEvent event) {
        // Loads preset 2 through the status.
        R.tabTestStatus.updateDefaultTestValues(2);
    }

    @FXML
    protected void handleDefault3Buttonction(ActionEvent event) {
        // Loads preset 3 through the status.
        R.tabTestStatus.updateDefaultTestValues(3);
    }

    /////
    /////////////
    @FXML
    protected void handleOffsetButtonAction(ActionEvent event) {
        // Sends the offset command directly and changes no local state.
        Hal.offsetCommand();
    }

    /**
     * One button both starts and stops a test, and the status in-progress flag decides which.
     */
    @FXML
    protected void handleStartButtonAction(ActionEvent event) {

        // Manual stop: the timeline is stopped here, so the end-of-test handling in
        // checkIfTestInProgress (stroke-calibration command, export, overload dialog) does not run
        // for this path.
        if (R.tabTestStatus.getTestInProgress()) {//stop
            Hal.stopCommand();
            R.tabTestStatus.setTestInProgress(false);
            stop();
        } else {

            // The test log is cleared as soon as start is pressed, before any dialog, so even a
            // cancelled start discards the previous log.
            R.logTest.clearDatabase();
            //
            //start
            Dialog<ButtonType> dialog = new Dialog<>();
            // The dialog's own window is fetched so that the application icon can be set on it.
            Stage stage = (Stage) dialog.getDialogPane().getScene().getWindow();
            SimpleIntegerProperty[] refSpeedList = R.tabTestStatus.getRefSpeedList();
            SimpleIntegerProperty[] refNCicleList = R.tabTestStatus.getRefNCicleList();
            // The check flags and the maximum speed are reset on every press, so warnings from an
            // earlier attempt never carry over.
            alertVlistNotInRange = false;
            alertAllNullTests = true;
            testInProgressMaxSpeed = 0;
            // Rows with speed 0 are skipped by the lower-limit test. Example with Vmin 20, Vmax
            // 1000 and speeds {0, 10, 500}: 10 is above 0 but below 20, so the range flag is set,
            // and testInProgressMaxSpeed ends at 500.
            for (int i = 0; i < refSpeedList.length; i++) {
                //Alert no velocity test
                if ((refNCicleList[i].getValue() != 0) && (refSpeedList[i].getValue() != 0)) {
                    alertAllNullTests = false;
                }
                //Alert Velocità cicli non ammessi
                if ((refSpeedList[i].getValue() > 0) && (refSpeedList[i].getValue() < R.tabTestStatus.getVminDouble().getValue())) {
                    alertVlistNotInRange = true;
                }
                //
                if (refSpeedList[i].getValue() > R.tabTestStatus.getVmaxDouble().getValue()) {
                    alertVlistNotInRange = true;
                }
                //highest requested speed, used to scale the progress indicator
                if (refSpeedList[i].getValue() > this.testInProgressMaxSpeed) {
                    this.testInProgressMaxSpeed = refSpeedList[i].getValue();
                }
            }
            //
            if ((R.footerPanelStatus.getStatusIsConnected()) && (!"0".equals(R.tabBaseStatus.getStrokeString().getValue()))) {
                // Warnings are concatenated after the header text; an invalid or out-of-range
                // table still leaves OK available.
                String alertString = "";
                if (alertVlistNotInRange) {
                    alertString += R.bundle.getString("Test_Alert_VelocitiesNotInRange");
                }
                if (alertAllNullTests) {
                    alertString += R.bundle.getString("Test_Alert_InvalidTest");
                }
                dialog.setTitle(R.bundle.getString("Test_StartBut_Dialog_MountOk_Title"));
                dialog.setHeaderText(R.bundle.getString("Test_StartBut_Dialog_MountOk_HeaderText") + alertString);
                dialog.setContentText(R.bundle.getString("Test_StartBut_Dialog_MountOk_ContentText"));

                // The dialog graphic and icon are loaded as resources next to this class's
                // package.
                dialog.setGraphic(new ImageView(this.getClass().getResource("start.jpg").toString()));
                // Set the button types.
                ButtonType procediButtonType = new ButtonType("OK", ButtonBar.ButtonData.OK_DONE);
                ButtonType cancelButtonType = new ButtonType("CANCEL", ButtonBar.ButtonData.CANCEL_CLOSE);
                // Custom OK and CANCEL types; only the custom OK instance is compared below.
                dialog.getDialogPane().getButtonTypes().addAll(procediButtonType, cancelButtonType);
                stage.getIcons().add(new Image(this.getClass().getResource("icon.png").toString()));
                // Blocks until the user closes the dialog.
                Optional<ButtonType> result = dialog.showAndWait();
                // Identity comparison with procediButtonType, so CANCEL leaves nothing sent and
                // the test not started.
                if (result.get() == procediButtonType) {
                    R.logTest.clearDatabase();
                    //Send Stroke, Cicles velocities and number and activate
                    Hal.setStroke(R.tabTestStatus.getStrokeString().getValue());
                    try {
                        Thread.sleep(200);
                        //
                    } catch (InterruptedException ex) {
                        R.logger.log(Level.SEVERE, null, ex);
                    }
                    //
                    Hal.table(R.tabTestStatus.getRefSpeedList(), R.tabTestStatus.getRefNCicleList());
                    
                    // The flag is set before play so that the first tick's checkIfTestInProgress
                    // does not immediately stop the run; resetGraph must also run before play to
                    // empty the series and mark lastDataPacket unsynchronised.
                    R.tabTestStatus.setTestInProgress(true);
                    resetGraph();
                    play();
                }

            } else if ((R.footerPanelStatus.getStatusIsConnected()) && ("0".equals(R.tabBaseStatus.getStrokeString().getValue()))) {
                dialog.setTitle(R.bundle.getString("Test_StartBut_Dialog_MountNoK_Title"));
                dialog.setHeaderText(R.bundle.getString("Test_StartBut_Dialog_MountNok_HeaderText"));
                dialog.setContentText(R.bundle.getString("Test_StartBut_Dialog_MountNok_ContentText"));
                dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK);

                stage.getIcons().add(new Image(this.getClass().getResource("icon.png").toString()));

                dialog.showAndWait();
            } else {
                // Not connected: only an information dialog is shown.
                dialog.setTitle(R.bundle.getString("Test_StartBut_Dialog_NotConnected_Title"));
                dialog.setHeaderText(R.bundle.getString("Test_StartBut_Dialog_NotConnected_HeaderText"));
                dialog.setContentText(R.bundle.getString("Test_StartBut_Dialog_NotConnected_ContentText"));
                dialog.setGraphic(new ImageView(this.getClass().getResource("dialogNoConnectioImage.jpg").toString()));
                dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK);

                stage.getIcons().add(new Image(this.getClass().getResource("icon.png").toString()));

                dialog.showAndWait();

            }
        }

    }
//
//
    ////////////

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        //
        if (R.currentSystemOfUnits == R.measurementUnit.metric) {
            // Half-span of both force axes: 750 N, or its pound-force equivalent. plotTime never
            // lets the bounds shrink inside this span.
            yBaseAxisSize = 750.0;//N
        } else {
            yBaseAxisSize = MeasurementSystemUnitManager.newtonToPoundForce(750.0);
        }
        //
        //
        //Note text area: limit the number of lines
        note.setTextFormatter(new TextFormatter<String>(change -> {
            // Counts the newlines in the text the change would produce.
            long count = change.getControlNewText().chars().filter(ch -> ch == '\n').count();
            // Returning null rejects the edit. Text with 19 newlines (20 lines) is accepted, and
            // typing a 20th newline is refused.
            return (count < 20L) ? change : null;
        }));
        //
        //
        measuredSpeedText.setVisible(false);
        //
        //prepare Test table data
        //
        vList = new IntegerTextField[R.tabTestStatus.REF_SPEED_ITEMS_NUMBER];
        vList[0] = v0;
        vList[1] = v1;
        vList[2] = v2;
        vList[3] = v3;
        vList[4] = v4;
        vList[5] = v5;
        vList[6] = v6;
        vList[7] = v7;
        vList[8] = v8;
        vList[9] = v9;
        vList[10] = v10;
        vList[11] = v11;
        vList[12] = v12;
        vList[13] = v13;
        vList[14] = v14;
        vList[15] = v15;
        vList[16] = v16;
        vList[17] = v17;
        vList[18] = v18;
        vList[19] = v19;
        //
        nCicleList = new IntegerTextField[R.tabTestStatus.REF_SPEED_ITEMS_NUMBER];
        // Same index mapping for the cycle-count column.
        nCicleList[0] = nCicle0;
        nCicleList[1] = nCicle1;
        nCicleList[2] = nCicle2;
        nCicleList[3] = nCicle3;
        nCicleList[4] = nCicle4;
        nCicleList[5] = nCicle5;
        nCicleList[6] = nCicle6;
        nCicleList[7] = nCicle7;
        nCicleList[8] = nCicle8;
        nCicleList[9] = nCicle9;
        nCicleList[10] = nCicle10;
        nCicleList[11] = nCicle11;
        nCicleList[12] = nCicle12;
        nCicleList[13] = nCicle13;
        nCicleList[14] = nCicle14;
        nCicleList[15] = nCicle15;
        nCicleList[16] = nCicle16;
        nCicleList[17] = nCicle17;
        nCicleList[18] = nCicle18;
        nCicleList[19] = nCicle19;
        //
        //
        //
        //
        v1.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // On focus loss, the typed speed picks a cycle count for row 1 through
                // setRefNCicleList(value, 1): 0 for speed 0, 10 above 100, otherwise 5. For
                // example 150 gives 10 and 100 gives 5. Empty or non-numeric text throws
                // NumberFormatException inside the try and leaves the row unchanged.
                if (!newValue) {
                    try {
                        if ((new Integer(v1.getText())) == 0) {
                            R.tabTestStatus.setRefNCicleList(0, 1);
                        } else if ((new Integer(v1.getText())) > 100) {
                            R.tabTestStatus.setRefNCicleList(10, 1);
                        } else {
                            R.tabTestStatus.setRefNCicleList(5, 1);
                        }
                    } catch (java.lang.NumberFormatException e) {
                        //do nothing
                    }

                }
            }
        });
        //
        v2.focusedProperty().addListener(new ChangeListener<Boolean>() {
            // The listeners for v2 to v19 repeat the v1 rule, each passing its own row index as
            // the second argument.
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (!newValue) {
                    try {
                        if ((new Integer(v2.getText())) == 0) {
                            R.tabTestStatus.setRefNCicleList(0, 2);
                        } else if ((new Integer(v2.getText())) > 100) {
                            R.tabTestStatus.setRefNCicleList(10, 2);
                        } else {
                            R.tabTestStatus.setRefNCicleList(5, 2);
                        }
                    } catch (java.lang.NumberFormatException e) {
                        //do nothing
                    }

                }
            }
        });
        //
        v3.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (!newValue) {
                    try {
                        if ((new Integer(v3.getText())) == 0) {
                            R.tabTestStatus.setRefNCicleList(0, 3);
                        } else if ((new Integer(v3.getText())) > 100) {
                            R.tabTestStatus.setRefNCicleList(10, 3);
                        } else {
                            R.tabTestStatus.setRefNCicleList(5, 3);
                        }
                    } catch (java.lang.NumberFormatException e) {
                        //do nothing
                    }

                }
            }
        });
        //
        v4.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (!newValue) {
                    try {
                        if ((new Integer(v4.getText())) == 0) {
                            R.tabTestStatus.setRefNCicleList(0, 4);
                        } else if ((new Integer(v4.getText())) > 100) {
                            R.tabTestStatus.setRefNCicleList(10, 4);
                        } else {
                            R.tabTestStatus.setRefNCicleList(5, 4);
                        }
                    } catch (java.lang.NumberFormatException e) {
                        //do nothing
                    }

                }
            }
        });
        //
        v5.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (!newValue) {
                    try {
                        if ((new Integer(v5.getText())) == 0) {
                            R.tabTestStatus.setRefNCicleList(0, 5);
                        } else if ((new Integer(v5.getText())) > 100) {
                            R.tabTestStatus.setRefNCicleList(10, 5);
                        } else {
                            R.tabTestStatus.setRefNCicleList(5, 5);
                        }
                    } catch (java.lang.NumberFormatException e) {
                        //do nothing
                    }

                }
            }
        });
        //
        v6.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (!newValue) {
                    try {
                        if ((new Integer(v6.getText())) == 0) {
                            R.tabTestStatus.setRefNCicleList(0, 6);
                        } else if ((new Integer(v6.getText())) > 100) {
                            R.tabTestStatus.setRefNCicleList(10, 6);
                        } else {
                            R.tabTestStatus.setRefNCicleList(5, 6);
                        }
                    } catch (java.lang.NumberFormatException e) {
                        //do nothing
                    }

                }
            }
        });
        //
        v7.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (!newValue) {
                    try {
                        if ((new Integer(v7.getText())) == 0) {
                            R.tabTestStatus.setRefNCicleList(0, 7);
                        } else if ((new Integer(v7.getText())) > 100) {
                            R.tabTestStatus.setRefNCicleList(10, 7);
                        } else {
                            R.tabTestStatus.setRefNCicleList(5, 7);
                        }
                    } catch (java.lang.NumberFormatException e) {
                        //do nothing
                    }

                }
            }
        });
        //
        v8.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (!newValue) {
                    try {
                        if ((new Integer(v8.getText())) == 0) {
                            R.tabTestStatus.setRefNCicleList(0, 8);
                        } else if ((new Integer(v8.getText())) > 100) {
                            R.tabTestStatus.setRefNCicleList(10, 8);
                        } else {
                            R.tabTestStatus.setRefNCicleList(5, 8);
                        }
                    } catch (java.lang.NumberFormatException e) {
                        //do nothing
                    }

                }
            }
        });
        //
        v9.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (!newValue) {
                    try {
                        if ((new Integer(v9.getText())) == 0) {
                            R.tabTestStatus.setRefNCicleList(0, 9);
                        } else if ((new Integer(v9.getText())) > 100) {
                            R.tabTestStatus.setRefNCicleList(10, 9);
                        } else {
                            R.tabTestStatus.setRefNCicleList(5, 9);
                        }
                    } catch (java.lang.NumberFormatException e) {
                        //do nothing
                    }

                }
            }
        });
        //
        v10.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (!newValue) {
                    try {
                        // For v10, a speed of 0, above 100, or anything else gives 0, 10 or 5 at
                        // row index 10.
                        if ((new Integer(v10.getText())) == 0) {
                            R.tabTestStatus.setRefNCicleList(0, 10);
                        } else if ((new Integer(v10.getText())) > 100) {
                            R.tabTestStatus.setRefNCicleList(10, 10);
                        } else {
                            R.tabTestStatus.setRefNCicleList(5, 10);
                        }
                    } catch (java.lang.NumberFormatException e) {
                        //do nothing
                    }

                }
            }
        });
        //
        v11.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (!newValue) {
                    try {
                        if ((new Integer(v11.getText())) == 0) {
                            R.tabTestStatus.setRefNCicleList(0, 11);
                        } else if ((new Integer(v11.getText())) > 100) {
                            R.tabTestStatus.setRefNCicleList(10, 11);
                        } else {
                            R.tabTestStatus.setRefNCicleList(5, 11);
                        }
                    } catch (java.lang.NumberFormatException e) {
                        //do nothing
                    }

                }
            }
        });
        //
        v12.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (!newValue) {
                    try {
                        if ((new Integer(v12.getText())) == 0) {
                            R.tabTestStatus.setRefNCicleList(0, 12);
                        } else if ((new Integer(v12.getText())) > 100) {
                            R.tabTestStatus.setRefNCicleList(10, 12);
                        } else {
                            R.tabTestStatus.setRefNCicleList(5, 12);
                        }
                    } catch (java.lang.NumberFormatException e) {
                        //do nothing
                    }

                }
            }
        });
        //
        v13.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (!newValue) {
                    try {
                        if ((new Integer(v13.getText())) == 0) {
                            R.tabTestStatus.setRefNCicleList(0, 13);
                        } else if ((new Integer(v13.getText())) > 100) {
                            R.tabTestStatus.setRefNCicleList(10, 13);
                        } else {
                            R.tabTestStatus.setRefNCicleList(5, 13);
                        }
                    } catch (java.lang.NumberFormatException e) {
                        //do nothing
                    }

                }
            }
        });
        //
        v14.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (!newValue) {
                    try {
                        if ((new Integer(v14.getText())) == 0) {
                            R.tabTestStatus.setRefNCicleList(0, 14);
                        } else if ((new Integer(v14.getText())) > 100) {
                            R.tabTestStatus.setRefNCicleList(10, 14);
                        } else {
                            R.tabTestStatus.setRefNCicleList(5, 14);
                        }
                    } catch (java.lang.NumberFormatException e) {
                        //do nothing
                    }

                }
            }
        });
        //
        v15.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (!newValue) {
                    try {
                        if ((new Integer(v15.getText())) == 0) {
                            R.tabTestStatus.setRefNCicleList(0, 15);
                        } else if ((new Integer(v15.getText())) > 100) {
                            R.tabTestStatus.setRefNCicleList(10, 15);
                        } else {
                            R.tabTestStatus.setRefNCicleList(5, 15);
                        }
                    } catch (java.lang.NumberFormatException e) {
                        //do nothing
                    }

                }
            }
        });
        //
        v16.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (!newValue) {
                    try {
                        if ((new Integer(v16.getText())) == 0) {
                            R.tabTestStatus.setRefNCicleList(0, 16);
                        } else if ((new Integer(v16.getText())) > 100) {
                            R.tabTestStatus.setRefNCicleList(10, 16);
                        } else {
                            R.tabTestStatus.setRefNCicleList(5, 16);
                        }
                    } catch (java.lang.NumberFormatException e) {
                        //do nothing
                    }

                }
            }
        });
        //
        v17.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (!newValue) {
                    try {
                        if ((new Integer(v17.getText())) == 0) {
                            R.tabTestStatus.setRefNCicleList(0, 17);
                        } else if ((new Integer(v17.getText())) > 100) {
                            R.tabTestStatus.setRefNCicleList(10, 17);
                        } else {
                            R.tabTestStatus.setRefNCicleList(5, 17);
                        }
                    } catch (java.lang.NumberFormatException e) {
                        //do nothing
                    }

                }
            }
        });
        //
        v18.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (!newValue) {
                    try {
                        if ((new Integer(v18.getText())) == 0) {
                            R.tabTestStatus.setRefNCicleList(0, 18);
                        } else if ((new Integer(v18.getText())) > 100) {
                            R.tabTestStatus.setRefNCicleList(10, 18);
                        } else {
                            R.tabTestStatus.setRefNCicleList(5, 18);
                        }
                    } catch (java.lang.NumberFormatException e) {
                        //do nothing
                    }

                }
            }
        });
        //
        v19.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (!newValue) {
                    try {
                        // v19 is the last row; its listener uses row index 19.
                        if ((new Integer(v19.getText())) == 0) {
                            R.tabTestStatus.setRefNCicleList(0, 19);
                        } else if ((new Integer(v19.getText())) > 100) {
                            R.tabTestStatus.setRefNCicleList(10, 19);
                        } else {
                            R.tabTestStatus.setRefNCicleList(5, 19);
                        }
                    } catch (java.lang.NumberFormatException e) {
                        //do nothing
                    }

                }
            }
        });
        //
        for (int i = 0; i < R.tabTestStatus.REF_SPEED_ITEMS_NUMBER; i++) {
            //
            vList[i].setMinMaxValue(R.tabTestStatus.MIN_SPEED, R.tabTestStatus.MAX_SPEED);
            // Limits set through IntegerTextField: 0..10000 for speeds and 0..100 for cycle
            // counts.
            nCicleList[i].setMinMaxValue(0, R.tabTestStatus.MAX_CICLE_NUMBER);
            //
            vList[i].textProperty().bindBidirectional(R.tabTestStatus.getStringRefSpeed(i));
            nCicleList[i].textProperty().bindBidirectional(R.tabTestStatus.getRefStringNCicle(i));
        }
        //
        //prepare input values section
        customerTextField.textProperty().bindBidirectional(R.tabTestStatus.getCustomer());
        // Descriptive fields bound both ways; showFileChooserDialog reads the same properties.
        vehicleTextField.textProperty().bindBidirectional(R.tabTestStatus.getVehicle());
        shockTypeTextField.textProperty().bindBidirectional(R.tabTestStatus.getShockType());
        testCodeTextField.textProperty().bindBidirectional(R.tabTestStatus.getTestCode());
        settingsTextField.textProperty().bindBidirectional(R.tabTestStatus.getSettings());
        clickTextField.textProperty().bindBidirectional(R.tabTestStatus.getClick());
        //
        //
        strokeTextField.textProperty().bind(R.tabTestStatus.getStrokeString());
        // One-way binds; the UI cannot write these properties.
        vMaxTextField.textProperty().bind(R.tabTestStatus.getVmax());
        vMinTextField.textProperty().bind(R.tabTestStatus.getVmin());
        //
        //
        startButton.textProperty().bind(R.tabTestStatus.getStartButtonProperty());
        //
        //end prepare input values section
        //
        //titled panes for test banco prova
        //
        //
        bottomTitledPane.setExpanded(false);
        //
        //
        //end titled panes for test banco prova
        //
        //
        //chart use for test banco prova
        //
        //
        final ObservableList<XYChart.Series<Number, Number>> lineChartData = FXCollections.observableArrayList();
        // Second data list for the position chart.
        final ObservableList<XYChart.Series<Number, Number>> lineChartData2 = FXCollections.observableArrayList();

        // With auto-ranging on, the time axis fits the plotted window rather than being forced to
        // include zero.
        xAxis.setForceZeroInRange(false);
        // The force axis starts at ±yBaseAxisSize before any data arrives.
        yAxis.setLowerBound(-yBaseAxisSize);
        yAxis.setUpperBound(yBaseAxisSize);
        xAxis.setLowerBound(0);
        xAxis.setUpperBound(4);
        //vertical axis
        yAxis.setTickUnit(250.0);
        // Replaces the fixed 250 just set with the configured tick spacing, converted to
        // pound-force in imperial mode.
        if (R.currentSystemOfUnits == R.measurementUnit.metric) {
            yAxis.setTickUnit(forceGraphTickUnit_N);
        } else {
            yAxis.setTickUnit(MeasurementSystemUnitManager.newtonToPoundForce(forceGraphTickUnit_N));
        }
        yAxis.setMinorTickVisible(false);
        //
        yAxis.setAutoRanging(false);
        // Force is ranged by plotTime, time by the chart.
        xAxis.setAutoRanging(true);
        //
        //
        //
        xAxis2.setForceZeroInRange(false);
        // The position chart starts with the same symmetric force range.
        yAxis2.setLowerBound(-yBaseAxisSize);
        yAxis2.setUpperBound(yBaseAxisSize);
        //
        yAxis2.setAutoRanging(false);
        xAxis2.setAutoRanging(true);
        //
        //vertical axes
        if (R.currentSystemOfUnits == R.measurementUnit.metric) {
            // Same tick spacing rule as for yAxis.
            yAxis2.setTickUnit(forceGraphTickUnit_N);
        } else {
            yAxis2.setTickUnit(MeasurementSystemUnitManager.newtonToPoundForce(forceGraphTickUnit_N));
        }
        yAxis2.setMinorTickVisible(false);
        //orizontal axes
        xAxis2.setTickUnit(5);
        // Position ticks every 5 units, with no minor ticks.
        xAxis2.setMinorTickVisible(false);
        //
        forceFilteredDataSeries = new XYChart.Series<>();
        // Legends are hidden below, so these names are not displayed.
        forceFilteredDataSeries.setName("Filtered Force");
        //
        forceRealDataSeries = new XYChart.Series<>();
        forceRealDataSeries.setName("Force");
        //
        //
        forceFilteredDataSeries2 = new XYChart.Series<>();
        forceFilteredDataSeries2.setName("Filtered Force");
        //
        forceRealDataSeries2 = new XYChart.Series<>();

        forceRealDataSeries2.setName("Force");
        //
        forceCurrentSample2 = new XYChart.Series<>();

        forceCurrentSample2.setName("Current Sample");
        //

        lineChartData.add(forceRealDataSeries);
        // Order in the list sets the drawing order: raw force first, filtered force above it.
        lineChartData.add(forceFilteredDataSeries);
        //
        lineChartData2.add(forceRealDataSeries2);
        lineChartData2.add(forceFilteredDataSeries2);
        // The current-sample series is added last so its single point is drawn above both force
        // curves.
        lineChartData2.add(forceCurrentSample2);
        //

        forceVsTimeGraph.setId("forceVsTimeGraph");
        // Symbols off and animation off keep frequent additions and removals cheap.
        forceVsTimeGraph.setCreateSymbols(false);
        forceVsTimeGraph.setAnimated(false);
        forceVsTimeGraph.setLegendVisible(false);
        forceVsTimeGraph.setData(lineChartData);
        forceVsTimeGraph.setHorizontalGridLinesVisible(true);
        forceVsTimeGraph.setVerticalGridLinesVisible(true);
        forceVsTimeGraph.setVerticalZeroLineVisible(true);
        forceVsTimeGraph.setHorizontalZeroLineVisible(true);
        //
        forceVsPositionGraph.setId("forceVsPositionGraph");
        // NONE keeps insertion order, so a force-position loop is drawn back and forth as sampled
        // instead of being re-sorted by position.
        forceVsPositionGraph.setAxisSortingPolicy(LineChart.SortingPolicy.NONE);
        forceVsPositionGraph.setCreateSymbols(false);
        forceVsPositionGraph.setAnimated(false);
        forceVsPositionGraph.setLegendVisible(false);
        forceVsPositionGraph.setData(lineChartData2);
        forceVsPositionGraph.setHorizontalGridLinesVisible(true);
        forceVsPositionGraph.setVerticalGridLinesVisible(true);
        forceVsPositionGraph.setVerticalZeroLineVisible(true);
        forceVsPositionGraph.setHorizontalZeroLineVisible(true);

        //
        //end chart use for test banco prova
        //
        animation = new Timeline();
        // Every 100 ms the handler first checks whether the test ended, so a finished run stops
        // before another plot, and then plots any new packets.
        animation.getKeyFrames().add(
                new KeyFrame(Duration.millis(100),
                        new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent actionEvent) {
                        //check if the test is terminated
                        checkIfTestInProgress();
                        //plot time
                        plotTime();
                    }

                }));
        // Repeats until stop() is called.
        animation.setCycleCount(Timeline.INDEFINITE);

    }

    /**
     * Runs on each tick. Once the status flag is false, it stops the timeline, clears the
     * calibration flag, has the strkCal command sent 5 seconds later, resets the button label, and
     * then exports or warns depending on how the test ended.
     */
    private void checkIfTestInProgress() {
        if (!R.tabTestStatus.getTestInProgress()) {
            // Stopping first keeps this handling from running again on later ticks.
            stop();
            R.tabCalibrationStatus.calibrationInProgress = false;
            // Sent from the timer's thread, so neither the user interface nor the save dialog
            // waits for it.
            JavaFXApplication.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Hal.strkCalCommand();
                }
            }, 5000);
            R.tabTestStatus.setStartButtonProperty(R.bundle.getString("Test_Button_Start"));
            // On a successful end, the user picks a file. A cancelled chooser returns null and
            // nothing is written. Otherwise the log is exported with the note text, and a
            // FileNotFoundException is only logged.
            if (R.tabTestStatus.getTestSuccessfullyEnded()) {
                //write Test plot data on text file
                File testLogFile = showFileChooserDialog();
                String userNote = note.getText();
                if (testLogFile != null) {
                    try {
                        R.logTest.exportToCsvFile(testLogFile, userNote);
                    } catch (FileNotFoundException ex) {
                        R.logger.log(Level.SEVERE, null, ex);
                    }
                }

            } else if (R.tabTestStatus.getTestStopReason() == TabTestStatus.StopReasonType.OVERLOAD) {
                Dialog<ButtonType> dialog = new Dialog<>();
                Stage stage = (Stage) dialog.getDialogPane().getScene().getWindow();
                //Dialog automatic stop on overload
                dialog.setTitle(R.bundle.getString("Test_Dialog_Alert_Automatic_Stop_Title"));
                dialog.setHeaderText(R.bundle.getString("Test_Dialog_Alert_Automatic_Stop_HeaderText"));
                dialog.setContentText(R.bundle.getString("Test_Dialog_Alert_Automatic_Stop_ContentText"));
                dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK);

                stage.getIcons().add(new Image(this.getClass().getResource("icon.png").toString()));

                // A timeline tick may not wait on a dialog, so it is only shown.
                dialog.show();
            }
        }
    }

    /**
     * Appends only the log packets newer than lastDataPacket, updates speed, progress and
     * temperature, then fits both force axes to the plotted data. It does nothing when no new
     * packet exists.
     */
    private void plotTime() {
        DbDataPacket mostRecentDataPacket;
        mostRecentDataPacket = R.logTest.getLastDataPacket();

        // After resetGraph (index -1), once the log holds a packet index above 1,
        // getLastDataPacket(0) becomes the starting point for plotting.
        if ((mostRecentDataPacket.getIdx() > 1) && (lastDataPacket.getIdx() == -1)) {
            lastDataPacket = R.logTest.getLastDataPacket(0);
        }

        // Plots only when the log has moved forward and both indexes are valid. For example, last
        // 40 and newest 55 plots the packets after 40; while lastDataPacket is still -1, nothing
        // is drawn.
        if ((mostRecentDataPacket.getIdx() > lastDataPacket.getIdx())
                && (mostRecentDataPacket.getIdx() != -1)
                && (lastDataPacket.getIdx() != -1)) {
            //update the progress bar and test statistics
            measuredSpeedText.setText(Integer.toString(R.tabTestStatus.getMeasuredSpeedInteger().get()));
            // Measured speed as a fraction of the highest table speed, computed in doubles.
            progressBarId.setProgress(new Double(R.tabTestStatus.getMeasuredSpeedInteger().get()) / new Double(testInProgressMaxSpeed));
            //update the temperature value
            if (R.currentSystemOfUnits == R.measurementUnit.metric) {
                temperatureTextField.setText(R.tabTestStatus.testGetTemperatureInteger().toString());
            } else {
                Integer tempCelsius=(R.tabTestStatus.testGetTemperatureInteger());
                //
                temperatureTextField.setText(String.format("%d", (int)(MeasurementSystemUnitManager.celsiusToFahrenheit(tempCelsius))));
            }
            //update chart Force Vs. Stroke
            if (R.currentSystemOfUnits == R.measurementUnit.metric) {
                // Adds the newest filtered position and force to the one-point marker series, in
                // inches and pound-force when imperial.
                forceCurrentSample2.getData().add(new XYChart.Data<>(mostRecentDataPacket.getFilteredXPot(), mostRecentDataPacket.getFilteredForce()));
            } else {
                forceCurrentSample2.getData().add(new XYChart.Data<>(MeasurementSystemUnitManager.mmToInches(mostRecentDataPacket.getFilteredXPot()),
                        MeasurementSystemUnitManager.newtonToPoundForce(mostRecentDataPacket.getFilteredForce())));
            }
            chartCurrentPointCounter++;
            // From the second point on, the previous marker is removed, leaving only the newest.
            if (chartCurrentPointCounter > 1) {
                forceCurrentSample2.getData().remove(0);
            }
            //update chart Force Vs. time
            ArrayList<DbDataPacket> inRangePacketList = R.logTest.getLastDataPackets(lastDataPacket.getIdx(),
                    mostRecentDataPacket.getIdx(),
                    CHART_TIME_RESOLTION);
            // Packets between lastDataPacket and the newest index, with CHART_TIME_RESOLTION as
            // the third argument. If null is returned, lastDataPacket is unchanged and the same
            // range is tried on the next tick.
            if (inRangePacketList != null) {
                Iterator<DbDataPacket> itr = inRangePacketList.iterator(); // Iterator of the new packets
                while (itr.hasNext()) {
                    DbDataPacket newPacket = itr.next();
                    // Advancing per packet makes the next tick start after the last packet
                    // actually plotted.
                    lastDataPacket = newPacket;
                    chartPointCounter++;
                    //
                    sampleTime = (newPacket.getTimeStamp() / 1000);//seconds

                    forceReal = newPacket.getForce();
                    //
                    forceFiltered = newPacket.getFilteredForce();
                    //
                    speed = newPacket.getVelAng();
                    //
                    position = newPacket.getXPot();
                    //
                    positionFiltered=newPacket.getFilteredXPot();

                    // Converts all scratch values when imperial units are selected; only the
                    // filtered force and position are plotted below.
                    if (R.currentSystemOfUnits == R.measurementUnit.imperial) {
                        forceReal = MeasurementSystemUnitManager.newtonToPoundForce(forceReal);
                        forceFiltered = MeasurementSystemUnitManager.newtonToPoundForce(forceFiltered);
                        speed = MeasurementSystemUnitManager.mmPerSecondToInchesPerSecond(speed);
                        position = MeasurementSystemUnitManager.mmToInches(position);
                        positionFiltered=MeasurementSystemUnitManager.mmToInches(positionFiltered);
                    }
                    // The filtered force is added to both charts at once, so the two series always
                    // hold the same number of points.
                    forceFilteredDataSeries.getData().add(new XYChart.Data(sampleTime, forceFiltered));
                    //
                    forceFilteredDataSeries2.getData().add(new XYChart.Data(positionFiltered, forceFiltered));

                    // After more than 2000 points since reset, each new point removes the oldest
                    // from both series, capping each at 2000. The 2001st addition removes the
                    // first point.
                    if (chartPointCounter > (CHART_TIME_RESOLTION * 2)) {
                        forceFilteredDataSeries.getData().remove(0);

                        //
                        forceFilteredDataSeries2.getData().remove(0);

                    }

                }

            }

            //adjust the force axes to the plotted values
            maxYaxis = 0;
            minYaxis = 0;
            // The maximum and minimum come from the filtered time series only, and both charts
            // then use this range.
            ListIterator<XYChart.Data<Number, Number>> forcePointIterator = forceFilteredDataSeries.getData().listIterator();
            while (forcePointIterator.hasNext()) {
                double y = forcePointIterator.next().YValueProperty().getValue().doubleValue();
                if (y > maxYaxis) {
                    maxYaxis = y;
                }
                if (y < minYaxis) {
                    minYaxis = y;
                }
            }
            // Bounds never shrink inside the base span. With base 750 and data from -300 to 1200,
            // the axes run from -750 to 1200.
            if (maxYaxis < yBaseAxisSize) {
                maxYaxis = yBaseAxisSize;
            }
            if (minYaxis > (-yBaseAxisSize)) {
                minYaxis = -yBaseAxisSize;
            }
            //
            yAxis2.setLowerBound(minYaxis);
            yAxis2.setUpperBound(maxYaxis);
            //
            yAxis.setLowerBound((minYaxis));
            yAxis.setUpperBound(maxYaxis);

        }
    }

//
    private void resetGraph() {
        //force vs position chart
        forceFilteredDataSeries2.getData().remove(0, forceFilteredDataSeries2.getData().size());
        //
        forceRealDataSeries2.getData().remove(0, forceRealDataSeries2.getData().size());
        //
        //force vs time chart
        forceFilteredDataSeries.getData().remove(0, forceFilteredDataSeries.getData().size());
        //
        forceRealDataSeries.getData().remove(0, forceRealDataSeries.getData().size());
        //
        forceCurrentSample2.getData().remove(0, forceCurrentSample2.getData().size());
        //
        chartPointCounter = 0;
        // Zeroing both counters restarts the 2000-point window and the one-point marker logic.
        chartCurrentPointCounter = 0;
        //
        maxYaxis = 0;
        minYaxis = 0;
        // Initial time window of 0..4 seconds; auto-ranging takes over once data arrives.
        xAxis.setLowerBound(0);
        xAxis.setUpperBound(4);
        xAxis2.setLowerBound(0);
        // A zero-width position range until data arrives and auto-ranging recomputes it.
        xAxis2.setUpperBound(0);
        //
        forceFiltered = 0;
        // Marks lastDataPacket unsynchronised so that plotTime resyncs through its -1 branch
        // instead of plotting from an old index.
        lastDataPacket.setIdx(-1);
    }

    public void play() {
        // Requires initialize to have created the timeline.
        animation.play();
    }

    public void stop() {
        // Stops the tick loop, so neither the end check nor the plotting runs until play is called
        // again.
        animation.stop();
    }

    /**
     * Opens a FileChooser to let the user choose the file the test is saved
     * to.
     */
    protected File showFileChooserDialog() {

        // Save to file
        FileChooser fileChooser = new FileChooser();
        // Save dialog whose initial directory comes from the stored preference.
        fileChooser.setTitle("Save test to file");

        File lastOpenedFilePath = this.getLogFilePath();

        if (lastOpenedFilePath != null) {

            // A stored directory is used only if it still exists; if it is gone, no initial
            // directory is set. With nothing stored, the user's home directory is used.
            if (Files.exists(lastOpenedFilePath.toPath())) {
                fileChooser.setInitialDirectory(lastOpenedFilePath);
            }
        } else {
            fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
        }
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("UKD files (*.ukd)", "*.ukd");
        fileChooser.getExtensionFilters().add(extFilter);
        // Builds the suggested name from test code, vehicle, shock type, customer, settings and
        // click, skipping empty ones. Code "T1", empty vehicle, shock "S" and customer "C" give
        // "T1_S_C". An empty code with vehicle "V" gives "_V".
        String initialFileName = "";
        if (!"".equals(R.tabTestStatus.getTestCode().getValue())) {
            initialFileName += R.tabTestStatus.getTestCode().getValue();
        }
        if (!"".equals(R.tabTestStatus.getVehicle().getValue())) {
            initialFileName += "_" + R.tabTestStatus.getVehicle().getValue();
        }
        if (!"".equals(R.tabTestStatus.getShockType().getValue())) {
            initialFileName += "_" + R.tabTestStatus.getShockType().getValue();
        }
        if (!"".equals(R.tabTestStatus.getCustomer().getValue())) {
            initialFileName += "_" + R.tabTestStatus.getCustomer().getValue();
        }
        if (!"".equals(R.tabTestStatus.getSettings().getValue())) {
            initialFileName += "_" + R.tabTestStatus.getSettings().getValue();
        }
        if (!"".equals(R.tabTestStatus.getClick().getValue())) {
            initialFileName += "_" + R.tabTestStatus.getClick().getValue();
        }
        fileChooser.setInitialFileName(initialFileName);
        // Show save file dialog
        File file = fileChooser.showSaveDialog(R.applicationStage);

        if (file != null) {
            // Stores the chosen file's directory for the next export.
            this.setLogFilePath(file);
        }
        return file;
    }

    /**
     * Returns the directory of the last saved test file. The preference is
     * read from the OS specific registry. If no such preference can be found,
     * null is returned.
     *
     * @return the last used directory, or null
     */
    public File getLogFilePath() {
        // Preference node keyed by JavaFXApplication's package, under the key "filePath".
        Preferences prefs = Preferences.userNodeForPackage(JavaFXApplication.class);
        String filePath = prefs.get("filePath", null);
        // A missing key returns null, which showFileChooserDialog turns into the home directory.
        if (filePath != null) {
            return new File(filePath);
        } else {
            return null;
        }
    }

    /**
     * Stores the directory of the given file. The path is persisted in the OS
     * specific registry.
     *
     * @param file the file or null to remove the path
     */
    public void setLogFilePath(File file) {
        Preferences prefs = Preferences.userNodeForPackage(JavaFXApplication.class);
        if (file != null) {
            // Only the parent directory is stored, and the window title is updated with the file
            // name.
            prefs.put("filePath", file.getParent());

            // Update the stage title.
            R.applicationStage.setTitle(JavaFXApplication.TITLE + " - " + file.getName());
        } else {
            // A null file removes the key and resets the window title.
            prefs.remove("filePath");

            // Update the stage title.
            R.applicationStage.setTitle(JavaFXApplication.TITLE);
        }
    }

}
