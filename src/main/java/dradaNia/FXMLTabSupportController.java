/*
 * Opens a fixed support web page in the system's default browser when the hyperlink is clicked,
 * using the AWT Desktop API. A malformed URI and any failure to launch the browser are each logged
 * at SEVERE through the shared R.logger, and neither is passed on to the caller.
 */
package dradaNia;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;

public class FXMLTabSupportController implements Initializable {

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
    
    @FXML
    protected void handleHyperLinkClick(ActionEvent event) {
        String url = "https://dyno-support.example/db4/";
        try {
            URI uri = new URI(url);
            try {
                // Desktop.browse hands the URI to the operating system's default browser.
                Desktop.getDesktop().browse(uri);
            } catch (IOException ex) {
                R.logger.log(Level.SEVERE, null, ex);
            }
        } catch (URISyntaxException ex) {
            R.logger.log(Level.SEVERE, null, ex);
        }
    }
    
}
