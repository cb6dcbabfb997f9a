/*
 * A TextField, usable from FXML, that takes decimal numbers. Typed text that is not a decimal
 * number, or whose value falls outside the bounds set by setMinMaxValue, is refused. The text and
 * numberProperty follow each other: a number in the text sets the property, and setting the
 * property writes its value into the text.
 */
package dradaNia;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.TextField;

public class NumberTextField extends TextField {

    private double minValue = -Double.MAX_VALUE;
    private double maxValue = Double.MAX_VALUE;
    private final ObjectProperty<Double> number = new SimpleObjectProperty<>(0.0);

    public NumberTextField() {
        textProperty().addListener((observable, oldText, newText) -> {
            try {
                number.set(Double.parseDouble(newText));
            } catch (NumberFormatException | NullPointerException e) {
                // text with no number leaves the last number in place
            }
        });
        number.addListener((observable, oldValue, newValue) -> {
            try {
                if (newValue != null && Double.parseDouble(getText()) == newValue) {
                    return;
                }
            } catch (NumberFormatException | NullPointerException e) {
                // the text holds no number yet: write the new one
            }
            setText(newValue == null ? "" : newValue.toString());
        });
    }

    public void setMinMaxValue(double min, double max) {
        minValue = min;
        maxValue = max;
    }

    public ObjectProperty<Double> numberProperty() {
        return number;
    }

    public Double getNumber() {
        return number.get();
    }

    @Override
    public void replaceText(int start, int end, String text) {
        if (accepts(getText().substring(0, start) + text + getText().substring(end))) {
            super.replaceText(start, end, text);
        }
    }

    @Override
    public void replaceSelection(String text) {
        replaceText(getSelection().getStart(), getSelection().getEnd(), text);
    }

    private boolean accepts(String newText) {
        if (newText.isEmpty() || newText.equals(".")) {
            return true;
        }
        if (!newText.matches("\\d*\\.?\\d*")) {
            return false;
        }
        double value = Double.parseDouble(newText);
        return value >= minValue && value <= maxValue;
    }
}
