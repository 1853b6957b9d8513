/*
 * End-to-end tests of the converter window. Each test empties the saved preferences, builds and
 * shows a fresh MainWindow, types into its fields, clicks its buttons, and checks the fields, the
 * clipboard, the map and the stored settings. All Swing work goes through onEdt, which runs a
 * block with invokeAndWait and rethrows anything that failed in the block or in a dialog handler.
 * A dialog that a click will open is armed first with whenShown; the click comes after, because
 * the modal loop blocks that onEdt call until the handler disposes the dialog. The exit test
 * instead runs this class's main in two child JVMs that share a temporary preferences root.
 */
package ca.solleria.coordinateConverter.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.solleria.coordinateConverter.CoordinateConverterApplication;
import ca.solleria.coordinateConverter.logging.LogSetup;
import ca.solleria.coordinateConverter.util.AppSettings;
import ca.solleria.coordinateConverter.utm.Datum;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.text.JTextComponent;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.openstreetmap.gui.jmapviewer.interfaces.ICoordinate;
import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;

import com.jidesoft.swing.StyledLabel;

/**
 * Drives the program's own main window and controller under Xvfb, one test a job. Modal dialogs
 * are handled from a timer while the event thread waits in their loop.
 */
class MainWindowTest {

    /**
     * This node is keyed on the application's package. The settings test reads the keys the
     * program wrote here, and openWindow empties it before every window.
     */
    private static final Preferences prefs = Preferences.userNodeForPackage(CoordinateConverterApplication.class);

    /** What went wrong inside a dialog, thrown again when the event thread call that showed it ends. */
    private static Throwable dialogFailure;

    /**
     * Only the most recently armed timer is kept. closeWindow can then stop one that is still
     * polling because its dialog never appeared.
     */
    private static Timer dialogTimer;

    private MainWindow window;

    @BeforeEach
    void openWindow() throws Exception {
        // Clearing and flushing before the window is built means the new window reads no settings
        // saved by an earlier test.
        prefs.clear();
        prefs.flush();
        // The window is created and shown on the event thread, and invokeAndWait guarantees it
        // exists before the test body starts.
        onEdt(() -> {
            window = new MainWindow();
            window.getFrame().setVisible(true);
        });
    }

    @AfterEach
    void closeWindow() throws Exception {
        onEdt(() -> {
            // A timer left polling would otherwise act on a matching dialog opened by the next
            // test.
            if (dialogTimer != null) {
                dialogTimer.stop();
            }
            window.getFrame().dispose();
        });
    }

    @Test
    void mainWindowShowsTheFourConverterGroupsTheDatumPickerAndTheMap() {
        List<String> groupTitles = new ArrayList<>();
        collectTitles(window.getFrame().getContentPane(), groupTitles);
        // Titles are collected depth-first in container order, so this also fixes the order in
        // which the four groups are added.
        assertEquals(List.of("Decimal Degrees", "Degrees Decimal Minutes", "Degrees Minutes Seconds", "UTM"),
                groupTitles);
        assertEquals(10, window.getDatumComboBox().getItemCount());
    }

    @Test
    void eachGroupConvertsToTheOtherThreeOnTheChosenDatum() throws Exception {
        onEdt(() -> {
            // 49.5 gives 0.5 × 60 = 30 minutes north, and -123.25 gives 0.25 × 60 = 15 minutes
            // west, as the next assertions expect.
            setText(window.getDecimalLatitudeField(), "49.5");
            setText(window.getDecimalLongitudeField(), "-123.25");
            window.getDecimalDegreesButton().doClick();
        });
        assertFields("49", "30.000000", "N", "123", "15.000000", "W");
        assertDms("49", "30", "0.000", "N", "123", "15", "0.000", "W");
        // Zone 10 is floor((-123.25 + 180) / 6) + 1, and 49.5°N lies in band U.
        assertUtm("10", "481898.1", "U", "5483070.9");

        onEdt(() -> {
            // The UTM numbers from WGS84 are converted back on NAD27. Only inequality with 49.5 is
            // checked, not the size of the shift.
            window.getDatumComboBox().setSelectedItem(Datum.NAD27);
            window.getUtmButton().doClick();
        });
        assertFalse(window.getDecimalLatitudeField().getText().equals("49.500000"), "NAD27 moves the point");

        onEdt(() -> {
            window.getDatumComboBox().setSelectedItem(Datum.WGS84);
            // 33° 51′ 36″ S is -(33 + 51/60 + 36/3600) = -33.86. The 36″ is 0.6 minute, which
            // gives the 51.600000 expected below, and 151° 12′ 36″ gives 12.600000 the same way.
            setText(window.getDmsLatitudeDegreesField(), "33");
            setText(window.getDmsLatitudeMinutesField(), "51");
            setText(window.getDmsLatitudeSecondsField(), "36");
            window.getDmsLatitudeDirectionComboBox().setSelectedItem("S");
            setText(window.getDmsLongitudeDegreesField(), "151");
            setText(window.getDmsLongitudeMinutesField(), "12");
            setText(window.getDmsLongitudeSecondsField(), "36");
            window.getDmsLongitudeDirectionComboBox().setSelectedItem("E");
            window.getDmsButton().doClick();
        });
        assertEquals("-33.860000", window.getDecimalLatitudeField().getText());
        assertFields("33", "51.600000", "S", "151", "12.600000", "E");
        // Zone 56 is floor((151.21 + 180) / 6) + 1, and -33.86 lies in band H.
        assertEquals("56", window.getUtmZoneComboBox().getSelectedItem());
        assertEquals("H", window.getUtmBandComboBox().getSelectedItem());

        onEdt(() -> {
            // Only the minutes change, from 51.6 to 0.6, while the degrees stay 33 and the
            // direction S, so the result is -(33 + 0.6/60) = -33.010000.
            setText(window.getDegreeMinutesLatitudeMinutesField(), "0.6");
            window.getDegreeMinutesButton().doClick();
        });
        assertEquals("-33.010000", window.getDecimalLatitudeField().getText());
        // This package-visible flag on MainWindow is read directly, and it is expected to be set
        // after a successful conversion.
        assertTrue(window.coordinatesSynced);
    }

    @Test
    void anEmptyOrInvalidFieldIsMarkedFocusedAndExplained() throws Exception {
        // A field can take focus only while its frame is focused, so the test waits for the frame
        // first.
        waitFor(() -> window.getFrame().isFocused());
        // Latitude stays empty while longitude is valid, so the latitude field is the one that is
        // rejected.
        onEdt(() -> setText(window.getDecimalLongitudeField(), "-123"));
        String message = clickAndCloseWarning(window.getDecimalDegreesButton());
        assertEquals("Latitude must be a number from -90 to 90.", message);
        assertEquals(new Color(255, 200, 200), window.getDecimalLatitudeField().getBackground());
        waitFor(() -> window.getDecimalLatitudeField().isFocusOwner());
    }

    /**
     * Each rule of the four checks, with the field it marks and the message it shows.
     */
    @Test
    void validationRulesOfEachGroup() throws Exception {
        // Every group starts valid, so each case below fails only on the one field it changes. The
        // degree-minute latitude is 90° 0′, the edge the rule "0 at 90 degrees" allows.
        onEdt(() -> {
            fill("45", "-75", "90", "0", "75", "15");
            fillDms("45", "30", "0", "75", "15", "0");
            setText(window.getUtmEastingField(), "500000");
            setText(window.getUtmNorthingField(), "5000000");
        });
        assertRejected(window.getDecimalLatitudeField(), "12abc", window.getDecimalDegreesButton(),
                "Latitude must be a number from -90 to 90.");
        assertRejected(window.getDecimalLongitudeField(), "180.5", window.getDecimalDegreesButton(),
                "Longitude must be a number from -180 to 180.");
        // 45.5 is not a whole number of degrees.
        assertRejected(window.getDegreeMinutesLatitudeDegreesField(), "45.5", window.getDegreeMinutesButton(),
                "Latitude degrees must be a whole number from 0 to 90.");
        // With the degrees at 90, any minutes above 0 are rejected, even 0.5.
        assertRejected(window.getDegreeMinutesLatitudeMinutesField(), "0.5", window.getDegreeMinutesButton(),
                "Latitude minutes must be from 0 to less than 60, and 0 at 90 degrees.");
        assertRejected(window.getDegreeMinutesLongitudeMinutesField(), "60", window.getDegreeMinutesButton(),
                "Longitude minutes must be from 0 to less than 60, and 0 at 180 degrees.");
        assertRejected(window.getDmsLatitudeDegreesField(), "-1", window.getDmsButton(),
                "Latitude degrees must be a whole number from 0 to 90.");
        assertRejected(window.getDmsLatitudeMinutesField(), "1.5", window.getDmsButton(),
                "Latitude minutes must be from 0 to less than 60, and 0 at 90 degrees.");
        assertRejected(window.getDmsLongitudeDegreesField(), "181", window.getDmsButton(),
                "Longitude degrees must be a whole number from 0 to 180.");
        assertRejected(window.getDmsLongitudeSecondsField(), "60", window.getDmsButton(),
                "Longitude seconds must be from 0 to less than 60, and 0 at 180 degrees.");
        // 159999 is one below the 160,000 lower bound.
        assertRejected(window.getUtmEastingField(), "159999", window.getUtmButton(),
                "Easting must be a number from 160,000 to 834,000.");
        // Band M is south of the equator, so the southern rule applies and 4999 falls below 5,000.
        onEdt(() -> window.getUtmBandComboBox().setSelectedItem("M"));
        assertRejected(window.getUtmNorthingField(), "4999", window.getUtmButton(),
                "In the southern hemisphere the northing must be a number from 5,000 to 10,000,000.");
        // Band N is north of the equator, and 9995001 is one over 9,995,000.
        onEdt(() -> window.getUtmBandComboBox().setSelectedItem("N"));
        assertRejected(window.getUtmNorthingField(), "9995001", window.getUtmButton(),
                "In the northern hemisphere the northing must be a number from 0 to 9,995,000.");
    }

    /**
     * Seconds and minutes that round up to 60 carry, and a comma locale reads and writes its own
     * numbers.
     */
    @Test
    void degreesMinutesSecondsFieldsCarryAndFollowTheLocale() throws Exception {
        onEdt(() -> {
            // 49.99999999 gives 59.9999994 minutes, which shows as 59.999999 with six decimals.
            // Its seconds, 59.999964, round to 60.000 and carry to 50° 0′ 0″. Longitude minutes of
            // 59.999999994 already round to 60.000000, so even the degree-minute group carries to
            // 1° 0′.
            fill("49.99999999", "-0.9999999999", "", "", "", "");
            window.getDecimalDegreesButton().doClick();
        });
        assertDms("50", "0", "0.000", "N", "1", "0", "0.000", "W");
        assertFields("49", "59.999999", "N", "1", "0.000000", "W");

        // Locale.setDefault affects the whole JVM, so the old default is restored in finally even
        // when an assertion fails.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            onEdt(() -> {
                // Under the German locale, 48,5 is read as 48.5 and gives 30 minutes, and 11,25
                // gives 15 minutes, written back with decimal commas.
                fill("48,5", "11,25", "", "", "", "");
                window.getDecimalDegreesButton().doClick();
            });
            assertDms("48", "30", "0,000", "N", "11", "15", "0,000", "E");
            onEdt(() -> window.getCopyDmsButton().doClick());
            assertEquals("N 48° 30′ 0,000″ E 11° 15′ 0,000″", clipboard());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    void copyEachGroupCopyAllAndClear() throws Exception {
        onEdt(() -> {
            fill("49.5", "-123.25", "", "", "", "");
            window.getDecimalDegreesButton().doClick();
        });
        // Each single-group copy writes only that group's text. The UTM copy adds the datum name
        // in parentheses.
        assertCopies(window.getCopyDecimalDegreesButton(), "49.500000 -123.250000");
        assertCopies(window.getCopyDegreeMinutesButton(), "N 49° 30.000000′ W 123° 15.000000′");
        assertCopies(window.getCopyDmsButton(), "N 49° 30′ 0.000″ W 123° 15′ 0.000″");
        assertCopies(window.getCopyUtmButton(), "10U E 481898.1 N 5483070.9 (NAD83/WGS84)");
        // Copy All joins a datum line and one labelled line per group with the platform line
        // separator. Its UTM line has no datum suffix.
        String all = String.join(System.lineSeparator(), "Datum: NAD83/WGS84",
                "Decimal Degrees: 49.500000 -123.250000", "Degrees Decimal Minutes: N 49° 30.000000′ W 123° 15.000000′",
                "Degrees Minutes Seconds: N 49° 30′ 0.000″ W 123° 15′ 0.000″", "UTM: 10U E 481898.1 N 5483070.9");
        assertCopies(window.getCopyAllButton(), all);
        // The menu item must produce exactly the same text as the button.
        assertCopies(window.getCopyAllMenuItem(), all);

        // Clear is expected to empty the fields and the map marker, and to disable the Copy All
        // menu item.
        onEdt(() -> window.getClearButton().doClick());
        assertEquals("", window.getDecimalLatitudeField().getText());
        assertEquals("", window.getUtmNorthingField().getText());
        assertTrue(window.getMapViewer().getMapMarkerList().isEmpty());
        assertFalse(window.getCopyAllMenuItem().isEnabled());

        // With only UTM filled, Copy All first asks for the missing decimal degrees.
        onEdt(() -> {
            setText(window.getUtmEastingField(), "500000");
            setText(window.getUtmNorthingField(), "5000000");
        });
        assertEquals("Latitude must be a number from -90 to 90.", clickAndCloseWarning(window.getCopyAllButton()));
    }

    @Test
    void mapShowsTheFlagFillsFieldsOnCtrlClickAndKeepsItsSettings() throws Exception {
        onEdt(() -> {
            // The zoom is set before converting, so the zoom assertion shows that placing the flag
            // keeps the current zoom.
            window.getMapViewer().setZoom(9);
            fill("45.5", "-75.25", "", "", "", "");
            window.getDecimalDegreesButton().doClick();
        });
        MapMarker marker = window.getMapViewer().getMapMarkerList().get(0);
        assertInstanceOf(FlagMarker.class, marker);
        assertEquals(45.5, marker.getLat(), 1e-9);
        assertEquals(-75.25, marker.getLon(), 1e-9);
        assertEquals(9, window.getMapViewer().getZoom());

        // With centre-on-click not yet ticked, a Ctrl+click fills the fields from the clicked
        // point but leaves the view near 45.5. Longitudes near -75 fall in zone 18, which is
        // floor((-75 + 180) / 6) + 1.
        ICoordinate clicked = ctrlClick();
        assertEquals(String.format("%.6f", clicked.getLat()), window.getDecimalLatitudeField().getText());
        assertEquals(String.format("%.6f", clicked.getLon()), window.getDecimalLongitudeField().getText());
        assertEquals("18", window.getUtmZoneComboBox().getSelectedItem());
        assertEquals(45.5, window.getMapViewer().getPosition().getLat(), 0.01, "not centred");

        // Ticking centre-on-click makes the next Ctrl+click move the view to the clicked point.
        onEdt(() -> window.getCentreOnClickCheckBox().doClick());
        clicked = ctrlClick();
        assertEquals(clicked.getLat(), window.getMapViewer().getPosition().getLat(), 1e-3, "centred");

        onEdt(() -> {
            // Each control acts on the map at once: the source goes to index 0, the zoom controls
            // are toggled off and the grid is toggled on.
            window.getMapSourceComboBox().setSelectedIndex(0);
            window.getZoomControlsCheckBox().doClick();
            window.getGridCheckBox().doClick();
        });
        assertEquals(AppSettings.tileSources[0], window.getMapViewer().getTileController().getTileSource());
        assertFalse(window.getMapViewer().getZoomControlsVisible());
        assertTrue(window.getMapViewer().isTileGridVisible());
    }

    @Test
    void settingsShowTheCacheClearItAndOkAppliesAndSaves() throws Exception {
        // The cache folder is emptied and given one 2048-byte tile where the first source's cache
        // lives. The dialog's size reading is then 2048 / 1024 = 2.00 KB.
        File cacheDir = new File(System.getProperty("java.io.tmpdir"), "JMapViewerTiles");
        File tile = new File(cacheDir, AppSettings.tileSources[0].getName().replace(' ', '_') + "/1/0_0.tile");
        FileUtils.deleteDirectory(cacheDir);
        tile.getParentFile().mkdirs();
        Files.write(tile.toPath(), new byte[2048]);
        try {
            // The handler is armed before the menu click. It runs inside the dialog's modal loop,
            // and its assertion failures come back through dialogFailure when the click's onEdt
            // call returns.
            whenShown(SettingsDialog.class, dialog -> {
                assertEquals(cacheDir.getAbsolutePath(), text(dialog, "cacheDirectoryTextField"));
                assertEquals("2.00 KB", text(dialog, "cacheSizeTextField"));
                click(dialog, "clearCacheButton");
                assertEquals("0.00 KB", text(dialog, "cacheSizeTextField"));
                find(dialog, JComboBox.class, "updateTilesComboBox").setSelectedItem("Week");
                find(dialog, JComboBox.class, "lookAndFeelComboBox").setSelectedItem("Nimbus");
                find(dialog, JComboBox.class, "logLevelComboBox").setSelectedItem(Level.ERROR);
                click(dialog, "okButton");
            });
            onEdt(() -> window.getSettingsMenuItem().doClick());
            // Clearing the cache must delete the file itself, not only reset the shown size.
            assertFalse(tile.exists());
            assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
            assertEquals(Level.ERROR, Logger.getRootLogger().getLevel());
            assertEquals("Week", AppSettings.getInstance().getMaxTileAgeOption());
            assertEquals("Nimbus", prefs.get("lnf", null));
            assertEquals("ERROR", prefs.get("log_level", null));
        } finally {
            // Nimbus was set for the whole JVM, so Metal is put back for the tests that follow.
            UIManager.setLookAndFeel(new MetalLookAndFeel());
        }
    }

    @Test
    void aboutCopiesItsDetailsAndPaintsTheCredits() throws Exception {
        whenShown(AboutDialog.class, dialog -> {
            click(dialog, "copyButton");
            find(dialog, JTabbedPane.class, "tabbedPane").setSelectedIndex(1);
            // Validating lays out the newly selected tab, so the label has a non-zero size. The
            // BufferedImage painted into below needs that size.
            dialog.validate();
            StyledLabel label = find(dialog, StyledLabel.class, "infoLabel");
            label.paint(new BufferedImage(label.getWidth(), label.getHeight(), BufferedImage.TYPE_INT_RGB)
                    .createGraphics());
            assertTrue(label.isShowing());
            click(dialog, "closeButton");
        });
        onEdt(() -> window.getAboutMenuItem().doClick());
        // The clipboard text doubles as the failure message, so a mismatch shows what was copied.
        assertTrue(clipboard().contains("Build: 1.0.0.1"), clipboard());
    }

    @Test
    void logViewerShowsRefreshesAndCopiesTheLog() throws Exception {
        File log = LogSetup.getLogFile();
        log.getParentFile().mkdirs();
        // The log is rewritten with known content before the dialog opens, so the first load is
        // predictable.
        Files.writeString(log.toPath(), "first line\n");
        whenShown(LogViewerDialog.class, dialog -> {
            assertEquals(log.getAbsolutePath(), text(dialog, "logFileTextField"));
            assertEquals("first line\n", text(dialog, "logTextArea"));
            try {
                // The line is appended after the dialog's first load, which shows that Refresh
                // reads the file again. Consumer cannot throw a checked IOException, so it is
                // wrapped.
                Files.writeString(log.toPath(), "second line\n", StandardOpenOption.APPEND);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            click(dialog, "refreshButton");
            assertEquals("first line\nsecond line\n", text(dialog, "logTextArea"));
            click(dialog, "copyButton");
            click(dialog, "closeButton");
        });
        onEdt(() -> window.getLogViewerMenuItem().doClick());
        // Copy is expected to put the whole refreshed log on the clipboard.
        assertEquals("first line\nsecond line\n", clipboard());
    }

    /**
     * Exit ends the program, so one program run (main below) changes the settings and exits, and
     * a second one starts the window again and reports what it restored.
     */
    @Test
    void exitSavesWhatTheNextStartRestores() throws Exception {
        File prefsRoot = new File(System.getProperty("java.io.tmpdir"), "exitPrefs");
        // Both child JVMs use this separate preferences root, so this process's node stays
        // untouched. Deleting the root first makes the exit run start from defaults.
        FileUtils.deleteDirectory(prefsRoot);
        run(prefsRoot, "exit");
        // Each value lines up with a step of the exit run: NAD27, source 0, zoom controls off,
        // grid on, centre-on-click on, zoom 9, the bounds set before exit, and the map centred on
        // the converted point.
        assertEquals("NAD27 0 false true true 9 java.awt.Rectangle[x=10,y=20,width=900,height=700] 45.50 -75.25",
                run(prefsRoot, "restore"));
    }

    private static String run(File prefsRoot, String job) throws Exception {
        // The child uses the same java binary and class path and runs this class's main. Its
        // stderr goes straight to the test's own output.
        Process run = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Djava.util.prefs.userRoot=" + prefsRoot,
                "-Duser.home=" + System.getProperty("user.home"), MainWindowTest.class.getName(), job)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Standard output is read to its end before waitFor, so the child cannot stall on a full
        // pipe. trim drops printf's trailing newline.
        String output = new String(run.getInputStream().readAllBytes()).trim();
        // A non-zero exit code fails the test.
        assertEquals(0, run.waitFor());
        return output;
    }

    /**
     * The program runs of the exit test: "exit" changes each saved setting, then exits by the
     * menu; "restore" prints what a new window shows.
     */
    public static void main(String[] args) throws Exception {
        EventQueue.invokeAndWait(() -> {
            MainWindow window = new MainWindow();
            window.getFrame().setVisible(true);
            // The restore job prints and exits before reaching the changes below, so it reports
            // only what the new window restored.
            if (args[0].equals("restore")) {
                ICoordinate centre = window.getMapViewer().getPosition();
                // Locale.ROOT keeps a dot in the two %.2f values whatever the default locale,
                // which matches the expected string.
                System.out.printf(Locale.ROOT, "%s %d %b %b %b %d %s %.2f %.2f%n",
                        window.getDatumComboBox().getSelectedItem(), window.getMapSourceComboBox().getSelectedIndex(),
                        window.getZoomControlsCheckBox().isSelected(), window.getGridCheckBox().isSelected(),
                        window.getCentreOnClickCheckBox().isSelected(), window.getMapViewer().getZoom(),
                        window.getFrame().getBounds(), centre.getLat(), centre.getLon());
                System.exit(0);
            }
            window.getDatumComboBox().setSelectedItem(Datum.NAD27);
            window.getMapSourceComboBox().setSelectedIndex(0);
            window.getZoomControlsCheckBox().doClick();
            window.getGridCheckBox().doClick();
            window.getCentreOnClickCheckBox().doClick();
            window.getMapViewer().setZoom(9);
            setText(window.getDecimalLatitudeField(), "45.5");
            setText(window.getDecimalLongitudeField(), "-75.25");
            window.getDecimalDegreesButton().doClick();
            // The state is set to NORMAL before setBounds, because the restore run expects exactly
            // x=10, y=20, 900 by 700.
            window.getFrame().setExtendedState(java.awt.Frame.NORMAL);
            window.getFrame().setBounds(10, 20, 900, 700);
            // Exit is the last step, so every change above is in place when the program saves and
            // ends.
            window.getExitMenuItem().doClick();
        });
    }

    /**
     * Sets the decimal pair and the four degree-minute text fields, and leaves both direction
     * combo boxes as they are.
     */
    private void fill(String lat, String lon, String dmLatDeg, String dmLatMin, String dmLonDeg, String dmLonMin) {
        setText(window.getDecimalLatitudeField(), lat);
        setText(window.getDecimalLongitudeField(), lon);
        setText(window.getDegreeMinutesLatitudeDegreesField(), dmLatDeg);
        setText(window.getDegreeMinutesLatitudeMinutesField(), dmLatMin);
        setText(window.getDegreeMinutesLongitudeDegreesField(), dmLonDeg);
        setText(window.getDegreeMinutesLongitudeMinutesField(), dmLonMin);
    }

    /**
     * Sets only the six DMS text fields. The DMS direction combo boxes keep their current
     * selection.
     */
    private void fillDms(String latDeg, String latMin, String latSec, String lonDeg, String lonMin, String lonSec) {
        setText(window.getDmsLatitudeDegreesField(), latDeg);
        setText(window.getDmsLatitudeMinutesField(), latMin);
        setText(window.getDmsLatitudeSecondsField(), latSec);
        setText(window.getDmsLongitudeDegreesField(), lonDeg);
        setText(window.getDmsLongitudeMinutesField(), lonMin);
        setText(window.getDmsLongitudeSecondsField(), lonSec);
    }

    private void assertFields(String latDeg, String latMin, String latDir, String lonDeg, String lonMin,
            String lonDir) {
        // The six values are compared as one list, so a failure shows every degree-minute field at
        // once.
        assertEquals(List.of(latDeg, latMin, latDir, lonDeg, lonMin, lonDir),
                List.of(window.getDegreeMinutesLatitudeDegreesField().getText(),
                        window.getDegreeMinutesLatitudeMinutesField().getText(),
                        window.getLatitudeDirectionComboBox().getSelectedItem(),
                        window.getDegreeMinutesLongitudeDegreesField().getText(),
                        window.getDegreeMinutesLongitudeMinutesField().getText(),
                        window.getLongitudeDirectionComboBox().getSelectedItem()));
    }

    private void assertDms(String... expected) {
        // Expects eight values in order: latitude degrees, minutes, seconds and direction, then
        // the same four for longitude.
        assertEquals(List.of(expected), List.of(window.getDmsLatitudeDegreesField().getText(),
                window.getDmsLatitudeMinutesField().getText(), window.getDmsLatitudeSecondsField().getText(),
                window.getDmsLatitudeDirectionComboBox().getSelectedItem(),
                window.getDmsLongitudeDegreesField().getText(), window.getDmsLongitudeMinutesField().getText(),
                window.getDmsLongitudeSecondsField().getText(),
                window.getDmsLongitudeDirectionComboBox().getSelectedItem()));
    }

    private void assertUtm(String zone, String easting, String band, String northing) {
        // The arguments follow the order zone, easting, band, northing.
        assertEquals(List.of(zone, easting, band, northing), List.of(window.getUtmZoneComboBox().getSelectedItem(),
                window.getUtmEastingField().getText(), window.getUtmBandComboBox().getSelectedItem(),
                window.getUtmNorthingField().getText()));
    }

    /**
     * Puts the bad text in the field, checks the warning and the red mark, then puts the old text
     * back.
     */
    private void assertRejected(JTextField field, String text, AbstractButton button, String message)
            throws Exception {
        // The previous text is kept and put back afterwards, so later cases fail only on their own
        // field.
        String old = field.getText();
        onEdt(() -> setText(field, text));
        assertEquals(message, clickAndCloseWarning(button));
        // The field's name is the failure message, so a wrong colour names the field.
        assertEquals(new Color(255, 200, 200), field.getBackground(), field.getName());
        onEdt(() -> setText(field, old));
    }

    private void assertCopies(AbstractButton button, String expected) throws Exception {
        // The clipboard is blanked first, so a value left by an earlier copy cannot satisfy the
        // check.
        onEdt(() -> Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
                new java.awt.datatransfer.StringSelection(""), null));
        onEdt(button::doClick);
        assertEquals(expected, clipboard());
    }

    private static String clickAndCloseWarning(AbstractButton button) throws Exception {
        AtomicReference<Object> message = new AtomicReference<>();
        // Any JDialog is taken as the warning, and the first JOptionPane inside it supplies the
        // message. Disposing the dialog ends its modal loop, which lets the click's onEdt call
        // below return.
        whenShown(JDialog.class, dialog -> {
            message.set(find(dialog, JOptionPane.class, null).getMessage());
            dialog.dispose();
        });
        onEdt(button::doClick);
        // The cast expects a String message. If no dialog appeared, the reference is still null
        // and null is returned.
        return (String) message.get();
    }

    /**
     * Ctrl+clicks the map a little off its centre and answers where that is.
     */
    private ICoordinate ctrlClick() throws Exception {
        AtomicReference<ICoordinate> clicked = new AtomicReference<>();
        onEdt(() -> {
            // Validating lays out the frame, so the map reports its real width and height.
            window.getFrame().validate();
            // The point is 40 pixels right of and 30 below the centre, so the centred and
            // not-centred cases end at different map positions.
            Point point = new Point(window.getMapViewer().getWidth() / 2 + 40, window.getMapViewer().getHeight() / 2 + 30);
            // The coordinate is taken before the event is dispatched, so it matches the view at
            // click time, before any re-centring.
            clicked.set(window.getMapViewer().getPosition(point));
            // The click is dispatched synchronously with Ctrl held, one click, left button.
            window.getMapViewer().dispatchEvent(new MouseEvent(window.getMapViewer(), MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, point.x, point.y, 1, false,
                    MouseEvent.BUTTON1));
        });
        return clicked.get();
    }

    /**
     * Runs the action on the event thread as soon as a window of the type shows; a modal dialog
     * keeps the event thread pumping, so the action runs inside its loop.
     */
    private static <T extends Window> void whenShown(Class<T> type, Consumer<T> action) {
        // Polls every 20 ms. The timer is recorded so closeWindow can stop it if nothing of the
        // type ever shows.
        Timer timer = new Timer(20, null);
        dialogTimer = timer;
        timer.addActionListener(event -> {
            for (Window shown : Window.getWindows()) {
                // The first window of the type that is showing is used. isShowing skips windows
                // that are hidden or already disposed.
                if (type.isInstance(shown) && shown.isShowing()) {
                    // The timer is stopped before the action runs, so the action runs at most
                    // once.
                    timer.stop();
                    try {
                        action.accept(type.cast(shown));
                    } catch (Throwable t) {
                        // The failure is stored rather than thrown, because a throw here would end
                        // in the timer's event handling instead of the test. onEdt rethrows it
                        // when the blocked call returns.
                        dialogFailure = t;
                    } finally {
                        // The dialog is disposed even after a failure, so the blocked onEdt call
                        // returns instead of hanging.
                        shown.dispose();
                    }
                    return;
                }
            }
        });
        timer.start();
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        AtomicReference<Boolean> met = new AtomicReference<>(false);
        // The condition is checked on the event thread at most 100 times, 20 ms apart (about two
        // seconds), and the loop stops as soon as it holds.
        for (int i = 0; i < 100 && !met.get(); i++) {
            Thread.sleep(20);
            onEdt(() -> met.set(condition.getAsBoolean()));
        }
        assertTrue(met.get());
    }

    /**
     * Every caller runs this on the event thread, inside onEdt or main's invokeAndWait.
     */
    private static void setText(JTextComponent field, String text) {
        field.setText(text);
    }

    private static String text(Container container, String name) {
        return find(container, JTextComponent.class, name).getText();
    }

    private static void click(Container container, String name) {
        find(container, AbstractButton.class, name).doClick();
    }

    /**
     * Searches depth-first by type and component name. A null name matches the first component of
     * the type, and null is returned when nothing matches.
     */
    private static <T> T find(Container container, Class<T> type, String name) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && (name == null || name.equals(component.getName()))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String clipboard() throws Exception {
        // Reads the system clipboard as text. Without string content, getData throws
        // UnsupportedFlavorException.
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    private static void onEdt(ThrowingRunnable runnable) throws Exception {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // Cleared first, so a handler failure from an earlier call is not reported again here.
        dialogFailure = null;
        EventQueue.invokeAndWait(() -> {
            try {
                runnable.run();
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        // The block's own failure wins. A dialog handler's failure is used only when the block
        // itself succeeded.
        failure.compareAndSet(null, dialogFailure);
        // Exceptions, checked or not, are rethrown unchanged, and any other throwable is rethrown
        // as an Error.
        if (failure.get() instanceof Exception) {
            throw (Exception) failure.get();
        } else if (failure.get() != null) {
            throw (Error) failure.get();
        }
    }

    /**
     * Like Runnable, but it may throw checked exceptions, which onEdt passes back to the test.
     */
    private interface ThrowingRunnable {
        void run() throws Exception;
    }

    /**
     * Collects TitledBorder titles depth-first. A titled component's own children are searched as
     * well, so nested titled groups are included.
     */
    private static void collectTitles(Container container, List<String> titles) {
        for (Component component : container.getComponents()) {
            if (component instanceof JComponent && ((JComponent) component).getBorder() instanceof TitledBorder) {
                titles.add(((TitledBorder) ((JComponent) component).getBorder()).getTitle());
            }
            if (component instanceof Container) {
                collectTitles((Container) component, titles);
            }
        }
    }
}
