/*
 * STAND-IN: replaces the Quaqua look and feel's QuaquaManager (ch.randelshofer.quaqua, a Mac-only
 * library that no public registry serves). It holds only the call the Swing program makes and
 * answers with the platform's own look and feel, which on a Mac is Aqua, the look Quaqua extends.
 */
package ch.randelshofer.quaqua;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/**
 * Look and feel factory stand-in: hands out the system look and feel in place of Quaqua's.
 */
public final class QuaquaManager {

    private QuaquaManager() {
    }

    /**
     * Creates a new instance of the system look and feel.
     *
     * @throws ReflectiveOperationException if that look and feel cannot be created.
     */
    public static LookAndFeel getLookAndFeel() throws ReflectiveOperationException {
        return (LookAndFeel) Class.forName(UIManager.getSystemLookAndFeelClassName())
                .getDeclaredConstructor().newInstance();
    }
}
