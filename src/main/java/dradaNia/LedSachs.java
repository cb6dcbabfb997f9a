/*
 * A three-state indicator, with on, off and inactive paints, that exposes its current Paint as a
 * bindable property. Colors are kept as strings and parsed by Paint.valueOf on every state change,
 * so names and gradient strings both work. A new instance starts inactive rather than off, which
 * lets the UI show a state that has not been decided yet.
 */
package dradaNia;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.paint.Paint;

public class LedSachs {
    String onColor;
    String offColor;
    String inactiveColor;
    public ObjectProperty<Paint> paint;
    
    private Paint getPaint() {return paint.get();}
    private void setPaint(Paint newPaint) {paint.setValue(newPaint);}
    public ObjectProperty<Paint> paintProperty(){return paint;}
    
    public LedSachs (){
        onColor = "GREEN";
        offColor = "RED";
        inactiveColor = "GREY";
        // Starting in the inactive color, grey by default, tells "not tested yet" apart from the
        // red off state.
        paint = new SimpleObjectProperty<>(this,"paint",Paint.valueOf(inactiveColor));
    }
    
    public LedSachs (String onColorInput, String offColorInput, String inactiveColorInput){
        onColor = onColorInput;
        offColor = offColorInput;
        inactiveColor = inactiveColorInput;
        // Only the inactive string is parsed here, so a bad on or off string fails later, on its
        // first use.
        paint = new SimpleObjectProperty<>(this,"paint",Paint.valueOf(inactiveColor));
    }
    
    public void setLedOn() {
        setPaint(Paint.valueOf(onColor));
        
    }
    
    public void setLedOff() {
        setPaint(Paint.valueOf(offColor));
        
    }
    
    public void setLedInactive() {
        setPaint(Paint.valueOf(inactiveColor));
        
    }
    
}
