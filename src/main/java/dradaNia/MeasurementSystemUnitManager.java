/*
 * Converts metric values to imperial units and back with fixed factors, all as static methods with
 * no state. For example, 100 mm gives 3.93701 in, 50 N gives 11.24045 lbf, and 20 °C gives 68 °F.
 */
package dradaNia;

public class MeasurementSystemUnitManager {
    
    private static final double MM_TO_INCHES_RATIO = 0.0393701;
    private static final double MM_SECOND_TO_INCHES_SECOND_RATIO = 0.0393701;
    private static final double NEWTON_TO_POUND_FORCE_RATIO = 0.224809;
    /**
     * Equal to the newton to pound-force factor times 25.4 (0.224809 × 25.4 ≈ 5.71015), so 1 N/mm
     * becomes 5.71015 lbf/in.
     */
    private static final double NEWTON_MM_TO_POUND_INCHES_RATIO = 5.71015;
    private static final double INCHES_TO_MM_RATIO = 25.4;
    /**
     * The reciprocal of 0.0393701, so speeds converted to in/s and back return the original value.
     * Lengths instead use the exact 25.4 back, so 100 mm becomes 3.93701 in and then 100.000054
     * mm.
     */
    private static final double INCHES_SEC_TO_MM_SEC_RATIO = 25.399986284007408;
    
    public static double mmToInches(double millimeter) {
        return millimeter * MM_TO_INCHES_RATIO;
    }
    
    public static double newtonToPoundForce(double newton) {
        return newton * NEWTON_TO_POUND_FORCE_RATIO;
    }
    
    public static double newtonPerMmToPoundForcePerInches(double newton) {
        return newton * NEWTON_MM_TO_POUND_INCHES_RATIO;
    }
    
    public static double celsiusToFahrenheit(double celsius) {
        // Scales then offsets; for example, -40 °C gives -40 °F.
        return (celsius * 1.8) + 32;
    }
    
    public static double mmPerSecondToInchesPerSecond(double mmPerSecond) {
        return mmPerSecond * MM_SECOND_TO_INCHES_SECOND_RATIO;
    }
    
    public static double inchesToMm(double inches) {
        return inches * INCHES_TO_MM_RATIO;
    }
    
    public static double inchesPerSecondToMmPerSecond(double inchesSecond) {
        return inchesSecond * INCHES_SEC_TO_MM_SEC_RATIO;
    }
}
