/*
 * The three stored speed programs of the bench, 20 speeds and 20 cycle counts each, serialized by
 * TabCalibrationStatus to memo.cnf. A new Memo holds the default programs of TabTestStatus.
 */
package dradaNia;

import java.io.Serializable;

public class Memo implements Serializable {
    /**
     * The fixed serialVersionUID lets a memo.cnf written by an earlier build still deserialize, as
     * long as the stored field shapes stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Each speed array pairs index for index with the cycle array of the same program, so the step
     * at index i runs memoN_v[i] for memoN_cicle[i].
     */
    private int[] memo1_v;
    private int[] memo1_cicle;
    private int[] memo2_v;
    private int[] memo2_cicle;
    private int[] memo3_v;
    private int[] memo3_cicle;

    public Memo() {
        TabTestStatus defaults = new TabTestStatus();
        // Cloning copies the int values, so a new Memo never shares an array with the defaults
        // object.
        memo1_v = defaults.DEF1_SPEED_ITEMS_VALUE.clone();
        memo1_cicle = defaults.DEF1_CICLE_ITEMS_VALUE.clone();
        memo2_v = defaults.DEF2_SPEED_ITEMS_VALUE.clone();
        memo2_cicle = defaults.DEF2_CICLE_ITEMS_VALUE.clone();
        memo3_v = defaults.DEF3_SPEED_ITEMS_VALUE.clone();
        memo3_cicle = defaults.DEF3_CICLE_ITEMS_VALUE.clone();
    }

    /**
     * Getters return and setters keep the arrays themselves, uncopied, so writes through either
     * side change the stored program.
     */
    public int[] getMemo1_v() { return memo1_v; }
    public void setMemo1_v(int[] memo1_v) { this.memo1_v = memo1_v; }
    public int[] getMemo1_cicle() { return memo1_cicle; }
    public void setMemo1_cicle(int[] memo1_cicle) { this.memo1_cicle = memo1_cicle; }
    public int[] getMemo2_v() { return memo2_v; }
    public void setMemo2_v(int[] memo2_v) { this.memo2_v = memo2_v; }
    public int[] getMemo2_cicle() { return memo2_cicle; }
    public void setMemo2_cicle(int[] memo2_cicle) { this.memo2_cicle = memo2_cicle; }
    public int[] getMemo3_v() { return memo3_v; }
    public void setMemo3_v(int[] memo3_v) { this.memo3_v = memo3_v; }
    public int[] getMemo3_cicle() { return memo3_cicle; }
    public void setMemo3_cicle(int[] memo3_cicle) { this.memo3_cicle = memo3_cicle; }
}
