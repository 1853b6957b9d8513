/*
 * Tests EnhancedJTextField's right-click menu and its character limit. The menu tests show a field
 * on the event thread, find its RightClickHandler among the mouse listeners, fire a button-3 click
 * and pick menu items by component name. The limiter tests insert straight into the document of a
 * field that is never shown.
 */
package ca.solleria.customComponents.textComponents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Runs under a display (Xvfb in CI): the right-click menu shows on a visible field.
 */
class EnhancedJTextFieldTest {

	@Test
	void rightClickMenuCutsAndPastesSelectedText() throws Exception {
		onShownField(field -> {
			field.setText("Hello World");
			// Offsets 5 to 11 select " World", so cutting leaves "Hello", and pasting it back at
			// offset 0 gives " WorldHello".
			field.select(5, 11);
			clickMenuItem(field, "cutMenuItem");
			assertEquals("Hello", field.getText());

			field.setCaretPosition(0);
			clickMenuItem(field, "pasteMenuItem");
			assertEquals(" WorldHello", field.getText());
		});
	}

	@Test
	void menuOffersOnlyWhatTheFieldAllows() throws Exception {
		onShownField(field -> {
			field.setText("abc");
			rightClick(field);
			RightClickHandler handler = handlerOf(field);
			// Just after setText nothing is selected, so cut is expected to be off, and undo is
			// expected to be off as well.
			assertFalse(item(handler, "cutMenuItem").isEnabled());
			assertFalse(item(handler, "undoMenuItem").isEnabled());
			assertTrue(item(handler, "selectAllMenuItem").isEnabled());
			// Hides the popup that rightClick opened before the frame is disposed.
			handler.getPopupMenu().setVisible(false);
		});
	}

	@Test
	void menuKeepsItemsAndIconsTheCallerSet() throws Exception {
		onShownField(field -> {
			RightClickHandler handler = handlerOf(field);
			JMenuItem extra = new JMenuItem("Extra");
			extra.setName("extraMenuItem");
			handler.getPopupMenu().add(extra);
			Icon icon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
			handler.setCutIcon(icon);
			rightClick(field);
			// assertSame checks that the very same item and icon objects are still in the menu
			// after it has been shown.
			assertSame(extra, item(handler, "extraMenuItem"));
			assertSame(icon, item(handler, "cutMenuItem").getIcon());
			handler.getPopupMenu().setVisible(false);
		});
	}

	@Test
	void textLimiterRejectsAWholeInsertPastItsLimit() throws Exception {
		EnhancedJTextField field = new EnhancedJTextField(5, false);
		field.setText("abc");
		// "abc" plus "def" is 6 characters against a limit of 5, so the whole insert is expected
		// to be refused rather than cut down to "de".
		field.getDocument().insertString(3, "def", null);
		assertEquals("abc", field.getText());
		// The carriage return and line feed are expected to be dropped, leaving "de", which brings
		// the text to exactly 5 characters.
		field.getDocument().insertString(3, "d\r\ne", null);
		assertEquals("abcde", field.getText());
	}

	@Test
	void changingBeepOrLimitKeepsTheText() {
		EnhancedJTextField field = new EnhancedJTextField(10, false);
		field.setText("49.2827");
		field.setEnableBeep(true);
		assertEquals("49.2827", field.getText());
		field.setMaxNumChar(8);
		assertEquals("49.2827", field.getText());
	}

	/**
	 * Runs the code on the event thread with a right-click field shown in a frame.
	 */
	private static void onShownField(Consumer<EnhancedJTextField> code) throws Exception {
		// invokeAndWait rethrows a failed assertion from the event thread wrapped in
		// InvocationTargetException, so the test still fails.
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			EnhancedJTextField field = new EnhancedJTextField(true);
			frame.add(field);
			frame.pack();
			frame.setVisible(true);
			try {
				code.accept(field);
			} finally {
				// Disposing in finally closes the window even when an assertion in the code fails.
				frame.dispose();
			}
		});
	}

	private static void clickMenuItem(EnhancedJTextField field, String name) {
		rightClick(field);
		RightClickHandler handler = handlerOf(field);
		JMenuItem menuItem = item(handler, name);
		assertTrue(menuItem.isEnabled(), name);
		menuItem.doClick();
		handler.getPopupMenu().setVisible(false);
	}

	private static void rightClick(EnhancedJTextField field) {
		field.dispatchEvent(new MouseEvent(field, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
				MouseEvent.BUTTON3_MASK, 5, 5, 1, false, MouseEvent.BUTTON3));
	}

	private static RightClickHandler handlerOf(EnhancedJTextField field) {
		for (Object listener : field.getMouseListeners()) {
			if (listener instanceof RightClickHandler) {
				return (RightClickHandler) listener;
			}
		}
		throw new AssertionError("no right-click handler");
	}

	private static JMenuItem item(RightClickHandler handler, String name) {
		// Returns the first popup component with that name, cast to JMenuItem; if none is found,
		// the test fails.
		for (Component component : handler.getPopupMenu().getComponents()) {
			if (name.equals(component.getName())) {
				return (JMenuItem) component;
			}
		}
		throw new AssertionError("no menu item " + name);
	}
}
