/*
 * Holds an immutable UTM position made of an easting, a northing and a datum, each published as a
 * read-only JavaFX property. Equality, hash code and text form are derived from these held values.
 * The class also carries static helpers that build JavaFX alerts and ControlsFX exception dialogs,
 * all funnelled through one factory that sets owner, title, header and content.
 */
package ca.solleria.coordinateConverter.f;

import ca.solleria.coordinateConverter.UTMCoordinateConverterApplication;
import ca.solleria.coordinateConverter.utm.Easting;
import ca.solleria.coordinateConverter.utm.Datum;
import ca.solleria.coordinateConverter.model.Northing;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.Modality;
import javafx.stage.Window;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.controlsfx.dialog.ExceptionDialog;

public class UtmPosition {
    private ReadOnlyObjectWrapper<Easting> easting;
    private ReadOnlyObjectWrapper<Northing> northing;
    private ReadOnlyObjectWrapper<Datum> datum;

    public UtmPosition() {
    }

    /**
     * Create an Exception Dialog taking parameters to configure the contents and return it.
     *
     * @param exception The Exception thrown that needs to be dealt with.
     * @param owner owning window.
     * @param title Title to give to the dialog.
     * @param headerMessage HeaderText message for the dialog.
     * @return exception dialog object.
     */
    @Deprecated
    private static ExceptionDialog createExceptionDialog(Throwable exception, Window owner,
                                          String title, String headerMessage) {
        ExceptionDialog dialog = new ExceptionDialog(exception);
        dialog.initOwner(owner);
        dialog.setTitle(title);
        dialog.setHeaderText(headerMessage);
        return dialog;
    }

    /**
     * Unlike the create methods, this builds and shows the dialog itself. It is owned by the
     * application's primary stage and is application-modal, so it blocks until the user closes it.
     * The body text is the exception's localized message.
     */
    public static void showExceptionDialog(String title, String headerMessage, Exception e) {
        ExceptionDialog alert = new ExceptionDialog(e);
        alert.initOwner(UTMCoordinateConverterApplication.getPrimaryStage());
        alert.initModality(Modality.APPLICATION_MODAL);
        alert.setTitle(title);
        alert.setHeaderText(headerMessage);
        alert.setContentText(e.getLocalizedMessage());
        alert.showAndWait();
    }

    @SuppressWarnings({"SameParameterValue", "WeakerAccess"})
    public static Alert createInformationAlert(Window owner, String title, String header, String msg) {
        return createAlert(Alert.AlertType.INFORMATION, owner, title, header, msg);
    }

    private static Alert createWarningAlert(Window owner, String title, String header, String msg) {
        return createAlert(Alert.AlertType.WARNING, owner, title, header, msg);
    }

    @SuppressWarnings("SameParameterValue")
    public static Alert createConfirmationAlert(Window owner, String title, String header, String msg) {
        return createAlert(Alert.AlertType.CONFIRMATION, owner, title, header, msg);
    }

    @SuppressWarnings("SameParameterValue")
    public static Alert createYesNoAlert(Window owner, String title, String header, String msg) {
        // The CONFIRMATION type's default buttons are removed and YES and NO are added, so callers
        // compare the dialog result against ButtonType.YES or ButtonType.NO.
        Alert alert = createAlert(Alert.AlertType.CONFIRMATION, owner, title, header, msg);
        alert.getButtonTypes().clear();
        alert.getButtonTypes().addAll(ButtonType.YES, ButtonType.NO);
        return alert;
    }

    /**
     * The owner is set right after construction because JavaFX only accepts initOwner before a
     * dialog is first shown. Callers receive the alert unshown.
     */
    private static Alert createAlert(Alert.AlertType alertType, Window owner, String title, String header, String msg) {
        Alert alert = new Alert(alertType);
        alert.initOwner(owner);
        alert.setTitle(title);
        alert.setHeaderText(header);
        alert.setContentText(msg);
        return alert;
    }

    /**
     * Only the read-only view escapes and the class offers no setters, so the values are fixed
     * once the constructor has run.
     */
    public ReadOnlyObjectProperty<Easting> eastingProperty() {
        return easting.getReadOnlyProperty();
    }

    public Easting getEasting() {
        return easting.get();
    }

    public ReadOnlyObjectProperty<Northing> northingProperty() {
        return northing.getReadOnlyProperty();
    }

    public Northing getNorthing() {
        return northing.get();
    }

    public ReadOnlyObjectProperty<Datum> datumProperty () {
        return datum.getReadOnlyProperty();
    }

    public Datum getDatum() {
        return datum.get();
    }

    /**
     * Each wrapper names this object as its bean, with its own property name, before the value is
     * stored.
     */
    public UtmPosition(Easting easting, Northing northing, Datum datum) {
        this.easting = new ReadOnlyObjectWrapper<>(this, "easting");
        this.northing = new ReadOnlyObjectWrapper<>(this, "northing");
        this.datum = new ReadOnlyObjectWrapper<>(this, "datum");
        this.easting.set(easting);
        this.northing.set(northing);
        this.datum.set(datum);
    }

    @Override
    public String toString() {
        // Zone and band are joined with no separator, then " E " with the easting and " N " with
        // the northing, each formatted by formatValue(1). The datum is left out of the text
        // although equals compares it.
        StringBuilder sb = new StringBuilder();
        sb.append(easting.get().getZone());
        sb.append(northing.get().getBand());
        sb.append(" E ");
        sb.append(easting.get().formatValue(1));
        sb.append(" N ");
        sb.append(northing.get().formatValue(1));
        return sb.toString();
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object compareObject) {
        if (this == compareObject) return true;
        if (compareObject == null || getClass() != compareObject.getClass()) return false;

        UtmPosition utmPosition = (UtmPosition) compareObject;

        // The held values are compared, not the wrapper objects, so two positions built from equal
        // parts are equal.
        return new EqualsBuilder()
                .append(easting.get(), utmPosition.easting.get())
                .append(northing.get(), utmPosition.northing.get())
                .append(datum.get(), utmPosition.datum.get())
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Uses the same three values as equals, keeping the two consistent. HashCodeBuilder
        // requires both seeds to be odd.
        return new HashCodeBuilder(17, 37)
                .append(easting.get())
                .append(northing.get())
                .append(datum.get())
                .toHashCode();
    }

}
