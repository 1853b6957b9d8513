package ca.solleria.coordinateConverter.util;

import java.lang.reflect.Method;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.TextField;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.controlsfx.control.textfield.CustomTextField;
import org.controlsfx.control.textfield.TextFields;

/**
 * Installs the ControlsFX clear button on a custom text field through reflection.
 */
public final class ClearButtonInstaller {

    private static final Logger logger = LogManager.getLogger(ClearButtonInstaller.class);

    /**
     * Reaches a private ControlsFX method, so a library change in its name or signature fails at
     * run time; the exception is logged and the field is left without a clear button.
     */
    public static void install(CustomTextField customTextField) {
        try {
            // Access the private setupClearButtonField method through reflection
            Method method = TextFields.class.getDeclaredMethod("setupClearButtonField",
                    TextField.class, ObjectProperty.class);
            // Required because the target method is private; a module system that does not open
            // the package rejects this call.
            method.setAccessible(true);

            // Call the method to set up the clear button
            method.invoke(null, customTextField, customTextField.rightProperty());
        } catch (Exception e) {
            logger.catching(e);
        }
    }
}
