package ca.solleria.coordinateConverter.controller;

import javafx.event.Event;
import javafx.fxml.FXML;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code BaseController} is the base of the converter forms: it adds showing the location in the
 * form's fields and the convert action to the bound location, datum and map state of
 * {@link BaseController3}.
 */
public abstract class BaseController extends BaseController3 {

    private static final Logger logger = LogManager.getLogger(BaseController.class);

    /**
     * Called by a form's initialize() once it has set rootPane.
     */
    protected void initializeBase() {
        // rootPane must already be set, because its id is read here.
        logger.debug("Initializing form: {}", rootPane.getId());
    }

    /**
     * Shows the current location in the form's fields; does nothing while there is no location.
     */
    abstract void updateFields();

    /**
     * Converts the form's fields into a location and makes it the current one.
     */
    @FXML
    abstract void handleConvertButtonAction(Event event);
}
