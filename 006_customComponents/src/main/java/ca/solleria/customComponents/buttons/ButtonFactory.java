package ca.solleria.customComponents.buttons;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * This class generates a series of standard buttons. By generating them using
 * this class, less code is needed for the Dialog classes (less programmer
 * bandwidth, yay!). Methods that accept a name and tool tip as a parameter also
 * include a method that doesn't accept either parameter for times when the
 * caller isn't interested in setting the name or tool tip.
 * 
 */
public class ButtonFactory {

	/** Name of the image to use for the Copy icon */
	private static final String COPY_IMAGE = "/img/page_copy.png";

	/**
	 * Creates a standard OK button.
	 * 
	 * @param name
	 *            The name to give to the OK button. If null, no name is set
	 * @param toolTipText
	 *            The tooltip text to set on the button. If null, no tooltip is
	 *            set.
	 * @return The OK button
	 */
	public static JButton createOKButton(String name, String toolTipText) {
		// The label comes from the Messages bundle, so the visible text changes with locale; tests
		// and lookups should rely on the name set below, not on this text.
		JButton okButton = new JButton(Messages.getString("ButtonFactory.OK")); //$NON-NLS-1$
		// A null name leaves the Swing default untouched, which lets the no-argument overload pass
		// null for both values.
		if (name != null) {
			okButton.setName(name);
		}
		if (toolTipText != null) {
			okButton.setToolTipText(toolTipText);
		}
		return okButton;
	}

	/**
	 * Creates a standard OK button with no name and no tool tip
	 * 
	 * @return The OK button
	 */
	public static JButton createOKButton() {
		// Both arguments are null, so the button keeps the default Swing name and has no tool tip.
		return createOKButton(null, null);
	}

	/**
	 * Creates a standard cancel button.
	 * 
	 * @param name
	 *            The name to give to the cancel button. If null, no name is set
	 * @param toolTipText
	 *            The tooltip text to set on the button. If null, no tooltip is
	 *            set.
	 * @return The cancel button
	 */
	public static JButton createCancelButton(String name, String toolTipText) {
		// The label is localized through Messages, like every button here; the name and tool tip
		// are optional and only applied when non-null.
		JButton cancelButton = new JButton(Messages.getString("ButtonFactory.Cancel")); //$NON-NLS-1$
		if (name != null) {
			cancelButton.setName(name);
		}
		if (toolTipText != null) {
			cancelButton.setToolTipText(toolTipText);
		}
		return cancelButton;
	}

	/**
	 * Creates a standard cancel button with no name and no tool tip
	 * 
	 * @return The cancel button
	 */
	public static JButton createCancelButton() {
		return createCancelButton(null, null);
	}

	/**
	 * Creates a standard close button.
	 * 
	 * @param name
	 *            The name to give to the close button. If null, no name is set
	 * @param toolTipText
	 *            The tooltip text to set on the button. If null, no tooltip is
	 *            set.
	 * @return The close button
	 */
	public static JButton createCloseButton(String name, String toolTipText) {
		// Same pattern as the OK and Cancel buttons, with only the message key differing.
		JButton closeButton = new JButton(Messages.getString("ButtonFactory.Close")); //$NON-NLS-1$
		if (name != null) {
			closeButton.setName(name);
		}
		if (toolTipText != null) {
			closeButton.setToolTipText(toolTipText);
		}
		return closeButton;
	}

	/**
	 * Creates a standard close button with no name and no tool tip
	 * 
	 * @return The close button
	 */
	public static JButton createCloseButton() {
		return createCloseButton(null, null);
	}

	/**
	 * Creates a standard exit button.
	 * 
	 * @param name
	 *            The name to give to the exit button. If null, no name is set
	 * @param toolTipText
	 *            The tooltip text to set on the button. If null, no tooltip is
	 *            set.
	 * @return The exit button
	 */
	public static JButton createExitButton(String name, String toolTipText) {
		// The Exit label is looked up from the message bundle; nothing here attaches an action, so
		// callers wire behaviour themselves.
		JButton exitButton = new JButton(Messages.getString("ButtonFactory.Exit")); //$NON-NLS-1$
		if (name != null) {
			exitButton.setName(name);
		}
		if (toolTipText != null) {
			exitButton.setToolTipText(toolTipText);
		}
		return exitButton;
	}

	/**
	 * Creates a standard exit button with no name and no tool tip
	 * 
	 * @return The exit button
	 */
	public static JButton createExitButton() {
		return createExitButton(null, null);
	}

	/**
	 * Creates a standard yes button.
	 * 
	 * @param name
	 *            The name to give to the yes button. If null, no name is set
	 * @param toolTipText
	 *            The tooltip text to set on the button. If null, no tooltip is
	 *            set.
	 * @return The yes button
	 */
	public static JButton createYesButton(String name, String toolTipText) {
		// Yes and No buttons follow the same null-skipping rule for name and tool tip.
		JButton yesButton = new JButton(Messages.getString("ButtonFactory.Yes")); //$NON-NLS-1$

		if (name != null) {
			yesButton.setName(name);
		}
		if (toolTipText != null) {
			yesButton.setToolTipText(toolTipText);
		}
		return yesButton;
	}

	/**
	 * Creates a standard yes button with no name and no tool tip
	 * 
	 * @return The yes button
	 */
	public static JButton createYesButton() {
		return createYesButton(null, null);
	}

	/**
	 * Creates a standard no button.
	 * 
	 * @param name
	 *            The name to give to the no button. If null, no name is set
	 * @param toolTipText
	 *            The tooltip text to set on the button. If null, no tooltip is
	 *            set.
	 * @return The no button
	 */
	public static JButton createNoButton(String name, String toolTipText) {
		JButton noButton = new JButton(Messages.getString("ButtonFactory.No")); //$NON-NLS-1$

		if (name != null) {
			noButton.setName(name);
		}
		if (toolTipText != null) {
			noButton.setToolTipText(toolTipText);
		}
		return noButton;
	}

	/**
	 * Creates a standard no button with no name and no tool tip
	 * 
	 * @return The no button
	 */
	public static JButton createNoButton() {
		return createNoButton(null, null);
	}

	/**
	 * Creates a standard help button.
	 * 
	 * @param name
	 *            The name to give to the help button. If null, no name is set
	 * @param toolTipText
	 *            The tooltip text to set on the button. If null, no tooltip is
	 *            set.
	 * @return The help button
	 */
	public static JButton createHelpButton(String name, String toolTipText) {
		// The Help button gets no listener here; the caller must add one.
		JButton helpButton = new JButton(Messages.getString("ButtonFactory.Help")); //$NON-NLS-1$
		if (name != null) {
			helpButton.setName(name);
		}
		if (toolTipText != null) {
			helpButton.setToolTipText(toolTipText);
		}
		return helpButton;
	}

	/**
	 * Creates a standard help button with no name and no tool tip
	 * 
	 * @return The help button
	 */
	public static JButton createHelpButton() {
		return createHelpButton(null, null);
	}

	/**
	 * Creates a standard message copy button.
	 * 
	 * @param name
	 *            The name to give to the copy button. If null, no name is set
	 * @param toolTipText
	 *            The tooltip text to set on the button. If null, no tooltip is
	 *            set.
	 * @param includeIcon
	 *            Whether to include the copy icon on the button
	 * @return The Copy button
	 */
	public static JButton createCopyButton(String name, String toolTipText, boolean includeIcon) {
		// The copy label is localized; the icon is optional and added after the text, so the
		// button shows both when includeIcon is true.
		JButton copyButton = new JButton(Messages.getString("ButtonFactory.Copy")); //$NON-NLS-1$
		if (name != null) {
			copyButton.setName(name);
		}
		if (toolTipText != null) {
			copyButton.setToolTipText(toolTipText);
		}
		// getResource looks up the classpath path in COPY_IMAGE; if that resource is absent, the
		// ImageIcon constructor is handed null and this call fails, unlike the guarded icon loads
		// in RightClickHandler.
		if (includeIcon) {
			copyButton.setIcon(new ImageIcon(ButtonFactory.class.getResource(COPY_IMAGE)));
		}
		return copyButton;
	}

	/**
	 * Creates a standard message copy button with no name, no tool tip, and no
	 * icon.
	 * 
	 * @return The copy button
	 */
	public static JButton createCopyButton() {
		// includeIcon is false here, so this overload never touches the image resource.
		return createCopyButton(null, null, false);
	}

}
