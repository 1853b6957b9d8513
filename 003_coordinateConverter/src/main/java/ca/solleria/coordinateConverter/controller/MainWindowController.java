/*
 * Handles the user's actions in the coordinate converter's main window. Each conversion button
 * validates one group of input fields (decimal degrees, degrees and minutes, degrees minutes
 * seconds, or UTM), parses it into the shared Coordinate2 held in coordinate, rewrites the other
 * three groups from it and moves the map marker there. Order matters: a validate method runs
 * before its parse method, a UTM parse is followed by convertToLatLon before latitude or longitude
 * is read, and updateUtmFields calls convertToUtm itself. Copy actions format that same coordinate
 * to the system clipboard, and a Ctrl+click on the map feeds a new coordinate through the same
 * field updates. Text, direction, datum, zone and band edits clear the window's coordinatesSynced
 * flag, and a successful conversion sets it again. Exiting writes the datum, map and window state
 * and the last coordinate to AppSettings and ends the process.
 */
package ca.solleria.coordinateConverter.controller;

import ca.solleria.coordinateConverter.AppProperties;
import ca.solleria.coordinateConverter.util.AppSettings;
import ca.solleria.coordinateConverter.geo.Coordinate2;
import ca.solleria.coordinateConverter.utm.Datum;
import ca.solleria.coordinateConverter.geo.Latitude;
import ca.solleria.coordinateConverter.geo.Longitude;
import ca.solleria.coordinateConverter.geo.UtmEasting;
import ca.solleria.coordinateConverter.geo.UtmNorthing;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.openstreetmap.gui.jmapviewer.Coordinate;
import org.openstreetmap.gui.jmapviewer.events.JMVCommandEvent;
import org.openstreetmap.gui.jmapviewer.interfaces.ICoordinate;
import org.openstreetmap.gui.jmapviewer.interfaces.JMapViewerEventListener;
import org.openstreetmap.gui.jmapviewer.interfaces.TileSource;

/**
 * One object receives action, item, mouse, window, document and map command events and tells their
 * sources apart by comparing them with the window's components; in actionPerformed a source with
 * no matching branch only produces a warning in the log.
 */
public class MainWindowController implements ActionListener, ItemListener, MouseListener, WindowListener,
        DocumentListener, JMapViewerEventListener, MainController {
    /**
     * Shared by all instances; the debug lines below log each incoming event, which helps when
     * tracing which branch an event reached.
     */
    private static final Logger logger = Logger.getLogger(MainWindowController.class);
    /**
     * Background given back to fields that pass validation or are reset; read from the look and
     * feel once, when the class is loaded.
     */
    private static final Color defaultBackground = UIManager.getColor("TextField.background");
    /**
     * Background for the one field a validator rejects; resetBackgrounds, or a later successful
     * check of that field, puts defaultBackground back.
     */
    private static final Color errorBackground = new Color(255, 200, 200);
    /**
     * Platform line separator placed between the lines of the Copy All text.
     */
    private static String lineSeparator = System.getProperty("line.separator");
    /**
     * Window whose getters supply every field, combo box and the map viewer; its coordinatesSynced
     * flag is also written directly from this class.
     */
    private MainWindow mainWindow;
    /**
     * The single point this controller works on: each parse method replaces it on success, and the
     * field updates, copies, map marker and exit path all read it. It starts as the location saved
     * in AppSettings, so it holds a value before any conversion.
     */
    private Coordinate2 coordinate;
    /**
     * Conversion button whose validation last succeeded, or null before any conversion and after
     * clearFields; copyAllToClipboard uses it to decide whether the UTM fields or the latitude and
     * longitude fields are the source.
     */
    private JButton lastButton = null;
    /**
     * Map zoom known to the controller: loaded from settings, updated by each zoom command, with
     * -1 meaning none is known, in which case updateMap uses a fixed zoom instead.
     */
    private int zoomLevel = -1;

    /**
     * Takes the starting coordinate and zoom from the AppSettings singleton; no window component
     * is touched here.
     */
    public MainWindowController(MainWindow appWindow) {
        mainWindow = appWindow;
        coordinate = AppSettings.getInstance().getLocation();
        zoomLevel = AppSettings.getInstance().getZoomLevel();
    }
    
    @Override
    public void actionPerformed(ActionEvent ae) {
        logger.debug(String.format("Action Event: %s", ae));
        // Every action source wired to this listener must be a JComponent, or this cast throws
        // ClassCastException before any branch is chosen.
        JComponent component = (JComponent) ae.getSource();
        if (component instanceof JMenuItem) {
            if (component.equals(mainWindow.getExitMenuItem())) {
                this.handleExit(0);
            } else if (component.equals(mainWindow.getCopyAllMenuItem())) {
                // The four validators are chained with &&, so checking stops at the first group
                // that fails and only that group's field is focused, marked and reported in a
                // dialog.
                if (this.validateDecimalDegrees() && this.validateDegreeMinutes() && this.validateDegreeMinutesSeconds()
                        && this.validateUtm()) {
                    this.copyAllToClipboard();
                }
            } else if (component.equals(mainWindow.getClearMenuItem())) {
                this.clearFields();
            } else if (component.equals(mainWindow.getSettingsMenuItem())) {
                this.showSettingsDialog();
            } else if (component.equals(mainWindow.getAboutMenuItem())) {
                this.showAboutDialog();
            } else if (component.equals(mainWindow.getLogViewerMenuItem())) {
                // A new log viewer dialog is built on every click of this item.
                LogViewerDialog logViewerDialog = new LogViewerDialog(mainWindow.getFrame());
                logViewerDialog.setVisible(true);
            } else {
                // An unmatched menu item is only logged; nothing else happens.
                logger.warn(String.format("Haven't handles action for: %s", component.getName()));
            }
        } else if (component instanceof JButton) {
            // These two buttons are matched by component name rather than by identity, so each
            // needs a name that no other button shares.
            if (component.getName().equals(mainWindow.getDecimalDegreesButton().getName())) {
                // Clears any error background left on another group by an earlier failed attempt
                // before this group is checked.
                this.resetBackgrounds();
                // Validate first
                if (this.validateDecimalDegrees()) {
                    logger.debug("Decimal Degrees Validation was successful");
                    // Recorded only after validation passes, so a rejected attempt leaves the
                    // previous source in place for copyAllToClipboard.
                    this.lastButton = this.mainWindow.getDecimalDegreesButton();
                    // Get the LatLon based on the Decimal Degrees
                    // This is based on the selected datum
                    this.parseDecimalDegrees();
                    // Reset values
                    resetBackgrounds();
                    // Update Degree Minutes
                    this.updateDegreeMinutesFields();
                    // Update Degree Minutes Seconds
                    this.updateDegreeMinutesSecondsFields();
                    // Update UTM
                    this.updateUtmFields();
                    // Update the Sync status
                    this.mainWindow.updateSyncState(true);
                    // Update Map
                    this.updateMap(true);
                    // Set after every field has been rewritten; the setText and setSelectedItem
                    // calls above produce document and item events, which insertUpdate,
                    // removeUpdate and itemStateChanged treat as edits that clear this flag, so
                    // setting it earlier could be undone.
                    this.mainWindow.coordinatesSynced = true;
                }
            } else if (component.getName().equals(mainWindow.getDegreeMinutesButton().getName())) {
                this.resetBackgrounds();
                // Validate first
                if (this.validateDegreeMinutes()) {
                    logger.debug("Degree Minutes Validation was successful");
                    // The degree-minutes group becomes the source Copy All will read from.
                    this.lastButton = this.mainWindow.getDegreeMinutesButton();
                    // Get the LatLon based on the Degree Minutes
                    // This is based on the selected datum
                    this.parseDegreeMinutes();
                    // Reset values
                    resetBackgrounds();
                    // Update Decimal Degrees
                    this.updateDecimalDegreesFields();
                    // Update Degree Minutes Seconds
                    this.updateDegreeMinutesSecondsFields();
                    // Update UTM
                    this.updateUtmFields();
                    // Update the Sync status
                    this.mainWindow.updateSyncState(true);
                    // Update Map
                    this.updateMap(true);
                    this.mainWindow.coordinatesSynced = true;
                }
            } else if (component.equals(mainWindow.getDmsButton())) {
                this.resetBackgrounds();
                // Validate first
                if (this.validateDegreeMinutesSeconds()) {
                    logger.debug("Degree Minutes Seconds Validation was successful");
                    // As in the other branches, the DMS group is marked as source only once its
                    // six fields have passed.
                    this.lastButton = this.mainWindow.getDmsButton();
                    // Get the LatLon based on the DMS
                    // This is based on the selected datum
                    this.parseDegreeMinutesSeconds();
                    // Reset values
                    resetBackgrounds();
                    // Update Degrees
                    this.updateDecimalDegreesFields();
                    // Update Minutes
                    this.updateDegreeMinutesFields();
                    // Update UTM
                    this.updateUtmFields();
                    // Update the Sync status
                    this.mainWindow.updateSyncState(true);
                    // Update Map
                    this.updateMap(true);
                    this.mainWindow.coordinatesSynced = true;
                }
            } else if (component.equals(mainWindow.getUtmButton())) {
                this.resetBackgrounds();
                // Validate first
                if (this.validateUtm()) {
                    logger.debug("UTM Validation was successful");
                    // After this, copyAllToClipboard parses the UTM fields last and derives
                    // latitude and longitude from them.
                    this.lastButton = this.mainWindow.getUtmButton();
                    // Get the LatLon based on the UTM values
                    // This is based on the selected datum
                    this.parseUtm();
                    // parseUtm builds the coordinate from northing and easting only; latitude and
                    // longitude must be derived here before the three field updates below read
                    // them.
                    coordinate.convertToLatLon();
                    // Reset values
                    resetBackgrounds();
                    // Update Degrees
                    this.updateDecimalDegreesFields();
                    // Update Minutes
                    this.updateDegreeMinutesFields();
                    // This branch never calls updateUtmFields, so the UTM fields keep exactly the
                    // text the user typed.
                    this.updateDegreeMinutesSecondsFields();
                    // Update the Sync status
                    this.mainWindow.updateSyncState(true);
                    // Update Map
                    this.updateMap(true);
                    this.mainWindow.coordinatesSynced = true;
                }
            } else if (component.equals(mainWindow.getCopyDecimalDegreesButton())) {
                // Validate first
                if (this.validateDecimalDegrees()) {
                    // Copy buttons parse into the shared coordinate but rewrite no other field and
                    // do not move the map, so the other groups can disagree with coordinate until
                    // the next conversion.
                    this.parseDecimalDegrees();
                    StringBuilder builder = new StringBuilder();
                    // Six decimals of a degree; latitude comes first and the two values are joined
                    // by one space.
                    builder.append(coordinate.getLatitude().formatDecimalDegrees(6));
                    builder.append(" ");
                    builder.append(coordinate.getLongitude().formatDecimalDegrees(6));
                    copyToClipboard(builder.toString());
                }
            } else if (component.equals(mainWindow.getCopyDegreeMinutesButton())) {
                // Validate first
                if (this.validateDegreeMinutes()) {
                    this.parseDegreeMinutes();
                    StringBuilder builder = new StringBuilder();
                    builder.append(coordinate.getLatitude().formatDegreesMinutes(6));
                    builder.append(" ");
                    builder.append(coordinate.getLongitude().formatDegreesMinutes(6));
                    copyToClipboard(builder.toString());
                }
            } else if (component.equals(mainWindow.getCopyDmsButton())) {
                // Validate first
                if (this.validateDegreeMinutesSeconds()) {
                    this.parseDegreeMinutesSeconds();
                    StringBuilder builder = new StringBuilder();
                    // Seconds are given three decimals, the same precision the DMS fields show.
                    builder.append(coordinate.getLatitude().formatDegreesMinutesSeconds(3));
                    builder.append(" ");
                    builder.append(coordinate.getLongitude().formatDegreesMinutesSeconds(3));
                    copyToClipboard(builder.toString());
                }
            } else if (component.equals(mainWindow.getCopyUtmButton())) {
                // Validate first
                if (this.validateUtm()) {
                    this.parseUtm();
                    // The same conversion as the UTM button path, run before formatUtm, so the
                    // shared coordinate is left as a UTM conversion would leave it.
                    coordinate.convertToLatLon();
                    // The UTM text with one decimal is followed by the selected datum's text in
                    // parentheses.
                    copyToClipboard(String.format("%s (%s)", coordinate.formatUtm(1),
                            this.mainWindow.getDatumComboBox().getSelectedItem()));
                }
            } else if (component.equals(mainWindow.getCopyAllButton())) {
                // Validated as the Copy All menu item is.
                if (this.validateDecimalDegrees() && this.validateDegreeMinutes() && this.validateDegreeMinutesSeconds()
                        && this.validateUtm()) {
                    this.copyAllToClipboard();
                }
            } else if (component.equals(mainWindow.getClearButton())) {
                this.clearFields();
            } else {
                logger.warn(String.format("Haven't handled action for: %s", component.getName()));
            }
        } else if (component instanceof JCheckBox) {
            if (component.equals(mainWindow.getZoomControlsCheckBox())) {
                // The check box's state is read after the click has changed it, so the viewer
                // follows the new state.
                mainWindow.getMapViewer().setZoomContolsVisible(mainWindow.getZoomControlsCheckBox().isSelected());
            } else if (component.equals(mainWindow.getGridCheckBox())) {
                mainWindow.getMapViewer().setTileGridVisible(mainWindow.getGridCheckBox().isSelected());
            } else {
                logger.warn(String.format("Haven't handled action for: %s", component.getName()));
            }
        } else {
            // Logs the event's class when the source is a JComponent of none of the three handled
            // types.
            logger.warn(String.format("Could not match Component type: %s", ae.getClass()));
        }
    }

    /**
     * Returns the window to its empty state: texts blanked, datum, directions, zone and band
     * reset, error marks cleared and map markers removed. coordinate itself is not changed, so
     * handleExit still saves the last converted point.
     */
    private void clearFields() {
        // With no last button, copyAllToClipboard takes its non-UTM order.
        this.lastButton = null;
        // No method in this class sets this item enabled again.
        mainWindow.getCopyAllMenuItem().setEnabled(false);
        this.resetBackgrounds();
        // The datum returns to the settings default, not to the datum that was saved at the last
        // exit.
        mainWindow.getDatumComboBox().setSelectedItem(AppSettings.defaultDatum);
        mainWindow.getDecimalLatitudeField().setText("");
        mainWindow.getDecimalLongitudeField().setText("");
        mainWindow.getDegreeMinutesLatitudeDegreesField().setText("");
        mainWindow.getDegreeMinutesLatitudeMinutesField().setText("");
        mainWindow.getLatitudeDirectionComboBox().setSelectedItem(Messages.
                getMessage("ApplicationWindow.north_text"));
        mainWindow.getDegreeMinutesLongitudeDegreesField().setText("");
        mainWindow.getDegreeMinutesLongitudeMinutesField().setText("");
        mainWindow.getLongitudeDirectionComboBox().setSelectedItem(Messages.
                getMessage("ApplicationWindow.west_text"));
        mainWindow.getDmsLatitudeDegreesField().setText("");
        mainWindow.getDmsLatitudeMinutesField().setText("");
        mainWindow.getDmsLatitudeSecondsField().setText("");
        mainWindow.getDmsLatitudeDirectionComboBox().setSelectedItem(Messages.
                getMessage("ApplicationWindow.north_text"));
        mainWindow.getDmsLongitudeDegreesField().setText("");
        mainWindow.getDmsLongitudeMinutesField().setText("");
        mainWindow.getDmsLongitudeSecondsField().setText("");
        mainWindow.getDmsLongitudeDirectionComboBox().setSelectedItem(Messages.
                getMessage("ApplicationWindow.west_text"));
        // Zone and band go back to fixed entries; if an entry is not in its combo box the
        // selection stays where it was.
        mainWindow.getUtmZoneComboBox().setSelectedItem("10"); 
        mainWindow.getUtmEastingField().setText("");
        mainWindow.getUtmBandComboBox().setSelectedItem("U");
        mainWindow.getUtmNorthingField().setText("");
        // Markers are removed but the map keeps its position and zoom.
        mainWindow.getMapViewer().removeAllMapMarkers();
    }
        
    /**
     * Checks latitude, then longitude, from the decimal fields. The first value that fails gets
     * focus, has its text selected, turns errorBackground and is reported in a warning dialog, and
     * the method returns false without checking the rest; a field that passes is given
     * defaultBackground.
     */
    private boolean validateDecimalDegrees() {
        boolean valid;
        String latString = mainWindow.getDecimalLatitudeField().getText();
        try {
            double latValue;
            // Inclusive range with the sign giving the hemisphere: -90 and 90 pass, 90.000001
            // fails. A parse failure (empty text, trailing characters) is treated the same as out
            // of range.
            if ((latValue = parseDouble(latString)) >= -90 && latValue <= 90) {
                valid = true;
            } else {
                valid = false;
            }
        } catch (NumberFormatException | ParseException ex) {
            valid = false;
        }
        if (!valid) {
            mainWindow.getDecimalLatitudeField().requestFocusInWindow();
            mainWindow.getDecimalLatitudeField().selectAll();
            mainWindow.getDecimalLatitudeField().setBackground(errorBackground);
            JOptionPane.showMessageDialog(mainWindow.getFrame(), ValidationMessages.
                    getMessage("validation.decimal_degrees_latitude_valid_values"), 
                    ValidationMessages.getMessage("validation.invalid_latitude_degrees"), JOptionPane.WARNING_MESSAGE);
            // Returning here leaves the longitude field unchecked and with whatever background it
            // had.
            return valid;
        } else {
            mainWindow.getDecimalLatitudeField().setBackground(defaultBackground);
        }
        String longString = mainWindow.getDecimalLongitudeField().getText();
        try {
            double longValue;
            // Reached only with valid already true, so only a failure needs recording; -180 and
            // 180 both pass, -180.5 fails.
            if (!((longValue = parseDouble(longString)) >= -180) || !(longValue <= 180)) {
                valid = false;
            }
        } catch (NumberFormatException | ParseException ex) {
            valid = false;
        }
        if (!valid) {
            mainWindow.getDecimalLongitudeField().requestFocusInWindow();
            mainWindow.getDecimalLongitudeField().selectAll();
            mainWindow.getDecimalLongitudeField().setBackground(errorBackground);
            JOptionPane.showMessageDialog(mainWindow.getFrame(), ValidationMessages.
                    getMessage("validation.decimal_degrees_longitude_valid_values"), 
                    ValidationMessages.getMessage("validation.invalid_longitude_degrees"), 
                    JOptionPane.WARNING_MESSAGE);
            return valid;
        } else {
            mainWindow.getDecimalLongitudeField().setBackground(defaultBackground);
        }
        return valid;
    }    
    
    /**
     * Same flow as validateDecimalDegrees over four fields, in order: latitude degrees, latitude
     * minutes, longitude degrees, longitude minutes. Degrees must be whole numbers with no sign,
     * because the direction comes from the combo boxes.
     */
    private boolean validateDegreeMinutes() {
        boolean valid;
        String latDegreesString = mainWindow.getDegreeMinutesLatitudeDegreesField().getText();
        // Declared outside the try so the minutes check can test it; it stays 0 only when parsing
        // failed, and in that case the method has already returned.
        int latDegreesValue = 0;
        try {
            // Whole degrees from 0 to 90: "45.5" is rejected by parseInt, "-45" by the range.
            if ((latDegreesValue = parseInt(latDegreesString)) >= 0 && latDegreesValue <= 90) {
                valid = true;
            } else {
                valid = false;
            }
        } catch (NumberFormatException | ParseException ex) {
            valid = false;
        }
        if (!valid) {
            mainWindow.getDegreeMinutesLatitudeDegreesField().requestFocusInWindow();
            mainWindow.getDegreeMinutesLatitudeDegreesField().selectAll();
            mainWindow.getDegreeMinutesLatitudeDegreesField().setBackground(errorBackground);
            JOptionPane.showMessageDialog(mainWindow.getFrame(), ValidationMessages.
                    getMessage("validation.degree_minutes_latitude_degrees_valid_values"), 
                    ValidationMessages.getMessage("validation.invalid_latitude_degrees"), 
                    JOptionPane.WARNING_MESSAGE);
            return valid;
        } else {
            mainWindow.getDegreeMinutesLatitudeDegreesField().setBackground(defaultBackground);
        }
        String latMinutesString = mainWindow.getDegreeMinutesLatitudeMinutesField().getText();
        try {
            double latMinutesValue;
            if (!((latMinutesValue = parseDouble(
                        latMinutesString)) >= 0) || !(latMinutesValue < 60)) {
                valid = false;
            }
            // At the pole no minutes may be added: 90 with 0 minutes passes, 90 with 0.5 fails
            // although 0.5 is below 60. Otherwise minutes may be fractional, from 0 up to but not
            // including 60, so 59.999 passes and 60 fails.
            if (latDegreesValue == 90 && latMinutesValue > 0){
                valid = false;
            }
        } catch (NumberFormatException | ParseException ex) {
            valid = false;
        }
        if (!valid) {
            mainWindow.getDegreeMinutesLatitudeMinutesField().requestFocusInWindow();
            mainWindow.getDegreeMinutesLatitudeMinutesField().selectAll();
            mainWindow.getDegreeMinutesLatitudeMinutesField().setBackground(errorBackground);
            JOptionPane.showMessageDialog(mainWindow.getFrame(), ValidationMessages.
                    getMessage("validation.degree_minutes_latitude_minutes_valid_values"), 
                    ValidationMessages.getMessage("validation.invalid_latitude_minutes"), 
                    JOptionPane.WARNING_MESSAGE);
            return valid;
        } else {
            mainWindow.getDegreeMinutesLatitudeMinutesField().setBackground(defaultBackground);
        }
        String longDegreesString = mainWindow.getDegreeMinutesLongitudeDegreesField().getText();
        int longDegreesValue = 0;
        try {
            // Longitude degrees run from 0 to 180 inclusive; valid is true at this point, so only
            // a failure is recorded.
            if (!((longDegreesValue = parseInt(
                        longDegreesString)) >= 0) || !(longDegreesValue <= 180)) {
                valid = false;
            }
        } catch (NumberFormatException | ParseException ex) {
            valid = false;
        }
        if (!valid) {
            mainWindow.getDegreeMinutesLongitudeDegreesField().requestFocusInWindow();
            mainWindow.getDegreeMinutesLongitudeDegreesField().selectAll();
            mainWindow.getDegreeMinutesLongitudeDegreesField().setBackground(errorBackground);
            JOptionPane.showMessageDialog(mainWindow.getFrame(), ValidationMessages.
                    getMessage("validation.degree_minutes_longitude_degrees_valid_values"), 
                    ValidationMessages.getMessage("validation.invalid_longitude_degrees"), 
                    JOptionPane.WARNING_MESSAGE);
            return valid;
        } else {
            mainWindow.getDegreeMinutesLongitudeDegreesField().setBackground(defaultBackground);
        }
        String longMinutesString = mainWindow.getDegreeMinutesLongitudeMinutesField().getText();
        try {
            double longMinutesValue;
            if (!((longMinutesValue = parseDouble(
                    longMinutesString)) >= 0) || !(longMinutesValue < 60)) {
                valid = false;
            }
            // The same rule at 180 degrees of longitude: only 0 minutes is allowed.
            if (longDegreesValue == 180 && longMinutesValue > 0){
                valid = false;
            }
        } catch (NumberFormatException | ParseException ex) {
            valid = false;
        }
        if (!valid) {
            mainWindow.getDegreeMinutesLongitudeMinutesField().requestFocusInWindow();
            mainWindow.getDegreeMinutesLongitudeMinutesField().selectAll();
            mainWindow.getDegreeMinutesLongitudeMinutesField().setBackground(errorBackground);
            JOptionPane.showMessageDialog(mainWindow.getFrame(), ValidationMessages.
                    getMessage("validation.degree_minutes_longitude_minutes_valid_values"), 
                    ValidationMessages.getMessage("validation.invalid_longitude_minutes"), 
                    JOptionPane.WARNING_MESSAGE);
            return valid;
        } else {
            mainWindow.getDegreeMinutesLongitudeMinutesField().setBackground(defaultBackground);
        }
        return valid;
    }    
    
    /**
     * Six fields in order, each stopping the method on failure as in the other validators. Degrees
     * and minutes must be whole numbers and seconds may be fractional; at 90 degrees latitude or
     * 180 degrees longitude both minutes and seconds must be zero.
     */
    private boolean validateDegreeMinutesSeconds() {
        boolean valid;
        String latDegreesString = mainWindow.getDmsLatitudeDegreesField().getText();
        int latDegreesValue = 0;
        try {
            if ((latDegreesValue = parseInt(latDegreesString)) >= 0 && latDegreesValue <= 90) {
                valid = true;
            } else {
                valid = false;
            }
        } catch (NumberFormatException | ParseException ex) {
            valid = false;
        }
        if (!valid) {
            mainWindow.getDmsLatitudeDegreesField().requestFocusInWindow();
            mainWindow.getDmsLatitudeDegreesField().selectAll();
            mainWindow.getDmsLatitudeDegreesField().setBackground(errorBackground);
            JOptionPane.showMessageDialog(mainWindow.getFrame(), ValidationMessages.
                    getMessage("validation.degree_minutes_latitude_degrees_valid_values"), 
                    ValidationMessages.getMessage("validation.invalid_latitude_degrees"), 
                    JOptionPane.WARNING_MESSAGE);
            return valid;
        } else {
            mainWindow.getDmsLatitudeDegreesField().setBackground(defaultBackground);
        }
        String latMinutesString = mainWindow.getDmsLatitudeMinutesField().getText();
        try {
            // Minutes are whole here, unlike in the degree-minutes group: "30" passes, "30.5"
            // fails in parseInt.
            int latMinutesValue;
            if (!((latMinutesValue = parseInt(
                        latMinutesString)) >= 0) || !(latMinutesValue < 60)) {
                valid = false;
            }
            if (latDegreesValue == 90 && latMinutesValue > 0){
                valid = false;
            }
        } catch (NumberFormatException | ParseException ex) {
            valid = false;
        }
        if (!valid) {
            mainWindow.getDmsLatitudeMinutesField().requestFocusInWindow();
            mainWindow.getDmsLatitudeMinutesField().selectAll();
            mainWindow.getDmsLatitudeMinutesField().setBackground(errorBackground);
            JOptionPane.showMessageDialog(mainWindow.getFrame(), ValidationMessages.
                    getMessage("validation.degree_minutes_latitude_minutes_valid_values"), 
                    ValidationMessages.getMessage("validation.invalid_latitude_minutes"), 
                    JOptionPane.WARNING_MESSAGE);
            return valid;
        } else {
            mainWindow.getDmsLatitudeMinutesField().setBackground(defaultBackground);
        }
        String latSecondsString = mainWindow.getDmsLatitudeSecondsField().getText();
        try {
            double latSecondsValue;
            if (!((latSecondsValue = parseDouble(
                        latSecondsString)) >= 0) || !(latSecondsValue < 60)) {
                valid = false;
            }
            // 90 degrees 0 minutes 0.001 seconds fails; 89 degrees 59 minutes 59.999 seconds
            // passes.
            if (latDegreesValue == 90 && latSecondsValue > 0){
                valid = false;
            }
        } catch (NumberFormatException | ParseException ex) {
            valid = false;
        }
        if (!valid) {
            mainWindow.getDmsLatitudeSecondsField().requestFocusInWindow();
            mainWindow.getDmsLatitudeSecondsField().selectAll();
            mainWindow.getDmsLatitudeSecondsField().setBackground(errorBackground);
            JOptionPane.showMessageDialog(mainWindow.getFrame(), ValidationMessages.
                    getMessage("validation.degree_minutes_latitude_seconds_valid_values"), 
                    ValidationMessages.getMessage("validation.invalid_latitude_seconds"), 
                    JOptionPane.WARNING_MESSAGE);
            return valid;
        } else {
            mainWindow.getDmsLatitudeSecondsField().setBackground(defaultBackground);
        }
        String longDegreesString = mainWindow.getDmsLongitudeDegreesField().getText();
        int longDegreesValue = 0;
        try {
            if (!((longDegreesValue = parseInt(
                        longDegreesString)) >= 0) || !(longDegreesValue <= 180)) {
                valid = false;
            }
        } catch (NumberFormatException | ParseException ex) {
            valid = false;
        }
        if (!valid) {
            mainWindow.getDmsLongitudeDegreesField().requestFocusInWindow();
            mainWindow.getDmsLongitudeDegreesField().selectAll();
            mainWindow.getDmsLongitudeDegreesField().setBackground(errorBackground);
            JOptionPane.showMessageDialog(mainWindow.getFrame(), ValidationMessages.
                    getMessage("validation.degree_minutes_longitude_degrees_valid_values"), 
                    ValidationMessages.getMessage("validation.invalid_longitude_degrees"), 
                    JOptionPane.WARNING_MESSAGE);
            return valid;
        } else {
            mainWindow.getDmsLongitudeDegreesField().setBackground(defaultBackground);
        }
        String longMinutesString = mainWindow.getDmsLongitudeMinutesField().getText();
        try {
            int longMinutesValue;
            if (!((longMinutesValue = parseInt(
                    longMinutesString)) >= 0) || !(longMinutesValue < 60)) {
                valid = false;
            }
            if (longDegreesValue == 180 && longMinutesValue > 0){
                valid = false;
            }
        } catch (NumberFormatException | ParseException ex) {
            valid = false;
        }
        if (!valid) {
            mainWindow.getDmsLongitudeMinutesField().requestFocusInWindow();
            mainWindow.getDmsLongitudeMinutesField().selectAll();
            mainWindow.getDmsLongitudeMinutesField().setBackground(errorBackground);
            JOptionPane.showMessageDialog(mainWindow.getFrame(), ValidationMessages.
                    getMessage("validation.degree_minutes_longitude_minutes_valid_values"), 
                    ValidationMessages.getMessage("validation.invalid_longitude_minutes"), 
                    JOptionPane.WARNING_MESSAGE);
            return valid;
        } else {
            mainWindow.getDmsLongitudeMinutesField().setBackground(defaultBackground);
        }
        String longSecondsString = mainWindow.getDmsLongitudeSecondsField().getText();
        try {
            double longSecondsValue;
            if (!((longSecondsValue = parseDouble(
                    longSecondsString)) >= 0) || !(longSecondsValue < 60)) {
                valid = false;
            }
            // As for latitude: 180 degrees 0 minutes 0.5 seconds fails, 179 degrees 59 minutes
            // 59.5 seconds passes.
            if (longDegreesValue == 180 && longSecondsValue > 0){
                valid = false;
            }
        } catch (NumberFormatException | ParseException ex) {
            valid = false;
        }
        if (!valid) {
            mainWindow.getDmsLongitudeSecondsField().requestFocusInWindow();
            mainWindow.getDmsLongitudeSecondsField().selectAll();
            mainWindow.getDmsLongitudeSecondsField().setBackground(errorBackground);
            JOptionPane.showMessageDialog(mainWindow.getFrame(), ValidationMessages.
                    getMessage("validation.degree_minutes_longitude_seconds_valid_values"), 
                    ValidationMessages.getMessage("validation.invalid_longitude_seconds"), 
                    JOptionPane.WARNING_MESSAGE);
            return valid;
        } else {
            mainWindow.getDmsLongitudeSecondsField().setBackground(defaultBackground);
        }
        return valid;
    }    
    
    /**
     * Checks easting, then northing. valid starts true because each check below can only clear it.
     * The zone is not checked, and the band only chooses the northing range.
     */
    private boolean validateUtm() {
        boolean valid = true;
        String eastingString = mainWindow.getUtmEastingField().getText();
        try {
            double eastingValue;
            // Easting must lie from 160,000 to 834,000 inclusive; 159,999.9 and 834,000.1 fail.
            if ((((eastingValue = parseDouble(eastingString)) > 834000) || (eastingValue < 160000))) {
                valid = false;
            }
        } catch (NumberFormatException | ParseException ex) {
            valid = false;
        }
        if (!valid) {
            mainWindow.getUtmEastingField().requestFocusInWindow();
            mainWindow.getUtmEastingField().selectAll();
            mainWindow.getUtmEastingField().setBackground(errorBackground);
            JOptionPane.showMessageDialog(mainWindow.getFrame(), ValidationMessages.
                    getMessage("validation.easting_valid_values"), 
                    ValidationMessages.getMessage("validation.invalid_easting"), JOptionPane.WARNING_MESSAGE);
            return valid;
        } else {
            mainWindow.getUtmEastingField().setBackground(defaultBackground);
        }
        double minValue;
        double maxValue;
        String hemisphere;
        // Bands up to "M" lie in the southern hemisphere
        if (((String) mainWindow.getUtmBandComboBox().
                getSelectedItem()).compareTo("M") <= 0) {
            // Single-letter bands compare alphabetically, so "C" through "M" take this range and
            // "N" onward take the other.
            minValue = 5000;
            maxValue = 10000000;
            hemisphere = ValidationMessages.getMessage("validation.southern_text");
        } else {
            minValue = 0;
            maxValue = 9995000;
            hemisphere = ValidationMessages.getMessage("validation.northern_text");
        }
        String northingString = mainWindow.getUtmNorthingField().getText();
        try {
            double northingValue;
            // Both bounds are inclusive: in a northern band 0 passes and 9,995,000.1 fails; in a
            // southern band 4,999 fails and 10,000,000 passes.
            if (((northingValue = parseDouble(northingString)) > maxValue) || northingValue < minValue) {
                valid = false;
            }
        } catch (NumberFormatException | ParseException ex) {
            valid = false;
        }
        if (!valid) {
            // Groups the limits with the locale's separator and drops decimals, so 10000000
            // appears as 10,000,000 in an English locale; the message template is filled with
            // hemisphere, minimum and maximum in that order.
            DecimalFormat nf = new DecimalFormat("#,###");
            String msg = String.format(ValidationMessages.getMessage("validation.northing_valid_values"), 
                    hemisphere, 
                    nf.format(minValue), 
                    nf.format(maxValue));
            mainWindow.getUtmNorthingField().requestFocusInWindow();
            mainWindow.getUtmNorthingField().selectAll();
            mainWindow.getUtmNorthingField().setBackground(errorBackground);
            JOptionPane.showMessageDialog(mainWindow.getFrame(), msg, ValidationMessages.
                    getMessage("validation.invalid_northing"), JOptionPane.WARNING_MESSAGE);
            return valid;
        } else {
            mainWindow.getUtmNorthingField().setBackground(defaultBackground);
        }
        return valid;
    }
    
    /**
     * Parses with the default locale's NumberFormat and requires the whole text to be consumed. In
     * an English locale "12.5" gives 12.5 and "1,000" gives 1000, while "12.5abc" stops at index 4
     * of 7, " 12" yields null at index 0 and "" yields null; each of these raises ParseException
     * carrying the stop index.
     */
    private static double parseDouble(String numberString) throws ParseException {
        // The whole string must be consumed by the locale's number format
        ParsePosition parsePosition = new ParsePosition(0);
        Number number = NumberFormat.getNumberInstance().parse(numberString, parsePosition);
        if (numberString.length() != parsePosition.getIndex() || number == null) {
            throw new ParseException(String.format("Error parsing String '%s' to a double Number.", numberString), 
                    parsePosition.getIndex());
        }
        return number.doubleValue();
    }
    
    /**
     * Same whole-text rule as parseDouble, plus a check that the parsed value is whole.
     */
    private static int parseInt(String numberString) throws ParseException, NumberFormatException {
        // The whole string must be consumed by the locale's number format
        ParsePosition parsePosition = new ParsePosition(0);
        Number number = NumberFormat.getNumberInstance().parse(numberString, parsePosition);
        if (numberString.length() != parsePosition.getIndex() || number == null) {
            throw new ParseException(String.format("Error parsing String '%s' to a int Number.", numberString), 
                    parsePosition.getIndex());
        }
        // NumberFormat returns a Long for whole values that fit in a long and a Double otherwise,
        // so "12" and "12.0" both pass as 12 while "12.5" raises NumberFormatException; the
        // callers catch both exception types.
        if (!(number instanceof Long || number instanceof Integer)) {
            throw new NumberFormatException(String.format("%s cannot be parsed into an int.", numberString));
        }
        int value = number.intValue();
        return value;
    }

    /**
     * Optionally recentres the viewer on coordinate, then replaces the markers with a single
     * FlagMarker there; with centerOnLocation false only the marker moves.
     */
    private void updateMap(boolean centerOnLocation) {
        if (centerOnLocation) {
            int zoom;
            // Once any zoom is known, the viewer's current zoom is kept, so recentring does not
            // change the zoom the user chose; 6 is used only while zoomLevel is still -1.
            if (zoomLevel != -1) {
                zoom = mainWindow.getMapViewer().getZoom();
            } else {
                zoom = 6;
            }
            // The map receives plain latitude and longitude in degrees from the coordinate; the
            // selected datum is not passed to it.
            mainWindow.getMapViewer().setDisplayPosition(new Coordinate(coordinate.getLatitude().getValue(), 
                    coordinate.getLongitude().getValue()), zoom);
        }
        FlagMarker marker = new FlagMarker(coordinate);
        // Clearing first leaves exactly one marker on the map.
        mainWindow.getMapViewer().removeAllMapMarkers();
        mainWindow.getMapViewer().addMapMarker(marker);
    }
    
    /**
     * Builds a new coordinate from the decimal fields and the selected datum; meant to follow
     * validateDecimalDegrees, which runs the same parseDouble calls and so makes a failure here
     * unlikely.
     */
    private void parseDecimalDegrees() {
        // This is based on the selected datum
        String latString = mainWindow.getDecimalLatitudeField().getText();
        String longString = mainWindow.getDecimalLongitudeField().getText();
        try {
            double latValue = parseDouble(latString);
            Latitude latitude = new Latitude(latValue);
            double lonValue = parseDouble(longString);
            Longitude longitude = new Longitude(lonValue);
            Datum datum = (Datum) mainWindow.getDatumComboBox().getSelectedItem();
            coordinate = new Coordinate2(latitude, longitude, datum);
        } catch (ParseException pe) {
            logger.error("Error parsing Decimal Degrees values", pe);
        }
    }
    
    /**
     * Builds coordinate from unsigned degrees, fractional minutes and a direction code: the
     * latitude combo gives 1 when it shows the localized north text and 2 for anything else, the
     * longitude combo gives 3 for the east text and 4 for anything else.
     */
    private void parseDegreeMinutes() {
        // Parse the Latitude Direction
        int latDirection;
        // The comparison ignores case but relies on the combo items matching the Messages text; an
        // item that does not match counts as south, or as west below.
        if (((String) mainWindow.getLatitudeDirectionComboBox()
                .getSelectedItem()).equalsIgnoreCase(Messages.getMessage("ApplicationWindow.north_text"))) {
            latDirection = 1;
        } else {
            latDirection = 2;
        }
        // Parse the Longitude Direction
        int lonDirection;
        if (((String) mainWindow.getLongitudeDirectionComboBox()
                .getSelectedItem()).equalsIgnoreCase(Messages.getMessage("ApplicationWindow.east_text"))) {
            lonDirection = 3;
        } else {
            lonDirection = 4;
        }
        
        // A failure in any of the four parses leaves coordinate unchanged, because it is assigned
        // only at the end.
        try {
            int latDegreesValue = parseInt(
                    mainWindow.getDegreeMinutesLatitudeDegreesField().getText());
            double latMinutesValue = parseDouble(
                    mainWindow.getDegreeMinutesLatitudeMinutesField().getText());
            Latitude latitude = new Latitude(latDegreesValue, latMinutesValue, latDirection);
            int lonDegreesValue = parseInt(
                    mainWindow.getDegreeMinutesLongitudeDegreesField().getText());
            double lonMinutesValue = parseDouble(
                    mainWindow.getDegreeMinutesLongitudeMinutesField().getText());
            Longitude longitude = new Longitude(lonDegreesValue, lonMinutesValue, lonDirection);
            Datum datum = (Datum) mainWindow.getDatumComboBox().getSelectedItem();
            coordinate = new Coordinate2(latitude, longitude, datum);
        } catch (NumberFormatException nfe) {
            logger.error("Error formatting number for Degree Minutes values", nfe);
        } catch (ParseException pe) {
            logger.error("Error parsing Degree Minutes values", pe);
        }
    }
    
    /**
     * Same as parseDegreeMinutes but with whole minutes and fractional seconds; here the direction
     * codes are chosen inside the try, after each hemisphere's numbers are parsed.
     */
    private void parseDegreeMinutesSeconds() {
        // This is based on the selected datum
        int latDir;
        int lonDir;
        try {
            int latDegValue = parseInt(mainWindow.getDmsLatitudeDegreesField().getText());
            int latMinValue = parseInt(mainWindow.getDmsLatitudeMinutesField().getText());
            double latSecValue = parseDouble(mainWindow.getDmsLatitudeSecondsField().getText());
            // Parse the Latitude Direction
            if (((String) mainWindow.getDmsLatitudeDirectionComboBox()
                    .getSelectedItem()).equalsIgnoreCase(Messages.getMessage("ApplicationWindow.north_text"))) {
                latDir = 1;
            } else {
                latDir = 2;
            }
            Latitude latitude = new Latitude(latDegValue, latMinValue, latSecValue, latDir);
            int lonDegValue = parseInt(mainWindow.getDmsLongitudeDegreesField().getText());
            int lonMinValue = parseInt(mainWindow.getDmsLongitudeMinutesField().getText());
            double lonSecValue = parseDouble(mainWindow.getDmsLongitudeSecondsField().getText());
            // Parse the Longitude Direction
            if (((String) mainWindow.getDmsLongitudeDirectionComboBox()
                    .getSelectedItem()).equalsIgnoreCase(Messages.getMessage("ApplicationWindow.east_text"))) {
                lonDir = 3;
            } else {
                lonDir = 4;
            }
            Longitude longitude = new Longitude(lonDegValue, lonMinValue, lonSecValue, lonDir);
            Datum datum = (Datum) mainWindow.getDatumComboBox().getSelectedItem();
            coordinate = new Coordinate2(latitude, longitude, datum);
        } catch (NumberFormatException nfe) {
            logger.error("Error formatting number for Degree Minutes Seconds values", nfe);
        } catch (ParseException pe) {
            logger.error("Error parsing Degree Minutes Seconds values", pe);
        }
    }
    
    /**
     * Builds coordinate from zone and easting, band and northing, and the selected datum; latitude
     * and longitude are derived only when a caller then runs convertToLatLon.
     */
    private void parseUtm() {
        // This is based on the selected datum
        try {
            String zone = (String) mainWindow.getUtmZoneComboBox().getSelectedItem();
            double eastingValue = parseDouble(mainWindow.getUtmEastingField().getText());
            UtmEasting easting = new UtmEasting(eastingValue, zone);
            String band = (String) mainWindow.getUtmBandComboBox().getSelectedItem();
            double northingValue = parseDouble(mainWindow.getUtmNorthingField().getText());
            UtmNorthing northing = new UtmNorthing(northingValue, band);
            Datum datum = (Datum) mainWindow.getDatumComboBox().getSelectedItem();
            // Northing is passed first here, unlike the latitude-first order of the other
            // constructors.
            coordinate = new Coordinate2(northing, easting, datum);
        } catch (ParseException pe) {
            logger.error("Error parsing UTM values", pe);
        }
    }
    
    /**
     * Writes six-decimal degrees from the shared coordinate; used after the degree-minutes, DMS
     * and UTM conversions.
     */
    private void updateDecimalDegreesFields() {
        Latitude latitude = coordinate.getLatitude();
        Longitude longitude = coordinate.getLongitude();
        mainWindow.getDecimalLatitudeField().setText(latitude.
                formatDecimalDegrees(6));
        mainWindow.getDecimalLongitudeField().setText(longitude.
                formatDecimalDegrees(6));
    }
    
    /**
     * Works on rounded local copies only; coordinate is not changed. The factor is 60 minutes
     * times 1,000,000: 45.9999999999 times 6e7 is 2,759,999,999.994, rint gives 2,760,000,000, and
     * dividing back gives 46.0, so the fields show 46 and 0.000000 instead of 45 and 60.000000.
     */
    private void updateDegreeMinutesFields() {
        // Rounded to the millionth of a minute shown, so minutes that round up to 60 carry into
        // the degrees.
        Latitude latitude = new Latitude(Math.rint(coordinate.getLatitude().getValue() * 6e7) / 6e7);
        Longitude longitude = new Longitude(Math.rint(coordinate.getLongitude().getValue() * 6e7) / 6e7);
        mainWindow.getDegreeMinutesLatitudeDegreesField().setText(Integer.
                toString(latitude.getDegrees()));
        mainWindow.getDegreeMinutesLatitudeMinutesField().setText(latitude.
                formatDecimalMinutes(6));
        // Direction code 1 selects the north text and any other code south; the degree and minute
        // fields themselves carry no sign.
        if (latitude.getDirectionCode() == 1) {
            mainWindow.getLatitudeDirectionComboBox().setSelectedItem(Messages.
                    getMessage("ApplicationWindow.north_text"));
        } else {
            mainWindow.getLatitudeDirectionComboBox().setSelectedItem(Messages.
                    getMessage("ApplicationWindow.south_text"));
        }
        mainWindow.getDegreeMinutesLongitudeDegreesField().setText(Integer.
                toString(longitude.getDegrees()));
        mainWindow.getDegreeMinutesLongitudeMinutesField().setText(longitude.
                formatDecimalMinutes(6));
        // Code 3 selects east and any other code west.
        if (longitude.getDirectionCode() == 3) {
            mainWindow.getLongitudeDirectionComboBox().setSelectedItem(Messages.
                    getMessage("ApplicationWindow.east_text"));
        } else {
            mainWindow.getLongitudeDirectionComboBox().setSelectedItem(Messages.
                    getMessage("ApplicationWindow.west_text"));
        }
    }
    
    /**
     * Like updateDegreeMinutesFields with thousandths of a second, 3,600 seconds times 1,000
     * giving 3.6e6. Example: 10.5999999999 times 3.6e6 is 38,159,999.99964, rint gives 38,160,000,
     * back to 10.6, shown as 10 degrees 36 minutes 0.000 seconds instead of 35 minutes 60.000
     * seconds.
     */
    private void updateDegreeMinutesSecondsFields() {
        // Rounded to the thousandth of a second shown, so seconds that round up to 60 carry into
        // the minutes.
        Latitude latitude = new Latitude(Math.rint(coordinate.getLatitude().getValue() * 3.6e6) / 3.6e6);
        Longitude longitude = new Longitude(Math.rint(coordinate.getLongitude().getValue() * 3.6e6) / 3.6e6);
        mainWindow.getDmsLatitudeDegreesField().setText(Integer.
                toString(latitude.getDegrees()));
        mainWindow.getDmsLatitudeMinutesField().setText(Integer.
                toString(latitude.getMinutes()));
        mainWindow.getDmsLatitudeSecondsField().setText(latitude.
                formatSeconds(3));
        if (latitude.getDirectionCode() == 1) {
            mainWindow.getDmsLatitudeDirectionComboBox().setSelectedItem(Messages.
                    getMessage("ApplicationWindow.north_text"));
        } else {
            mainWindow.getDmsLatitudeDirectionComboBox().setSelectedItem(Messages.
                    getMessage("ApplicationWindow.south_text"));
        }
        mainWindow.getDmsLongitudeDegreesField().setText(Integer.
                toString(longitude.getDegrees()));
        mainWindow.getDmsLongitudeMinutesField().setText(Integer.
                toString(longitude.getMinutes()));
        mainWindow.getDmsLongitudeSecondsField().setText(longitude.
                formatSeconds(3));
        if (longitude.getDirectionCode() == 3) {
            mainWindow.getDmsLongitudeDirectionComboBox().setSelectedItem(Messages.
                    getMessage("ApplicationWindow.east_text"));
        } else {
            mainWindow.getDmsLongitudeDirectionComboBox().setSelectedItem(Messages.
                    getMessage("ApplicationWindow.west_text"));
        }
    }
    
    /**
     * Converts the shared coordinate to UTM in place, then shows zone, easting, band and northing,
     * the two distances with one decimal; if the computed zone or band is not in its combo box,
     * that selection stays as it was.
     */
    private void updateUtmFields() {
        coordinate.convertToUtm();
        mainWindow.getUtmZoneComboBox().setSelectedItem(coordinate.getEasting().getZone());
        mainWindow.getUtmEastingField().setText(coordinate.getEasting().formatValue(1));
        mainWindow.getUtmBandComboBox().setSelectedItem(coordinate.getNorthing().getBand());
        mainWindow.getUtmNorthingField().setText(coordinate.getNorthing().formatValue(1));
    }
    
    /**
     * Copies datum, decimal degrees, degree-minutes, DMS and UTM, one per line, all formatted from
     * a single coordinate. Each parse call replaces coordinate, so only the last successful one in
     * the chosen order decides the point.
     */
    private void copyAllToClipboard() {
        // After the DMS or decimal-degrees button, or after clearFields, the UTM fields are parsed
        // first and the DMS fields last, and convertToUtm then derives UTM from them; after the
        // UTM button the UTM fields come last and convertToLatLon derives latitude and longitude.
        if (this.lastButton == null || !this.lastButton.equals(this.mainWindow.getUtmButton())) {
            this.parseUtm();
            this.parseDecimalDegrees();
            this.parseDegreeMinutes();
            this.parseDegreeMinutesSeconds();
            coordinate.convertToUtm();
        } else {
            this.parseDecimalDegrees();
            this.parseDegreeMinutes();
            this.parseDegreeMinutesSeconds();
            this.parseUtm();
            coordinate.convertToLatLon();
        }
        // Create the String to be copied to System Clipboard
        StringBuilder sb = new StringBuilder();
        // Labels come from Messages, each followed by one space; lines end with the platform
        // separator, and the UTM line has none after it.
        sb.append(Messages.getMessage("ApplicationWindow.datum_text"));
        sb.append(" ");
        sb.append(this.mainWindow.getDatumComboBox().getSelectedItem());
        sb.append(lineSeparator);
        sb.append(Messages.getMessage("ApplicationWindow.decimal_degrees_copy_text"));
        sb.append(" ");
        sb.append(coordinate.getLatitude().formatDecimalDegrees(6));
        sb.append(" ");
        sb.append(coordinate.getLongitude().formatDecimalDegrees(6));
        sb.append(lineSeparator);
        sb.append(Messages.getMessage("ApplicationWindow.degree_minutes_copy_text"));
        sb.append(" ");
        sb.append(coordinate.getLatitude().formatDegreesMinutes(6));
        sb.append(" ");
        sb.append(coordinate.getLongitude().formatDegreesMinutes(6));
        sb.append(lineSeparator);
        sb.append(Messages.getMessage("ApplicationWindow.degree_minutes_seconds_copy_text"));
        sb.append(" ");
        sb.append(coordinate.getLatitude().formatDegreesMinutesSeconds(3));
        sb.append(" ");
        sb.append(coordinate.getLongitude().formatDegreesMinutesSeconds(3));
        sb.append(lineSeparator);
        sb.append(Messages.getMessage("ApplicationWindow.utm_copy_text"));
        sb.append(" ");
        sb.append(coordinate.formatUtm(1));
        copyToClipboard(sb.toString());
    }

    /**
     * Puts plain text on the system clipboard, replacing what it held.
     */
    private static void copyToClipboard(String copyString) {
        // Get the copy and paste buffer
        Clipboard clipboard = (Toolkit.getDefaultToolkit()).getSystemClipboard();
        
        StringSelection stringSel = new StringSelection(copyString);
        // A null owner means no callback runs when another program later takes over the clipboard.
        clipboard.setContents(stringSel, null);
    }
    
    /**
     * Returns all fourteen text fields of the four groups to defaultBackground; the validators
     * never colour the combo boxes.
     */
    private void resetBackgrounds() {
        this.mainWindow.getDecimalLatitudeField().setBackground(defaultBackground);
        this.mainWindow.getDecimalLongitudeField().setBackground(defaultBackground);
        mainWindow.getDegreeMinutesLatitudeDegreesField().setBackground(defaultBackground);
        mainWindow.getDegreeMinutesLatitudeMinutesField().setBackground(defaultBackground);
        mainWindow.getDegreeMinutesLongitudeDegreesField().setBackground(defaultBackground);
        mainWindow.getDegreeMinutesLongitudeMinutesField().setBackground(defaultBackground);
        mainWindow.getDmsLatitudeDegreesField().setBackground(defaultBackground);
        mainWindow.getDmsLatitudeMinutesField().setBackground(defaultBackground);
        mainWindow.getDmsLatitudeSecondsField().setBackground(defaultBackground);
        mainWindow.getDmsLongitudeDegreesField().setBackground(defaultBackground);
        mainWindow.getDmsLongitudeMinutesField().setBackground(defaultBackground);
        mainWindow.getDmsLongitudeSecondsField().setBackground(defaultBackground);
        mainWindow.getUtmEastingField().setBackground(defaultBackground);
        mainWindow.getUtmNorthingField().setBackground(defaultBackground);
    }
    
    /**
     * The three MainController methods forward to the same dialog and exit paths the menu items
     * use.
     */
    @Override
    public void showAbout() {
        showAboutDialog();
    }

    @Override
    public void showPreferences() {
        showSettingsDialog();
    }

    @Override
    public void shutdown(int exitCode) {
        handleExit(exitCode);
    }

    /**
     * A new settings dialog receives the frame and the map viewer each time it is opened.
     */
    protected final void showSettingsDialog() {
        SettingsDialog settingsDialog = new SettingsDialog(mainWindow.getFrame(), mainWindow.getMapViewer());
        settingsDialog.setVisible(true);
    }
    
    protected final void showAboutDialog() {
        AboutDialog aboutDialog = new AboutDialog(mainWindow.getFrame());
        aboutDialog.setVisible(true);
    }
    
    /**
     * Saves the datum, zoom, map source, the three map check boxes and the current coordinate to
     * AppSettings, then the window state and bounds, disposes of the frame and stops the virtual
     * machine with System.exit(0); whether the settings reach storage depends on AppSettings.
     */
    protected final void handleExit(int exitCode) {
        logger.debug("Inside handleExit()");
        AppSettings.getInstance().setDatum((Datum) mainWindow.getDatumComboBox().getSelectedItem());
        AppSettings.getInstance().setZoomLevel(mainWindow.getMapViewer().getZoom());
        AppSettings.getInstance().setMapSource((TileSource) mainWindow.getMapSourceComboBox().getSelectedItem());
        AppSettings.getInstance().setShowZoomControl(mainWindow.getZoomControlsCheckBox().isSelected());
        AppSettings.getInstance().setDisplayGrid(mainWindow.getGridCheckBox().isSelected());
        AppSettings.getInstance().setCentreOnClick(mainWindow.getCentreOnClickCheckBox().isSelected());
        // Saved as last converted, parsed or clicked, even when fields were edited or cleared
        // after that.
        AppSettings.getInstance().setLocation(coordinate);
        // Store window state information
        int windowState = mainWindow.getFrame().getExtendedState();
        AppSettings.getInstance().setWindowState(windowState);
        // A maximized window (also when iconified) stores the default bounds
        if (windowState == Frame.MAXIMIZED_BOTH || windowState == (Frame.MAXIMIZED_BOTH | Frame.ICONIFIED)) {
            AppSettings.getInstance().setWindowBounds(AppSettings.getDefaultWindowBounds());
        } else {
            AppSettings.getInstance().setWindowBounds(mainWindow.getFrame().getBounds());
        }
        // Hidden and disposed only after every value above has been read from its components.
        mainWindow.getFrame().setVisible(false);
        mainWindow.getFrame().dispose();
        // Raised to INFO for this one line so the exit message is logged whatever level was set,
        // then reset to null so the logger inherits its parent's level again.
        logger.setLevel(Level.INFO);
        logger.info(String.format("Exiting %s,  with Exit Code: %d", 
                AppProperties.getInstance().getAppName(), 0));
        logger.setLevel(null);
        System.exit(0);
    }

    // Method to handle JMapViewerEventListener events
    @Override
    public void processCommand(JMVCommandEvent command) {
        // Only zoom commands are tracked; recording the zoom moves zoomLevel off -1, so later
        // recentring keeps the user's zoom.
        if (command.getCommand().equals(JMVCommandEvent.COMMAND.ZOOM)) {
            logger.debug(String.format("Setting current zoom to %s", 
                    Integer.toString(mainWindow.getMapViewer().getZoom())));
            zoomLevel = mainWindow.getMapViewer().getZoom();
        }
    }

    // Methods to handle MouseListener events
    @Override
    public void mouseClicked(MouseEvent me) {
        logger.debug(String.format("Mouse event: %s", me));
        // Acts only on a single left click with Ctrl held on the map viewer; other clicks are
        // ignored here.
        if (me.getComponent().equals(mainWindow.getMapViewer()) && me.getButton() == MouseEvent.BUTTON1) {
            if (me.isControlDown() == true && me.getClickCount() == 1) {
                // Define where the mouse was clicked
                logger.debug(String.format("Button clicked at point: %s", me.getPoint()));
                // Converts the screen point to a map position in degrees; the new coordinate takes
                // those values with the selected datum, with no range check.
                ICoordinate position = mainWindow.getMapViewer().getPosition(me.getPoint());
                logger.debug(String.format("Button clicked at Lat: %s, Long: %s ", 
                        Double.toString(position.getLat()), Double.toString(position.getLon())));
                
                Latitude latitude = new Latitude(position.getLat());
                Longitude longitude = new Longitude(position.getLon());
                Datum datum = (Datum) mainWindow.getDatumComboBox().getSelectedItem();
                coordinate = new Coordinate2(latitude, longitude, datum);
                
                // Decimal Degrees
                this.resetBackgrounds();
                // The decimal fields are filled straight from the clicked values, giving the same
                // text updateDecimalDegreesFields would.
                mainWindow.getDecimalLatitudeField().setText(latitude.formatDecimalDegrees(6));
                mainWindow.getDecimalLongitudeField().setText(longitude.formatDecimalDegrees(6));

                // Degree Minutes
                this.updateDegreeMinutesFields();
                
                // Degrees Minutes Seconds
                this.updateDegreeMinutesSecondsFields();
                
                // UTM
                this.updateUtmFields();
                
                // Update the Sync status
                this.mainWindow.updateSyncState(true);

                // Set Synced to true
                this.mainWindow.coordinatesSynced = true;
                
                // Update the Map
                this.updateMap(mainWindow.getCentreOnClickCheckBox().isSelected());
            }
        }
    }

    /**
     * Only clicks are used; press, release, enter and exit do nothing.
     */
    @Override
    public void mousePressed(MouseEvent me) {
        // pass
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // pass
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // pass
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // pass
    }

    // Methods to handle ItemListener events
    @Override
    public void itemStateChanged(ItemEvent ie) {
        // A map source change swaps the tile source; a change of datum, direction, zone or band
        // marks the coordinates unsynced without converting anything.
        logger.debug(String.format("itemStateChanged event: %s ", ie));
        Object source = ie.getSource();
        if (source.equals(mainWindow.getMapSourceComboBox())) {
            // A combo box fires a DESELECTED event for the old item and a SELECTED event for the
            // new one, so the tile source is set twice per change and ends on the new item.
            TileSource tileSource = (TileSource) ie.getItem();
            logger.debug(String.format("Changing source to: %s", tileSource.toString()));
            mainWindow.getMapViewer().setTileSource(tileSource);
        } else if (source.equals(mainWindow.getDatumComboBox())
                || source.equals(mainWindow.getLatitudeDirectionComboBox())
                || source.equals(mainWindow.getLongitudeDirectionComboBox())
                || source.equals(mainWindow.getDmsLatitudeDirectionComboBox())
                || source.equals(mainWindow.getDmsLongitudeDirectionComboBox())
                || source.equals(mainWindow.getUtmZoneComboBox())
                || source.equals(mainWindow.getUtmBandComboBox())) {
            // Both events of a selection change reach this line; any other source is ignored.
            mainWindow.coordinatesSynced = false;
            mainWindow.updateSyncState(false);
        }
    }

    // Methods to handle WindowListener events
    @Override
    public void windowOpened(WindowEvent we) {
        // pass
    }

    @Override
    public void windowClosing(WindowEvent we) {
        // Closing with the window's close control takes the same save and exit path as the Exit
        // menu item.
        this.handleExit(0);
    }

    @Override
    public void windowClosed(WindowEvent we) {
        // pass
    }

    @Override
    public void windowIconified(WindowEvent we) {
        // pass
    }

    @Override
    public void windowDeiconified(WindowEvent we) {
        // pass
    }

    @Override
    public void windowActivated(WindowEvent we) {
        // pass
    }

    @Override
    public void windowDeactivated(WindowEvent we) {
        // pass
    }

    // Methods for DocumentListener events
    @Override
    public void insertUpdate(DocumentEvent de) {
        // Any typed or pasted text marks the coordinates unsynced; the check below makes only the
        // first change after a conversion call updateSyncState.
        logger.debug(String.format("Document insertUpdate(): %s", de));
        // Set Synced to false
        if (this.mainWindow.coordinatesSynced) {
            // The flag is cleared before updateSyncState, in the same order as in removeUpdate.
            this.mainWindow.coordinatesSynced = false;
            this.mainWindow.updateSyncState(false);
        }
    }

    @Override
    public void removeUpdate(DocumentEvent de) {
        // Deletions, including the removal half of a setText replacement, have the same effect as
        // insertions.
        logger.debug(String.format("Document removeUpdate(): %s", de));
        // Set Synced to false
        if (this.mainWindow.coordinatesSynced) {
            this.mainWindow.coordinatesSynced = false;
            this.mainWindow.updateSyncState(false);
        }
    }

    @Override
    public void changedUpdate(DocumentEvent de) {
        // Attribute changes leave the text as it was, so they are only logged and the sync state
        // is not touched.
        logger.debug(String.format("Document changedUpdate(): %s", de));
    }
}
