/*
 * Loads an FXML file named after a controller class's simple name, from that class's package, with
 * the given resource bundle. Passing a class lets the FXML create its own controller. Passing an
 * object makes that instance both the root and the controller, for self-loading components.
 */
package de._3m5.ravensburger.tiptoi.view;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;

public class ViewLoader {

    public static FXMLLoader loadView(Class<? extends BaseView> controllerClass, ResourceBundle rb) throws IOException {
        return loadView(controllerClass, null, rb);
    }

    public static FXMLLoader loadView(Object rootController, ResourceBundle rb) throws IOException {
        return loadView(rootController.getClass(), rootController, rb);
    }

    private static FXMLLoader loadView(Class<?> controllerClass, Object rootController, ResourceBundle rb) throws IOException {
        String viewName = controllerClass.getSimpleName();
        // Example: StartPage resolves "StartPage.fxml" beside StartPage.class.
        URL resource = controllerClass.getResource(viewName + ".fxml");
        FXMLLoader loader = new FXMLLoader(resource, rb);
        loader.setLocation(resource);

        // Root and controller must be set before load, so that FXML using fx:root attaches to this
        // instance.
        if (rootController != null) {
            loader.setRoot(rootController);
            loader.setController(rootController);
        }

        loader.load();
        return loader;
    }
}
