/*
 * Remembers, for the analysis tab, whether a log was loaded and analysed and which chart type was
 * shown last, starting at PEAK_VELOCITY.
 */
package dradaNia;

public class TabAnalizeStatus {
    public enum chartsType{PEAK_VELOCITY,ENERGY,HYSTERESIS};
    
    
    Boolean logSuccessfullyLoadedAndAnalized = false;

    // stores the last loaded chart.
    // default is PEAK_VELOCITY
    private chartsType lastCharLoaded = chartsType.PEAK_VELOCITY;
    public void setChartLoaded(chartsType chartLoaded){ lastCharLoaded = chartLoaded; }
    public chartsType getLastLoaded() { return lastCharLoaded;    }  

}
