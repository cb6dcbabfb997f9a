/*
 * Keeps the serializable list of Sachs product tests, matched by product code without regard to
 * case. addTest inserts a new code or updates an existing one, and delTestByProductCode removes
 * one. The remaining methods list the codes or look up a test. The entry coded "default" is never
 * updated or removed through these methods.
 */
package dradaNia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class SachProductTestCatalogue implements Serializable {
    /**
     * Insertion order matters: getAllTestProductCode keeps the first entry in front.
     */
    ArrayList<SachProductTest> sachsTestCatalogue = new ArrayList();
    
    /**
     * Add the test to the Catalogue if it is not already there.
     * An existing test (other than "default") is updated with the new values.
     * @param test new test to be added
     * @return productCode if the test has been added, empty String if test already
     *         exist, and it has not been added.
     */
    public String addTest(SachProductTest test) {
        boolean found = false;
        String newSachsProduct = "";
        for(SachProductTest tmp : sachsTestCatalogue) {
            // The loop continues after a match, so every entry with this code is passed the new
            // test through its clone method. For example, adding "abc" when "ABC" exists updates
            // ABC and returns an empty string.
            if(tmp.getProductCode().equalsIgnoreCase(test.getProductCode())) {
                found = true;
                if(test.getProductCode().equalsIgnoreCase("default") != true) {
                    tmp.clone(test);
                }
            }
        }
        if(!found) {
            sachsTestCatalogue.add(test);
            return test.getProductCode();
        } else {
            return "";
        }
    }
    
    /** 
     * With respect to addTest, delTest has no chance to fail
     * @param test Test to be deleted
     * */
    public void delTestByProductCode(SachProductTest test) {
        boolean found = false;
        int i = 0;
        int toremoveidx = -1;
        // "default" is never removed. If several entries share the code, only the last matching
        // index is kept and removed.
        if(test.getProductCode().equalsIgnoreCase("default") != true) {
            for(SachProductTest tmp : sachsTestCatalogue) {
                if(tmp.getProductCode().equalsIgnoreCase(test.getProductCode())) {
                    toremoveidx = i;
                }
                i++;
            }
        }
        if(toremoveidx > -1) {
            sachsTestCatalogue.remove(toremoveidx);
        }
    }
    
    /**
     * Usually the first product code is the default one, so it is put at first.
     * The rest of the arrayList is then sorted and returned
     * @return the first product code followed by the others in sorted order
     */
    public ArrayList<String> getAllTestProductCode() {
        ArrayList<String> temp = new ArrayList();
        ArrayList<String> result = new ArrayList();
        for (SachProductTest test : sachsTestCatalogue) {
            temp.add(test.getProductCode());
        }
        // The catalogue must hold at least one entry, or get(0) throws. For example, [default, Z1,
        // A2] returns [default, A2, Z1], with the tail sorted case-sensitively.
        result.add(temp.get(0));
        temp.remove(0);
        Collections.sort(temp);
        result.addAll(temp);
        return result;
    }
    public SachProductTest getTestByProductCode(String productCode) {
        // With no match, a new SachProductTest that is not stored in the catalogue is returned. A
        // match returns the stored instance itself, so edits to it change the catalogue. With
        // duplicate codes, the last match wins.
        SachProductTest result = new SachProductTest();
        for (SachProductTest test : sachsTestCatalogue) {
            if(test.getProductCode().equalsIgnoreCase(productCode)) {
                result = test;
            }
        }
        return result;
    }
    
}
