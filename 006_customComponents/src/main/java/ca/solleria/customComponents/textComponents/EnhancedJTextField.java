package ca.solleria.customComponents.textComponents;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.JTextField;

/**
 * Creates a text field that inherits all of JTextField but with a few touch
 * ups.
 * 
 * If optional parameters are set to true:
 * 
 * Right click functionality -- adds a right click menu to the text field with
 * common text functions on it.
 * 
 * Required field -- sets the text field to a background colour.
 * 
 * Enable beep -- controls whether to perform a DING! noise when characters are
 * entered into an at maximumCharacter limit text-field
 * 
 * Cursor -- be default the text file will display a text I-beam cursor.
 * 
 */
public class EnhancedJTextField extends JTextField {

	/** Required for serialization. Unique identifier */
	private static final long serialVersionUID = 2015987045460630895L;

	/** Default colour to set when a field is required */
	private static Color requiredFieldBackgroundColour = new Color(255, 255, 224);

	/** Flag indicating no maximum number of characters limit is set */
	public static final int NO_CHAR_LIMIT = -1;

	/** The maximum number of characters the user is allowed to enter into the field */
	private int maxNumChar = -1;

	/** Set to true to add a right click menu to the text field with default text functions on */
	private boolean rightClickFunctionality = false;

	/** Set to true to perform a DING! noise when characters are entered into an at maximumCharacter limit text-field */
	private boolean enableBeep = false;

	/** Set to true to make this required field, false to make it optional */
	private boolean required = false;

	/** The right click handler (only required if right click functionality is wanted */
	private RightClickHandler rightClickHandler = new RightClickHandler();

	/**
	 * Creates an enhanced text file with a variety of possible parameters. If
	 * parameters have no logical 'default,' broad defaults will set to means
	 * that there is no character limit, no right click functionality, the field
	 * is not required, and the field will not perform a beep if an extra
	 * character is typed after the character limit has been reached.
	 * 
	 * 
	 * @param rightClickFunctionality
	 *            Set to true to add a right click menu to the text field with
	 *            default text functions on
	 */
	public EnhancedJTextField(boolean rightClickFunctionality) {
		// With NO_CHAR_LIMIT no TextLimiter is installed, so the field keeps its default document
		// and stays unbounded.
		this(NO_CHAR_LIMIT, rightClickFunctionality, false, false);
	}

	/**
	 * Creates an enhanced text file with a variety of possible parameters If
	 * parameters have no logical 'default,' broad defaults will set to means
	 * that there is no character limit, no right click functionality, the field
	 * is not required, and the field will not perform a beep if an extra
	 * character is typed after the maximumCharacter limit has been reached.
	 * 
	 * 
	 * @param maxNumChar
	 *            The maximum number of characters the user is allowed to enter
	 *            into the field
	 * @param rightClickFunctionality
	 *            Set to true to add a right click menu to the text field with
	 *            default text functions on
	 */
	public EnhancedJTextField(int maxNumChar, boolean rightClickFunctionality) {
		// The limit applies only when maxNumChar is zero or more; required and beep both default
		// to false.
		this(maxNumChar, rightClickFunctionality, false, false);
	}

	/**
	 * Creates an enhanced text file with a variety of possible parameters. If
	 * parameters have no logical 'default,' broad defaults will set to means
	 * that there is no character limit, no right click functionality, the field
	 * is not required, and the field will not perform a beep if an extra
	 * character is typed after the maximumCharacter limit has been reached.
	 * 
	 * 
	 * @param maxNumChar
	 *            The maximum number of characters the user is allowed to enter
	 *            into the field
	 * @param rightClickFunctionality
	 *            Set to true to add a right click menu to the text field with
	 *            default text functions on
	 * @param enableBeep
	 *            Set to true to perform a DING! noise when characters are
	 *            entered into an at maximumCharacter limit text-field
	 * @param required
	 *            Set to true to make this required field, false to make it
	 *            optional
	 */
	public EnhancedJTextField(int maxNumChar, boolean rightClickFunctionality, boolean required, boolean enableBeep) {
		// Fields are assigned before setCharacterLimit runs because that method reads maxNumChar and
		// enableBeep.
		this.maxNumChar = maxNumChar;
		this.enableBeep = enableBeep;
		this.rightClickFunctionality = rightClickFunctionality;
		this.required = required;
		// The shared static colour may have been set to null through the setter; in that case a
		// required field keeps its normal background.
		if (this.required && requiredFieldBackgroundColour != null) {
			setBackground(requiredFieldBackgroundColour);
		}
		this.setCursor(new Cursor(Cursor.TEXT_CURSOR));
		// A limit of 0 is accepted and produces a field that rejects every insertion.
		setCharacterLimit();
		// The listener is attached only when the flag is on; the handler itself is always created.
		if (this.rightClickFunctionality) {
			addRightClickFunctionality();
		}

	}

	/**
	 * Returns the default colour for a required field
	 * 
	 * @return the requiredFieldBackgroundColour
	 */
	public static Color getRequiredFieldBackgroundColour() {
		// This colour is static, so it is shared by every field and only read when a field is
		// constructed.
		return requiredFieldBackgroundColour;
	}

	/**
	 * Sets the default colour for a required field
	 * 
	 * @param requiredFieldBackgroundColour
	 *            the requiredFieldBackgroundColour to set
	 */
	public static void setRequiredFieldBackgroundColour(Color requiredFieldBackgroundColour) {
		// A change here affects only fields built afterwards; existing required fields keep the
		// colour they were given.
		EnhancedJTextField.requiredFieldBackgroundColour = requiredFieldBackgroundColour;
	}

	/**
	 * Sets a character limit on the text field. If the maximum number of
	 * characters is not negative, a document limiting the text to that many
	 * characters is installed, beeping on overflow when the beep is enabled.
	 */
	private void setCharacterLimit() {
		// Any value of 0 or more installs a new TextLimiter document in place of the old one and
		// moves the current text into it (text past the new limit is rejected whole, as the limiter
		// does). Values below 0 put a plain document, with the text, in place of a limiter.
		String text = getText();
		if (maxNumChar > NO_CHAR_LIMIT) {
			// The true argument strips line breaks from inserted text, which suits a single-line
			// field.
			TextLimiter textLimiter = new TextLimiter(maxNumChar, true, enableBeep);
			setDocument(textLimiter);
			setText(text);
		} else if (getDocument() instanceof TextLimiter) {
			setDocument(createDefaultModel());
			setText(text);
		}
	}

	/**
	 * Enables the right click functionality on the text field. The right click
	 * menu contains standard cut/copy/paste options
	 */
	private void addRightClickFunctionality() {
		// This runs only from the constructor, so the listener is added once.
		addMouseListener(rightClickHandler);
	}

	/**
	 * Overrides the JTextFeild setText() method, this set method text and sets
	 * the caret to the front of the text.
	 * 
	 * @param text
	 *            The text to set in the text field
	 */
	@Override
	public void setText(String text) {
		super.setText(text);
		// Moving the caret to 0 shows long text from its start rather than its end.
		setCaretPosition(0);
	}

	/**
	 * Returns the maximum number of characters for this text field
	 * 
	 * @return The maximum number of characters for this text field
	 */
	public int getMaxNumChar() {
		return maxNumChar;
	}

	/**
	 * Sets the maximum number of characters for this text field
	 * 
	 * @param maxNumChar
	 *            The maximum number of characters for this text field
	 */

	public void setMaxNumChar(int maxNumChar) {
		// Setting a negative value after a limit was installed removes that limit.
		this.maxNumChar = maxNumChar;
		setCharacterLimit();
	}

	/**
	 * Returns whether the text field plays the beep sound when input is entered
	 * when the document is full.
	 * 
	 * @return true the system plays a Beep, false otherwise
	 */
	public boolean isEnableBeep() {
		return enableBeep;
	}

	/**
	 * Sets if the text field plays the beep sound when input is entered when
	 * the document is full.
	 * 
	 * @param enableBeep
	 *            If true the system plays a Beep when input is entered into the
	 *            document and the document is full, otherwise nothing happens
	 */
	public void setEnableBeep(boolean enableBeep) {
		// Re-running the limit setup rebuilds the document, keeping its text, so the new beep
		// setting takes effect.
		this.enableBeep = enableBeep;
		setCharacterLimit();
	}

	/**
	 * Returns whether the text field has right click functionality
	 * 
	 * @return true the text field has right click functionality, false
	 *         otherwise
	 */

	public boolean hasRightClickFunctionality() {
		return rightClickFunctionality;
	}

	/**
	 * Sets if the text field has right click functionality. Right click
	 * functionality causes a popup menu to appear when the user right clicks in
	 * the field. The menu contains standard cut/copy/paste options
	 * 
	 * @param rightClickFunctionality
	 *            If true the text field has right click functionality, false
	 *            otherwise
	 */
	public void setRightClickFunctionality(boolean rightClickFunctionality) {
		this.rightClickFunctionality = rightClickFunctionality;
		// addMouseListener does not check for duplicates, so the handler is removed before it is
		// added and stays registered once.
		if (this.rightClickFunctionality) {
			removeMouseListener(rightClickHandler);
			addMouseListener(rightClickHandler);
		} else {
			removeMouseListener(rightClickHandler);
		}
	}

	/**
	 * Returns whether the text field is required
	 * 
	 * @return true if the text field is required, false otherwise
	 */
	public boolean isRequired() {
		return required;
	}

	/**
	 * Sets if the text field is required. Setting this field does not modify
	 * the text field. It only modifies the internal flag. To display a colour
	 * to indicate a required field, call Enhanced TextField.setBackGround(Color
	 * colour), with whatever colour you want for a required field...pale yellow
	 * might be nice.
	 * 
	 * @param required
	 *            If true the text field is required, false if it is optional
	 */
	public void setRequired(boolean required) {
		// Only the flag changes; the background set in the constructor is neither applied nor
		// removed here.
		this.required = required;

	}

}
