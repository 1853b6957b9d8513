package ca.solleria.coordinateConverter.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.layout.Pane;

/**
 * Shared base for FXML controllers. FXML injects location and resources, and a subclass must set
 * rootPane inside initialize().
 */
public abstract class BaseController4 {

    @FXML
    protected URL location;
    @FXML
    protected ResourceBundle resources;

    /**
     * Stays null until a subclass assigns it, so getRootPane() can return null before initialize()
     * runs.
     */
    protected Pane rootPane = null;

    @FXML
    protected abstract void initialize();

    protected abstract void initializeUI();

    /**
     * Returns the root {@code Pane} of the concrete controller.
     *
     * @return A {@code Pane} representing the root of the view.
     */
    public final Pane getRootPane() {
        return rootPane;
    }

    /**
     * Returns the id of the controller's root pane.
     *
     * @return The String representing the id of the controller's root {@code Pane}. The id can be null
     * if no root pane has been set.
     */
    private String getRootPaneId() {
        if (rootPane != null) {
            return rootPane.getId();
        } else {
            return null;
        }
    }

    /**
     * Hook for refreshing the view; does nothing by default.
     */
    protected void onRefresh() {}

    /**
     * Private wrapper that forwards the shutdown hook to the subclass.
     */
    private void exit() {
        onExit();
    }

    /**
     * Contains logic that runs when the controller is being shut down.
     */
    protected abstract void onExit();
}
