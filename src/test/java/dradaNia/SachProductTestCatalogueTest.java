/*
 * Checks how SachProductTestCatalogue handles product codes: addTest, delTestByProductCode and
 * getTestByProductCode match codes without regard to case, the entry coded default cannot be
 * deleted, and getAllTestProductCode lists the codes. Each test builds its own catalogue from
 * SachProductTest objects that carry only a code.
 */
package dradaNia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SachProductTestCatalogueTest {

    private static SachProductTest test(String code) {
        SachProductTest test = new SachProductTest();
        test.setProductCode(code);
        return test;
    }

    /**
     * Adds the codes in the order given, so the first one becomes the catalogue's first entry.
     */
    private static SachProductTestCatalogue catalogue(String... codes) {
        SachProductTestCatalogue catalogue = new SachProductTestCatalogue();
        for (String code : codes) {
            catalogue.addTest(test(code));
        }
        return catalogue;
    }

    @Test
    void addTakesNewCodesAndUpdatesExistingOnesRegardlessOfCase() {
        SachProductTestCatalogue catalogue = catalogue("default", "ABC");
        // addTest returns the code when it adds a new entry and an empty string when it updates
        // one; the update takes the new spelling, so ABC is then found as abc.
        assertEquals("Z1", catalogue.addTest(test("Z1")));
        assertEquals("", catalogue.addTest(test("abc")));
        assertEquals("abc", catalogue.getTestByProductCode("ABC").getProductCode());
        assertEquals("", catalogue.addTest(test("DEFAULT")));
        assertEquals("default", catalogue.getTestByProductCode("Default").getProductCode());
    }

    @Test
    void deleteKeepsTheDefaultEntry() {
        SachProductTestCatalogue catalogue = catalogue("default", "A2");
        // Deleting matches case too, yet the default entry stays, and an unknown code is ignored.
        catalogue.delTestByProductCode(test("DEFAULT"));
        catalogue.delTestByProductCode(test("a2"));
        catalogue.delTestByProductCode(test("missing"));
        assertEquals(Arrays.asList("default"), catalogue.getAllTestProductCode());
    }

    @Test
    void codesListTheFirstEntryThenTheOthersSorted() {
        // The first entry stays first; the others follow in character-code order, uppercase before
        // lowercase, so b3 comes after Z1.
        assertEquals(Arrays.asList("default", "A2", "Z1", "b3"), catalogue("default", "Z1", "b3", "A2").getAllTestProductCode());
    }

    @Test
    void unknownCodeGivesANewTestOutsideTheCatalogue() {
        SachProductTestCatalogue catalogue = catalogue("default");
        // An unknown code gives a new test, not the default one, and nothing is added.
        SachProductTest unknown = catalogue.getTestByProductCode("nope");
        assertNotSame(catalogue.getTestByProductCode("default"), unknown);
        assertEquals(Arrays.asList("default"), catalogue.getAllTestProductCode());
    }
}
