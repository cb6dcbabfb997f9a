/*
 * Loads up to twelve shock-absorber test logs into numbered slots and overlays them on one JavaFX
 * line chart in one of three modes: peak velocity, load against displacement, or load against
 * instant velocity. Loading a .ukd file copies it into the working directory, splits it into a
 * 20-line header and a log body, runs two external analysers, and imports their two output files
 * into the slot through R.resultsCompareNew. Each mode rebuilds its series for every slot from
 * that stored data, with an optional velocity-range filter, an optional gas-force adjustment and
 * metric-to-imperial conversion. The three series lists, styleArray and R.tabCompareStatus are
 * shared by all handlers. initialize must create the series before any handler indexes them. The
 * PDF export renders all three modes in turn, snapshots each one, then restores the mode that was
 * showing.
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
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.prefs.Preferences;
import java.util.stream.Stream;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.SnapshotParameters;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.chart.XYChart.Series;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;

import javax.imageio.ImageIO;

public class FXMLTabCompareController implements Initializable
{
	/**
	 * Slot name fields. An empty text marks a slot as free for automaticLogLoad and leaves it out
	 * of the PDF lists and tables.
	 */
	@FXML protected List<TextField> textFieldList;
	/**
	 * Load buttons. handleLoadButtonAction takes the slot index from the position of the clicked
	 * button in this list.
	 */
	@FXML protected List<Button> loadButtonList;
	/**
	 * Clear buttons, indexed the same way as the load buttons.
	 */
	@FXML protected List<Button> clearButtonList;
	/**
	 * One picker per slot. initialize seeds each picker from colorList so the picker and the line
	 * start in the same colour.
	 */
	@FXML protected List<ColorPicker> colorPickerList;
	/**
	 * Per-slot visibility boxes. They stay disabled until a load succeeds, and every update method
	 * leaves the series of an unchecked slot empty.
	 */
	@FXML protected List<CheckBox> showCheckList;
	/**
	 * Single chart whose data list is swapped between the three filtered observable lists with
	 * setData, depending on the mode.
	 */
	@FXML private LineChart<Number, Number> lineChart;
	@FXML private CheckBox filterCheckbox;
	@FXML private CheckBox gasCheckbox;
	/**
	 * Velocity filter bounds. They are editable only while filterCheckbox is selected, and
	 * initialize limits both to 0–9999.
	 */
	@FXML private NumberTextField vMinTextField;
	@FXML private NumberTextField vMaxTextField;
	@FXML private NumberAxis xAxisTop;
	@FXML private NumberAxis yAxisTop;
	@FXML private Button applyFilterId;
	@FXML private ScrollPane graphScrollpane;
	
	ObservableList<Series<Number, Number>> dataSeriesObservableArrayListPeackVelocity = FXCollections.observableArrayList();
	ObservableList<Series<Number, Number>> dataSeriesObservableArrayListDisplacement = FXCollections.observableArrayList();
	ObservableList<Series<Number, Number>> dataSeriesObservableArrayListVelocity = FXCollections.observableArrayList();
	
	/**
	 * Backing lists for the three modes. Entry i holds slot i's series, and the same Series
	 * objects also sit in the matching observable list that the chart shows.
	 */
	private final ArrayList<Series<Number, Number>> dataSeriesPeackVelocityFiltered = new ArrayList<>();
	private final ArrayList<Series<Number, Number>> dataSeriesDisplacementFiltered = new ArrayList<>();
	private final ArrayList<Series<Number, Number>> dataSeriesVelocityFiltered = new ArrayList<>();
	/**
	 * Chart-facing lists filled in initialize. Passing one of them to lineChart.setData switches
	 * the whole chart to that mode.
	 */
	ObservableList<Series<Number, Number>> dataSeriesObservableArrayListPeackVelocityFiltered = FXCollections.observableArrayList();
	ObservableList<Series<Number, Number>> dataSeriesObservableArrayListDisplacementFiltered = FXCollections.observableArrayList();
	ObservableList<Series<Number, Number>> dataSeriesObservableArrayListVelocityFiltered = FXCollections.observableArrayList();

	/**
	 * Starting stroke styles, one per slot. They are applied only once in initialize, to the
	 * peak-velocity series.
	 */
	private final String[] styleArrayDefault =
	{	" -fx-stroke: #00FFFF;", //AQUA	
		" -fx-stroke: #5F9EA0;", //CADETBLUE	
		" -fx-stroke: #0000FF;", //BLUE		
		" -fx-stroke: #7FFF00;", //CHARTREUSE 
		" -fx-stroke: #DC143C;", //CRIMSON	
		" -fx-stroke: #008000;", //GREEN		
		" -fx-stroke: #FFA500;", //ORANGE	
		" -fx-stroke: #FF4500;", //ORANGERED
		" -fx-stroke: #FF0000;", //RED		
		" -fx-stroke: #FFFF00;", //YELLOW	
		" -fx-stroke: #FF00FF;", //MAGENTA
		" -fx-stroke: #FFC0CB;"  //PINK		
	};
	
	/**
	 * Current stroke style per slot. handleColorPickerAction overwrites entries, and every mode
	 * redraw reapplies them, so a custom colour carries over when the mode changes.
	 */
	private final String[] styleArray =
	{	" -fx-stroke: #00FFFF;", //AQUA	
		" -fx-stroke: #5F9EA0;", //CADETBLUE	
		" -fx-stroke: #0000FF;", //BLUE		
		" -fx-stroke: #7FFF00;", //CHARTREUSE 
		" -fx-stroke: #DC143C;", //CRIMSON	
		" -fx-stroke: #008000;", //GREEN		
		" -fx-stroke: #FFA500;", //ORANGE	
		" -fx-stroke: #FF4500;", //ORANGERED
		" -fx-stroke: #FF0000;", //RED		
		" -fx-stroke: #FFFF00;", //YELLOW	
		" -fx-stroke: #FF00FF;", //MAGENTA
		" -fx-stroke: #FFC0CB;"  //PINK		
	};

	/**
	 * Picker start colours, kept in the same order as styleArrayDefault so that slot i's picker
	 * shows the colour of its line.
	 */
	private final Color[] colorList =
	{	Color.AQUA, //AQUA	
		Color.CADETBLUE, //CADETBLUE	
		Color.BLUE, //BLUE		
		Color.CHARTREUSE,
		Color.CRIMSON,
		Color.GREEN, //GREEN		
		Color.ORANGE, //ORANGE	
		Color.ORANGERED, //ORANGERED
		Color.RED, //RED		
		Color.YELLOW, //YELLOW	
		Color.MAGENTA, //MAGENTA
		Color.PINK  //PINK		
	};
	
	@Override
	public void initialize(URL url, ResourceBundle rb)
	{				
		// Keeps the chart's preferred size equal to the viewport, so at scale 1.0 the chart fills
		// the scroll pane as it is resized.
		graphScrollpane.widthProperty().addListener((ObservableValue<? extends Number> observable, Number oldValue, Number newValue) ->
		{
			lineChart.setPrefWidth(graphScrollpane.getWidth());
		});
		
		graphScrollpane.heightProperty().addListener((ObservableValue<? extends Number> observable, Number oldValue, Number newValue) ->
		{
			lineChart.setPrefHeight(graphScrollpane.getHeight());
		});
		
		// Bounds for both filter fields; they are disabled until filterCheckbox is ticked.
		vMinTextField.setMinMaxValue(0.0, 9999.0);
		vMaxTextField.setMinMaxValue(0.0, 9999.0);
		
		vMinTextField.setDisable(true);
		vMaxTextField.setDisable(true);
		applyFilterId.setDisable(true);
		
		// Not forcing zero lets the X axis fit the data range when every X value is far from zero.
		xAxisTop.setForceZeroInRange(false);
		yAxisTop.setAutoRanging(true);
		xAxisTop.setAutoRanging(true);
		
		// Creates the twelve series for each mode, named "Test 1" to "Test 12". Everything that
		// later calls get(i) on these lists depends on this loop having run.
		for (int i=0; i<12; i++)
		{
			dataSeriesPeackVelocityFiltered.add(i, new Series());
			dataSeriesPeackVelocityFiltered.get(i).setName("Test " + (i+1));
			dataSeriesObservableArrayListPeackVelocityFiltered.add(dataSeriesPeackVelocityFiltered.get(i));
			
			dataSeriesDisplacementFiltered.add(i, new Series());
			dataSeriesDisplacementFiltered.get(i).setName("Test " + (i+1));
			dataSeriesObservableArrayListDisplacementFiltered.add(dataSeriesDisplacementFiltered.get(i));
			
			dataSeriesVelocityFiltered.add(i, new Series());
			dataSeriesVelocityFiltered.get(i).setName("Test " + (i+1));
			dataSeriesObservableArrayListVelocityFiltered.add(dataSeriesVelocityFiltered.get(i));
			// JavaFX 21 keeps drawing the line of a series whose data has been emptied: it is
			// cleared with the data
			for (Series<Number, Number> s : List.of(dataSeriesPeackVelocityFiltered.get(i), dataSeriesDisplacementFiltered.get(i), dataSeriesVelocityFiltered.get(i)))
			{
				s.getData().addListener((javafx.collections.ListChangeListener<XYChart.Data<Number, Number>>) c ->
				{
					if (s.getData().isEmpty() && s.getNode() instanceof javafx.scene.shape.Path)
						((javafx.scene.shape.Path) s.getNode()).getElements().clear();
				});
			}
		}
		
		//Prepare XY chart
		lineChart.setId("graphTop");
		// NONE makes the chart join points in insertion order instead of sorting by X. Closed
		// load–velocity and load–displacement curves would be scrambled if they were sorted.
		lineChart.setAxisSortingPolicy(LineChart.SortingPolicy.NONE);
		lineChart.setAnimated(false);
		lineChart.setLegendVisible(true);
		// Peak velocity is the mode shown at start-up. Adding the series to the chart is what
		// gives them a node to style in the next loop.
		lineChart.setData(dataSeriesObservableArrayListPeackVelocityFiltered);
		lineChart.setHorizontalGridLinesVisible(true);
		lineChart.setVerticalGridLinesVisible(true);
		lineChart.setVerticalZeroLineVisible(true);
		lineChart.setHorizontalZeroLineVisible(true);
		// This overrides the earlier setLegendVisible(true). Slots are identified by their colour
		// pickers and name fields instead of a legend.
		lineChart.setLegendVisible(false);
		
		// getNode() returns the series' line path only after the series has been added to a chart,
		// so this loop has to follow setData above.
		for (int i=0; i<12; i++)
		{
			dataSeriesPeackVelocityFiltered.get(i).getNode().setStyle(styleArrayDefault[i]);
			colorPickerList.get(i).setValue(colorList[i]);
		}
		
		// Dragging pans by turning the pointer position into a scroll fraction. For example, y =
		// 150 on a 300-pixel-high pane gives vvalue 0.5.
		lineChart.setOnMouseDragged((MouseEvent event) ->
		{
			event.consume();
			graphScrollpane.setVvalue(event.getY() / graphScrollpane.getHeight());
			graphScrollpane.setHvalue(event.getX() / graphScrollpane.getWidth());
			lineChart.getScene().setCursor(Cursor.CROSSHAIR);
		});
		
		// Restores the hand cursor that the drag handler replaced with a crosshair.
		lineChart.setOnMouseReleased((MouseEvent event) ->
		{
			event.consume();
			lineChart.getScene().setCursor(Cursor.HAND);
		});
		
		// Each wheel step changes the zoom by 5 percent.
		final double SCALE_DELTA = 1.05;
		
		lineChart.setOnScroll((ScrollEvent event) ->
		{
			event.consume();
			final double graphHeightInit = graphScrollpane.getPrefHeight();
			
			if (event.getDeltaY() == 0)
			{
				return;
			}
			
			// Wheel up multiplies the scale by 1.05 and wheel down divides it by 1.05; a zero
			// delta has already returned.
			double scaleFactor = (event.getDeltaY() > 0) ? SCALE_DELTA : 1 / SCALE_DELTA;
		
			// Refuses to zoom out below 1.0. From a scale of 1.02, a step down would give about
			// 0.971, so the scale stays at 1.02. Only X is tested, because Y always receives the
			// same factor.
			if (lineChart.getScaleX() * scaleFactor >= 1.0)
			{
				lineChart.setScaleX(lineChart.getScaleX() * scaleFactor);
				lineChart.setScaleY(lineChart.getScaleY() * scaleFactor);
			}

			// After zooming, recentres the viewport on the pointer position, using the same
			// mapping as the drag handler.
			graphScrollpane.setVvalue(event.getY() / graphScrollpane.getHeight());
			graphScrollpane.setHvalue(event.getX() / graphScrollpane.getWidth());
		});
		
		lineChart.setOnMousePressed((MouseEvent mouseEvent) ->
		{
			// A double click resets the zoom to 0.99 and clears the parent's translation. Because
			// 0.99 is below 1.0, the next zoom-out step is refused and a zoom-in step goes to
			// about 1.04.
			if (mouseEvent.getClickCount() == 2)
			{
				lineChart.setScaleX(0.99);
				lineChart.setScaleY(0.99);
				lineChart.getParent().setTranslateY(0.0);
				lineChart.getParent().setTranslateX(0.0);
			}
		});
	}
	
	/**
	 * Redraws one slot after a load or when its show box is re-checked.
	 */
	private void plotAnalizedData(int i)
	{
		updateDataModel(i);
	}
			
	/**
	 * Rebuilds the peak, displacement and velocity series for slot i from its stored m1 and m2
	 * lists, whatever mode is showing. The filter bounds are compared with m2 field 2 in the
	 * stored units. In imperial mode the typed inches are converted and rounded first, so "2"
	 * becomes 50.8 and then 51.
	 */
	private void updateDataModel(int i)
	{
		ArrayList<AnalizedDataPacket> m1;
		ArrayList<AnalizedDataPacket> m2;
		
		if (R.currentSystemOfUnits == R.measurementUnit.metric)
		{
			int vMin, vMax;
		
			try
			{
				// The cast truncates, so "12.9" gives 12. Text that cannot be parsed falls back to
				// 0 for the minimum and 9999 for the maximum.
				vMin = (int) Double.parseDouble(vMinTextField.getText());
			}
			catch (NumberFormatException e)
			{
				vMin = 0;
			}

			try
			{
				vMax = (int) Double.parseDouble(vMaxTextField.getText());
			}
			catch (NumberFormatException e)
			{
				vMax = 9999;
			}
		
			m1 = R.resultsCompareNew.getM1(i);
			m2 = R.resultsCompareNew.getM2(i);
			
			// Clearing first makes a reload replace the slot's points instead of appending to
			// them.
			if (!dataSeriesPeackVelocityFiltered.get(i).getData().isEmpty())
			{
				dataSeriesPeackVelocityFiltered.get(i).getData().clear();
			}
			
			// With gas selected, field 9 of m1's first packet is added to every force value. For
			// example, field 2 = 100 and field 9 = 30 plot as 130. The X value is the absolute
			// value of field 1, so both directions plot on the positive side.
			if (gasCheckbox.isSelected())
			{
				for (AnalizedDataPacket packet : m1)
				{
					double gasTrust = m1.get(0).getField(9);
					dataSeriesPeackVelocityFiltered.get(i).getData().add(new XYChart.Data(Math.abs(packet.getField(1).doubleValue()), packet.getField(2) + gasTrust));
				}
			}
			else
			{
				for (AnalizedDataPacket packet : m1)
				{
					dataSeriesPeackVelocityFiltered.get(i).getData().add(new XYChart.Data(Math.abs(packet.getField(1).doubleValue()), packet.getField(2)));
				}
			}
							
			// Installs one tooltip per point, force first and then speed. A point (0.5, 130.25)
			// shows "130.3 [force]" above "0.50 [speed]", with the bracketed words taken from the
			// resource bundle.
			dataSeriesPeackVelocityFiltered.get(i).getData().stream().forEach((d)->
			{
				Tooltip.install(d.getNode(), new Tooltip(String.format("%2.1f [%s] \n %2.2f [%s]",
						d.getYValue().doubleValue(), R.bundle.getString("force"),
						d.getXValue().doubleValue(), R.bundle.getString("speed"))));
			});
				
			if (!dataSeriesDisplacementFiltered.get(i).getData().isEmpty())
			{
				dataSeriesDisplacementFiltered.get(i).getData().clear();
			}
				
			// With the filter off, every m2 packet is plotted as field 3 against field 6. Field 8
			// is subtracted from field 6 unless gas is selected.
			if (!filterCheckbox.isSelected())
			{
				if (gasCheckbox.isSelected())
				{
					for (AnalizedDataPacket packet : m2)
					{
						dataSeriesDisplacementFiltered.get(i).getData().add(new XYChart.Data(packet.getField(3), packet.getField(6)));
					}
				}
				else
				{
					for (AnalizedDataPacket packet : m2)
					{
						dataSeriesDisplacementFiltered.get(i).getData().add(new XYChart.Data(packet.getField(3), packet.getField(6) - packet.getField(8)));
					}
				}
			}
			else
			{
				// With the filter on, only packets whose field 2 lies within [vMin, vMax], both
				// ends included, are kept.
				if (gasCheckbox.isSelected())
				{
					for (AnalizedDataPacket packet : m2)
					{
						if (packet.getField(2) <= vMax && packet.getField(2) >= vMin)
						{
							dataSeriesDisplacementFiltered.get(i).getData().add(new XYChart.Data(packet.getField(3), packet.getField(6)));
						}
					}
				}
				else
				{
					for (AnalizedDataPacket packet : m2)
					{
						if (packet.getField(2) >= vMin && packet.getField(2) <= vMax)
						{
							dataSeriesDisplacementFiltered.get(i).getData().add(new XYChart.Data(packet.getField(3), packet.getField(6) - packet.getField(8)));
						}
					}
				}
			}
			
			if (!dataSeriesVelocityFiltered.get(i).getData().isEmpty())
			{
				dataSeriesVelocityFiltered.get(i).getData().clear();
			}
				
			// With the filter off, the velocity series takes only the last 100 m2 packets. With
			// 350 packets, k runs from 250 to 349.
			if (!filterCheckbox.isSelected())
			{
				if (gasCheckbox.isSelected())
				{
					for (int k = Math.max(0, m2.size()-100); k < m2.size(); k++)
					{
						dataSeriesVelocityFiltered.get(i).getData().add(new XYChart.Data(m2.get(k).getField(4), m2.get(k).getField(6)));
					}
				}
				else
				{
					for (int k = Math.max(0, m2.size()-100); k < m2.size(); k++)
					{
						dataSeriesVelocityFiltered.get(i).getData().add(new XYChart.Data(m2.get(k).getField(4), m2.get(k).getField(6) - m2.get(k).getField(8)));
					}
				}
			}
			else
			{
				// With the filter on, the velocity series is filled only when m2 has more than 100
				// packets. The loop starts at index 1, so the first packet is never plotted.
				if (m2.size() > 100)
				{
					for (int k = 1; k < m2.size(); k++)
					{
						if (m2.get(k).getField(2) >= vMin && m2.get(k).getField(2) <= vMax)
						{
							if (gasCheckbox.isSelected())
							{
								dataSeriesVelocityFiltered.get(i).getData().add(new XYChart.Data(m2.get(k).getField(4), m2.get(k).getField(6)));
							}
							else
							{
								dataSeriesVelocityFiltered.get(i).getData().add(new XYChart.Data(m2.get(k).getField(4), m2.get(k).getField(6) - m2.get(k).getField(8)));
							}
						}
					}
				}
			}
		}
		else
		{
			// Same structure as the metric branch, but the plotted values go through the imperial
			// converters. The filter test still compares raw m2 field 2 with bounds converted from
			// inches.
			double boundMm;
			int vMin, vMax;
		
			try
			{
				boundMm = MeasurementSystemUnitManager.inchesToMm(Double.parseDouble(vMinTextField.getText()));
				vMin = (int) (Math.round(boundMm));
			}
			catch (NumberFormatException e)
			{
				vMin = 0;
			}

			try
			{
				boundMm = MeasurementSystemUnitManager.inchesToMm(Double.parseDouble(vMaxTextField.getText()));
				vMax = (int) (Math.round(boundMm));
			}
			catch (NumberFormatException e)
			{
				vMax = 9999;
			}
			
			m1 = R.resultsCompareNew.getM1(i);
			m2 = R.resultsCompareNew.getM2(i);
			
			if (!dataSeriesPeackVelocityFiltered.get(i).getData().isEmpty())
			{
				dataSeriesPeackVelocityFiltered.get(i).getData().clear();
			}
			
			// The gas force is added in newtons before the sum is converted to pound-force. The
			// speed is converted and only then made absolute.
			if (gasCheckbox.isSelected())
			{
				for (AnalizedDataPacket packet : m1)
				{
					double gasTrust = m1.get(0).getField(9);
					dataSeriesPeackVelocityFiltered.get(i).getData().add(new XYChart.Data(
								Math.abs(MeasurementSystemUnitManager.mmToInches(packet.getField(1).doubleValue())),
										MeasurementSystemUnitManager.newtonToPoundForce(packet.getField(2) + gasTrust)));
				}
			}
			else
			{
				for (AnalizedDataPacket packet : m1)
				{
					dataSeriesPeackVelocityFiltered.get(i).getData().add(new XYChart.Data(
								Math.abs(MeasurementSystemUnitManager.mmToInches(packet.getField(1).doubleValue())), 
									MeasurementSystemUnitManager.newtonToPoundForce(packet.getField(2))));
				}
			}
							
			dataSeriesPeackVelocityFiltered.get(i).getData().stream().forEach((d)->
			{
				Tooltip.install(d.getNode(), new Tooltip(String.format("%2.1f [%s] \n %2.2f [%s]",
						d.getYValue().doubleValue(), R.bundle.getString("force"),
						d.getXValue().doubleValue(), R.bundle.getString("speed"))));
			});
				
			if (!dataSeriesDisplacementFiltered.get(i).getData().isEmpty())
			{
				dataSeriesDisplacementFiltered.get(i).getData().clear();
			}
				
			// Converts displacement with mmToInches and force with newtonToPoundForce. The
			// gas/no-gas choice is the same as in the metric branch.
			if (!filterCheckbox.isSelected())
			{
				if (gasCheckbox.isSelected())
				{
					for (AnalizedDataPacket packet : m2)
					{
						dataSeriesDisplacementFiltered.get(i).getData().add(new XYChart.Data(
								MeasurementSystemUnitManager.mmToInches(packet.getField(3)),
								MeasurementSystemUnitManager.newtonToPoundForce(packet.getField(6))));
					}
				}
				else
				{
					for (AnalizedDataPacket packet : m2)
					{
						dataSeriesDisplacementFiltered.get(i).getData().add(new XYChart.Data(
								MeasurementSystemUnitManager.mmToInches(packet.getField(3)),
								MeasurementSystemUnitManager.newtonToPoundForce(packet.getField(6) - packet.getField(8))));
					}
				}
			}
			else
			{
				if (gasCheckbox.isSelected())
				{
					for (AnalizedDataPacket packet : m2)
					{
						if (packet.getField(2) <= vMax && packet.getField(2) >= vMin)
						{
							dataSeriesDisplacementFiltered.get(i).getData().add(new XYChart.Data(
									MeasurementSystemUnitManager.mmToInches(packet.getField(3)),
									MeasurementSystemUnitManager.newtonToPoundForce(packet.getField(6))));
						}
					}
				}
				else
				{
					for (AnalizedDataPacket packet : m2)
					{
						if (packet.getField(2) >= vMin && packet.getField(2) <= vMax)
						{
							dataSeriesDisplacementFiltered.get(i).getData().add(new XYChart.Data(
									MeasurementSystemUnitManager.mmToInches(packet.getField(3)),
									MeasurementSystemUnitManager.newtonToPoundForce(packet.getField(6) - packet.getField(8))));
						}
					}
				}
			}
			
			if (!dataSeriesVelocityFiltered.get(i).getData().isEmpty())
			{
				dataSeriesVelocityFiltered.get(i).getData().clear();
			}
				
			if (!filterCheckbox.isSelected())
			{
				if (gasCheckbox.isSelected())
				{
					// In imperial mode, velocity X values go through mmPerSecondToInchesPerSecond
					// instead of mmToInches.
					for (int k = Math.max(0, m2.size()-100); k < m2.size(); k++)
					{
						dataSeriesVelocityFiltered.get(i).getData().add(new XYChart.Data(
								MeasurementSystemUnitManager.mmPerSecondToInchesPerSecond(m2.get(k).getField(4)),
								MeasurementSystemUnitManager.newtonToPoundForce(m2.get(k).getField(6))));
					}
				}
				else
				{
					for (int k = Math.max(0, m2.size()-100); k < m2.size(); k++)
					{
						dataSeriesVelocityFiltered.get(i).getData().add(new XYChart.Data(
								MeasurementSystemUnitManager.mmPerSecondToInchesPerSecond(m2.get(k).getField(4)),
								MeasurementSystemUnitManager.newtonToPoundForce(m2.get(k).getField(6) - m2.get(k).getField(8))));
					}
				}
			}
			else
			{
				if (m2.size() > 100)
				{
					for (int k = 1; k < m2.size(); k++)
					{
						if (m2.get(k).getField(2) >= vMin && m2.get(k).getField(2) <= vMax)
						{
							if (gasCheckbox.isSelected())
							{
								dataSeriesVelocityFiltered.get(i).getData().add(new XYChart.Data(
										MeasurementSystemUnitManager.mmPerSecondToInchesPerSecond(m2.get(k).getField(4)),
										MeasurementSystemUnitManager.newtonToPoundForce(m2.get(k).getField(6))));
							}
							else
							{
								dataSeriesVelocityFiltered.get(i).getData().add(new XYChart.Data(
										MeasurementSystemUnitManager.mmPerSecondToInchesPerSecond(m2.get(k).getField(4)),
										MeasurementSystemUnitManager.newtonToPoundForce(m2.get(k).getField(6) - m2.get(k).getField(8))));
							}
						}
					}
				}
			}
		}
		
		// Tooltips for the velocity and displacement series are added after both unit branches.
		// The displacement tooltip uses the "length" label for X instead of "speed".
		dataSeriesVelocityFiltered.get(i).getData().stream().forEach((d)->
		{
			Tooltip.install(d.getNode(),
			new Tooltip(String.format("%2.1f [%s] \n %2.2f [%s]",
					d.getYValue().doubleValue(), R.bundle.getString("force"),
					d.getXValue().doubleValue(), R.bundle.getString("speed"))));
		});
		
		dataSeriesDisplacementFiltered.get(i).getData().stream().forEach((d)->
		{
			Tooltip.install(d.getNode(),
			new Tooltip(String.format("%2.1f [%s] \n %2.2f [%s]",
					d.getYValue().doubleValue(), R.bundle.getString("force"),
					d.getXValue().doubleValue(), R.bundle.getString("length"))));
		});
	}
	
	/**
	 * Enables the filter controls only while the filter box is ticked. Text that cannot be parsed
	 * is replaced with 0 or 9999 so the fields match the values that updateDataModel and
	 * graphUpdate would use. The current mode is then redrawn.
	 */
	@FXML
	protected void handleCheckBoxAction(ActionEvent event)
	{
		if (filterCheckbox.isSelected())
		{
			vMinTextField.setDisable(false);
			vMaxTextField.setDisable(false);
			applyFilterId.setDisable(false);
			
			try
			{
				Double.parseDouble(vMinTextField.getText());
			}
			catch (NumberFormatException e)
			{
				vMinTextField.setText("0");
			}
			
			try
			{
				Double.parseDouble(vMaxTextField.getText());
			}
			catch (NumberFormatException e)
			{
				vMaxTextField.setText("9999");
			}
		}
		else
		{
			vMinTextField.setDisable(true);
			vMaxTextField.setDisable(true);
			applyFilterId.setDisable(true);
		}
		
		graphUpdate();
	}
	
	/**
	 * Toggling gas always switches the chart to peak velocity, because handleAButtonAction shows
	 * that mode and records it as last loaded.
	 */
	@FXML
	protected void handleGasCheckBoxAction(ActionEvent event)
	{
		handleAButtonAction(event);
	}
	
	/**
	 * Finds the slot from the checkbox's position in showCheckList.
	 */
	@FXML protected void handleShowAction(ActionEvent event)
	{
		int index;
		
		CheckBox showCheckBox = (CheckBox)event.getSource();
		index = showCheckList.indexOf(showCheckBox);
		
		if (showCheckBox.isSelected())
		{
			// With the filter on, every slot is redrawn through graphUpdate. Otherwise only this
			// slot is rebuilt, in all three modes.
			if (filterCheckbox.isSelected())
			{
				graphUpdate();
			}
			else
			{
				plotAnalizedData(index);
			}
		}
		else
		{
			// Unchecking empties only the plotted series. The stored data stays, so checking the
			// box again can rebuild the lines.
			dataSeriesPeackVelocityFiltered.get(index).getData().clear();
			dataSeriesDisplacementFiltered.get(index).getData().clear();
			dataSeriesVelocityFiltered.get(index).getData().clear();
		}
	}
	
	@FXML protected void handleApplyFilterAction(ActionEvent event)
	{
		graphUpdate();
	}
	
	/**
	 * Redraws whichever mode R.tabCompareStatus last recorded, after reading the filter bounds.
	 * Unparseable bounds fall back to 0 and 9999 in the metric branch; in the imperial branch both
	 * fall back to 0.
	 */
	protected void graphUpdate()
	{		
		int vMin, vMax;
        
		if (R.currentSystemOfUnits == R.measurementUnit.metric)
		{
			try
			{
				vMin = (int) Double.parseDouble(vMinTextField.getText());
			}
			catch (NumberFormatException e)
			{
				vMin = 0;
			}

			try
			{
				vMax = (int) Double.parseDouble(vMaxTextField.getText());
			}
			catch (NumberFormatException e)
			{
				vMax = 9999;
			}
		}
		else
		{
			double boundMm;
			try
			{
				boundMm = MeasurementSystemUnitManager.inchesToMm(Double.parseDouble(vMinTextField.getText()));
				vMin = (int) (Math.round(boundMm));
			}
			catch (NumberFormatException e)
			{
				vMin = 0;
			}

			try
			{
				boundMm = MeasurementSystemUnitManager.inchesToMm(Double.parseDouble(vMaxTextField.getText()));
				vMax = (int) (Math.round(boundMm));
			}
			catch (NumberFormatException e)
			{
				vMax = 0;
			}
		}
		
		// Peak velocity ignores vMin and vMax; updatePeakVelocity plots every m1 packet of each
		// shown slot.
		if (R.tabCompareStatus.getLastLoaded() == TabCompareStatus.chartsType.PEAK_VELOCITY)
		{
			updatePeakVelocity();
		}
		
		// The three mode checks are independent. If none matches the status, the chart is left as
		// it is.
		if (R.tabCompareStatus.getLastLoaded() == TabCompareStatus.chartsType.ENERGY)
		{
			xAxisTop.setLabel(R.bundle.getString("Compare_Chart_Displacement_X_Label"));
			yAxisTop.setLabel(R.bundle.getString("Compare_Chart_Displacement_Y_Label"));

			updateDisplacementFilterByVelocity(vMin, vMax);
			// setData swaps the chart to the displacement series, and the loop below then
			// reapplies styleArray so the picker colours persist.
			lineChart.setData(dataSeriesObservableArrayListDisplacementFiltered);
            
			for (int i=0; i<12; i++)
			{
				// The style is reapplied after every mode switch so that a colour picked while
				// another mode was showing also reaches this series.
				dataSeriesDisplacementFiltered.get(i).getNode().setStyle(styleArray[i]);
				
				dataSeriesDisplacementFiltered.get(i).getData().stream().forEach((d)->
				{
					Tooltip.install(d.getNode(), new Tooltip(String.format("%2.1f [%s] \n %2.2f [%s]",
							d.getYValue().doubleValue(), R.bundle.getString("force"),
							d.getXValue().doubleValue(), R.bundle.getString("length"))));
				});
			}
		}
		
		if (R.tabCompareStatus.getLastLoaded() == TabCompareStatus.chartsType.HYSTERESIS)
		{
			xAxisTop.setLabel(R.bundle.getString("Compare_Chart_Velocity_X_Label"));
			yAxisTop.setLabel(R.bundle.getString("Compare_Chart_Velocity_Y_Label"));

			updateVelocityFilterByVelocity(vMin, vMax);
			// Shows the rebuilt velocity series; the styles and tooltips follow in the loop below.
			lineChart.setData(dataSeriesObservableArrayListVelocityFiltered);
            
			for (int i=0; i<12; i++)
			{
				dataSeriesVelocityFiltered.get(i).getNode().setStyle(styleArray[i]);
				
				dataSeriesVelocityFiltered.get(i).getData().stream().forEach((d)->
				{
					Tooltip.install(d.getNode(), new Tooltip(String.format("%2.1f [%s] \n %2.2f [%s]",
							d.getYValue().doubleValue(), R.bundle.getString("force"),
							d.getXValue().doubleValue(), R.bundle.getString("speed"))));
				});
			}
		}
	}
	
	/**
	 * Shows the peak velocity chart for every shown slot.
	 */
	@FXML protected void handleAButtonAction(ActionEvent event)
	{
		updatePeakVelocity();
	}
	
	/**
	 * Shows load against displacement for all slots, using the current filter bounds.
	 */
	@FXML protected void handleBButtonAction(ActionEvent event)
	{
		int vMin, vMax;
		xAxisTop.setLabel(R.bundle.getString("Compare_Chart_Displacement_X_Label"));
		yAxisTop.setLabel(R.bundle.getString("Compare_Chart_Displacement_Y_Label"));
        
		if (R.currentSystemOfUnits == R.measurementUnit.metric)
		{
			try
			{
				vMin = (int) Double.parseDouble(vMinTextField.getText());
			}
			catch (NumberFormatException e)
			{
				vMin = 0;
			}

			try
			{
				vMax = (int) Double.parseDouble(vMaxTextField.getText());
			}
			catch (NumberFormatException e)
			{
				vMax = 9999;
			}
		}
		else
		{
			double boundMm;
			try
			{
				boundMm = MeasurementSystemUnitManager.inchesToMm(Double.parseDouble(vMinTextField.getText()));
				vMin = (int) (Math.round(boundMm));
			}
			catch (NumberFormatException e)
			{
				vMin = 0;
			}

			try
			{
				boundMm = MeasurementSystemUnitManager.inchesToMm(Double.parseDouble(vMaxTextField.getText()));
				vMax = (int) (Math.round(boundMm));
			}
			catch (NumberFormatException e)
			{
				vMax = 0;
			}
		}
		
		updateDisplacementFilterByVelocity(vMin, vMax);
		lineChart.setData(dataSeriesObservableArrayListDisplacementFiltered);
            
		for (int i=0; i<12; i++)
		{
			dataSeriesDisplacementFiltered.get(i).getNode().setStyle(styleArray[i]);
				
			dataSeriesDisplacementFiltered.get(i).getData().stream().forEach((d)->
			{
				Tooltip.install(d.getNode(), new Tooltip(String.format("%2.1f [%s] \n %2.2f [%s]",
						d.getYValue().doubleValue(), R.bundle.getString("force"),
						d.getXValue().doubleValue(), R.bundle.getString("length"))));
			});
		}
		
		// Recorded last, so graphUpdate and handleColorPickerAction then act on the displacement
		// series.
		R.tabCompareStatus.setChartLoaded(TabCompareStatus.chartsType.ENERGY);
	}
	
	/**
	 * Rebuilds the displacement series of all twelve slots. Slots whose show box is unchecked are
	 * cleared and left empty. Units and gas are checked per packet, so every packet uses the same
	 * conversion as the other paths.
	 */
	protected void updateDisplacementFilterByVelocity(int vMin, int vMax)
	{
		ArrayList<AnalizedDataPacket> m2;
		
		for (int i=0; i<12; i++)
		{				
			m2 = R.resultsCompareNew.getM2(i);
			dataSeriesDisplacementFiltered.get(i).getData().clear();
			
			CheckBox showCheckBox = showCheckList.get(i);

			if (showCheckBox.isSelected())
			{
				if (!filterCheckbox.isSelected())
				{
					for (AnalizedDataPacket packet : m2)
					{
						if (gasCheckbox.isSelected())
						{
							if (R.currentSystemOfUnits == R.measurementUnit.metric)
							{
								dataSeriesDisplacementFiltered.get(i).getData().add(new XYChart.Data(packet.getField(3), packet.getField(6)));
							}
							else
							{
								dataSeriesDisplacementFiltered.get(i).getData().add(new XYChart.Data(
										MeasurementSystemUnitManager.mmToInches(packet.getField(3)),
										MeasurementSystemUnitManager.newtonToPoundForce(packet.getField(6))));
							}
                        }
						else
						{
							if (R.currentSystemOfUnits == R.measurementUnit.metric)
							{
								dataSeriesDisplacementFiltered.get(i).getData().add(new XYChart.Data(packet.getField(3), packet.getField(6) - packet.getField(8)));
							}
							else
							{
								dataSeriesDisplacementFiltered.get(i).getData().add(new XYChart.Data(
										MeasurementSystemUnitManager.mmToInches(packet.getField(3)),
										MeasurementSystemUnitManager.newtonToPoundForce(packet.getField(6) - packet.getField(8))));
							}
                        }
                    }
                }
                else
                {
                    for (AnalizedDataPacket packet : m2)
                    {
                        // Inclusive band on m2 field 2. With vMin 0 and vMax 9999, any packet
                        // whose field 2 lies between those values passes.
                        if (packet.getField(2) >= vMin && packet.getField(2) <= vMax)
                        {
                            if (gasCheckbox.isSelected())
                            {
                            if (R.currentSystemOfUnits == R.measurementUnit.metric)
								{
									dataSeriesDisplacementFiltered.get(i).getData().add(new XYChart.Data(packet.getField(3), packet.getField(6)));
								}
								else
								{
									dataSeriesDisplacementFiltered.get(i).getData().add(new XYChart.Data(
											MeasurementSystemUnitManager.mmToInches(packet.getField(3)),
											MeasurementSystemUnitManager.newtonToPoundForce(packet.getField(6))));
								}
                        	}
							else
							{
								if (R.currentSystemOfUnits == R.measurementUnit.metric)
								{
									dataSeriesDisplacementFiltered.get(i).getData().add(new XYChart.Data(packet.getField(3), packet.getField(6) - packet.getField(8)));
								}
								else
								{
									dataSeriesDisplacementFiltered.get(i).getData().add(new XYChart.Data(
											MeasurementSystemUnitManager.mmToInches(packet.getField(3)),
											MeasurementSystemUnitManager.newtonToPoundForce(packet.getField(6) - packet.getField(8))));
								}
                            }
                        }
                    }
                }
            }
        }			
	}
	
	/**
	 * Rebuilds the peak velocity series for every shown slot, points the chart at them, restyles
	 * them, adds tooltips, and records PEAK_VELOCITY as the last loaded mode.
	 */
	protected void updatePeakVelocity()
	{
		ArrayList<AnalizedDataPacket> m1;
		xAxisTop.setLabel(R.bundle.getString("Compare_Chart_PeakVelocity_X_Label"));
		yAxisTop.setLabel(R.bundle.getString("Compare_Chart_PeakVelocity_Y_Label"));
		
		for (int i=0; i<12; i++)
		{
			m1 = R.resultsCompareNew.getM1(i);
			dataSeriesPeackVelocityFiltered.get(i).getData().clear();

			CheckBox showCheckBox = showCheckList.get(i);
			if (showCheckBox.isSelected())
			{
				if (gasCheckbox.isSelected())
				{
					for (AnalizedDataPacket packet : m1)
					{
						// The gas force always comes from the first m1 packet, so every point in a
						// slot is shifted by the same amount.
						double gasTrust = m1.get(0).getField(9);
						
						if (R.currentSystemOfUnits == R.measurementUnit.metric)
						{
							dataSeriesPeackVelocityFiltered.get(i).getData().add(new XYChart.Data(Math.abs(packet.getField(1).doubleValue()), packet.getField(2) + gasTrust));
						}
						else
						{
							dataSeriesPeackVelocityFiltered.get(i).getData().add(new XYChart.Data(
									Math.abs(MeasurementSystemUnitManager.mmToInches(packet.getField(1).doubleValue())),
									MeasurementSystemUnitManager.newtonToPoundForce(packet.getField(2) + gasTrust)));
						}
					}
				}
				else
				{
					for (AnalizedDataPacket packet : m1)
					{
						if (R.currentSystemOfUnits == R.measurementUnit.metric)
						{
							dataSeriesPeackVelocityFiltered.get(i).getData().add(new XYChart.Data(Math.abs(packet.getField(1).doubleValue()), packet.getField(2)));
						}
						else
						{
							dataSeriesPeackVelocityFiltered.get(i).getData().add(new XYChart.Data(
									Math.abs(MeasurementSystemUnitManager.mmToInches(packet.getField(1).doubleValue())),
									MeasurementSystemUnitManager.newtonToPoundForce(packet.getField(2))));
						}
					}
				}
			}
		}
		
		// Swapping the data list must come before the styling loop, because only series shown in
		// the chart have nodes to style.
		lineChart.setData(dataSeriesObservableArrayListPeackVelocityFiltered);
		
		for (int i=0; i<12; i++)
		{
			dataSeriesPeackVelocityFiltered.get(i).getNode().setStyle(styleArray[i]);
			dataSeriesPeackVelocityFiltered.get(i).getData().stream().forEach((d)->
			{
				Tooltip.install(d.getNode(), new Tooltip(String.format("%2.1f [%s] \n %2.2f [%s]",
						d.getYValue().doubleValue(), R.bundle.getString("force"),
						d.getXValue().doubleValue(), R.bundle.getString("speed"))));
			});
		}
		
		R.tabCompareStatus.setChartLoaded(TabCompareStatus.chartsType.PEAK_VELOCITY);
	}
		
	/**
	 * Rebuilds the velocity series for all slots. In both filter states nothing is plotted for a
	 * slot unless m2 has more than 100 packets. Without the filter the last 100 packets are used;
	 * with the filter every packet from index 1 whose field 2 is in range.
	 */
	protected void updateVelocityFilterByVelocity(int vMin, int vMax)
	{
		ArrayList<AnalizedDataPacket> m2;
		
		for (int i=0; i<12; i++)
		{				
			m2 = R.resultsCompareNew.getM2(i);
			dataSeriesVelocityFiltered.get(i).getData().clear();
			
			CheckBox showCheckBox = showCheckList.get(i);

			if (showCheckBox.isSelected())
			{
				if (!filterCheckbox.isSelected())
				{
					if (m2.size() > 100)
					{
						// Example: with 250 packets, k runs from 150 to 249, so exactly 100 points
						// are added.
						for (int k=Math.max(0, m2.size()-100); k<m2.size(); k++)
						{
							if (gasCheckbox.isSelected())
							{
								if (R.currentSystemOfUnits == R.measurementUnit.metric)
								{
									dataSeriesVelocityFiltered.get(i).getData().add(new XYChart.Data(m2.get(k).getField(4), m2.get(k).getField(6)));
								}
								else
								{
									dataSeriesVelocityFiltered.get(i).getData().add(new XYChart.Data(
											MeasurementSystemUnitManager.mmPerSecondToInchesPerSecond(m2.get(k).getField(4)),
											MeasurementSystemUnitManager.newtonToPoundForce(m2.get(k).getField(6))));
								}
                        	}
							else
                        	{
								if (R.currentSystemOfUnits == R.measurementUnit.metric)
								{
									dataSeriesVelocityFiltered.get(i).getData().add(new XYChart.Data(m2.get(k).getField(4), m2.get(k).getField(6) - m2.get(k).getField(8)));
								}
								else
								{
								dataSeriesVelocityFiltered.get(i).getData().add(new XYChart.Data(
										MeasurementSystemUnitManager.mmPerSecondToInchesPerSecond(m2.get(k).getField(4)),
										MeasurementSystemUnitManager.newtonToPoundForce(m2.get(k).getField(6) - m2.get(k).getField(8))));
								}
							}
                    	}
					}
				}
				else
				{
					if (m2.size() > 100)
					{
						// Starting at 1 skips the first packet, matching updateDataModel's
						// filtered path.
						for (int k = 1; k < m2.size(); k++)
						{
							if (m2.get(k).getField(2) >= vMin && m2.get(k).getField(2) <= vMax)
							{
								if (gasCheckbox.isSelected())
								{
									if (R.currentSystemOfUnits == R.measurementUnit.metric)
									{
										dataSeriesVelocityFiltered.get(i).getData().add(new XYChart.Data(m2.get(k).getField(4), m2.get(k).getField(6)));
									}
									else
									{
										dataSeriesVelocityFiltered.get(i).getData().add(new XYChart.Data(
												MeasurementSystemUnitManager.mmPerSecondToInchesPerSecond(m2.get(k).getField(4)),
												MeasurementSystemUnitManager.newtonToPoundForce(m2.get(k).getField(6))));
									}
								}
								else
								{
									if (R.currentSystemOfUnits == R.measurementUnit.metric)
									{
										dataSeriesVelocityFiltered.get(i).getData().add(new XYChart.Data(m2.get(k).getField(4), m2.get(k).getField(6) - m2.get(k).getField(8)));
									}
									else
									{
										dataSeriesVelocityFiltered.get(i).getData().add(new XYChart.Data(
												MeasurementSystemUnitManager.mmPerSecondToInchesPerSecond(m2.get(k).getField(4)),
												MeasurementSystemUnitManager.newtonToPoundForce(m2.get(k).getField(6) - m2.get(k).getField(8))));
									}
                                }
                            }
                        }
                    }
                }
            }
        }
	}
	
	/**
	 * Shows load against instant velocity for all slots, using the current filter bounds, and
	 * records HYSTERESIS as the last loaded mode.
	 */
	@FXML protected void handleCButtonAction(ActionEvent event)
	{
		int vMin, vMax;
		xAxisTop.setLabel(R.bundle.getString("Compare_Chart_Velocity_X_Label"));
		yAxisTop.setLabel(R.bundle.getString("Compare_Chart_Velocity_Y_Label"));
        
		if (R.currentSystemOfUnits == R.measurementUnit.metric)
		{
			try
			{
				vMin = (int) Double.parseDouble(vMinTextField.getText());
			}
			catch (NumberFormatException e)
			{
				vMin = 0;
			}

			try
			{
				vMax = (int) Double.parseDouble(vMaxTextField.getText());
			}
			catch (NumberFormatException e)
			{
				vMax = 9999;
			}
		}
		else
		{
			double boundMm;
			try
			{
				boundMm = MeasurementSystemUnitManager.inchesToMm(Double.parseDouble(vMinTextField.getText()));
				vMin = (int) (Math.round(boundMm));
			}
			catch (NumberFormatException e)
			{
				vMin = 0;
			}

			try
			{
				boundMm = MeasurementSystemUnitManager.inchesToMm(Double.parseDouble(vMaxTextField.getText()));
				vMax = (int) (Math.round(boundMm));
			}
			catch (NumberFormatException e)
			{
				vMax = 0;
			}
		}
		
		updateVelocityFilterByVelocity(vMin, vMax);
		lineChart.setData(dataSeriesObservableArrayListVelocityFiltered);
            
		for (int i=0; i<12; i++)
		{
			dataSeriesVelocityFiltered.get(i).getNode().setStyle(styleArray[i]);
			
			dataSeriesVelocityFiltered.get(i).getData().stream().forEach((d)->
			{
				Tooltip.install(d.getNode(), new Tooltip(String.format("%2.1f [%s] \n %2.2f [%s]",
						d.getYValue().doubleValue(), R.bundle.getString("force"),
						d.getXValue().doubleValue(), R.bundle.getString("speed"))));
			});
		}
		
		R.tabCompareStatus.setChartLoaded(TabCompareStatus.chartsType.HYSTERESIS);
	}
	
	/**
	 * Empties every plotted series, drops each slot's stored data and blanks the name field, which
	 * makes every slot free for automaticLogLoad.
	 */
	private void resetGraph()
    {
        for (int i=0; i<12; i++)
        {
            dataSeriesPeackVelocityFiltered.get(i).getData().clear();
            dataSeriesDisplacementFiltered.get(i).getData().clear();
            dataSeriesVelocityFiltered.get(i).getData().clear();
            R.resultsCompareNew.clear(i);
            textFieldList.get(i).setText("");
        }
    }
	
	@FXML
	protected void handleClearAllButtonAction(ActionEvent event)
	{
		// After the reset, the show boxes are unchecked and disabled, so a slot can only be shown
		// again after a new load succeeds.
		resetGraph();
            
		for (int index=0; index<12; index++)
		{
			CheckBox showCheckBox = showCheckList.get(index);
			showCheckBox.setSelected(false);
            showCheckBox.setDisable(true);
		}
	}
	
	@FXML
	protected void handleClearButtonAction(ActionEvent event)
	{
		int index;
                
		// The slot comes from the clicked clear button's position in clearButtonList.
		Button clearButton = (Button)event.getSource();
		index = clearButtonList.indexOf(clearButton);
		dataSeriesPeackVelocityFiltered.get(index).getData().clear();
		dataSeriesDisplacementFiltered.get(index).getData().clear();
		dataSeriesVelocityFiltered.get(index).getData().clear();
                // Drops the stored data as well as the plotted points, so the slot cannot be
                // redrawn until a new file is loaded.
                R.resultsCompareNew.clear(index);
		textFieldList.get(index).setText("");
		CheckBox showCheckBox = showCheckList.get(index);
		showCheckBox.setSelected(false);
		showCheckBox.setDisable(true);
	}
	
	@FXML
	protected void handleLoadButtonAction(ActionEvent event)
	{
		int index;
		
        // A cancelled dialog returns null and nothing else happens.
        File file = showFileChooserDialog();
            
		if (file != null)
		{
			Button loadButton = (Button)event.getSource();
			index = loadButtonList.indexOf(loadButton);
			loadLogInSlot(file, index);
		}
	}

	/**
	 * Analyses the file for the slot and, on success, names the slot, plots it and enables and
	 * ticks its show box. Used by the slot's Load button and by automaticLogLoad.
	 */
	private void loadLogInSlot(File file, int index)
	{
		// All fields and the chart are updated only after the analysis succeeds; on failure
		// the slot keeps whatever it showed before.
		if (analizeDataLoFile(file, index))
		{
			String name = file.getName();
			// Strips only the last extension: "run.2.ukd" becomes "run.2". A name like ".ukd",
			// whose dot is at position 0, is kept whole.
			int pos = name.lastIndexOf(".");
			if (pos > 0)
			{
				name = name.substring(0, pos);
			}
			textFieldList.get(index).setText(name);
			// Plotting happens before the box is ticked. Setting the selection in code fires
			// no ActionEvent, so handleShowAction does not run a second time here.
			plotAnalizedData(index);
			
			CheckBox showCheckBox = showCheckList.get(index);
			showCheckBox.setDisable(false);
			showCheckBox.setSelected(true);
		}
	}
        
    /**
     * Loads a file into the first slot whose name field is empty. If all twelve are taken, the
     * file is ignored. The slot is then loaded as with its Load button.
     */
    public void automaticLogLoad(File file)
    {
        if (file != null)
        {
            int freePosition = -1;
            boolean foundFreePosition = false;
            
            // The flag ends the loop at the first free slot, so earlier slots are always filled
            // first.
            for (int i=0; !foundFreePosition && i<12; i++)
			{
				
                if (textFieldList.get(i).getText().equals(""))
                {
                    freePosition = i;
                    foundFreePosition = true;
                }
            }
            
            if (foundFreePosition)
            {
                loadLogInSlot(file, freePosition);
            }
        }
    }
	
	/**
	 * Converts the picked colour to a hex stroke style. For example, (1.0, 0.5, 0.0) gives 255,
	 * 127, 0 (0.5 × 255 = 127.5 truncated), which is "#FF7F00".
	 */
	@FXML
	protected void handleColorPickerAction(ActionEvent event)
	{
		int index;
		
		ColorPicker colorPicker = (ColorPicker)event.getSource();
		index = colorPickerList.indexOf(colorPicker);
		
		Color pickedColor = colorPickerList.get(index).getValue();
		String rgbColor = String.format("#%02X%02X%02X",
			(int) (pickedColor.getRed()   * 255),
			(int) (pickedColor.getGreen() * 255),
			(int) (pickedColor.getBlue()  * 255)
			);
		
		// Only the series of the mode that is showing is restyled now; the other two receive the
		// colour from styleArray at their next redraw.
		if (R.tabCompareStatus.getLastLoaded() == TabCompareStatus.chartsType.PEAK_VELOCITY)
		{
			dataSeriesPeackVelocityFiltered.get(index).getNode().setStyle(" -fx-stroke: " + rgbColor);
		}
		
		if (R.tabCompareStatus.getLastLoaded() == TabCompareStatus.chartsType.ENERGY)
		{
			dataSeriesDisplacementFiltered.get(index).getNode().setStyle(" -fx-stroke: " + rgbColor);
		}
		
		if (R.tabCompareStatus.getLastLoaded() == TabCompareStatus.chartsType.HYSTERESIS)
		{
			dataSeriesVelocityFiltered.get(index).getNode().setStyle(" -fx-stroke: " + rgbColor);
		}
		
		// Stored so that later mode switches and redraws reuse this colour.
		styleArray[index] = " -fx-stroke: " + rgbColor;
	}
	
	/**
	 * Opens a .ukd chooser that starts in the last directory used. A saved directory that no
	 * longer exists is skipped, so the chooser uses its default; with nothing saved it starts in
	 * the user's home.
	 */
	protected File showFileChooserDialog()
	{
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle(R.bundle.getString("Compare_FileChooser_Title"));

		File lastOpenedFilePath = getLogFilePath();
		
		if (lastOpenedFilePath != null)
		{
			if (Files.exists(lastOpenedFilePath.toPath()))
			{
				fileChooser.setInitialDirectory(lastOpenedFilePath);
			}
		}
		else
		{
			fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
		}
		
		FileChooser.ExtensionFilter extFilter =
			new FileChooser.ExtensionFilter("UKD files (*.ukd)", "*.ukd");
		fileChooser.getExtensionFilters().add(extFilter);
		
		File file = fileChooser.showOpenDialog(R.applicationStage);
		
		if (file != null)
        {
			// Only a confirmed choice updates the remembered directory.
			setLogFilePath(file);
        }
        
        return file;
	}
	
	/**
	 * Reads the remembered load directory from the user preferences node of JavaFXApplication's
	 * package, or returns null if none has been stored.
	 */
	public File getLogFilePath()
    {
        Preferences prefs = Preferences.userNodeForPackage(JavaFXApplication.class);
        String filePath = prefs.get("filePath", null);
        
        if (filePath != null)
		{
            return new File(filePath);
		}
        else
		{
            return null;
		}
    }
	
	/**
	 * Stores the file's parent directory, not the file itself. Passing null removes the key.
	 */
	public void setLogFilePath(File file)
    {
        Preferences prefs = Preferences.userNodeForPackage(JavaFXApplication.class);
		
        if (file != null)
        {
            prefs.put("filePath", file.getParent());
        }
        else
        {
            prefs.remove("filePath");
        }
    }

	/**
	 * Runs the analysis pipeline for one file and imports the result into slot idx. It returns
	 * true only if both output files exist afterwards. All scratch files are relative paths, so
	 * they live in the working directory shared by every slot.
	 */
	protected boolean analizeDataLoFile(File file, int idx)
	{
		boolean analysisSucceeded = true;
		
		Path inputDataPath = file.toPath();
		Path currentPathInputFile = new File(OsManager.separatorsToSystem(".\\inputData.txt")).toPath();
		File fileInputData = new File(OsManager.separatorsToSystem(".\\inputData.txt"));
		
		// A missing inputData.txt is only logged; the copy below creates it again.
		if (fileInputData.exists())
		{
			fileInputData.setExecutable(true);
			fileInputData.setReadable(true);
			fileInputData.setWritable(true);
		}
		else
		{
			R.logger.log(Level.SEVERE, "File inputData.txt not found.");
		}
		
		try
		{
			//Delete previous analyze log files if they exist
			Files.deleteIfExists(new File(OsManager.separatorsToSystem(".\\inputData.txt")).toPath());
		}
		catch (IOException e)
		{
			R.logger.log(Level.SEVERE, "Can not delete inputData.txt", e);
		}
		
		// Removing the old outputs means the later existence check cannot be satisfied by files
		// left over from a previous load.
		try
		{
			//Delete previous analyze log files if they exist
			Files.deleteIfExists(new File(OsManager.separatorsToSystem(".\\outputData1.txt")).toPath());
			Files.deleteIfExists(new File(OsManager.separatorsToSystem(".\\outputData2.txt")).toPath());
		}
		catch (IOException e) {}
		
		try
		{
			// The chosen log is copied to the fixed input name, replacing any earlier copy.
			Files.copy(inputDataPath, currentPathInputFile, StandardCopyOption.REPLACE_EXISTING);
			
			//Read the copied log as ISO-8859-1 and terminate every line with "\r\n"
			StringBuilder sb = new StringBuilder();
	
			// ISO-8859-1 maps every byte to a character, so Files.lines cannot fail on malformed
			// input whatever the log's encoding is.
			try (Stream<String> stream = Files.lines(currentPathInputFile, StandardCharsets.ISO_8859_1))
			{
				stream.forEach(s -> sb.append(s).append("\r\n"));
			}
	
			//Split lines and save header in a separate file
			String[] logLines = sb.toString().split("\r\n");
			
			// The first 20 lines are the header, written to inputNote.txt. The log must hold at
			// least 20 lines for the loop below.
			File noteFile = new File(OsManager.separatorsToSystem(".\\inputNote.txt"));

			try (PrintWriter pwNote = new PrintWriter(new FileOutputStream(noteFile)))
			{
				for(int i=0; i<20; i++)
				{
					pwNote.print(logLines[i] + "\r\n");
				}
			}
			
			//Save the test log in file inputLog.txt
			File logFile = new File(OsManager.separatorsToSystem(".\\inputLog.txt"));

			// Lines from index 20 onward form inputLog.txt, which both analysers read.
			try (PrintWriter pw = new PrintWriter(new FileOutputStream(logFile)))
			{
				for(int i=20; i<logLines.length; i++)
				{
					pw.print(logLines[i] + "\r\n");
				}
			}

			//Run external analysis and get outputData
			try
			{
				Process proc;
				
				// On Windows the executable is started through "cmd /C" with a single command
				// string. Elsewhere it is run directly from the working directory with explicit
				// relative paths.
				if (OsManager.getOsType() == OsManager.osTypes.windows)
				{
					String[] arguments = {"cmd", "/C", "analize1.exe inputLog.txt outputData1.txt"};
					proc = new ProcessBuilder(arguments).redirectErrorStream(true).start();
				}
				else
				{
					String[] arguments = {"./analize1", "./inputLog.txt", "./outputData1.txt"};
					proc = new ProcessBuilder(arguments).redirectErrorStream(true).start();
				}
				
				InputStreamReader isr = new InputStreamReader(proc.getInputStream());
				BufferedReader br = new BufferedReader(isr);
				String line = null;

				// Standard error joins standard output. Reading it until it ends, then closing it,
				// keeps the child from blocking on a full pipe before waitFor is reached.
				while ((line = br.readLine()) != null) {}
				br.close();
				proc.waitFor();
			}
			catch (IOException | InterruptedException processException)
			{
				analysisSucceeded = false;
			}
			
			try
			{
				Process proc;
								
				if (OsManager.getOsType() == OsManager.osTypes.windows)
				{
					String[] arguments = {"cmd", "/C", "analize2.exe inputLog.txt outputData2.txt"};
					proc = new ProcessBuilder(arguments).redirectErrorStream(true).start();
				}
				else
				{
					String[] arguments = {"./analize2", "./inputLog.txt", "./outputData2.txt"};
					proc = new ProcessBuilder(arguments).redirectErrorStream(true).start();
				}
				
				InputStreamReader isr = new InputStreamReader(proc.getInputStream());
				BufferedReader br = new BufferedReader(isr);
				String line=null;

				while ((line = br.readLine()) != null){}
				br.close();
				proc.waitFor();
			}
			catch (IOException | InterruptedException processException)
			{
				analysisSucceeded = false;
			}
		}
		catch (IOException ex)
		{
			R.logger.log(Level.SEVERE, null, ex);
			analysisSucceeded = false;
		}
		
		try
		{     
			//Verify that output files were created
			if (!Files.exists(new File(OsManager.separatorsToSystem(".\\outputData1.txt")).toPath(), LinkOption.NOFOLLOW_LINKS) ||
					!Files.exists(new File(OsManager.separatorsToSystem(".\\outputData2.txt")).toPath(), LinkOption.NOFOLLOW_LINKS))
			{
				analysisSucceeded = false;
			}
		}
			catch (SecurityException e)
			{
				analysisSucceeded = false;
				R.logger.log(Level.SEVERE, "Security exception", e);
			}
			
			if (!analysisSucceeded)
			{
				return false;
			}
					
		// Imports outputData1 and outputData2 into slot idx only after every check has passed.
		R.resultsCompareNew.importData(new File(OsManager.separatorsToSystem(".\\outputData1.txt")), new File(OsManager.separatorsToSystem(".\\outputData2.txt")), idx);

		return true;
	}
	
	/**
	 * Formats with the default locale. For example, (12.345, 1) gives "12.3", and a locale that
	 * uses a comma for decimals gives "12,3".
	 */
	private static String formatWithPrecision(double value, int precision)
	{
		return String.format("%." + precision + "f", value);
	}
	
	/**
	 * Builds a PDF report with one page per chart mode and a page of per-slot tables. The three
	 * charts are rendered and snapshotted even if the save dialog is cancelled; the PDF is written
	 * only when a file was chosen.
	 */
	@FXML
	protected void handleSnapshotButtonAction(ActionEvent event) throws DocumentException
	{
		try
		{
			BufferedImage displacementImage, peakVelocityImage, hysteresisImage;
			File pdfExportFile = showSaveSnapshotChooserDialog();
            
            // Turning animation off makes each snapshot capture the finished chart rather than a
            // frame in the middle of a transition.
            lineChart.setAnimated(false);
            TabCompareStatus.chartsType chartBeforeExport = R.tabCompareStatus.getLastLoaded();
            
            // Each mode handler rebuilds and shows its mode before the snapshot, so the three
            // images match the current filter and gas settings.
            handleAButtonAction(new ActionEvent());
            WritableImage snapshot = lineChart.snapshot(new SnapshotParameters(), null);
			peakVelocityImage = SwingFXUtils.fromFXImage(snapshot, null);
            
            handleBButtonAction(new ActionEvent());
            snapshot = lineChart.snapshot(new SnapshotParameters(), null);
			displacementImage = SwingFXUtils.fromFXImage(snapshot, null);
            
            handleCButtonAction(new ActionEvent());
            snapshot = lineChart.snapshot(new SnapshotParameters(), null);
			hysteresisImage = SwingFXUtils.fromFXImage(snapshot, null);
            
            
            // Restores the mode that was showing before the export. If no mode was recorded, the
            // velocity chart shown last stays visible.
            if(null != chartBeforeExport)
            {
                switch (chartBeforeExport) {
                    case PEAK_VELOCITY:
                        handleAButtonAction(new ActionEvent());
                        break;
                    case ENERGY:
                        handleBButtonAction(new ActionEvent());
                        break;
                    case HYSTERESIS:
                        handleCButtonAction(new ActionEvent());
                        break;
                    default:
                        break;
                }
            }
            lineChart.setAnimated(false);

			if (pdfExportFile != null)
			{
				try
				{
					// The logo is read from resources relative to the working directory and
					// re-encoded as PNG bytes for iText's Image.getInstance.
					BufferedImage logoImg = ImageIO.read(new File(OsManager.separatorsToSystem(".\\resources\\logo.png")));
					ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
					ImageIO.write(logoImg, "png", byteOutput); //second arg is the image format name
					Image logoPdfImage = Image.getInstance(byteOutput.toByteArray());
					
					byteOutput = new ByteArrayOutputStream();
					ImageIO.write(peakVelocityImage, "png", byteOutput); //second arg is the image format name
					Image peakelocityPdfImage = Image.getInstance(byteOutput.toByteArray());
					
					byteOutput = new ByteArrayOutputStream();
					ImageIO.write(displacementImage, "png", byteOutput); //second arg is the image format name
					Image displacementPdfImage = Image.getInstance(byteOutput.toByteArray());
					
					byteOutput = new ByteArrayOutputStream();
					ImageIO.write(hysteresisImage, "png", byteOutput); //second arg is the image format name
					Image hysteresisPdfImage = Image.getInstance(byteOutput.toByteArray());
					
					Document document = new Document();

					try
					{
						// The writer has to be attached before document.open so that the content
						// goes to the chosen file.
						PdfWriter.getInstance(document, new FileOutputStream(pdfExportFile.getAbsolutePath()));
					}
					catch (DocumentException ex)
					{
						R.logger.log(Level.SEVERE, null, ex);
					}

					document.open();

					// These margins are set after open, so they take effect from the next page;
					// the first page keeps the defaults.
					document.setMargins(5, 5, 40, 5);

					Font titleFont = FontFactory.getFont("Helvetica", 14, Font.BOLD);
					Font chapterFont = FontFactory.getFont("Helvetica", 12, Font.BOLDITALIC);
					Font paragraphFont = FontFactory.getFont("Helvetica", 10, Font.NORMAL);
					
					Chunk chunk = new Chunk("DYNO SOFT REPORT", titleFont);
					Paragraph title = new Paragraph(chunk);
					title.setAlignment(Element.ALIGN_CENTER);

					
					// Each Chapter starts on a new page. Number depth 0 hides the chapter number
					// in the title.
					Chapter pagina1 = new Chapter(title, 0);
					pagina1.setNumberDepth(0);
					
					//Add logo to each page
					int logoHeight    = logoImg.getHeight();
					int logoWidth     = logoImg.getWidth();
					// 600 is used as the page width for centring. A 200×80 logo is taller than 40,
					// so ratio = 0.4, newWidth = 100 and centerPos = (600 − 100) / 2 = 250.
					int centerPos     = (600-logoImg.getWidth()) / 2;
					int maxHeight     = 40;
					
					if(logoHeight > maxHeight)
					{
						double ratio = (double)logoHeight / logoWidth;
						int newWidth = (int) (maxHeight / ratio);
						logoPdfImage.scaleAbsolute(newWidth, maxHeight); //Resize abs
						centerPos     = (600-newWidth) / 2;

					}
					// The logo is placed at a fixed height of 800, independent of the flowing
					// text.
					logoPdfImage.setAbsolutePosition(centerPos, 800);//Fixed Positioning
					//Header end
					
					pagina1.add(logoPdfImage);

					pagina1.add(new Paragraph("\n", paragraphFont));
					pagina1.add(new Paragraph("Peak Velocity", chapterFont));
					pagina1.add(new Paragraph("\n", paragraphFont));
					
					peakelocityPdfImage.scaleAbsolute(550, 340);
					
					pagina1.add(peakelocityPdfImage);

					pagina1.add(new Paragraph("Compared files:", chapterFont));
					
					// Lists each loaded and shown slot as a large dash in its picker colour,
					// followed by its name.
					for (int i=0; i<12; i++)
					{
						CheckBox showCheckBox = showCheckList.get(i);
						if (!textFieldList.get(i).getText().isEmpty() && showCheckBox.isSelected())
						{
							Color pickerColor = colorPickerList.get(i).getValue();
							int redColor = (int)(pickerColor.getRed() * 255);
							int greenColor = (int)(pickerColor.getGreen()  * 255);
							int bluColor = (int)(pickerColor.getBlue()  * 255);

							Font symbolFont = new Font(FontFamily.TIMES_ROMAN, 28, Font.BOLD, new BaseColor(redColor, greenColor, bluColor));
							Font labelFont = new Font(FontFamily.TIMES_ROMAN, 10, Font.ITALIC, new BaseColor(0, 0, 0));

							Chunk legendChunk = new Chunk("- ", symbolFont);
							pagina1.add(legendChunk);
							legendChunk = new Chunk(textFieldList.get(i).getText() + "\n", labelFont);
							pagina1.add(legendChunk);
						}
					}
					
                // The notes paragraph and line paragraph are built once and added to all three
                // chart pages.
                Paragraph notesParagraph = new Paragraph();
                Chunk notes = new Chunk("\nNotes ___________________________________________________________________________________________________", paragraphFont);
                notesParagraph.add(notes);
                pagina1.add(notesParagraph);
                Paragraph notesLines = new Paragraph("\n________________________________________________________________________________________________________", paragraphFont);
                pagina1.add(notesLines);
                pagina1.add(notesLines);
                pagina1.add(notesLines);
					
					//Segunda pàgina
					Chapter pagina2 = new Chapter(title, 0);
					pagina2.setNumberDepth(0);
					
					pagina2.add(logoPdfImage);
                
					pagina2.add(new Paragraph("\n", paragraphFont));
					pagina2.add(new Paragraph("Load-Displacement", chapterFont));
					pagina2.add(new Paragraph("\n", paragraphFont));
					
					displacementPdfImage.scaleAbsolute(550, 340);
					
					pagina2.add(displacementPdfImage);

					pagina2.add(new Paragraph("Compared files:", chapterFont));
					
					for (int i=0; i<12; i++)
					{
						CheckBox showCheckBox = showCheckList.get(i);
						if (!textFieldList.get(i).getText().isEmpty() && showCheckBox.isSelected())
						{
							Color pickerColor = colorPickerList.get(i).getValue();
							int redColor = (int)(pickerColor.getRed() * 255);
							int greenColor = (int)(pickerColor.getGreen()  * 255);
							int bluColor = (int)(pickerColor.getBlue()  * 255);

							Font symbolFont = new Font(FontFamily.TIMES_ROMAN, 28, Font.BOLD, new BaseColor(redColor, greenColor, bluColor));
							Font labelFont = new Font(FontFamily.TIMES_ROMAN, 10, Font.ITALIC, new BaseColor(0, 0, 0));

							Chunk legendChunk = new Chunk("- ", symbolFont);
							pagina2.add(legendChunk);
							legendChunk = new Chunk(textFieldList.get(i).getText() + "\n", labelFont);
							pagina2.add(legendChunk);
						}
					}
					
					pagina2.add(notesParagraph);
					pagina2.add(notesLines);
					pagina2.add(notesLines);
					pagina2.add(notesLines);
					
					//Tercera pàgina
					Chapter pagina3 = new Chapter(title, 0);
					pagina3.setNumberDepth(0);
					
					pagina3.add(logoPdfImage);
					
					pagina3.add(new Paragraph("\n", paragraphFont));
					pagina3.add(new Paragraph("Instant Velocity (Hysteresis)", chapterFont));
					pagina3.add(new Paragraph("\n", paragraphFont));
					
					hysteresisPdfImage.scaleAbsolute(550, 340);
					
					pagina3.add(hysteresisPdfImage);

					pagina3.add(new Paragraph("Compared files:", chapterFont));
					
					for (int i=0; i<12; i++)
					{
						CheckBox showCheckBox = showCheckList.get(i);
						if (!textFieldList.get(i).getText().isEmpty() && showCheckBox.isSelected())
						{                        
							Color pickerColor = colorPickerList.get(i).getValue();
							int redColor = (int)(pickerColor.getRed() * 255);
							int greenColor = (int)(pickerColor.getGreen()  * 255);
							int bluColor = (int)(pickerColor.getBlue()  * 255);

							Font symbolFont = new Font(FontFamily.TIMES_ROMAN, 28, Font.BOLD, new BaseColor(redColor, greenColor, bluColor));
							Font labelFont = new Font(FontFamily.TIMES_ROMAN, 10, Font.ITALIC, new BaseColor(0, 0, 0));

							Chunk legendChunk = new Chunk("- ", symbolFont);
							pagina3.add(legendChunk);
							legendChunk = new Chunk(textFieldList.get(i).getText() + "\n", labelFont);
							pagina3.add(legendChunk);
						}
					}
					
					pagina3.add(notesParagraph);
					pagina3.add(notesLines);
					pagina3.add(notesLines);
					pagina3.add(notesLines);
					
					//Páginas tabla
					Chapter pagina4 = new Chapter(" ", 0);
					pagina4.setNumberDepth(0);

					PdfPTable layoutTable = new PdfPTable(4);
					layoutTable.setWidthPercentage(100);
					float[] colWidth = {1f, 1f, 1f, 1f};
					layoutTable.setWidths(colWidth);

					PdfPTable tableLogs[] = new PdfPTable[12];

					Font tableNameFont = FontFactory.getFont("Helvetica", 6, Font.BOLD);
					Font tableCellFont = FontFactory.getFont("Helvetica", 6, Font.BOLD);
					int logCounter = 0;
					
					for (int i=0; i<12; i++)
					{
						CheckBox showCheckBox = showCheckList.get(i);

						// Only slots that have a name and are shown get a table.
						if (!textFieldList.get(i).getText().isEmpty() && showCheckBox.isSelected())
						{
							ArrayList<AnalizedDataPacket> m1 = R.resultsCompareNew.getM1(i);
							ArrayList<AnalizedDataPacket> m2 = R.resultsCompareNew.getM2(i);
							
							//Iterator. warning if collection is modified.
							Iterator<AnalizedDataPacket> itr = m2.iterator();
							
							AnalizedDataPacket min = itr.next();
							AnalizedDataPacket max = min;
							
							while (itr.hasNext())
							{
								AnalizedDataPacket value = itr.next();
								
								if (value.getField(3) < min.getField(3))
								{
									min = value;
								}
								
								if (value.getField(3) > max.getField(3))
								{
									max = value;
								}
							}

							// Stroke is the rounded range of field 3. For example, min −2.3 and
							// max 47.9 give 50.2, printed as "50".
							String stroke = Integer.toString((int)Math.round(max.getField(3) - min.getField(3)));
							
							Color pickerColor = colorPickerList.get(i).getValue();
							int redColor = (int)(pickerColor.getRed() * 255);
							int greenColor = (int)(pickerColor.getGreen()  * 255);
							int bluColor = (int)(pickerColor.getBlue()  * 255);
							Font tableLogNameFont = new Font(FontFamily.HELVETICA, 6, Font.BOLD, new BaseColor(redColor, greenColor, bluColor));

							// Three-column slot table: the name spans all three columns, then four
							// label/value rows with the label spanning two columns, then the
							// PV/LC/LR header and the data rows.
							tableLogs[i] = new PdfPTable(3);
							PdfPCell pdfPCellLogName = new PdfPCell( new Paragraph(new Chunk(textFieldList.get(i).getText(), tableLogNameFont))); //Save info cell
							pdfPCellLogName.setColspan(3);
							tableLogs[i].addCell(pdfPCellLogName);
							
							String gasPreload = String.format("Gas Preload [%s]", R.bundle.getString("force"));
							PdfPCell pdfPCellGasTitle = new PdfPCell( new Paragraph(new Chunk(gasPreload, tableNameFont))); //Save info cell
							pdfPCellGasTitle.setColspan(2);
							// Gas preload is field 9 of the first m1 packet, printed to one
							// decimal; alignment 2 is right-aligned in iText.
							PdfPCell pdfPCellGas = new PdfPCell( new Paragraph(new Chunk(formatWithPrecision(m1.get(0).getField(9), 1), tableCellFont))); //Save info cell
							pdfPCellGas.setHorizontalAlignment(Element.ALIGN_RIGHT);
							tableLogs[i].addCell(pdfPCellGasTitle);
							tableLogs[i].addCell(pdfPCellGas);
							
							String gasSpringRate = String.format("Gas spring-rate [%s]", R.bundle.getString("spring_rate"));
							PdfPCell pdfPCellSpringRateTitle = new PdfPCell( new Paragraph(new Chunk(gasSpringRate, tableNameFont))); //Save info cell
							pdfPCellSpringRateTitle.setColspan(2);
							PdfPCell pdfPCellSpringRate = new PdfPCell( new Paragraph(new Chunk(formatWithPrecision(m1.get(0).getField(10), 1), tableCellFont))); //Save info cell
							pdfPCellSpringRate.setHorizontalAlignment(Element.ALIGN_RIGHT);
							tableLogs[i].addCell(pdfPCellSpringRateTitle);
							tableLogs[i].addCell(pdfPCellSpringRate);
							
							String temperature = String.format("Temperature [%s]", R.bundle.getString("temperature"));
							PdfPCell pdfPCellTempTitle = new PdfPCell( new Paragraph(new Chunk(temperature, tableNameFont))); //Save info cell
							pdfPCellTempTitle.setColspan(2);
							PdfPCell pdfPCellTemp = new PdfPCell( new Paragraph(new Chunk(formatWithPrecision(m1.get(0).getField(12), 1), tableCellFont))); //Save info cell
							pdfPCellTemp.setHorizontalAlignment(Element.ALIGN_RIGHT);
							tableLogs[i].addCell(pdfPCellTempTitle);
							tableLogs[i].addCell(pdfPCellTemp);
							
							String strokeLabel = String.format("Stroke [%s]", R.bundle.getString("length"));
							PdfPCell pdfPCellStrokeTitle = new PdfPCell( new Paragraph(new Chunk(strokeLabel, tableNameFont))); //Save info cell
							pdfPCellStrokeTitle.setColspan(2);
							PdfPCell pdfPCellStroke = new PdfPCell( new Paragraph(new Chunk(stroke, tableCellFont))); //Save info cell
							pdfPCellStroke.setHorizontalAlignment(Element.ALIGN_RIGHT);
							tableLogs[i].addCell(pdfPCellStrokeTitle);
							tableLogs[i].addCell(pdfPCellStroke);
							
							String pvLabel = String.format("PV [%s]", R.bundle.getString("speed"));
							PdfPCell pdfPCellPv       = new PdfPCell( new Paragraph(pvLabel, tableNameFont)); //Save info cell
							String lcLabel = String.format("LC [%s]", R.bundle.getString("force"));
							PdfPCell pdfPCellLc       = new PdfPCell( new Paragraph(lcLabel, tableNameFont)); //Save info cell
							String lrLabel = String.format("LR [%s]", R.bundle.getString("force"));
							PdfPCell pdfPCellLr       = new PdfPCell( new Paragraph(lrLabel, tableNameFont)); //Save info cell
							// Alignment 1 centres the three column headers.
							pdfPCellPv.setHorizontalAlignment(Element.ALIGN_CENTER);
							pdfPCellLc.setHorizontalAlignment(Element.ALIGN_CENTER);
							pdfPCellLr.setHorizontalAlignment(Element.ALIGN_CENTER);
							
							tableLogs[i].addCell(pdfPCellPv);
							tableLogs[i].addCell(pdfPCellLc);
							tableLogs[i].addCell(pdfPCellLr);

							// The gas force is added to both compression and rebound loads only
							// while the gas box is ticked, matching the charts.
							double f_gas = 0;
							
							if (gasCheckbox.isSelected())
							{
								f_gas = m1.get(0).getField(9);
							}
							
							Paragraph cellPar;
							ArrayList<PeakVelocityDataDouble> tableDataDouble = R.resultsCompareNew.getTableDouble(i);

							int k = 0;
							
							// One row per table entry. Peak velocity has no decimals in metric and
							// two in imperial; loads have one decimal, converted to pound-force in
							// imperial.
							for (PeakVelocityDataDouble element : tableDataDouble)
							{
								if (R.currentSystemOfUnits == R.measurementUnit.metric)
								{
									cellPar = new Paragraph(new Chunk(String.format("%.0f", element.getPeakVelocity()), tableCellFont));
								}
								else
								{
									cellPar = new Paragraph(new Chunk(String.format("%.2f", MeasurementSystemUnitManager.mmPerSecondToInchesPerSecond(element.getPeakVelocity())), tableCellFont));
								}

								PdfPCell pdfPCellValue = new PdfPCell(cellPar);
								pdfPCellValue.setHorizontalAlignment(Element.ALIGN_RIGHT);
								tableLogs[i].addCell(pdfPCellValue);

								if (R.currentSystemOfUnits == R.measurementUnit.metric)
								{
									cellPar = new Paragraph(new Chunk(String.format("%.1f", element.getLoadCompression() + f_gas), tableCellFont));
								}
								else
								{
									cellPar = new Paragraph(new Chunk(String.format("%.1f", MeasurementSystemUnitManager.newtonToPoundForce(element.getLoadCompression() + f_gas)), tableCellFont));
								}

								pdfPCellValue = new PdfPCell(cellPar);
								pdfPCellValue.setHorizontalAlignment(Element.ALIGN_RIGHT);
								tableLogs[i].addCell(pdfPCellValue);
								
								if (R.currentSystemOfUnits == R.measurementUnit.metric)
								{
									cellPar = new Paragraph(new Chunk(String.format("%.1f", element.getLoadRebound() + f_gas), tableCellFont));
								}
								else
								{
									cellPar = new Paragraph(new Chunk(String.format("%.1f", MeasurementSystemUnitManager.newtonToPoundForce(element.getLoadRebound() + f_gas)), tableCellFont));
								}

								pdfPCellValue = new PdfPCell(cellPar);
								pdfPCellValue.setHorizontalAlignment(Element.ALIGN_RIGHT);
								tableLogs[i].addCell(pdfPCellValue);
								k++;
							}

							//Fill empty cells
							for (; k<20; k++)
							{
								cellPar = new Paragraph(new Chunk(" ", tableCellFont));
								tableLogs[i].addCell(cellPar);
								tableLogs[i].addCell(cellPar);
								tableLogs[i].addCell(cellPar);
							}

							logCounter++;
						}
					}

					//Insert tables in layoutTable
					for (int i=0; i<12; i++)
					{
						if (tableLogs[i] != null)
						{
							PdfPCell pdfPCellTable = new PdfPCell(tableLogs[i]);
							pdfPCellTable.setBorder(PdfPCell.NO_BORDER);
							pdfPCellTable.setPadding(1);
							layoutTable.addCell(pdfPCellTable);
						}
					}

					//Fill the empty log spaces
					for (int i=logCounter; i<12; i++)
					{
						PdfPCell pdfPCellTable = new PdfPCell();
						pdfPCellTable.setBorder(PdfPCell.NO_BORDER);
						pdfPCellTable.setPadding(1);
						layoutTable.addCell(pdfPCellTable);
					}

					pagina4.add(layoutTable);
					try
					{
						document.add(pagina1);
						document.add(pagina2);
						document.add(pagina3);
						
						// Zero margins from this point apply to the table page added next.
						document.setMargins(0, 0, 0, 0);
						
						document.add(pagina4);
					}
					catch (DocumentException ex)
					{
						R.logger.log(Level.SEVERE, null, ex);
					}

					// Closing the document writes the finished PDF to the output file.
					document.close();
				}
				catch (BadElementException | MalformedURLException ex)
				{
					R.logger.log(Level.SEVERE, null, ex);
				}
				catch (FileNotFoundException e)
				{
					R.logger.log(Level.SEVERE, "Failed to export velocity peak table to file", e);
				}
			}
		}
		catch (IOException e)
		{
			R.logger.log(Level.SEVERE, "Error during snapshot", e);
		}
	}

	/**
	 * Opens a PDF save dialog named "report" that starts in the last export directory. The
	 * handling of missing or unset directories is the same as for the load dialog.
	 */
	protected File showSaveSnapshotChooserDialog()
	{
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Exoprt to pdf");

		File lastOpenedFilePath = getExportLogFilePath();

		if (lastOpenedFilePath != null)
		{
			if (Files.exists(lastOpenedFilePath.toPath()))
			{
				fileChooser.setInitialDirectory(lastOpenedFilePath);
			}
		}
		else
		{
			fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
		}

		//Extension filter
		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("PDF files (*pdf)", "*.pdf");
		fileChooser.getExtensionFilters().add(extFilter);
		fileChooser.setInitialFileName("report");
		
		//Show save file chooser
		File file = fileChooser.showSaveDialog(R.applicationStage);

		if (file != null)
		{
			// Remembers the chosen directory for the next export, separately from the load
			// directory.
			setExportLogFilePath(file);
		}

		return file;
	}
	
	/**
	 * Reads the remembered export directory from the "exportFilePath" preference, or returns null
	 * if none has been stored.
	 */
	public File getExportLogFilePath()
	{
		Preferences prefs = Preferences.userNodeForPackage(JavaFXApplication.class);
		String filePath = prefs.get("exportFilePath", null);
		
		if (filePath != null)
		{
			return new File(filePath);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Stores the export file's parent directory; passing null removes the key.
	 */
	public void setExportLogFilePath(File file)
	{
		Preferences prefs = Preferences.userNodeForPackage(JavaFXApplication.class);

		if (file != null)
		{
			prefs.put("exportFilePath", file.getParent());
		}
		else
		{
			prefs.remove("exportFilePath");
		}
	}
} //End of class
