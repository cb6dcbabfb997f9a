/*
 * Holds compare-tab state: whether a log was loaded and analysed, false at construction, and the
 * kind of chart last loaded, PEAK_VELOCITY by default.
 */
package dradaNia;

public class TabCompareStatus{
	
    public TabCompareStatus(){
		logSuccessfullyLoadedAndAnalized = false;
    }
    
    Boolean logSuccessfullyLoadedAndAnalized;

    public enum chartsType {PEAK_VELOCITY, ENERGY, HYSTERESIS};
                
    private chartsType lastCharLoaded = chartsType.PEAK_VELOCITY;
    
    public void setChartLoaded(chartsType chartLoaded){
        lastCharLoaded = chartLoaded;
    }
     
    public chartsType getLastLoaded(){
        return lastCharLoaded;
    }

}
