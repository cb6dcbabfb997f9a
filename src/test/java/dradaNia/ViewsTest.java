/*
 * Loads the main FXML window once for each language and unit bundle and checks that it has six
 * tabs, with the compare tab's title taken from the bundle. All work on JavaFX objects runs on the
 * toolkit's thread, and a CompletableFuture carries the tab pane, or any error, back to the test
 * thread.
 */
package dradaNia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.TabPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ViewsTest {

    @BeforeAll
    static void startToolkit() {
        // Platform.startup may be called only once in a JVM, so it runs once for the class, not
        // per case.
        Platform.startup(() -> { });
    }

    @ParameterizedTest
    @CsvSource({"en_metric, metric", "en_imperial, imperial", "it_metric, metric",
                "it_imperial, imperial", "es_metric, metric", "es_imperial, imperial"})
    void mainWindowOpensWithEveryBundle(String bundleName, R.measurementUnit units) throws Exception {
        CompletableFuture<TabPane> loaded = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                // Set before the load, so the window is built with this case's bundle and unit
                // system.
                R.bundle = ResourceBundle.getBundle("resources." + bundleName);
                R.currentSystemOfUnits = units;
                Parent root = new FXMLLoader(JavaFXApplication.class.getResource("FXMLDocument.fxml"), R.bundle).load();
                // Runs after loading, with R.bundle already set; anything it throws fails the case
                // through the future.
                new JavaFXApplication().checkResoucesPropertiesIntegrity();
                loaded.complete((TabPane) root.lookup("#mainTabPane"));
            } catch (Throwable e) {
                loaded.completeExceptionally(e);
            }
        });
        // Waits up to 60 seconds; an error on the toolkit thread comes back here as an
        // ExecutionException.
        TabPane tabs = loaded.get(60, TimeUnit.SECONDS);
        assertEquals(6, tabs.getTabs().size());
        // The fourth tab's text must be the bundle's Compare string, not a fixed label.
        assertEquals(R.bundle.getString("Document.Compare"), tabs.getTabs().get(3).getText());
    }
}
