/*
 * A TextField, usable from FXML, that takes whole numbers only. Typed text that is not made of
 * digits, or whose value falls outside the bounds set by setMinMaxValue, is refused; text set
 * programmatically or through a binding is taken as it is. getInt reads the value, 0 when the text
 * holds no number.
 */
package dradaNia;

import javafx.scene.control.TextField;

public class IntegerTextField extends TextField {

    private int minValue = 0;
    private int maxValue = Integer.MAX_VALUE;

    public void setMinMaxValue(int min, int max) {
        minValue = min;
        maxValue = max;
    }

    public int getInt() {
        try {
            return Integer.parseInt(getText().trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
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
        if (newText.isEmpty()) {
            return true;
        }
        if (!newText.matches("\\d{1,9}")) {
            return false;
        }
        int value = Integer.parseInt(newText);
        return value >= minValue && value <= maxValue;
    }
}
