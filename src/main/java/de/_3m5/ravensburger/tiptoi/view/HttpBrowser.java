package de._3m5.ravensburger.tiptoi.view;

import de._3m5.ravensburger.tiptoi.io.OSAbstractionLayer;
import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Logger;

/**
 * Opens web pages in the system browser.
 */
public class HttpBrowser {

    private static final Logger log = new LazyInstanceLogger(HttpBrowser.class);

    private HttpBrowser() {
    }

    /**
     * Opens the URL in the system browser: with <code>open</code> on OS X, with the AWT desktop on Windows and with
     * <code>xdg-open</code> on other systems. Failures are logged only.
     *
     * @param url the URL to open
     * @param rb the resources of the calling view
     */
    public static void browse(String url, ResourceBundle rb) {
        url = StringUtils.trimToNull(url);
        if (url == null) {
            log.warn("No URL to open");
            return;
        }

        log.debug("Opening {} in the browser", url);
        OSAbstractionLayer os = OSAbstractionLayer.getInstance();
        try {
            if (os.isOSX()) {
                start("open", url);
            } else if (os.isWindows()) {
                Desktop.getDesktop().browse(new URI(url));
            } else {
                start("xdg-open", url);
            }
        } catch (Exception e) {
            log.warn("Could not open {} in the browser", url, e);
        }
    }

    private static void start(String... command) throws IOException {
        new ProcessBuilder(command)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start();
    }
}
