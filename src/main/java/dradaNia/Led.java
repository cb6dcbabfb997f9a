/*
 * A two-state indicator whose paint property can be bound to a UI shape. The on and off colors are
 * stored as strings and parsed with Paint.valueOf each time the state changes, so they may be
 * color names or CSS gradient strings. A new Led always starts with the off paint.
 */
package dradaNia;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.paint.Paint;

public class Led {
    String onColor;
    String offColor;
    public ObjectProperty<Paint> paint;
    
    private Paint getPaint() {return paint.get();}
    private void setPaint(Paint newPaint) {paint.setValue(newPaint);}
    public ObjectProperty<Paint> paintProperty(){return paint;}
    
    public Led (){
        onColor = "GREEN";
        offColor = "RED";
        // The initial paint is parsed here, so an invalid off color string fails at construction.
        paint = new SimpleObjectProperty<>(this,"paint",Paint.valueOf(offColor));
    }
    
    public Led (String onColorInput, String offColorInput){
        onColor = onColorInput;
        offColor = offColorInput;
        paint = new SimpleObjectProperty<>(this,"paint",Paint.valueOf(offColor));
    }
    
    public void setLedOn() {
        // The on color is first parsed only here, so an invalid on string fails on the first call
        // rather than when the Led is built.
        setPaint(Paint.valueOf(onColor));
        
    }
    
    public void setLedOff() {
        setPaint(Paint.valueOf(offColor));
        
    }
    
}
