/*
 * Tracks whether the serial link is connected and mirrors that state on a Led, switching it
 * between its on and off gradient paints. The status starts false, matching the Led, which starts
 * with its off paint.
 */
package dradaNia;

public class FooterPanelStatus {
    private Boolean serialIsConnected;
    public Led  connectionLed;

    public FooterPanelStatus(){
        // The two strings are JavaFX radial-gradient paints, the first used for on and the second
        // for off.
        connectionLed = new Led ("radial-gradient(focus-angle 0.0deg, focus-distance 0.0% , center 50.0% 50.0%, radius 80.0%, 0x00ff0dff 0.0%, 0xffffffff 100.0%)", "radial-gradient(focus-angle 0.0deg, focus-distance 0.0% , center 50.0% 50.0%, radius 96.51162790697674%, 0xfffdfdff 0.0%, 0xff0000ff 100.0%)");
        serialIsConnected = false;
    }

    public void setStatusIsConnected (Boolean status){
        // The field is stored before the LED is updated, so getStatusIsConnected and the LED paint
        // always agree once the call returns.
        serialIsConnected = status;

        if (status) {
            this.connectionLed.setLedOn();
        } else  {
            this.connectionLed.setLedOff();
        }
    }

    public Boolean getStatusIsConnected (){
       return this.serialIsConnected;
    }

    @Override
    public String toString(){
        return "Serial Connection Status: " + serialIsConnected;
    }
}
