/*
 * Opens the log viewer, About, batch converter and Contact Support entries from the running main
 * window's menus and drives each resulting dialog with its own controls. The dialogs block in
 * showAndWait, so menu items are fired with Platform.runLater, and await polls until findDialog
 * sees the expected node or header. Dialogs are closed the same way: a press of their first button
 * is queued, then the test waits for the window to hide. Error dialogs raised by actions this
 * machine cannot perform are found by header text and closed before the test goes on.
 */
package ca.solleria.coordinateConverter;

import static ca.solleria.coordinateConverter.RunningProgram.onFx;
import static ca.solleria.coordinateConverter.RunningProgram.runFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import ca.solleria.coordinateConverter.f.UrlHyperlink;
import ca.solleria.coordinateConverter.i18n.MessageBundle;
import ca.solleria.coordinateConverter.model.CreditRow;
import ca.solleria.coordinateConverter.model.LocationFormat;
import ca.solleria.coordinateConverter.util.AppInfo;
import ca.solleria.coordinateConverter.util.AppPaths;
import ca.solleria.coordinateConverter.utm.Datum;

import com.sun.javafx.scene.input.DragboardHelper;
import com.sun.javafx.tk.Toolkit;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.stage.Window;

import org.controlsfx.control.PrefixSelectionChoiceBox;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opens the Help and File menus' dialogs from the running main window and works them through their
 * own buttons.
 */
class MenuDialogsTest {

    @Test
    void viewLogShowsTheLogFileWrapsRefreshesCopiesAndReportsWhenItCannotOpenTheFile() throws Exception {
        // The dialog is found by its text area, then the expected log path is built from AppPaths
        // the same way the viewer shows it.
        DialogPane viewer = open("viewLogMenuItem", "#logViewTextArea");
        Path logFile = AppPaths.getLogDirectory().resolve("application.log");
        TextArea text = (TextArea) viewer.lookup("#logViewTextArea");
        runFx(() -> {
            assertEquals(logFile.toString(), ((TextField) viewer.lookup("#logFileTextField")).getText());
            // The file only grows while the dialog is open.
            assertTrue(text.getText().contains("Starting " + AppInfo.getInstance().getAppName()));
            // The area must be a prefix of the file on disk, because lines may have been logged
            // after the viewer read the file.
            assertTrue(String.join(System.lineSeparator(), Files.readAllLines(logFile)).startsWith(text.getText()));
            ((ButtonBase) viewer.lookup("#wordWrapToggleButton")).fire();
            assertTrue(text.isWrapText());
        });

        // No application can open the file here: the viewer says so.
        click(viewer, "#openLogFileLocationButton");
        // Opening the file location fails here, and the error dialog is matched by its localized
        // header.
        closeDialog(awaitDialog(MessageBundle.LOGVIEWER_VIEW.getString("couldNotOpenLogFileErrorHeader.txt")));
        // The appended line only appears after Refresh, and the area is polled because the reload
        // may finish later.
        Files.writeString(logFile, "log viewer refresh test" + System.lineSeparator(), StandardOpenOption.APPEND);
        click(viewer, "#refreshButton");
        await(() -> text.getText().endsWith("log viewer refresh test"));
        click(viewer, "#copyButton");
        // The area text and the clipboard are read in separate FX calls after the copy, and they
        // must match.
        assertEquals(onFx(text::getText), onFx(() -> Clipboard.getSystemClipboard().getString()));
        closeDialog(viewer);
    }

    @Test
    void aboutShowsTheAppCopiesTheSystemInformationAndListsTheCredits() throws Exception {
        DialogPane about = open("aboutMenuItem", "#creditsTableView");
        AppInfo info = AppInfo.getInstance();
        runFx(() -> {
            assertEquals(info.getAppName(), ((Label) about.lookup("#appNameLabel")).getText());
            assertTrue(((Label) about.lookup("#appVersionLabel")).getText().startsWith(info.getShortVersion()));
            assertEquals("Copyright " + info.getCopyright(), ((Label) about.lookup("#copyrightLabel")).getText());
            assertEquals(info.getWebsite(), ((Hyperlink) about.lookup("#websiteHyperlink")).getText());

            ((ButtonBase) about.lookup("#copyAboutButton")).fire();
            String copied = Clipboard.getSystemClipboard().getString();
            assertTrue(copied.contains("Build: " + info.getFullVersion()), copied);
            assertTrue(copied.contains("Operating System: " + ((TextField) about.lookup("#operatingSystemTextField")).getText()), copied);

            TableView<?> credits = (TableView<?>) about.lookup("#creditsTableView");
            // The first credit row's name cell holds a UrlHyperlink, whose text must be OpenJFX.
            UrlHyperlink first = ((CreditRow) credits.getItems().get(0)).nameProperty().get();
            assertEquals("OpenJFX", first.getText());
        });

        // No application can open the log folder here: the About box says so.
        click(about, "#openLogFilesLocationButton");
        // The About box's own message is used as the header to find its error dialog.
        closeDialog(awaitDialog(MessageBundle.ABOUT_VIEW.getString("folderOpeningNotSupportedDialog.msg")));
        closeDialog(about);
    }

    @Test
    void batchConversionFromTheFileMenuConvertsADroppedFileAndSavesTheResults(@TempDir Path dir) throws Exception {
        // The input has one valid line, one blank line and one invalid line; the saved file is
        // later expected to have three lines.
        Path input = Files.write(dir.resolve("in.txt"), List.of("48, -117", "", "not a coordinate"));
        DialogPane batch = open("batchConverterMenuItem", "#statusTextArea");
        Button save = (Button) batch.lookup("#saveButton");
        runFx(() -> {
            TextField inputField = (TextField) batch.lookup("#inputFileTextField");
            // A drop is simulated: a dragboard over a local clipboard carries the file list, and a
            // DRAG_DROPPED event fired at the input field must fill in the file's path.
            Dragboard files = DragboardHelper.createDragboard(Toolkit.getToolkit().createLocalClipboard());
            files.setContent(Map.of(DataFormat.FILES, List.of(input.toFile())));
            DragEvent drop = new DragEvent(DragEvent.DRAG_DROPPED, files, 0, 0, 0, 0, TransferMode.COPY, null, null, null);
            Event.fireEvent(inputField, drop);
            assertEquals(input.toString(), inputField.getText());

            choose(batch, "#inputFormatComboBox", LocationFormat.DECIMAL_DEGREES);
            choose(batch, "#outputFormatComboBox", LocationFormat.UTM);
            // Convert waits for a datum.
            assertTrue(batch.lookup("#convertButton").isDisabled());
            choose(batch, "#datumComboBox", Datum.WGS84);
            // Save stays disabled until a conversion has finished; the await below polls for it to
            // become enabled.
            assertTrue(save.isDisabled());
            ((ButtonBase) batch.lookup("#convertButton")).fire();
        });
        await(() -> !save.isDisabled());
        runFx(() -> {
            // A progress of 1.0 shows every line was processed, and the status text must hold the
            // valid line's UTM result.
            assertEquals(1.0, ((ProgressBar) batch.lookup("#conversionProgressBar")).getProgress());
            assertTrue(((TextArea) batch.lookup("#statusTextArea")).getText().contains("48, -117 -> 11U"));
        });

        // The save button's file chooser is native; its task is run with the file a user would pick.
        Object controller = controllerOf(save);
        Path output = dir.resolve("results.txt");
        Field results = controller.getClass().getDeclaredField("conversionResults");
        results.setAccessible(true);
        Class<?> taskClass = Class.forName(controller.getClass().getName() + "$SaveResultsTask");
        Constructor<?> task = taskClass.getDeclaredConstructor(controller.getClass(), ObservableList.class, Path.class);
        task.setAccessible(true);
        ((Runnable) task.newInstance(controller, results.get(controller), output)).run();
        List<String> lines = Files.readAllLines(output);
        // One output line per input line, with the valid coordinate first.
        assertEquals(3, lines.size());
        assertTrue(lines.get(0).startsWith("11U"), lines.get(0));
        closeDialog(batch);
    }

    @Test
    void contactSupportTriesToBrowseToTheHelpDesk() throws Exception {
        // The item is matched by its localized text rather than an id.
        MenuItem contact = menuItem(item -> Objects.equals(item.getText(),
                MessageBundle.MAIN_APPLICATION_VIEW.getString("contactSupportMenuItem.text")));
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        // The FX thread's uncaught exception handler is swapped to capture what the menu action
        // throws; the original is put back in finally.
        Thread.UncaughtExceptionHandler before = onFx(() -> Thread.currentThread().getUncaughtExceptionHandler());
        runFx(() -> Thread.currentThread().setUncaughtExceptionHandler((t, e) -> thrown.set(e)));
        try {
            Platform.runLater(contact::fire);
            // This machine has no browser support: Desktop refuses to browse, as the handler is written
            // to let happen; with a browser that fails the handler shows its error dialog instead.
            await(() -> thrown.get() != null || findDialog("Help Desk") != null);
            if (thrown.get() != null) {
                // The UnsupportedOperationException is expected two causes below the exception
                // that reaches the handler.
                assertInstanceOf(UnsupportedOperationException.class, thrown.get().getCause().getCause());
            } else {
                closeDialog(findDialog("Help Desk"));
            }
        } finally {
            runFx(() -> Thread.currentThread().setUncaughtExceptionHandler(before));
        }
    }

    // ---- helpers: open a dialog from the menu, find dialogs, wait ----

    private static MenuItem menuItem(java.util.function.Predicate<MenuItem> which) throws Exception {
        // Searches the items of every menu of the main menu bar and throws when none matches.
        MenuBar bar = (MenuBar) RunningProgram.mainWindow().getScene().lookup("#mainMenuBar");
        return onFx(() -> bar.getMenus().stream().flatMap(menu -> menu.getItems().stream())
                .filter(which).findFirst().orElseThrow());
    }

    /** Fires the menu item (its dialog blocks in showAndWait) and returns the dialog holding the node. */
    private static DialogPane open(String menuItemId, String node) throws Exception {
        MenuItem item = menuItem(i -> menuItemId.equals(i.getId()));
        // runLater is used because fire does not return until the dialog closes; await then polls
        // for the dialog's node.
        Platform.runLater(item::fire);
        await(() -> findDialog(node) != null);
        return onFx(() -> findDialog(node));
    }

    /** The showing dialog that holds a node with this selector, or whose header is this text. */
    private static DialogPane findDialog(String selectorOrHeader) {
        for (Window window : Window.getWindows()) {
            // Hidden windows are skipped, and the dialog pane is found by its style class under
            // the scene root.
            Node pane = window.isShowing() ? window.getScene().getRoot().lookup(".dialog-pane") : null;
            if (pane instanceof DialogPane dialog && (selectorOrHeader.startsWith("#") ? dialog.lookup(selectorOrHeader) != null
                    : String.valueOf(dialog.getHeaderText()).contains(selectorOrHeader))) {
                return dialog;
            }
        }
        return null;
    }

    private static DialogPane awaitDialog(String header) throws Exception {
        await(() -> findDialog(header) != null);
        return onFx(() -> findDialog(header));
    }

    private static void click(DialogPane dialog, String button) throws Exception {
        runFx(() -> ((ButtonBase) dialog.lookup(button)).fire());
    }

    /** Closes the dialog through its first button; it returns from showAndWait on the FX thread. */
    private static void closeDialog(DialogPane dialog) throws Exception {
        Window window = onFx(() -> dialog.getScene().getWindow());
        // The press is queued, because it returns from showAndWait in the caller's nested loop.
        Platform.runLater(() -> ((Button) dialog.lookupButton(dialog.getButtonTypes().get(0))).fire());
        await(() -> !window.isShowing());
    }

    @SuppressWarnings("unchecked")
    private static <T> void choose(DialogPane dialog, String choiceBox, T value) {
        ((PrefixSelectionChoiceBox<T>) dialog.lookup(choiceBox)).setValue(value);
    }

    /** The controller FXMLLoader wired to the button's handler. */
    private static Object controllerOf(Button button) throws Exception {
        // This reads the field named handler from the button's onAction object, then the field
        // named controller from that. It relies on the field names of the handler FXMLLoader
        // installed.
        Object handler = button.getOnAction();
        Field method = handler.getClass().getDeclaredField("handler");
        method.setAccessible(true);
        Object methodHandler = method.get(handler);
        Field controller = methodHandler.getClass().getDeclaredField("controller");
        controller.setAccessible(true);
        return controller.get(methodHandler);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Evaluates the condition on the FX thread up to 100 times, 100 ms apart, about ten
        // seconds, then fails the test.
        for (int i = 0; i < 100; i++) {
            if (onFx(condition)) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out");
    }
}
