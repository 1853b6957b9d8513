package ca.solleria.coordinateConverter.controller;

import ca.solleria.coordinateConverter.AppProperties;
import ca.solleria.coordinateConverter.util.Icons;
import ca.solleria.coordinateConverter.util.SystemUtils;
import ca.solleria.customComponents.textComponents.EnhancedJTextField;

import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.utils.SystemInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXTable;

public class AboutDialog extends JDialog implements ActionListener {

  private static final Logger logger =
    Logger.getLogger(AboutDialog.class);
  /**
   * Read once when the class loads, from whatever look and feel is installed then; the build value
   * field is the only field that uses it as its background.
   */
  private static final Color shadowColor = 
    UIManager.getColor("TextField.shadow");
  /**
   * Joins the lines of the copied summary, so the clipboard text uses the host platform's line
   * endings.
   */
  private static String lineSeparator = 
    System.getProperty("line.separator");
  
  private JTabbedPane tabbedPane;
  private JPanel aboutPanel;
  private JLabel buildLabel;
  private EnhancedJTextField buildValueField;
  private JLabel copyrightLabel;
  private EnhancedJTextField copyrightValueField;
  private JLabel webSiteLabel;
  private EnhancedJTextField websiteValueField;
  private JLabel operatingSystemLabel;
  private EnhancedJTextField operatingSystemValueField;
  private JLabel jreVersionLabel;
  private EnhancedJTextField jreVersionValueField;
  private JLabel jreVendorLabel;
  private EnhancedJTextField jreVendorValueField;
  private JLabel jreHomeLabel;
  private EnhancedJTextField jreHomeValueField;
  private JLabel localeLabel;
  private EnhancedJTextField localeValueField;
  private JButton copyButton;
  
  private JPanel creditsPanel;
  private StyledLabel infoLabel;
  private JScrollPane creditsTableScrollPane;
  private JXTable creditsTable;
  
  private JPanel buttonPanel;
  private JButton closeButton;

  /**
   * Components are created through the lazy getters while they are added, so by the end of the
   * constructor every field and button exists and later getter calls return those same instances.
   */
  public AboutDialog(Frame parent) {
    
    super(parent);
    setIconImage(Icons.getApplicationImage());
    // only lets DISPOSE_ON_CLOSE, EXIT_ON_CLOSE, HIDE_ON_CLOSE, DO NOTHING
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setResizable(true);
    // Application-modal blocks input to the application's other windows until the dialog is hidden
    // and disposed.
    setModalityType(ModalityType.APPLICATION_MODAL);
    setTitle(AppProperties.getInstance().getAppName());
    setName("AboutDialog");
    
    // One column that grows and fills, and two rows: the first grows to hold the tabs, and the
    // second is sized to the buttons, separated from the first by an "unrelated" gap.
    getContentPane().setLayout(new MigLayout(
        "insets dialog, fillx", 
        "[grow,fill]", 
        "[grow,fill]unrelated[]"));
    
    getContentPane().add(getTabbedPane(), "cell 0 0,grow");
    getContentPane().add(getButtonPanel(), "cell 0 1,growx,aligny top");
    
    JRootPane rootPane = getRootPane();
    // With Close as the default button, pressing Enter anywhere in the dialog fires Close, which
    // actionPerformed handles by disposing the window.
    rootPane.setDefaultButton(getCloseButton());

    // get the input map for condition when the component has the focus
    InputMap inputMap = rootPane.getInputMap(
        JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT); 

    // make ESC stroke -> "escape" key
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape"); 

    // Escape does the same as the Close button, hiding and then disposing the dialog, so both
    // paths release the window in the same way.
    Action escapeAction = new AbstractAction() { 
      public final void actionPerformed(ActionEvent e) {
        setVisible(false);
        dispose();
      }
    };

    // Bind the escape action to the string "escape".
    ActionMap actionMap = rootPane.getActionMap();
    actionMap.put("escape", escapeAction); 

    getCloseButton().requestFocusInWindow();
 
    // pack must come first: setLocationRelativeTo centres on the parent using the packed size, and
    // the minimum size copies the packed preferred size so resizing can never shrink the dialog
    // below its laid-out contents.
    pack();
    setLocationRelativeTo(getParent());
    this.setMinimumSize(this.getPreferredSize());
  }
  
  /**
   * Tabs are added in fixed order, About first and Credits second; the null arguments mean neither
   * tab has an icon or a tooltip.
   */
  private JTabbedPane getTabbedPane() {
    
    if (tabbedPane == null) {
      tabbedPane = new JTabbedPane(SwingConstants.TOP);
      tabbedPane.setName("tabbedPane");
      tabbedPane.addTab(
          AboutMessages.getMessage("about.about_tab_title"), 
          null, 
          getAboutPanel(), 
          null);
      tabbedPane.addTab(
          AboutMessages.getMessage("about.credits_tab_title"), 
          null, 
          getCreditsPanel(), 
          null);
    }
    return tabbedPane;
  }
  
  /**
   * Two columns, with labels aligned trailing and values growing to the right; eight label/value
   * rows are followed by an unrelated gap ("u") and a ninth row that holds the copy button,
   * right-aligned under the values.
   */
  private JPanel getAboutPanel() {
    
    if (aboutPanel == null) {
      aboutPanel = new JPanel();
      aboutPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
      aboutPanel.setName("aboutPanel");
      aboutPanel.setLayout(new MigLayout(
          "", 
          "[][grow]", 
          "[][][][][][][][]u[]"));
      aboutPanel.add(getBuildLabel(), "cell 0 0,alignx trailing");
      aboutPanel.add(getBuildValueField(), "cell 1 0,growx");
      aboutPanel.add(getCopyrightLabel(), "cell 0 1,alignx trailing");
      aboutPanel.add(getCopyrightValueField(), "cell 1 1,growx");
      aboutPanel.add(getWebSiteLabel(), "cell 0 2,alignx trailing");
      // "width n:p+10:n" leaves the minimum and maximum unset and makes the preferred width 10
      // pixels more than the field's own preferred width, giving the long website text a little
      // spare room; the JRE home field uses the same rule.
      aboutPanel.add(getWebsiteValueField(), "cell 1 2,growx,width n:p+10:n");
      aboutPanel.add(getOperatingSystemLabel(), "cell 0 3,alignx trailing");
      aboutPanel.add(getOperatingSystemValueField(), "cell 1 3,growx");
      aboutPanel.add(getJreVersionLabel(), "cell 0 4,alignx trailing");
      aboutPanel.add(getJreVersionValueField(), "cell 1 4,growx");
      aboutPanel.add(getJreVendorLabel(), "cell 0 5,alignx trailing");
      aboutPanel.add(getJreVendorValueField(), "cell 1 5,growx");
      aboutPanel.add(getJreHomeLabel(), "cell 0 6,alignx trailing");
      aboutPanel.add(getJreHomeValueField(), "cell 1 6,growx,width n:p+10:n");
      aboutPanel.add(getLocaleLabel(), "cell 0 7,alignx trailing");
      aboutPanel.add(getLocaleValueField(), "cell 1 7,growx");
      aboutPanel.add(getCopyButton(), "cell 1 8,alignx trailing");
    }
    return aboutPanel;
  }
  
  private JLabel getBuildLabel() {
    if (buildLabel == null) {
      buildLabel = new JLabel(
          AboutMessages.getMessage("about.build_label"));
      buildLabel.setName("buildLabel");
    }
    return buildLabel;
  }

  /**
   * All value fields follow this pattern: read-only, with the Quaqua popup client property turned
   * off; that property only matters under the Quaqua look and feel. The build field is the only
   * one that also gets the shadow background.
   */
  private EnhancedJTextField getBuildValueField() {
    if (buildValueField == null) {
      buildValueField = new EnhancedJTextField(true);
      buildValueField.putClientProperty(
          "Quaqua.TextComponent.showPopup", Boolean.FALSE);
      buildValueField.setBackground(shadowColor);
      buildValueField.setEditable(false);
      buildValueField.setText(AppProperties.getInstance().getVersion());
      buildValueField.setName("buildValueTextField");
    }
    return buildValueField;
  }
  
  private JLabel getCopyrightLabel() {
    if (copyrightLabel == null) {
      copyrightLabel = new JLabel(
          AboutMessages.getMessage("about.copyright_label"));
      copyrightLabel.setName("copyrightLabel");
    }
    return copyrightLabel;
  }

  private EnhancedJTextField getCopyrightValueField() {
    if (copyrightValueField == null) {
      copyrightValueField = new EnhancedJTextField(true);
      copyrightValueField.putClientProperty(
          "Quaqua.TextComponent.showPopup", Boolean.FALSE);
      copyrightValueField.setEditable(false);
      copyrightValueField.setText(AppProperties.getInstance().getCopyright());
      copyrightValueField.setName("copyrightValueTextField");
    }
    return copyrightValueField;
  }
  
  private JLabel getWebSiteLabel() {
    if (webSiteLabel == null) {
      webSiteLabel = new JLabel(
          AboutMessages.getMessage("about.website_label"));
      webSiteLabel.setName("webSiteLabel");
    }
    return webSiteLabel;
  }

  private EnhancedJTextField getWebsiteValueField() {
    if (websiteValueField == null) {
      websiteValueField = new EnhancedJTextField(true);
      websiteValueField.putClientProperty(
          "Quaqua.TextComponent.showPopup", Boolean.FALSE);
      websiteValueField.setEditable(false);
      websiteValueField.setText(AppProperties.getInstance().getWebsite());
      websiteValueField.setName("websiteValueTextField");
    }
    return websiteValueField;
  }

  private JLabel getOperatingSystemLabel() {
    if (operatingSystemLabel == null) {
      operatingSystemLabel = new JLabel(
          AboutMessages.getMessage("about.operating_system_label"));
      operatingSystemLabel.setName("operatingSystemLabel");
    }
    return operatingSystemLabel;
  }
  
  private EnhancedJTextField getOperatingSystemValueField() {
    if (operatingSystemValueField == null) {
      operatingSystemValueField = new EnhancedJTextField(true);
      operatingSystemValueField.putClientProperty(
          "Quaqua.TextComponent.showPopup", Boolean.FALSE);
      operatingSystemValueField.setEditable(false);
      // Shown as "<OS name>, <OS version>", as SystemInfo reports them.
      String osValue = String.format("%s, %s", SystemInfo.getOS(), 
          SystemInfo.getOSVersion());
      operatingSystemValueField.setText(osValue);
      operatingSystemValueField.setName("operatingSystemValueTextField");
    }
    return operatingSystemValueField;
  }
  
  private JLabel getJreVersionLabel() {
    if (jreVersionLabel == null) {
      jreVersionLabel = new JLabel(
          AboutMessages.getMessage("about.jre_version_label"));
      jreVersionLabel.setName("jreVersionLabel:"); 
    }
    return jreVersionLabel;
  }
  
  private EnhancedJTextField getJreVersionValueField() {
    if (jreVersionValueField == null) {
      jreVersionValueField = new EnhancedJTextField(true);
      jreVersionValueField.putClientProperty(
          "Quaqua.TextComponent.showPopup", Boolean.FALSE);
      jreVersionValueField.setEditable(false);
      jreVersionValueField.setText(SystemInfo.getJavaVersion());
      jreVersionValueField.setName("jreVersionValueTextField");
    }
    return jreVersionValueField;
  }
  
  private JLabel getJreVendorLabel() {
    if (jreVendorLabel == null) {
      jreVendorLabel = new JLabel(
          AboutMessages.getMessage("about.jre_vendor_label"));
      jreVendorLabel.setName("jreVendorLabel");
    }
    return jreVendorLabel;
  }
  
  private EnhancedJTextField getJreVendorValueField() {
    if (jreVendorValueField == null) {
      jreVendorValueField = new EnhancedJTextField(true);
      jreVendorValueField.putClientProperty(
          "Quaqua.TextComponent.showPopup", Boolean.FALSE);
      jreVendorValueField.setEditable(false);
      jreVendorValueField.setText(SystemInfo.getJavaVendor());
      jreVendorValueField.setName("jreVendorValueTextField");
    }
    return jreVendorValueField;
  }

  private JLabel getJreHomeLabel() {
    if (jreHomeLabel == null) {
      jreHomeLabel = new JLabel(
          AboutMessages.getMessage("about.jre_home_label"));
      jreHomeLabel.setName("jreHomeLabel");
    }
    return jreHomeLabel;
  }
  
  private EnhancedJTextField getJreHomeValueField() {
    if (jreHomeValueField == null) {
      jreHomeValueField = new EnhancedJTextField(true);
      jreHomeValueField.putClientProperty(
          "Quaqua.TextComponent.showPopup", Boolean.FALSE);
      jreHomeValueField.setEditable(false);
      jreHomeValueField.setText(SystemUtils.getJavaHome());
      jreHomeValueField.setName("jreHomeValueTextField");
    }
    return jreHomeValueField;
  }
  
  private JLabel getLocaleLabel() {
    if (localeLabel == null) {
      localeLabel = new JLabel(
          AboutMessages.getMessage("about.locale_label"));
      localeLabel.setName("localeLabel");
    }
    return localeLabel;
  }
  
  private EnhancedJTextField getLocaleValueField() {
    if (localeValueField == null) {
      localeValueField = new EnhancedJTextField(true);
      localeValueField.putClientProperty(
          "Quaqua.TextComponent.showPopup", Boolean.FALSE);
      localeValueField.setEditable(false);
      String localeValue = String.format("%s (%s)", 
          Locale.getDefault().getDisplayLanguage(),
          Locale.getDefault().getDisplayCountry());
      localeValue = SystemUtils.getLocaleName();
      // The field shows SystemUtils.getLocaleName(), which is the same text the copy action writes
      // on its locale line.
      localeValueField.setText(localeValue);
      localeValueField.setName("localeValueTextField");
    }
    return localeValueField;
  }
  
  private JButton getCopyButton() {
    if (copyButton == null) {
      copyButton = new JButton(
          AboutMessages.getMessage("about.copy_button"));
      copyButton.setToolTipText(
          AboutMessages.getMessage("about.copy_button_tooltip"));
      copyButton.setIcon(Icons.getCopyIcon());
      copyButton.setName("copyButton");
      // The dialog itself is the listener for both buttons; actionPerformed tells them apart by
      // event source.
      copyButton.addActionListener(this);
    }
    return copyButton;
  }
  
  private JPanel getCreditsPanel() {
    
    if (creditsPanel == null) {
      creditsPanel = new JPanel();
      creditsPanel.setName("creditsPanel");
      creditsPanel.setLayout(new MigLayout("", "[grow]", "[][grow]"));
      creditsPanel.add(getInfoLabel(), "cell 0 0");
      creditsPanel.add(getCreditsTableScrollPane(), "cell 0 1,grow");
    }
    
    return creditsPanel;
  }
  
  private StyledLabel getInfoLabel() {
    if (infoLabel == null) {
      infoLabel = new StyledLabel();
      // The message is expected to contain a %s placeholder, which receives the application name.
      infoLabel.setText(String.format(
          AboutMessages.getMessage("about.credits_info_text"), 
          AppProperties.getInstance().getAppName()));
      
      // indexOf finds only the first occurrence of the name, so only that occurrence is bolded.
      // For example, if the name "Foo" starts at index 12, characters 12 to 14 become bold. This
      // relies on the formatted text actually containing the name.
      int startPos = infoLabel.getText().indexOf(
          AppProperties.getInstance().getAppName()
          );
      int length = AppProperties.getInstance().getAppName().length();
      StyleRange boldStyle = new StyleRange(startPos, length, Font.BOLD);
      infoLabel.addStyleRange(boldStyle);
      infoLabel.setName("infoLabel");
    }
    return infoLabel;
  }

  private JScrollPane getCreditsTableScrollPane() {
    if (creditsTableScrollPane == null) {
      creditsTableScrollPane = new JScrollPane();
      creditsTableScrollPane.setName("creditsTableScrollPane");
      creditsTableScrollPane.setViewportView(getCreditsTable());
    }
    return creditsTableScrollPane;
  }

  /**
   * The table is for display only: it cannot be edited, sorted or selected, and its viewport is
   * sized for 6 rows.
   */
  private JXTable getCreditsTable() {
    if (creditsTable == null) {
      creditsTable = new JXTable();
      creditsTable.setEditable(false);
      creditsTable.setColumnMargin(2);
      creditsTable.setSortable(false);
      creditsTable.setVisibleRowCount(6);
      creditsTable.setName("creditsTable");
      creditsTable.setRowSelectionAllowed(false);
      creditsTable.setCellSelectionEnabled(false);
      
      // Set the table model and cell renderers.
      CreditsTableModel tableModel = new CreditsTableModel();
      creditsTable.setModel(tableModel);
      // The name and link columns are packed with a margin of 5; the description column is packed
      // with a margin of 1 and capped at 300 pixels of preferred width.
      creditsTable.packColumn(CreditsTableModel.NAME_COLUMN, 5);
      creditsTable.packColumn(CreditsTableModel.DESCRIPTION_COLUMN, 
          1, 300);
      creditsTable.packColumn(CreditsTableModel.LINK_COLUMN, 5);

      TableColumn nameColumn = 
          creditsTable.getColumn(CreditsTableModel.NAME_COLUMN);
      // Capping the name and link columns at their packed width means any extra table width goes
      // only to the description column.
      nameColumn.setMaxWidth(nameColumn.getPreferredWidth());
      
      TableColumn descriptionColumn = 
          creditsTable.getColumn(CreditsTableModel.DESCRIPTION_COLUMN);
      descriptionColumn.setCellRenderer(new DescriptionCellRenderer());
      
      TableColumn linkColumn = 
        creditsTable.getColumn(CreditsTableModel.LINK_COLUMN);
      linkColumn.setMaxWidth(linkColumn.getPreferredWidth());
      // With horizontal scrolling on, content wider than the viewport scrolls instead of being
      // squeezed into the visible width.
      creditsTable.setHorizontalScrollEnabled(true);

      // Disable column re-ordering
      creditsTable.getTableHeader().setReorderingAllowed(false);
    }
    return creditsTable;
  }

  private JPanel getButtonPanel() {
    if (buttonPanel == null) {
      buttonPanel = new JPanel();
      buttonPanel.setName("buttonPanel");
      buttonPanel.setLayout(new MigLayout("", "[grow, fill]", "[]"));
      // "tag cancel" lets MigLayout place the button according to the platform's button order,
      // "growx 0,growy 0" keeps it at its natural size, and "sg 1" puts it in a size group.
      buttonPanel.add(getCloseButton(), 
          "tag cancel,cell 0 0,growx 0,growy 0, sg 1");
    }
    return buttonPanel;
  }
  
  private JButton getCloseButton() {
    if (closeButton == null) {
      closeButton = new JButton(AboutMessages.getMessage("about.close_button"));
      closeButton.setName("closeButton");
      closeButton.addActionListener(this);
    }
    return closeButton;
  }

  /**
   * Both sources are compared against the getters; since the constructor has already built the
   * buttons, these calls return the existing instances and create nothing new.
   */
  public void actionPerformed(ActionEvent ae) {
    logger.debug(String.format("Action Event: %s", ae));
    
    if (ae.getSource().equals(getCloseButton())) {
      setVisible(false);
      dispose();
    }
    else if (ae.getSource().equals(getCopyButton())) {
      // The summary reuses the dialog's own label message keys. It starts with a LONG date and
      // time in the default locale, then build, OS, JRE version, vendor and home, and finally
      // locale. The build value is read from the field, while the other values come directly from
      // SystemUtils. The last line has no trailing separator.
      DateFormat df = DateFormat.getDateTimeInstance(
          DateFormat.LONG, DateFormat.LONG);
      StringBuilder sb = new StringBuilder();
      sb.append(AboutMessages.getMessage("about.date_copied_label") + " " + 
          df.format(new Date()) + lineSeparator);
      sb.append(AboutMessages.getMessage("about.build_label") + " " + 
          getBuildValueField().getText() + lineSeparator);
      sb.append(AboutMessages.getMessage("about.operating_system_label") + " " + 
          SystemUtils.getOsDescription() + lineSeparator);  
      sb.append(AboutMessages.getMessage("about.jre_version_label") + 
          " " + SystemUtils.getJavaVersion() + lineSeparator);
      sb.append(AboutMessages.getMessage("about.jre_vendor_label") + 
          " " + SystemUtils.getJavaVendor() + lineSeparator);
      sb.append(AboutMessages.getMessage("about.jre_home_label") + 
          " " + SystemUtils.getJavaHome() + lineSeparator);
      sb.append(AboutMessages.getMessage("about.locale_label") +
          " " + SystemUtils.getLocaleName());
      
      String aboutString = sb.toString();
      logger.debug("About String:" + lineSeparator + aboutString);
      Toolkit tk = Toolkit.getDefaultToolkit();
      Clipboard cb = tk.getSystemClipboard();
      StringSelection contents = new StringSelection (aboutString);
      // A null owner means nothing is notified when some other program later replaces the
      // clipboard contents.
      cb.setContents(contents, null);
    }
  }
  
  /**
   * Sets each description cell's tooltip to its full text, so a description wider than its column
   * can still be read on hover. The renderer component is reused for every cell, so the tooltip is
   * set again on each call.
   */
  final class DescriptionCellRenderer extends DefaultTableCellRenderer {
    public Component getTableCellRendererComponent(JTable table, Object value, 
        boolean isSelected, boolean hasFocus, int row, int column) {
      
      JLabel component = 
        (JLabel) super.getTableCellRendererComponent(table, value, 
            isSelected, hasFocus, row, column);
      component.setToolTipText(component.getText());
      return component;
    }
  }
}
