package ca.solleria.coordinateConverter.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.Test;

/**
 * Builds the main window as the program does (under Xvfb) and looks for what it must show.
 */
class MainWindowTest {

    @Test
    void mainWindowShowsTheFourConverterGroupsTheDatumPickerAndTheMap() throws Exception {
        AtomicReference<MainWindow> window = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> window.set(new MainWindow()));
        MainWindow mainWindow = window.get();
        try {
            List<String> groupTitles = new ArrayList<>();
            collectTitles(mainWindow.getFrame().getContentPane(), groupTitles);
            assertEquals(List.of("Decimal Degrees", "Degrees Decimal Minutes", "Degrees Minutes Seconds", "UTM"),
                    groupTitles);
            assertEquals(10, mainWindow.getDatumComboBox().getItemCount());
            assertTrue(SwingUtilities.isDescendingFrom(mainWindow.getMapViewer(), mainWindow.getFrame()));
        } finally {
            EventQueue.invokeAndWait(() -> mainWindow.getFrame().dispose());
        }
    }

    private static void collectTitles(Container container, List<String> titles) {
        for (Component component : container.getComponents()) {
            if (component instanceof JComponent && ((JComponent) component).getBorder() instanceof TitledBorder) {
                titles.add(((TitledBorder) ((JComponent) component).getBorder()).getTitle());
            }
            if (component instanceof Container) {
                collectTitles((Container) component, titles);
            }
        }
    }
}
