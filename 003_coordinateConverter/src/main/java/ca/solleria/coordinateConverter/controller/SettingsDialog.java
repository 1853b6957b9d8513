/*
 * Builds a modal settings dialog for a map viewer's tile cache, look and feel and log level, and
 * applies the choices when OK is pressed. The constructor takes the map's file-cache tile loader,
 * then stacks three panels whose widgets come from lazy getters; each getter creates its widget
 * once and reads the starting value from the loader or the AppSettings singleton. One
 * actionPerformed handles all three buttons. Clear cache empties every tile source listed in
 * AppSettings and refreshes the shown size. OK writes the tile age, look and feel and log level
 * back to the loader, AppSettings and LogSetup. Cancel or Escape closes without saving.
 */
package ca.solleria.coordinateConverter.controller;

import ca.solleria.coordinateConverter.CoordinateConverterApplication;
import ca.solleria.coordinateConverter.util.AppSettings;
import ca.solleria.coordinateConverter.util.Icons;
import ca.solleria.coordinateConverter.util.SystemUtils;
import ca.solleria.coordinateConverter.logging.LogSetup;
import ca.solleria.customComponents.textComponents.EnhancedJTextField;

import com.jidesoft.utils.SystemInfo;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.openstreetmap.gui.jmapviewer.JMapViewer;
import org.openstreetmap.gui.jmapviewer.OsmFileCacheTileLoader;
import org.openstreetmap.gui.jmapviewer.interfaces.TileSource;

@SuppressWarnings("MagicConstant")
public class SettingsDialog extends JDialog implements ActionListener {
    private static final Logger logger = Logger.getLogger(SettingsDialog.class);
    private JPanel mapSettingsPanel;
    private JLabel cacheDirectoryLabel;
    private EnhancedJTextField cacheDirectoryTextField;
    private JLabel currentCacheSizeLabel;
    private EnhancedJTextField cacheSizeTextField;
    private JButton clearCacheButton;
    private JLabel updateTilesLabel;
    private JComboBox<String> updateTilesComboBox;
    private JPanel generalPanel;
    private JLabel lookAndFeelLabel;
    private JComboBox<String> lookAndFeelComboBox;
    private JLabel logLevelLabel;
    private JComboBox<Level> logLevelComboBox;
    private JPanel buttonPanel;
    private JButton okButton;
    private JButton cancelButton;

    /**
     * Shared by the cache-directory and cache-size fields and by the clear and OK actions; it must
     * be set before any of those widgets is built.
     */
    private OsmFileCacheTileLoader tileLoader;
    private JMapViewer mapViewer;

    public SettingsDialog(final Frame owner, final JMapViewer map) {
        super(owner);
        this.mapViewer = map;
        // The map's tile loader must be an OsmFileCacheTileLoader, or this cast throws
        // ClassCastException; it is assigned before the panels are built because their getters
        // read it.
        tileLoader = (OsmFileCacheTileLoader) map.getTileController().getTileLoader();

        final SettingsDialog dialog = this;
        if (SystemInfo.isMacOSX()) {
            dialog.setTitle(SettingsMessages.getMessage("settings.dialog_title"));
        } else {
            dialog.setTitle(SettingsMessages.getMessage("settings.dialog_title_mac"));
        }
        dialog.setName("SettingsDialog");
        dialog.setModalityType(ModalityType.APPLICATION_MODAL);
        dialog.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        dialog.setResizable(true);
        dialog.setIconImage(Icons.getApplicationImage());
        // Three rows, separated by MigLayout "unrelated" gaps: map settings, general settings,
        // then the buttons, which get no grow weight.
        dialog.getContentPane().setLayout(new MigLayout("insets dialog, fillx", "[grow]", "[grow]unrelated[grow]unrelated[]"));

        dialog.add(getMapSettingsPanel(), "cell 0 0,grow");
        dialog.add(getGeneralPanel(), "cell 0 1,grow");
        dialog.add(getButtonPanel(), "cell 0 2,grow");

        //Escape button will quit
        final JRootPane rootPane = dialog.getRootPane();
        InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        inputMap.put(escape, "escape");

        ActionMap actionMap = rootPane.getActionMap();
        // Escape hides and disposes the dialog without touching any setting, the same as Cancel.
        actionMap.put("escape", new AbstractAction() {
            @Override
            public final void actionPerformed(final ActionEvent e) {
                dialog.setVisible(false);
                dialog.dispose();
            }
        });

        // Packing first sets the preferred size, and using it as the minimum lets the user enlarge
        // the dialog but never shrink it below its laid-out size.
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getParent());
        dialog.setMinimumSize(dialog.getPreferredSize());

        //Make enter key quit the window using the default cancel button
        rootPane.setDefaultButton(getCancelButton());

    }

    /**
     * Like the other getters, this builds the panel on first call and returns that same instance
     * afterwards. That sameness lets actionPerformed match event sources with equals.
     */
    private JPanel getMapSettingsPanel() {
        if (mapSettingsPanel == null) {
            mapSettingsPanel = new JPanel();
            mapSettingsPanel.setBorder(BorderFactory.createTitledBorder(SettingsMessages.getMessage("settings.map_settings_title")));
            mapSettingsPanel.setName("mapSettingsPanel");
            mapSettingsPanel.setLayout(new MigLayout("ins panel", "[][][][grow]", "[baseline]u[baseline]u[baseline]"));
            mapSettingsPanel.add(getCacheDirectoryLabel(), "cell 0 0,alignx trailing");
            // "cell 1 0 3 1" puts the field in column 1, row 0, spanning three columns and one
            // row, so it reaches the growing last column. "n:p+10:n" makes its preferred width 10
            // pixels wider than its natural preferred width.
            mapSettingsPanel.add(getCacheDirectoryTextField(), "cell 1 0 3 1,growx,width n:p+10:n");
            mapSettingsPanel.add(getCurrentCacheSizeLabel(), "cell 0 1,alignx trailing");
            mapSettingsPanel.add(getCacheSizeTextField(), "cell 1 1,growx,width p:p+50:p+50");
            mapSettingsPanel.add(getClearCacheButton(), "cell 2 1,alignx left");
            mapSettingsPanel.add(getUpdateTilesLabel(), "cell 0 2,alignx trailing");
            mapSettingsPanel.add(getUpdateTilesComboBox(), "cell 1 2,growx,width p:p+50:p+50");
        }
        return mapSettingsPanel;
    }

    private JLabel getCacheDirectoryLabel() {
        if (cacheDirectoryLabel == null) {
            cacheDirectoryLabel = new JLabel(SettingsMessages.getMessage("settings.cache_directory_label"));
            cacheDirectoryLabel.setName("cacheDirectoryLabel");
        }
        return cacheDirectoryLabel;
    }

    private EnhancedJTextField getCacheDirectoryTextField() {
        if (cacheDirectoryTextField == null) {
            cacheDirectoryTextField = new EnhancedJTextField(true);
            cacheDirectoryTextField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            cacheDirectoryTextField.setToolTipText(SettingsMessages.getMessage("settings.cache_directory_tooltip"));
            cacheDirectoryTextField.setEditable(false);
            // Read-only display of the loader's cache base directory; the dialog offers no way to
            // change it.
            cacheDirectoryTextField.setText(tileLoader.getCacheDirBase());
            cacheDirectoryTextField.setName("cacheDirectoryTextField");
        }
        return cacheDirectoryTextField;
    }

    private JLabel getCurrentCacheSizeLabel() {
        if (currentCacheSizeLabel == null) {
            currentCacheSizeLabel = new JLabel(SettingsMessages.getMessage("settings.current_cache_size_label"));
            currentCacheSizeLabel.setName("currentCacheSizeLabel");
        }
        return currentCacheSizeLabel;
    }

    private EnhancedJTextField getCacheSizeTextField() {
        if (cacheSizeTextField == null) {
            cacheSizeTextField = new EnhancedJTextField(true);
            cacheSizeTextField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            cacheSizeTextField.setToolTipText(SettingsMessages.getMessage("settings.current_cache_size_tooltip"));
            cacheSizeTextField.setEditable(false);
            cacheSizeTextField.setName("cacheSizeTextField");

            // Measured once, when the field is created. After that only the clear-cache action
            // updates it.
            String size = SystemUtils.formatSize(FileUtils.sizeOfDirectory(new File(tileLoader.getCacheDirBase())));
            cacheSizeTextField.setText(size);
        }
        return cacheSizeTextField;
    }

    private JButton getClearCacheButton() {
        if (clearCacheButton == null) {
            clearCacheButton = new JButton(SettingsMessages.getMessage("settings.clear_cache_text"));
            clearCacheButton.setToolTipText(SettingsMessages.getMessage("settings.clear_cache_tooltip"));
            clearCacheButton.setName("clearCacheButton");
            clearCacheButton.addActionListener(this);
        }
        return clearCacheButton;
    }

    private JLabel getUpdateTilesLabel() {
        if (updateTilesLabel == null) {
            updateTilesLabel = new JLabel(SettingsMessages.getMessage("settings.check_tiles_label"));
            updateTilesLabel.setName("updateTilesLabel");
        }
        return updateTilesLabel;
    }

    private JComboBox<String> getUpdateTilesComboBox() {
        if (updateTilesComboBox == null) {
            updateTilesComboBox = new JComboBox<>();
            updateTilesComboBox.setToolTipText(SettingsMessages.getMessage("settings.check_tiles_tooltip"));
            DefaultComboBoxModel<String> updateTilesAgesModel = new DefaultComboBoxModel<String>(AppSettings.cacheAgeOptions);
            updateTilesComboBox.setModel(updateTilesAgesModel);
            // For a non-editable JComboBox, a stored option that is not in the list leaves the
            // default first item selected.
            updateTilesComboBox.setSelectedItem(AppSettings.getInstance().getMaxTileAgeOption());
            updateTilesComboBox.setName("updateTilesComboBox");
        }
        return updateTilesComboBox;
    }

    private JPanel getGeneralPanel() {
        if (generalPanel == null) {
            generalPanel = new JPanel();
            generalPanel.setBorder(BorderFactory.createTitledBorder(SettingsMessages.getMessage("settings.general_title")));
            generalPanel.setName("generalPanel");
            generalPanel.setLayout(new MigLayout("", "[][grow]", "[baseline]u[baseline]"));
            generalPanel.add(getLookAndFeelLabel(), "cell 0 0,alignx trailing");
            generalPanel.add(getLookAndFeelComboBox(), "cell 1 0,width p:p+50:p+50");
            generalPanel.add(getLogLevelLabel(), "cell 0 1,alignx trailing");
            generalPanel.add(getLogLevelComboBox(), "cell 1 1,width p:p+50:p+50");
        }
        return generalPanel;
    }

    private JLabel getLookAndFeelLabel() {
        if (lookAndFeelLabel == null) {
            lookAndFeelLabel = new JLabel(SettingsMessages.getMessage("settings.lnf_label"));
            lookAndFeelLabel.setName("lookAndFeelLabel");
        }
        return lookAndFeelLabel;
    }

    private JComboBox<String> getLookAndFeelComboBox() {
        if (lookAndFeelComboBox == null) {
            lookAndFeelComboBox = new JComboBox<>();
            lookAndFeelComboBox.setToolTipText(SettingsMessages.getMessage("settings.lnf_tooltip"));
            DefaultComboBoxModel<String> lookAndFeelComboBoxModel;
            // On macOS the look-and-feel list comes from the AppSettings array that includes
            // Quaqua; elsewhere it uses the plain list.
            if (SystemInfo.isMacOSX()) {
                lookAndFeelComboBoxModel = new DefaultComboBoxModel<String>(AppSettings.lookAndFeelsWithQuaqua);
            } else {
                lookAndFeelComboBoxModel = new DefaultComboBoxModel<String>(AppSettings.lookAndFeels);
            }
            lookAndFeelComboBox.setModel(lookAndFeelComboBoxModel);
            lookAndFeelComboBox.setSelectedItem(AppSettings.getInstance().getLookAndFeel());
            lookAndFeelComboBox.setName("lookAndFeelComboBox");
        }
        return lookAndFeelComboBox;
    }

    private JLabel getLogLevelLabel() {
        if (logLevelLabel == null) {
            logLevelLabel = new JLabel(SettingsMessages.getMessage("settings.log_level_label"));
            logLevelLabel.setName("logLevelLabel");
        }
        return logLevelLabel;
    }

    private JComboBox<Level> getLogLevelComboBox() {
        if (logLevelComboBox == null) {
            logLevelComboBox = new JComboBox<>();
            logLevelComboBox.setToolTipText(SettingsMessages.getMessage("settings.log_level_tooltip"));
            DefaultComboBoxModel<Level> logLevelComboBoxModel = new DefaultComboBoxModel<>(AppSettings.logLevels);
            logLevelComboBox.setModel(logLevelComboBoxModel);
            logLevelComboBox.setSelectedItem(AppSettings.getInstance().getLogLevel());
            logLevelComboBox.setName("logLevelComboBox");
        }
        return logLevelComboBox;
    }

    private JPanel getButtonPanel() {
        if (buttonPanel == null) {
            buttonPanel = new JPanel();
            buttonPanel.setName("buttonPanel");
            buttonPanel.setLayout(new MigLayout("", "[grow, fill]", "[]"));
            // "tag ok" and "tag cancel" let MigLayout order the two buttons by platform
            // convention. "sg 1" puts both in one size group so they get equal sizes.
            buttonPanel.add(getOkButton(), "tag ok,cell 0 0,growx 0,growy 0, sg 1");
            buttonPanel.add(getCancelButton(), "tag cancel,cell 0 0,growx 0,growy 0, sg 1");
        }
        return buttonPanel;
    }

    private JButton getOkButton() {
        if (okButton == null) {
            okButton = new JButton(SettingsMessages.getMessage("settings.ok_text"));
            okButton.setName("okButton");
            okButton.addActionListener(this);
        }
        return okButton;
    }

    private JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton(SettingsMessages.getMessage("settings.cancel_text"));
            cancelButton.setName("cancelButton");
            cancelButton.addActionListener(this);
        }
        return cancelButton;
    }

    @Override
    public void actionPerformed(final ActionEvent ae) {
        logger.debug(String.format("inside actionPerformed: %s", ae));
        // Sources are matched against the cached buttons from the getters. Any source other than
        // these three buttons reaches the warning branch at the end.
        if (ae.getSource().equals(getClearCacheButton())) {
            final SettingsDialog dialog = this;

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Empties the loader's cache once for each source listed in AppSettings.tileSources,
            // whichever source the map is showing now.
            for (TileSource source : AppSettings.tileSources) {
                tileLoader.clearCache(source);
                logger.debug(String.format("Cleared cache for: %s", source));
            }

            setCursor(Cursor.getDefaultCursor());

            // Recomputes the directory size after clearing, so the field shows what remains.
            String size = SystemUtils.formatSize(FileUtils.sizeOfDirectory(new File(tileLoader.getCacheDirBase())));
            dialog.getCacheSizeTextField().setText(size);

        } else if (ae.getSource().equals(getOkButton())) {
            final SettingsDialog dialog = this;

            final String selectedItem = (String) getUpdateTilesComboBox().getSelectedItem();
            // Only the exact string "Day" picks the 24×3600×1000 = 86,400,000 ms age. Every other
            // option in cacheAgeOptions gets seven times that, 604,800,000 ms.
            if (selectedItem.equals("Day")) {
                // one day in milliseconds
                tileLoader.setCacheMaxFileAge(86400000L);
            } else {
                // one week in milliseconds
                tileLoader.setCacheMaxFileAge(604800000L);
            }

            // The raw option string is stored, not the milliseconds, so the combo box can reselect
            // it the next time the dialog opens.
            AppSettings.getInstance().setMaxTileAgeOption(selectedItem);
            applyLookAndFeel();

            // The field is used directly; the constructor has already built it through
            // getGeneralPanel. The level is stored in AppSettings and then applied to LogSetup.
            final Level logLevel = (Level)logLevelComboBox.getSelectedItem();
            AppSettings.getInstance().setLogLevel(logLevel);

            LogSetup.setLevel(logLevel);

            dialog.setVisible(false);
            dialog.dispose();

        } else if (ae.getSource().equals(getCancelButton())) {
            final SettingsDialog dialog = this;
            setVisible(false);
            dialog.dispose();
        } else {
            logger.warn(String.format("Did not handle action for component: %s", ae.getSource()));
        }
    }

    /**
     * The chosen look and feel is saved before it is applied, so it stays saved even if applying
     * throws. Any exception is only logged, and the OK handler still closes the dialog.
     * updateComponentTreeUI reapplies UI delegates across the owner's component tree so the owner
     * window takes on the new look.
     */
    private void applyLookAndFeel() {
        final String selectedLookAndFeel = (String) getLookAndFeelComboBox().getSelectedItem();
        AppSettings.getInstance().setLookAndFeel(selectedLookAndFeel);

        try {
            SystemUtils.applyLookAndFeel(selectedLookAndFeel);
            SwingUtilities.updateComponentTreeUI(this.getOwner());
        } catch (Exception e) {
            org.apache.log4j.Logger.getLogger(CoordinateConverterApplication.class).warn("Error initializing setting Look and Feel", e);
        }
    }
}
