/*
 * One product test kept by SachProductTestCatalogue, known by its product code.
 */
package dradaNia;

import java.io.Serializable;

public class SachProductTest implements Serializable {
    private static final long serialVersionUID = 1L;

    private String productCode = "";

    public String getProductCode() { return productCode; }
    public void setProductCode(String productCode) { this.productCode = productCode; }

    /**
     * Takes the values of the given test.
     */
    public void clone(SachProductTest test) {
        productCode = test.getProductCode();
    }
}
