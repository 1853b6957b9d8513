/**
 * Declares the application's module: it lists the JavaFX, logging, Apache Commons, mapping and UI
 * libraries it reads, exports only the base package and opens the controller package for FXML
 * loading.
 */
module ca.solleria.coordinateConverter {
    requires java.desktop;
    requires java.prefs;
    requires javafx.controls;
    requires javafx.fxml;
    requires javafx.media;
    requires javafx.graphics;
    requires org.apache.logging.log4j;
    requires org.apache.logging.log4j.core;
    requires org.apache.commons.codec;
    requires org.apache.commons.lang3;
    requires org.apache.commons.io;
    requires commons.math3;
    requires commons.validator;
    requires org.controlsfx.controls;
    requires org.jfxtras.styles.jmetro;
    requires jasypt;
    // Static requirements are needed at compile time but are optional at run time.
    requires static org.jetbrains.annotations;
    requires static jsr305;
    requires com.sothawo.mapjfx;
    requires miglayout.javafx;
    requires centerdevice.nsmenufx;
    requires orange.extensions;
    exports ca.solleria.coordinateConverter;
    // FXMLLoader reaches controller fields and handler methods reflectively, so without this
    // opening, loading a view with a controller in this package fails with an access error.
    opens ca.solleria.coordinateConverter.controller to javafx.fxml;
}
