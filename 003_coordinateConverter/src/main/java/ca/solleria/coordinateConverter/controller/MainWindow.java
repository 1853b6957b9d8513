/*
 * Builds the Swing main window: menu bar, datum picker, four converter groups, Copy All and Clear
 * buttons, a sync label and a JMapViewer map, all laid out with MigLayout. The constructor first
 * creates the controller with this window, then builds the layout, restores saved settings from
 * AppSettings, and sets up the map's file-cached tile loader and position. Only after that does it
 * register the controller as listener on the menu items, buttons, two check boxes, combo boxes,
 * field documents, map and frame. The controller reaches the components through the getters, and
 * updateSyncState shows the sync state on screen.
 */
package ca.solleria.coordinateConverter.controller;

import ca.solleria.coordinateConverter.AppProperties;
import ca.solleria.coordinateConverter.geo.Coordinate2;
import ca.solleria.coordinateConverter.util.AppSettings;
import ca.solleria.coordinateConverter.util.Icons;
import ca.solleria.coordinateConverter.utm.Datum;
import ca.solleria.customComponents.textComponents.EnhancedJTextField;

import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import org.openstreetmap.gui.jmapviewer.Coordinate;
import org.openstreetmap.gui.jmapviewer.JMapViewer;
import org.openstreetmap.gui.jmapviewer.OsmFileCacheTileLoader;
import org.openstreetmap.gui.jmapviewer.interfaces.TileSource;

/**
 * The main window: the datum picker, the four converter groups (decimal degrees, degree minutes,
 * degrees minutes seconds and UTM) with their convert and copy buttons, and the map. The
 * MainWindowController handles every event; the window only builds the components, restores the
 * saved settings into them and shows whether the groups still show one coordinate.
 */
public class MainWindow {

    /**
     * These datums, in this order, are the datum combo box's items. The saved datum is selected by
     * value, so a saved datum not in this array leaves the first one, WGS84, selected, because a
     * non-editable JComboBox ignores unknown items.
     */
    private static final Datum[] datums = {Datum.WGS84, Datum.GRS80, Datum.WGS72, Datum.NAD27, Datum.GDA94,
        Datum.AGD84, Datum.ED50, Datum.OSGB36, Datum.KRASOVSKY_1940, Datum.EVEREST_1830};

    private static final String[] utmBands = {"C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N", "P", "Q",
        "R", "S", "T", "U", "V", "W", "X"};

    /**
     * True while every group shows the controller's coordinate. The controller sets it after a
     * conversion and clears it when a field or a combo box changes.
     */
    boolean coordinatesSynced = false;

    /**
     * This is created at the start of the constructor. The field initializers have built all the
     * components by then, but nothing is laid out or restored yet.
     */
    private final MainWindowController controller;

    private final JFrame frame = new JFrame();

    /**
     * Each helper sets the component's name to the field's name and looks up its visible text in
     * Messages by the given key.
     */
    private final JMenuItem copyAllMenuItem = menuItem("copyAllMenuItem", "ApplicationWindow.copy_all_menu_text");
    private final JMenuItem clearMenuItem = menuItem("clearMenuItem", "ApplicationWindow.clear_menu_text");
    private final JMenuItem exitMenuItem = menuItem("exitMenuItem", "ApplicationWindow.exit_menu_text");
    private final JMenuItem settingsMenuItem = menuItem("settingsMenuItem", "ApplicationWindow.settings_menu_text");
    private final JMenuItem logViewerMenuItem = menuItem("logViewerMenuItem", "ApplicationWindow.log_viewer_menu_text");
    private final JMenuItem aboutMenuItem = menuItem("aboutMenuItem", "ApplicationWindow.about_menu_text");

    private final JComboBox<Datum> datumComboBox = new JComboBox<>(datums);

    private final EnhancedJTextField decimalLatitudeField = field("decimalLatitudeField", 12);
    private final EnhancedJTextField decimalLongitudeField = field("decimalLongitudeField", 12);

    private final EnhancedJTextField degreeMinutesLatitudeDegreesField = field("degreeMinutesLatitudeDegreesField", 4);
    private final EnhancedJTextField degreeMinutesLatitudeMinutesField = field("degreeMinutesLatitudeMinutesField", 10);
    /**
     * The direction combos hold localized strings. The constructor therefore selects defaults with
     * the same Messages keys, and a plain literal such as "N" would not match.
     */
    private final JComboBox<String> latitudeDirectionComboBox = latitudeDirections("latitudeDirectionComboBox");
    private final EnhancedJTextField degreeMinutesLongitudeDegreesField = field("degreeMinutesLongitudeDegreesField", 4);
    private final EnhancedJTextField degreeMinutesLongitudeMinutesField = field("degreeMinutesLongitudeMinutesField", 10);
    private final JComboBox<String> longitudeDirectionComboBox = longitudeDirections("longitudeDirectionComboBox");

    private final EnhancedJTextField dmsLatitudeDegreesField = field("dmsLatitudeDegreesField", 4);
    private final EnhancedJTextField dmsLatitudeMinutesField = field("dmsLatitudeMinutesField", 4);
    private final EnhancedJTextField dmsLatitudeSecondsField = field("dmsLatitudeSecondsField", 8);
    private final JComboBox<String> dmsLatitudeDirectionComboBox = latitudeDirections("dmsLatitudeDirectionComboBox");
    private final EnhancedJTextField dmsLongitudeDegreesField = field("dmsLongitudeDegreesField", 4);
    private final EnhancedJTextField dmsLongitudeMinutesField = field("dmsLongitudeMinutesField", 4);
    private final EnhancedJTextField dmsLongitudeSecondsField = field("dmsLongitudeSecondsField", 8);
    private final JComboBox<String> dmsLongitudeDirectionComboBox = longitudeDirections("dmsLongitudeDirectionComboBox");

    /**
     * Zones are the strings "1" to "60", so setSelectedItem("10") matches by string equality. An
     * Integer 10 would select nothing.
     */
    private final JComboBox<String> utmZoneComboBox =
            new JComboBox<>(IntStream.rangeClosed(1, 60).mapToObj(Integer::toString).toArray(String[]::new));
    private final EnhancedJTextField utmEastingField = field("utmEastingField", 12);
    private final JComboBox<String> utmBandComboBox = new JComboBox<>(utmBands);
    private final EnhancedJTextField utmNorthingField = field("utmNorthingField", 12);

    private final JButton decimalDegreesButton = button("decimalDegreesButton", "ApplicationWindow.convert_text");
    private final JButton copyDecimalDegreesButton = copyButton("copyDecimalDegreesButton");
    private final JButton degreeMinutesButton = button("degreeMinutesButton", "ApplicationWindow.convert_text");
    private final JButton copyDegreeMinutesButton = copyButton("copyDegreeMinutesButton");
    private final JButton dmsButton = button("dmsButton", "ApplicationWindow.convert_text");
    private final JButton copyDmsButton = copyButton("copyDmsButton");
    private final JButton utmButton = button("utmButton", "ApplicationWindow.convert_text");
    private final JButton copyUtmButton = copyButton("copyUtmButton");
    private final JButton copyAllButton = button("copyAllButton", "ApplicationWindow.copy_all_text");
    private final JButton clearButton = button("clearButton", "ApplicationWindow.clear_text");
    private final JLabel syncStateLabel = new JLabel();

    /**
     * The items come from AppSettings.tileSources, and the saved index picks one of them. An index
     * outside the array makes setSelectedIndex throw IllegalArgumentException.
     */
    private final JComboBox<TileSource> mapSourceComboBox = new JComboBox<>(AppSettings.tileSources);
    private final JCheckBox zoomControlsCheckBox = checkBox("zoomControlsCheckBox", "ApplicationWindow.zoom_controls_text");
    private final JCheckBox gridCheckBox = checkBox("gridCheckBox", "ApplicationWindow.grid_text");
    private final JCheckBox centreOnClickCheckBox = checkBox("centreOnClickCheckBox", "ApplicationWindow.centre_on_click_text");
    /**
     * The map viewer gets its tile loader, tile source and start position in the constructor,
     * after the layout is validated.
     */
    private final JMapViewer mapViewer = new JMapViewer();

    /**
     * Builds the window from the saved settings and hands every event to a new
     * MainWindowController. The frame is left hidden.
     */
    public MainWindow() {
        // Passing this lets the controller keep the window. Any code the controller's constructor
        // runs sees the components unconfigured and the frame empty.
        controller = new MainWindowController(this);
        AppSettings settings = AppSettings.getInstance();

        frame.setName("mainWindow");
        frame.setTitle(AppProperties.getInstance().getAppName());
        frame.setIconImage(Icons.getApplicationImage());
        // Closing goes through the controller, which saves the settings and exits.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.setJMenuBar(createMenuBar());

        // Two columns: the converter column keeps its natural width and the map column grows and
        // fills. The single row grows with the window.
        JPanel mainPanel = new JPanel(new MigLayout("insets dialog", "[][grow,fill]", "[grow,fill]"));
        mainPanel.setName("mainPanel");
        // Aligning to the top keeps the converter groups at the top when the map makes the row
        // taller.
        mainPanel.add(createConverterPanel(), "cell 0 0,aligny top");
        mainPanel.add(createMapPanel(), "cell 1 0,grow");
        frame.setContentPane(mainPanel);

        // Restore the saved state before any listener is added, so none of it counts as an edit.
        datumComboBox.setRenderer(new TooltipListCellRenderer());
        // The datum is the only converter control restored from settings. The direction, zone and
        // band values below are fixed starting values.
        datumComboBox.setSelectedItem(settings.getDatum());
        latitudeDirectionComboBox.setSelectedItem(Messages.getMessage("ApplicationWindow.north_text"));
        longitudeDirectionComboBox.setSelectedItem(Messages.getMessage("ApplicationWindow.west_text"));
        dmsLatitudeDirectionComboBox.setSelectedItem(Messages.getMessage("ApplicationWindow.north_text"));
        dmsLongitudeDirectionComboBox.setSelectedItem(Messages.getMessage("ApplicationWindow.west_text"));
        // Zone 10 with band U is where a point such as 49.5, -123.25 falls, since floor((-123.25 +
        // 180) / 6) + 1 = 10 and band U spans 48° to 56° north.
        utmZoneComboBox.setSelectedItem("10");
        utmBandComboBox.setSelectedItem("U");
        zoomControlsCheckBox.setSelected(settings.isShowZoomControl());
        gridCheckBox.setSelected(settings.isDisplayGrid());
        centreOnClickCheckBox.setSelected(settings.isCentreOnClick());
        mapSourceComboBox.setSelectedIndex(settings.getMapSourceIndex());
        // The window starts out of sync, which disables the Copy All menu item. coordinatesSynced
        // starts false to match.
        updateSyncState(false);

        // The file-cache loader keeps downloaded tiles on disk. Its maximum file age comes from
        // settings before it is attached to the map.
        OsmFileCacheTileLoader tileLoader = new OsmFileCacheTileLoader(mapViewer);
        tileLoader.setCacheMaxFileAge(settings.getMaxTileAge());
        mapViewer.setTileLoader(tileLoader);
        // The tile source is read back from the combo after its index was restored, so the map and
        // the picker start on the same source.
        mapViewer.setTileSource((TileSource) mapSourceComboBox.getSelectedItem());
        mapViewer.setZoomContolsVisible(zoomControlsCheckBox.isSelected());
        mapViewer.setTileGridVisible(gridCheckBox.isSelected());

        // The normal bounds are set before the extended state, so a window restored maximized
        // still has its saved size when un-maximized.
        frame.setBounds(settings.getWindowBounds());
        frame.setExtendedState(settings.getWindowState());
        // The map centres on its current size, so the layout is done first.
        frame.validate();
        // The saved location and zoom level are converted from Coordinate2 to the map library's
        // Coordinate.
        Coordinate2 location = settings.getLocation();
        mapViewer.setDisplayPosition(new Coordinate(location.getLatitudeValue(), location.getLongitudeValue()),
                settings.getZoomLevel());

        // One controller object acts as action, item, document, map, mouse and window listener, so
        // it has to tell the event sources apart itself.
        for (JMenuItem menuItem : new JMenuItem[] {copyAllMenuItem, clearMenuItem, exitMenuItem, settingsMenuItem,
            logViewerMenuItem, aboutMenuItem}) {
            menuItem.addActionListener(controller);
        }
        for (JButton button : new JButton[] {decimalDegreesButton, copyDecimalDegreesButton, degreeMinutesButton,
            copyDegreeMinutesButton, dmsButton, copyDmsButton, utmButton, copyUtmButton, copyAllButton, clearButton}) {
            button.addActionListener(controller);
        }
        // Only these two check boxes get an action listener here; centreOnClickCheckBox is not
        // registered with the controller.
        zoomControlsCheckBox.addActionListener(controller);
        gridCheckBox.addActionListener(controller);
        for (JComboBox<?> comboBox : new JComboBox<?>[] {datumComboBox, latitudeDirectionComboBox,
            longitudeDirectionComboBox, dmsLatitudeDirectionComboBox, dmsLongitudeDirectionComboBox, utmZoneComboBox,
            utmBandComboBox, mapSourceComboBox}) {
            // An ItemListener receives a DESELECTED and then a SELECTED event for each change of
            // selection, so one pick reaches the controller twice.
            comboBox.addItemListener(controller);
        }
        for (EnhancedJTextField field : new EnhancedJTextField[] {decimalLatitudeField, decimalLongitudeField,
            degreeMinutesLatitudeDegreesField, degreeMinutesLatitudeMinutesField, degreeMinutesLongitudeDegreesField,
            degreeMinutesLongitudeMinutesField, dmsLatitudeDegreesField, dmsLatitudeMinutesField,
            dmsLatitudeSecondsField, dmsLongitudeDegreesField, dmsLongitudeMinutesField, dmsLongitudeSecondsField,
            utmEastingField, utmNorthingField}) {
            // The listener sits on each field's document, so it fires on every insert and remove.
            // That includes setText calls made in code, which remove the old text and then insert
            // the new.
            field.getDocument().addDocumentListener(controller);
        }
        // The map reports its own view changes through the JMV listener and mouse clicks through
        // the mouse listener, both to the controller.
        mapViewer.addJMVListener(controller);
        mapViewer.addMouseListener(controller);
        // With the default close operation doing nothing, this listener is the only thing that
        // reacts to the window's close button.
        frame.addWindowListener(controller);
    }

    /**
     * File holds Copy All, Clear and Exit; Tools holds Settings and Log Viewer; Help holds About.
     * These are the same item objects as the fields, so updateSyncState's changes to
     * copyAllMenuItem show in the File menu.
     */
    private JMenuBar createMenuBar() {
        JMenu fileMenu = new JMenu(Messages.getMessage("ApplicationWindow.file_menu_text"));
        fileMenu.setName("fileMenu");
        fileMenu.add(copyAllMenuItem);
        fileMenu.add(clearMenuItem);
        fileMenu.addSeparator();
        fileMenu.add(exitMenuItem);
        JMenu toolsMenu = new JMenu(Messages.getMessage("ApplicationWindow.tools_menu_text"));
        toolsMenu.setName("toolsMenu");
        toolsMenu.add(settingsMenuItem);
        toolsMenu.add(logViewerMenuItem);
        JMenu helpMenu = new JMenu(Messages.getMessage("ApplicationWindow.help_menu_text"));
        helpMenu.setName("helpMenu");
        helpMenu.add(aboutMenuItem);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(fileMenu);
        menuBar.add(toolsMenu);
        menuBar.add(helpMenu);
        return menuBar;
    }

    private JPanel createConverterPanel() {
        // The datum row pairs a label with a combo box that fills the rest of the width.
        JPanel datumPanel = new JPanel(new MigLayout("ins 0", "[][grow,fill]"));
        datumPanel.add(new JLabel(Messages.getMessage("ApplicationWindow.datum_text")));
        datumPanel.add(datumComboBox);
        datumComboBox.setName("datumComboBox");

        // Each group: a latitude row, a longitude row (zone/easting and band/northing for UTM),
        // then its convert and copy buttons.
        JPanel decimalDegreesPanel = group("decimalDegreesPanel", "ApplicationWindow.decimal_degrees_title");
        decimalDegreesPanel.add(label("ApplicationWindow.latitude_text"));
        decimalDegreesPanel.add(decimalLatitudeField, "wrap");
        decimalDegreesPanel.add(label("ApplicationWindow.longitude_text"));
        decimalDegreesPanel.add(decimalLongitudeField, "wrap");
        addButtons(decimalDegreesPanel, decimalDegreesButton, copyDecimalDegreesButton);

        JPanel degreeMinutesPanel = group("degreeMinutesPanel", "ApplicationWindow.degree_minutes_title");
        degreeMinutesPanel.add(label("ApplicationWindow.latitude_text"));
        // "split 5" puts degrees, the degree sign, minutes, the minute sign and the direction into
        // the one cell beside the label. The DMS group uses "split 7" for the added seconds pair.
        degreeMinutesPanel.add(degreeMinutesLatitudeDegreesField, "split 5");
        degreeMinutesPanel.add(new JLabel("°"));
        degreeMinutesPanel.add(degreeMinutesLatitudeMinutesField);
        degreeMinutesPanel.add(new JLabel("′"));
        degreeMinutesPanel.add(latitudeDirectionComboBox, "wrap");
        degreeMinutesPanel.add(label("ApplicationWindow.longitude_text"));
        degreeMinutesPanel.add(degreeMinutesLongitudeDegreesField, "split 5");
        degreeMinutesPanel.add(new JLabel("°"));
        degreeMinutesPanel.add(degreeMinutesLongitudeMinutesField);
        degreeMinutesPanel.add(new JLabel("′"));
        degreeMinutesPanel.add(longitudeDirectionComboBox, "wrap");
        addButtons(degreeMinutesPanel, degreeMinutesButton, copyDegreeMinutesButton);

        JPanel dmsPanel = group("dmsPanel", "ApplicationWindow.degree_minutes_seconds_title");
        dmsPanel.add(label("ApplicationWindow.latitude_text"));
        dmsPanel.add(dmsLatitudeDegreesField, "split 7");
        dmsPanel.add(new JLabel("°"));
        dmsPanel.add(dmsLatitudeMinutesField);
        dmsPanel.add(new JLabel("′"));
        dmsPanel.add(dmsLatitudeSecondsField);
        dmsPanel.add(new JLabel("″"));
        dmsPanel.add(dmsLatitudeDirectionComboBox, "wrap");
        dmsPanel.add(label("ApplicationWindow.longitude_text"));
        dmsPanel.add(dmsLongitudeDegreesField, "split 7");
        dmsPanel.add(new JLabel("°"));
        dmsPanel.add(dmsLongitudeMinutesField);
        dmsPanel.add(new JLabel("′"));
        dmsPanel.add(dmsLongitudeSecondsField);
        dmsPanel.add(new JLabel("″"));
        dmsPanel.add(dmsLongitudeDirectionComboBox, "wrap");
        addButtons(dmsPanel, dmsButton, copyDmsButton);

        JPanel utmPanel = group("utmPanel", "ApplicationWindow.utm_title");
        utmPanel.add(label("ApplicationWindow.zone_text"));
        // The "combo" size group gives the zone and band combos one width, so the easting and
        // northing fields below line up. "gapbefore unrel" separates each pair of label and field.
        utmPanel.add(utmZoneComboBox, "split 3,sg combo");
        utmPanel.add(label("ApplicationWindow.easting_text"), "gapbefore unrel");
        utmPanel.add(utmEastingField, "wrap");
        utmPanel.add(label("ApplicationWindow.band_text"));
        utmPanel.add(utmBandComboBox, "split 3,sg combo");
        utmPanel.add(label("ApplicationWindow.northing_text"), "gapbefore unrel");
        utmPanel.add(utmNorthingField, "wrap");
        utmZoneComboBox.setName("utmZoneComboBox");
        utmBandComboBox.setName("utmBandComboBox");
        addButtons(utmPanel, utmButton, copyUtmButton);

        syncStateLabel.setName("syncStateLabel");
        // "wrap 1" stacks the datum row, the four groups and the button row in one column.
        JPanel converterPanel = new JPanel(new MigLayout("ins 0,wrap 1", "[]"));
        converterPanel.setName("converterPanel");
        converterPanel.add(datumPanel, "growx");
        converterPanel.add(decimalDegreesPanel, "growx");
        converterPanel.add(degreeMinutesPanel, "growx");
        converterPanel.add(dmsPanel, "growx");
        converterPanel.add(utmPanel, "growx");
        // Copy All and Clear share one cell and a size group, so they have the same width. With
        // "wrap 1", the sync label takes the next row.
        converterPanel.add(copyAllButton, "split 2,sg action");
        converterPanel.add(clearButton, "sg action");
        converterPanel.add(syncStateLabel);
        return converterPanel;
    }

    private JPanel createMapPanel() {
        mapSourceComboBox.setName("mapSourceComboBox");
        mapViewer.setName("mapViewer");
        centreOnClickCheckBox.setToolTipText(Messages.getMessage("ApplicationWindow.centre_on_click_tooltip"));
        // Three rows: the source picker, the map that grows and fills, and the row of map check
        // boxes.
        JPanel mapPanel = new JPanel(new MigLayout("ins 0,wrap 1", "[grow]", "[][grow,fill][]"));
        mapPanel.setName("mapPanel");
        mapPanel.add(label("ApplicationWindow.map_source_text"), "split 2");
        mapPanel.add(mapSourceComboBox);
        // "300:600" gives the map a minimum of 300 and a preferred size of 600 in each direction.
        mapPanel.add(mapViewer, "grow,width 300:600,height 300:600");
        mapPanel.add(zoomControlsCheckBox, "split 3");
        mapPanel.add(gridCheckBox);
        mapPanel.add(centreOnClickCheckBox);
        return mapPanel;
    }

    /**
     * Shows whether the groups still show one coordinate. Copy All in the menu is only offered
     * while they do.
     */
    public void updateSyncState(boolean synced) {
        // Only the label text and the menu item change here; coordinatesSynced is left as it is.
        syncStateLabel.setText(Messages.getMessage(synced ? "ApplicationWindow.synced_text"
                : "ApplicationWindow.not_synced_text"));
        copyAllMenuItem.setEnabled(synced);
    }

    private static JPanel group(String name, String titleKey) {
        // Each group uses two columns: labels aligned right and fields aligned left.
        JPanel panel = new JPanel(new MigLayout("", "[right][left]"));
        panel.setName(name);
        panel.setBorder(BorderFactory.createTitledBorder(Messages.getMessage(titleKey)));
        return panel;
    }

    private static void addButtons(JPanel panel, JButton convertButton, JButton copyButton) {
        // "skip" leaves the label column empty, so the buttons sit under the fields. The "group"
        // size group makes convert and copy the same width.
        panel.add(convertButton, "skip,split 2,sg group");
        panel.add(copyButton, "sg group");
    }

    private static JLabel label(String key) {
        return new JLabel(Messages.getMessage(key));
    }

    private static EnhancedJTextField field(String name, int columns) {
        EnhancedJTextField field = new EnhancedJTextField(true);
        field.setName(name);
        // The column count sets the preferred width: 12 for decimal, easting and northing values,
        // 4 for degrees, and 8 or 10 for the fractional parts.
        field.setColumns(columns);
        return field;
    }

    private static JComboBox<String> latitudeDirections(String name) {
        // North comes first and south second; the longitude combo lists east then west. All four
        // texts are localized.
        JComboBox<String> comboBox = new JComboBox<>(new String[] {Messages.getMessage("ApplicationWindow.north_text"),
            Messages.getMessage("ApplicationWindow.south_text")});
        comboBox.setName(name);
        return comboBox;
    }

    private static JComboBox<String> longitudeDirections(String name) {
        JComboBox<String> comboBox = new JComboBox<>(new String[] {Messages.getMessage("ApplicationWindow.east_text"),
            Messages.getMessage("ApplicationWindow.west_text")});
        comboBox.setName(name);
        return comboBox;
    }

    private static JButton button(String name, String textKey) {
        JButton button = new JButton(Messages.getMessage(textKey));
        button.setName(name);
        return button;
    }

    private static JButton copyButton(String name) {
        // Copy buttons are ordinary buttons with the shared copy text plus the copy icon.
        JButton button = button(name, "ApplicationWindow.copy_text");
        button.setIcon(Icons.getCopyIcon());
        return button;
    }

    private static JMenuItem menuItem(String name, String textKey) {
        JMenuItem menuItem = new JMenuItem(Messages.getMessage(textKey));
        menuItem.setName(name);
        return menuItem;
    }

    private static JCheckBox checkBox(String name, String textKey) {
        JCheckBox checkBox = new JCheckBox(Messages.getMessage(textKey));
        checkBox.setName(name);
        return checkBox;
    }

    /**
     * The getters return the components themselves, so the controller reads and changes them
     * directly and no copies are made.
     */
    public MainWindowController getController() { return controller; }

    public JFrame getFrame() { return frame; }

    public JMenuItem getCopyAllMenuItem() { return copyAllMenuItem; }

    public JMenuItem getClearMenuItem() { return clearMenuItem; }

    public JMenuItem getExitMenuItem() { return exitMenuItem; }

    public JMenuItem getSettingsMenuItem() { return settingsMenuItem; }

    public JMenuItem getLogViewerMenuItem() { return logViewerMenuItem; }

    public JMenuItem getAboutMenuItem() { return aboutMenuItem; }

    public JComboBox<Datum> getDatumComboBox() { return datumComboBox; }

    public EnhancedJTextField getDecimalLatitudeField() { return decimalLatitudeField; }

    public EnhancedJTextField getDecimalLongitudeField() { return decimalLongitudeField; }

    public EnhancedJTextField getDegreeMinutesLatitudeDegreesField() { return degreeMinutesLatitudeDegreesField; }

    public EnhancedJTextField getDegreeMinutesLatitudeMinutesField() { return degreeMinutesLatitudeMinutesField; }

    public JComboBox<String> getLatitudeDirectionComboBox() { return latitudeDirectionComboBox; }

    public EnhancedJTextField getDegreeMinutesLongitudeDegreesField() { return degreeMinutesLongitudeDegreesField; }

    public EnhancedJTextField getDegreeMinutesLongitudeMinutesField() { return degreeMinutesLongitudeMinutesField; }

    public JComboBox<String> getLongitudeDirectionComboBox() { return longitudeDirectionComboBox; }

    public EnhancedJTextField getDmsLatitudeDegreesField() { return dmsLatitudeDegreesField; }

    public EnhancedJTextField getDmsLatitudeMinutesField() { return dmsLatitudeMinutesField; }

    public EnhancedJTextField getDmsLatitudeSecondsField() { return dmsLatitudeSecondsField; }

    public JComboBox<String> getDmsLatitudeDirectionComboBox() { return dmsLatitudeDirectionComboBox; }

    public EnhancedJTextField getDmsLongitudeDegreesField() { return dmsLongitudeDegreesField; }

    public EnhancedJTextField getDmsLongitudeMinutesField() { return dmsLongitudeMinutesField; }

    public EnhancedJTextField getDmsLongitudeSecondsField() { return dmsLongitudeSecondsField; }

    public JComboBox<String> getDmsLongitudeDirectionComboBox() { return dmsLongitudeDirectionComboBox; }

    public JComboBox<String> getUtmZoneComboBox() { return utmZoneComboBox; }

    public EnhancedJTextField getUtmEastingField() { return utmEastingField; }

    public JComboBox<String> getUtmBandComboBox() { return utmBandComboBox; }

    public EnhancedJTextField getUtmNorthingField() { return utmNorthingField; }

    public JButton getDecimalDegreesButton() { return decimalDegreesButton; }

    public JButton getCopyDecimalDegreesButton() { return copyDecimalDegreesButton; }

    public JButton getDegreeMinutesButton() { return degreeMinutesButton; }

    public JButton getCopyDegreeMinutesButton() { return copyDegreeMinutesButton; }

    public JButton getDmsButton() { return dmsButton; }

    public JButton getCopyDmsButton() { return copyDmsButton; }

    public JButton getUtmButton() { return utmButton; }

    public JButton getCopyUtmButton() { return copyUtmButton; }

    public JButton getCopyAllButton() { return copyAllButton; }

    public JButton getClearButton() { return clearButton; }

    public JComboBox<TileSource> getMapSourceComboBox() { return mapSourceComboBox; }

    public JCheckBox getZoomControlsCheckBox() { return zoomControlsCheckBox; }

    public JCheckBox getGridCheckBox() { return gridCheckBox; }

    public JCheckBox getCentreOnClickCheckBox() { return centreOnClickCheckBox; }

    public JMapViewer getMapViewer() { return mapViewer; }
}
