package ca.solleria.customComponents.textComponents;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/**
 * Handles Cut, Copy, Paste, and Undo in text-entry fields.
 * 
 * Optional functionality (not implemented).
 * 
 * - Functionality to prevent a user from pasting something that exceeds the
 * length of the maximum allowed string for a particular document. This will
 * require more work with the document to see how many characters are allowed at
 * the point of entry, how many are currently selected, and truncating the paste
 * from there.
 * 
 * - Functionality that causes a "DING!" sound to play when someone is trying to
 * enter more text than what is allowed to be entered into the text document.
 * 
 * 
 */
public class RightClickHandler extends MouseAdapter{
	private static final String UNDO_IMG = "/img/arrow_undo.png";

	private static final String CUT_IMG = "/img/cut.png";
	private static final String COPY_IMAGE = "/img/page_copy.png";
	private static final String PASTE_IMAGE = "/img/paste_plain.png";
	private static final String DELETE_IMG = "/img/delete.png";
	private static final String SELECT_ALL_IMG = "/img/textfield_rename.png";

	/**
	 * The shortcut mask is read from the platform toolkit once, when the class loads.
	 */
	private static final int MENU_SHORTCUT_KEY_MASK = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

	/**
	 * These constants tag the last menu action; only Cut, Paste and Delete make Undo available.
	 */
	private static final int UNDO_ACTION = 0;
	private static final int CUT_ACTION = UNDO_ACTION + 1;
	private static final int COPY_ACTION = CUT_ACTION + 1;
	private static final int PASTE_ACTION = COPY_ACTION + 1;
	private static final int SELECT_ALL_ACTION = PASTE_ACTION + 1;
	private static final int DELETE_ACTION = SELECT_ALL_ACTION + 1;

	private JPopupMenu popupMenu;
	private JMenuItem undoItem;
	private JMenuItem cutItem;
	private JMenuItem copyItem;
	private JMenuItem pasteItem;
	private JMenuItem deleteItem;
	private JMenuItem selectAllItem;

	protected JTextComponent textComponent;
	/**
	 * Starting at UNDO_ACTION keeps Undo disabled until a changing action runs.
	 */
	protected int lastAction = UNDO_ACTION;
	/**
	 * Holds the text from before the last Cut, Paste, Delete or Select All; Undo restores the
	 * whole text from it, one level only.
	 */
	String savedString = "";
	private boolean useIcons = true;

	/**
	 * Creates a popup menu containing Cut/Copy/Paste/Select All/Undo/Delete
	 * menu items. Icons are used on the menu items.
	 */
	public RightClickHandler() {
		this(true);
	}

	/**
	 * @param useIcon
	 *            True if you want icons used on the menu items.
	 */
	public RightClickHandler(boolean useIcon) {
		useIcons = useIcon;
		initPopupMenu();
	}

	/**
	 * Creates the right click menu with associated keystrokes
	 */
	protected void initPopupMenu() {
		// A new popup replaces the old one, so items a caller added through getPopupMenu are lost;
		// right clicks reuse the menu and only refresh which items are enabled.
		popupMenu = new JPopupMenu();
		setUpUndoItem();
		popupMenu.addSeparator();
		setUpCutItem();
		setUpCopyItem();
		setUpPasteItem();
		popupMenu.addSeparator();
		setUpDeleteItem();
		setUpSelectAllItem();
	}

	/**
	 * Sets up the Undo menu item
	 */
	private void setUpUndoItem() {
		Action undoAction = new AbstractAction(Messages.getString("RightClickHandler.UNDO")) { //$NON-NLS-1$
			private static final long serialVersionUID = 863637115848817012L;

			public void actionPerformed(ActionEvent e) {
				lastAction = UNDO_ACTION;
				// Undo replaces the whole text, not just the last edit, and marks the last action
				// as Undo so it cannot be repeated at once.
				textComponent.setText(savedString);
			}
		};
		undoItem = new JMenuItem(undoAction);
		undoItem.setName("undoMenuItem"); //$NON-NLS-1$
		undoItem.setText(Messages.getString("RightClickHandler.UNDO")); //$NON-NLS-1$
		if (useIcons) {
			// Icon load failures are swallowed so the menu still works without images.
			try {
				setUndoIcon(new ImageIcon(getClass().getResource(UNDO_IMG)));
			} catch (Exception ex) {
				// currently no handling for a failure to load the icon
			}
		}
		undoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, MENU_SHORTCUT_KEY_MASK));
		popupMenu.add(undoItem);
	}

	/**
	 * Sets up the cut item on the menu
	 */
	private void setUpCutItem() {
		Action cutAction = new AbstractAction(Messages.getString("RightClickHandler.CUT")) { //$NON-NLS-1$
			private static final long serialVersionUID = 863637115848817012L;

			public void actionPerformed(ActionEvent ae) {
				lastAction = CUT_ACTION;
				// The text is saved before the cut so Undo can restore it.
				savedString = textComponent.getText();
				textComponent.cut();
			}
		};
		cutItem = new JMenuItem(cutAction);
		cutItem.setName("cutMenuItem"); //$NON-NLS-1$
		cutItem.setText(Messages.getString("RightClickHandler.CUT")); //$NON-NLS-1$
		if (useIcons) {
			try {
				setCutIcon(new ImageIcon(getClass().getResource(CUT_IMG)));
			} catch (Exception ex) {
				// currently no handling for a failure to load the icon
			}
		}
		cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, MENU_SHORTCUT_KEY_MASK));
		popupMenu.add(cutItem);
	}

	/**
	 * Sets up the copy item on the menu
	 */
	private void setUpCopyItem() {
		Action copyAction = new AbstractAction(Messages.getString("RightClickHandler.COPY")) { //$NON-NLS-1$
			private static final long serialVersionUID = 1420153689513151078L;

			public void actionPerformed(ActionEvent e) {
				lastAction = COPY_ACTION;
				textComponent.copy();
			}
		};
		copyItem = new JMenuItem(copyAction);
		copyItem.setName("copyMenuItem"); //$NON-NLS-1$
		copyItem.setText(Messages.getString("RightClickHandler.COPY")); //$NON-NLS-1$
		if (useIcons) {
			try {
				setCopyIcon(new ImageIcon(getClass().getResource(COPY_IMAGE)));
			} catch (Exception ex) {
				// currently no handling for a failure to load the icon
			}
		}
		copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, MENU_SHORTCUT_KEY_MASK));
		popupMenu.add(copyItem);
	}

	/**
	 * Sets up the paste item on the menu
	 */
	private void setUpPasteItem() {
		Action pasteAction = new AbstractAction(Messages.getString("RightClickHandler.PASTE")) { //$NON-NLS-1$
			private static final long serialVersionUID = -6133172593546054597L;

			public void actionPerformed(ActionEvent e) {
				lastAction = PASTE_ACTION;
				savedString = textComponent.getText();
				textComponent.paste();
			}
		};
		pasteItem = new JMenuItem(pasteAction);
		pasteItem.setName("pasteMenuItem"); //$NON-NLS-1$
		pasteItem.setText(Messages.getString("RightClickHandler.PASTE")); //$NON-NLS-1$
		if (useIcons) {
			try {
				setPasteIcon(new ImageIcon(getClass().getResource(PASTE_IMAGE)));
			} catch (Exception ex) {
				// currently no handling for a failure to load the icon.
			}
		}
		pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, MENU_SHORTCUT_KEY_MASK));
		popupMenu.add(pasteItem);
	}

	/**
	 * Sets up the delete item on the menu
	 */
	private void setUpDeleteItem() {
		Action deleteAction = new AbstractAction(Messages.getString("RightClickHandler.DELETE")) { //$NON-NLS-1$
			private static final long serialVersionUID = 2781449124773286644L;

			public void actionPerformed(ActionEvent ae) {
				lastAction = DELETE_ACTION;
				// Replacing the selection with an empty string removes only the selected text.
				savedString = textComponent.getText();
				textComponent.replaceSelection(""); //$NON-NLS-1$
			}
		};

		deleteItem = new JMenuItem(deleteAction);
		deleteItem.setName("deleteMenuItem"); //$NON-NLS-1$
		deleteItem.setText(Messages.getString("RightClickHandler.DELETE")); //$NON-NLS-1$
		if (useIcons) {
			try {
				setDeleteIcon(new ImageIcon(getClass().getResource(DELETE_IMG)));
			} catch (Exception ex) {
				// currently no handling for a failure to load the icon.
			}
		}
		// Delete uses the bare Delete key with no modifier, unlike the other shortcuts.
		deleteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		popupMenu.add(deleteItem);
	}

	/**
	 * Sets up the Select All item on the menu
	 */
	private void setUpSelectAllItem() {
		Action selectAllAction = new AbstractAction(Messages.getString("RightClickHandler.SELECT_ALL")) { //$NON-NLS-1$
			private static final long serialVersionUID = -7744300907952180254L;

			public void actionPerformed(ActionEvent ae) {
				lastAction = SELECT_ALL_ACTION;
				// Select All saves the text but sets lastAction to SELECT_ALL_ACTION, which leaves
				// Undo disabled.
				savedString = textComponent.getText();
				textComponent.selectAll();
			}
		};

		selectAllItem = new JMenuItem(selectAllAction);
		selectAllItem.setName("selectAllMenuItem"); //$NON-NLS-1$
		selectAllItem.setText(Messages.getString("RightClickHandler.SELECT_ALL")); //$NON-NLS-1$
		if (useIcons) {
			try {
				setSelectAllIcon(new ImageIcon(getClass().getResource(SELECT_ALL_IMG)));
			} catch (Exception ex) {
				// currently no handling for a failure to load the icon.
			}
		}
		selectAllItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, MENU_SHORTCUT_KEY_MASK));
		popupMenu.add(selectAllItem);
	}

/* (non-Javadoc)
 * This method handles mouse clicks
 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
 */

	public void mouseClicked(MouseEvent mouseEvent) {
		// Any right click opens the menu, with or without Shift or another key held.
		if (mouseEvent.getButton() == MouseEvent.BUTTON3) {
			// ensure we are dealing with a text component.
			if (!(mouseEvent.getSource() instanceof JTextComponent)) {
				return;
			}
			// Give focus to the component so cut, copy and paste act on it.
			textComponent = (JTextComponent) mouseEvent.getSource();
			textComponent.requestFocus();
			boolean enabled = textComponent.isEnabled();
			boolean editable = textComponent.isEditable();
			// Password fields never allow cut or copy, so their contents cannot reach the
			// clipboard through this menu.
			boolean password = textComponent instanceof JPasswordField;
			boolean nonempty = !(textComponent.getText() == null || textComponent.getText().equals("")); //$NON-NLS-1$
			boolean marked = textComponent.getSelectedText() != null;
			// isDataFlavorAvailable answers false for an empty clipboard, whose contents may be null.
			boolean pasteAvailable = Toolkit.getDefaultToolkit().getSystemClipboard()
					.isDataFlavorAvailable(DataFlavor.stringFlavor);
			// Undo needs a saved state from an action that changed the text, and the component
			// must be editable.
			undoItem.setEnabled(enabled && editable && (lastAction == CUT_ACTION || lastAction == PASTE_ACTION || lastAction == DELETE_ACTION));
			cutItem.setEnabled(enabled && editable && marked && !password);
			copyItem.setEnabled(enabled && marked && !password);
			pasteItem.setEnabled(enabled && editable && pasteAvailable);
			// The single & still gives the right result for booleans; it just evaluates both
			// sides.
			deleteItem.setEnabled(enabled && editable & marked);
			selectAllItem.setEnabled(enabled && nonempty);
			int newX = mouseEvent.getX();
			
			// Code to determine whether we should place the popup menu at the
			// location of the mouse click or use a location to the left of the
			// current mouse position
			if (newX > 500) {
				newX -= popupMenu.getPreferredSize().width;
			}
			
			// The menu is raised by its own height so it opens above the pointer; its preferred size
			// is known before it is first shown and laid out.
			popupMenu.show(textComponent, newX, mouseEvent.getY() - popupMenu.getPreferredSize().height);
		}
	}

	/**
	 * Returns a reference to the PopUpMenu so additional items can be added to
	 * it. DON'T call removeAll(). Call initPopupMenu if the menu ever needs to
	 * be reset.
	 * 
	 * @return The PopUp menu that is displayed when the handler is activated
	 */
	public JPopupMenu getPopupMenu() {
		// The menu returned here is the one every right click shows, until initPopupMenu runs
		// again.
		return popupMenu;
	}

	/**
	 * Sets the Undo icon on the menu
	 * 
	 * @param undoIcon
	 *            The icon to show beside the Undo menu item
	 */
	public void setUndoIcon(Icon undoIcon) {
		// These setters act on the current items; only a call to initPopupMenu resets the icons
		// to the defaults.
		undoItem.setIcon(undoIcon);
	}

	/**
	 * Sets the Cut icon on the menu
	 * 
	 * @param cutIcon
	 *            The icon to show beside the cut menu item
	 */
	public void setCutIcon(Icon cutIcon) {
		cutItem.setIcon(cutIcon);
	}

	/**
	 * Sets the copy icon on the menu
	 * 
	 * @param copyIcon
	 *            The icon to show beside the copy menu item
	 */
	public void setCopyIcon(Icon copyIcon) {
		copyItem.setIcon(copyIcon);
	}

	/**
	 * Sets the paste icon on the menu
	 * 
	 * @param pasteIcon
	 *            The icon to show beside the paste menu item
	 */
	public void setPasteIcon(Icon pasteIcon) {
		pasteItem.setIcon(pasteIcon);
	}

	/**
	 * Sets the delete icon on the menu
	 * 
	 * @param deleteIcon
	 *            The icon to show beside the delete menu item
	 */
	public void setDeleteIcon(Icon deleteIcon) {
		deleteItem.setIcon(deleteIcon);
	}

	/**
	 * Sets the select all icon on the menu
	 * 
	 * @param selectAllIcon
	 *            The icon to show beside the select all menu item
	 */
	public void setSelectAllIcon(Icon selectAllIcon) {
		selectAllItem.setIcon(selectAllIcon);
	}

}
