package ca.solleria.customComponents.textComponents;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

/**
 * A document that keeps its text within a maximum number of characters. Line
 * breaks in inserted text can be stripped, and a beep can be played when an
 * insertion would exceed the limit.
 */
public class TextLimiter extends DefaultStyledDocument {
	private static final long serialVersionUID = -3559267020136337813L;
	/**
	 * The -1 default is always overwritten by the constructor; a negative limit rejects every
	 * insertion.
	 */
	private int maxChar = -1;
	private boolean stripReturns = true;
	private boolean enableBeep = false;

	public TextLimiter(int maxChar, boolean stripReturns) {
		this(maxChar, stripReturns, false);
	}

	public TextLimiter(int maxChar, boolean stripReturns, boolean enableBeep) {
		super();
		this.maxChar = maxChar;
		this.stripReturns = stripReturns;
		this.enableBeep = enableBeep;
	}

	public void insertString(int offset, String string, AttributeSet attributes) throws BadLocationException {
		String text;
		if (stripReturns) {
			// Line breaks are stripped before the length check, so a pasted "ab\r\ncd" counts as 4
			// characters.
			text = stripNewLine(string);
		} else {
			text = string;
		}
		// An insertion that would exceed the limit is rejected whole, not truncated; with a limit
		// of 5 and 3 characters present, a 3-character paste is refused.
		if ((getLength() + text.length()) <= maxChar) {
			super.insertString(offset, text, attributes);
		} else if (enableBeep) {
			Toolkit.getDefaultToolkit().beep();
		}
	}

	private static String stripNewLine(String string) {
		// \r\n is matched first so a Windows line break is removed as one unit.
		string = string.replaceAll("\\r\\n|\\n|\\r", "");
		return string;
	}
}
