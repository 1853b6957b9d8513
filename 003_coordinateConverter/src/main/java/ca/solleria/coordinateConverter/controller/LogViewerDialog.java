/*
 * Builds a modal, resizable dialog that shows the text of the application's log file and that
 * file's absolute path. Its buttons open the file in the desktop's associated application, reload
 * the text, copy it to the system clipboard, or close the dialog. Each component is created by its
 * getter on first call and cached in a field, so the constructor's layout calls build the whole
 * tree and later calls return the same instances. A single actionPerformed method serves all four
 * buttons and tells them apart by comparing the event source with each getter's result. The log
 * text is read from the file when the text area is first created and again on each refresh.
 */
package ca.solleria.coordinateConverter.controller;

import ca.solleria.coordinateConverter.util.Icons;
import ca.solleria.coordinateConverter.logging.LogSetup;
import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.customComponents.textComponents.RightClickHandler;

import java.awt.Desktop;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * Shows the program's log messages.
 */
public class LogViewerDialog extends JDialog implements ActionListener
    {
    /** Logger. */
    private static final Logger log = Logger.getLogger(LogViewerDialog.class);

    //===========================================================================================================
    // GUI variables
    private JPanel contentPanel;
    /**
     * Each of these fields stays null until its getter first runs, so other code should reach the
     * components through the getters rather than the fields.
     */
    private JLabel logFileLabel;
    private EnhancedJTextField logFileField;
    private JButton openButton;
    private JScrollPane logScrollPane;
    private JTextArea logTextArea;
    private JPanel buttonPanel;
    private JButton closeButton;
    private JButton refreshButton;
    private JButton copyButton;

    /**
     * Constructor. Sets up UI.
     *
     * @param owner - Frame owner.
     */
    public LogViewerDialog(final Frame owner)
        {
        super(owner);
        setTitle(LogViewerMessages.getMessage("logViewer.dialog_title"));
        setName(this.getClass().getSimpleName());
        setIconImage(Icons.getApplicationImage());
        // Application-modal, so the application's other windows take no input until this dialog is
        // hidden or disposed.
        setModalityType(ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(true);
        // One growing column and two rows: the first row, holding the content, takes any extra
        // height, and the button row keeps its preferred height.
        getContentPane().setLayout(new MigLayout("", "[grow]",
                "[grow][]"));
        // Minimum is the panel's own minimum size, preferred is 950 by 600, and maximum is 2000
        // each way; pack below sizes the dialog from these preferred values.
        getContentPane().add(getContentPanel(), "cell 0 0,grow," +
                "width min:950:2000, height min:600:2000");
        getContentPane().add(getButtonPanel(), "cell 0 1,growx," +
                "aligny top");
        final JRootPane rootPane = getRootPane();
        // Pressing Enter activates Close, which then goes through actionPerformed just as a click
        // does.
        rootPane.setDefaultButton(getCloseButton());
        // escape key to close the dialog
        InputMap inputMap = rootPane.getInputMap(
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        inputMap.put(stroke, "escape");
        ActionMap actionMap = rootPane.getActionMap();
        // The action does what the Close button does: it hides the dialog and then disposes it.
        actionMap.put("escape", new AbstractAction()
        {
        @Override
        public void actionPerformed(final ActionEvent e)
            {
            setVisible(false);
            dispose();
            }
        });
        getCloseButton().requestFocusInWindow();
        // pack to needed size, then set minimum.
        pack();
        // The packed preferred size becomes the minimum, so the user can enlarge the dialog but
        // cannot shrink it below its initial size.
        setMinimumSize(getPreferredSize());
        setLocationRelativeTo(getParent());
        }

    /**
     * Gets the panel holding the log file name and the log text.
     *
     * @return created panel.
     */
    private JPanel getContentPanel()
        {
        if (contentPanel == null)
            {
            contentPanel = new JPanel();
            contentPanel.setName("contentPanel");
            contentPanel.setBorder(BorderFactory.createTitledBorder(
                    LogViewerMessages.getMessage("logViewer.panel_title")));
            // Three columns for the label, the path field and the Open button, with the last
            // column growing; the second row grows to hold the log text.
            contentPanel.setLayout(new MigLayout("", "[][][grow]",
                    "[][grow]"));
            contentPanel.add(getLogFileLabel(), "cell 0 0");
            // flowx lets other components share this cell; the minimum and preferred widths are
            // the field's preferred width plus 10 pixels, and there is no maximum.
            contentPanel.add(getLogFileField(),
                    "flowx,cell 1 0,width p+10:p+10:n");
            // The scroll pane spans all three columns of row 1 and fills the space that is left.
            contentPanel.add(getLogScrollPane(), "cell 0 1 3 0,grow");
            // Although it is added last, the cell constraint places it in column 2 of row 0, to
            // the right of the path field.
            contentPanel.add(getOpenButton(), "cell 2 0");
            }
        return contentPanel;
        }

    /**
     * Gets the label for the log file field.
     *
     * @return created label.
     */
    private JLabel getLogFileLabel()
        {
        if (logFileLabel == null)
            {
            logFileLabel = new JLabel(LogViewerMessages.getMessage(
                    "logViewer.log_file_label"));
            logFileLabel.setName("logFileLabel");
            }
        return logFileLabel;
        }

    /**
     * Gets the read-only field showing the log file path.
     *
     * @return created field.
     */
    private EnhancedJTextField getLogFileField()
        {
        if (logFileField == null)
            {
            logFileField = new EnhancedJTextField(true);
            logFileField.putClientProperty(
                    "Quaqua.TextComponent.showPopup", Boolean.FALSE);
            logFileField.setToolTipText(LogViewerMessages.getMessage(
                    "logViewer.log_file_tooltip"));
            logFileField.setEditable(false);
            // The path is read only once, when the field is built; refreshing reloads the log text
            // but leaves this field unchanged.
            logFileField.setText(LogSetup.getLogFile().getAbsolutePath());
            logFileField.setName("logFileTextField");
            }
        return logFileField;
        }

    /**
     * Gets the scroll pane around the log text area.
     *
     * @return created scroll pane.
     */
    private JScrollPane getLogScrollPane()
        {
        if (logScrollPane == null)
            {
            logScrollPane = new JScrollPane();
            logScrollPane.setName("logScrollPane");
            logScrollPane.setViewportView(getLogTextArea());
            }
        return logScrollPane;
        }

    /**
     * Gets the panel holding the dialog buttons.
     *
     * @return created panel.
     */
    private JPanel getButtonPanel()
        {
        if (buttonPanel == null)
            {
            buttonPanel = new JPanel();
            buttonPanel.setName("buttonPanel");
            // All three buttons share cell 0 0 and flow inside it. The tag values let MigLayout
            // order them by the platform's button conventions, and sizegroupx/sizegroupy give them
            // equal widths and heights.
            buttonPanel.setLayout(new MigLayout("", "[grow, fill]", "[]"));
            buttonPanel.add(getCopyButton(), "tag ok,cell 0 0,growx 0," +
                    "sizegroupx 1,growy 0,sizegroupy 1");
            buttonPanel.add(getCloseButton(), "tag cancel,cell 0 0,growx 0," +
                    "sizegroupx 1,growy 0,sizegroupy 1");
            buttonPanel.add(getRefreshButton(), "tag ok,cell 0 0,growx 0," +
                    "sizegroupx 1,growy 0,sizegroupy 1");
            }
        return buttonPanel;
        }

    /**
     * Gets Open button.
     *
     * @return button created.
     */
    private JButton getOpenButton()
        {
        if (openButton == null)
            {
            openButton = new JButton(LogViewerMessages.getMessage(
                    "logViewer.open_label"));
            openButton.addActionListener(this);
            openButton.setName("openButton");
            // determine if desktop gives us a default app for editing
            // text files.
            if (Desktop.isDesktopSupported() &&
                Desktop.getDesktop().isSupported(Desktop.Action.OPEN))
                {
                // When this button is enabled, actionPerformed can call Desktop.getDesktop().open
                // without checking support again.
                openButton.setEnabled(true);
                openButton.setToolTipText(LogViewerMessages.getMessage(
                        "logViewer.open_tooltip_valid"));
                }
            else
                {
                openButton.setEnabled(false);
                openButton.setToolTipText(LogViewerMessages.getMessage(
                        "logViewer.open_tooltip_invalid"));
                }
            }
        return openButton;
        }

    /**
     * Gets the text area used to display the log output.
     *
     * @return created text area.
     */
    private JTextArea getLogTextArea()
        {
        if (logTextArea == null)
            {
            logTextArea = new JTextArea();
            logTextArea.putClientProperty(
                    "Quaqua.TextComponent.showPopup", Boolean.FALSE);
            logTextArea.setToolTipText(LogViewerMessages.getMessage(
                    "logViewer.log_field_tooltip"));
            logTextArea.setEditable(false);
            // Each tab character is rendered two columns wide in the monospaced font.
            logTextArea.setTabSize(2);
            logTextArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
            logTextArea.addMouseListener(new RightClickHandler(true));
            // reloadLog calls getLogTextArea, which returns this instance because the field was
            // assigned above. Moving this call before that assignment would make the getter call
            // itself again and again without end.
            reloadLog();
            logTextArea.setName("logTextArea");
            }
        return logTextArea;
        }

    /**
     * Gets "Close" button
     *
     * @return created button
     */
    private JButton getCloseButton()
        {
        if (closeButton == null)
            {
            closeButton = new JButton(LogViewerMessages.getMessage(
                    "logViewer.close_button_text"));
            closeButton.addActionListener(this);
            closeButton.setName("closeButton");
            }
        return closeButton;
        }

    /**
     * Gets "Refresh" button
     *
     * @return created button
     */
    private JButton getRefreshButton()
        {
        if (refreshButton == null)
            {
            refreshButton = new JButton(LogViewerMessages.getMessage(
                    "logViewer.refresh_button_text"));
            refreshButton.setToolTipText(LogViewerMessages.getMessage(
                    "logViewer.refresh_button_tooltip"));
            refreshButton.addActionListener(this);
            refreshButton.setName("refreshButton");
            }
        return refreshButton;
        }

    /**
     * Gets "copy" button
     *
     * @return created button
     */
    private JButton getCopyButton()
        {
        if (copyButton == null)
            {
            copyButton = new JButton(LogViewerMessages.getMessage(
                    "logViewer.copy_button_text"));
            copyButton.setToolTipText(LogViewerMessages.getMessage(
                    "logViewer.copy_button_tooltip"));
            copyButton.addActionListener(this);
            copyButton.setIcon(Icons.getCopyIcon());
            copyButton.setName("copyButton");
            }
        return copyButton;
        }

    /**
     * Handles button pushes
     *
     * @param ae ActionEvent for button press.
     */
    @Override
    public void actionPerformed(final ActionEvent ae)
        {
        log.debug(String.format("Action Event: %s", ae));
        // The buttons are matched with equals against the cached instances; the constructor has
        // already built all of them, so these getters create nothing new here.
        if (ae.getSource().equals(getOpenButton()))
            {
            try
                {
                // Desktop API should be in use at this point, if not,
                // this button would not be enabled.
                Desktop.getDesktop().open(LogSetup.getLogFile());
                }
            catch (IllegalArgumentException e)
                {
                // Desktop.open throws IllegalArgumentException when the file does not exist; the
                // exception's localized message fills the format slot of the message.
                JOptionPane.showMessageDialog(this,
                        String.format(LogViewerMessages.getMessage(
                        "logViewer.log_file_not_found_error_msg"),
                        e.getLocalizedMessage()),
                        LogViewerMessages.getMessage("logViewer.error_msg_title"),
                        JOptionPane.ERROR_MESSAGE);
                log.warn("Error opening log file.", e);
                }
            catch (IOException e)
                {
                // Desktop.open throws IOException when no application is associated with the file
                // or the application fails to launch.
                JOptionPane.showMessageDialog(this,
                        String.format(LogViewerMessages.getMessage(
                        "logViewer.no_app_associated_error_msg"),
                        e.getLocalizedMessage()),
                        LogViewerMessages.getMessage("logViewer.error_msg_title"),
                        JOptionPane.ERROR_MESSAGE);
                log.warn("Error opening log file.", e);
                }
            }
        else if (ae.getSource().equals(getCloseButton()))
            {
            setVisible(false);
            dispose();
            }
        else if (ae.getSource().equals(getRefreshButton()))
            {
            reloadLog();
            }
        else if (ae.getSource().equals(getCopyButton()))
            {
            // Copies the whole log text, not just the selection. Passing null as the owner means
            // nothing is notified when another program replaces the clipboard contents.
            Toolkit tk = Toolkit.getDefaultToolkit();
            final Clipboard saveClipboard = tk.getSystemClipboard();
            StringSelection selection = new StringSelection(
                    getLogTextArea().getText());
            saveClipboard.setContents(selection, null);
            }
        else
            {
            // Reached only for a source that is none of the four buttons; the event is just
            // logged.
            log.warn(String.format("Did not handle ActionEvent: %s", ae));
            }
        }

    /**
     * Reloads the content of the text view from the log file.
     */
    private void reloadLog()
        {
        getLogTextArea().setText("");
        try
            {
            // Reads the whole file into one string in memory. This FileUtils overload takes no
            // encoding and uses the platform default charset.
            final String logText = FileUtils.readFileToString(
                    LogSetup.getLogFile());
            getLogTextArea().setText(logText);
            }
        catch (IOException ioe)
            {
            log.error("Error reading log file.", ioe);
            // On a read failure the text area shows a localized message containing the error text
            // in place of the log.
            getLogTextArea().setText(String.format(
                    LogViewerMessages.getMessage(
                    "logViewer.could_not_display_log_text"),
                    ioe.getLocalizedMessage()));
            }
        }
    }
