/*
 * Drives Tools > Options in the running program: openOptions fires the menu item, dialog and find
 * poll the showing windows for a DialogPane, choose fills every control, and press clicks a button
 * and waits for its window to close. The tests then check the stored AppPreferences, the root
 * logger level, the tile cache state and the scene's stylesheet names. The OK test's finally block
 * sets the options back, ending on labels off, the light theme and the regular font size, which
 * are the values the Cancel test expects.
 */
package ca.solleria.coordinateConverter.controller;

import static ca.solleria.coordinateConverter.RunningProgram.onFx;
import static ca.solleria.coordinateConverter.RunningProgram.runFx;
import static ca.solleria.coordinateConverter.controller.MapControllerTest.await;
import static ca.solleria.coordinateConverter.controller.MapControllerTest.click;
import static ca.solleria.coordinateConverter.controller.MapControllerTest.scene;
import static ca.solleria.coordinateConverter.controller.MapControllerTest.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.solleria.coordinateConverter.i18n.MessageBundle;
import ca.solleria.coordinateConverter.preferences.AppPreferences;
import ca.solleria.coordinateConverter.preferences.CacheExpiry;
import ca.solleria.coordinateConverter.preferences.FontSize;
import ca.solleria.coordinateConverter.preferences.Theme;
import ca.solleria.coordinateConverter.util.AppPaths;

import com.sothawo.mapjfx.offline.OfflineCache;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuBar;
import javafx.scene.control.TextField;
import javafx.stage.Window;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;

/**
 * Tools > Options of the running program.
 */
class OptionsControllerTest {

    /** Opens Tools > Options; the menu handler waits in the dialog, so it runs later. */
    static DialogPane openOptions() throws Exception {
        // The item is searched for by id across all menus, and orElseThrow fails the test if no
        // menu holds it.
        MenuBar menus = (MenuBar) scene().lookup("#mainMenuBar");
        Platform.runLater(() -> menus.getMenus().stream().flatMap(menu -> menu.getItems().stream())
                .filter(item -> "optionsMenuItem".equals(item.getId())).findFirst().orElseThrow().fire());
        return dialog("#themeComboBox", null);
    }

    /** The showing dialog that holds the node or has the header. */
    static DialogPane dialog(String node, String header) throws Exception {
        // Polls until such a dialog shows, then looks it up once more to return it.
        await(() -> find(node, header) != null);
        return onFx(() -> find(node, header));
    }

    /**
     * A node selector takes precedence when given, and the header is compared only when node is
     * null, so one of the two must be given.
     */
    private static DialogPane find(String node, String header) {
        return Window.getWindows().stream().filter(Window::isShowing)
                .map(window -> window.getScene().getRoot())
                .filter(root -> root instanceof DialogPane pane
                        && (node != null ? pane.lookup(node) != null : header.equals(pane.getHeaderText())))
                .map(DialogPane.class::cast).findFirst().orElse(null);
    }

    static void press(DialogPane pane, ButtonType button) throws Exception {
        // The window is read before the click, while the pane still has it, so the wait can watch
        // that window close and the next dialog found is a new one.
        Window window = onFx(() -> pane.getScene().getWindow());
        runFx(() -> ((Button) pane.lookupButton(button)).fire());
        await(() -> !window.isShowing());
    }

    @SuppressWarnings("unchecked")
    static void choose(DialogPane pane, boolean label, boolean mapOnConvert, boolean cacheTiles, boolean purge,
            CacheExpiry expiry, Theme theme, FontSize size, Level level) throws Exception {
        // All eight controls are set in one FX block, in the order of the parameters.
        runFx(() -> {
            ((CheckBox) pane.lookup("#displayMapMarkerLabelFlagCheckBox")).setSelected(label);
            ((CheckBox) pane.lookup("#mapOnConvertFlagCheckBox")).setSelected(mapOnConvert);
            ((CheckBox) pane.lookup("#cacheTilesFlagCheckBox")).setSelected(cacheTiles);
            ((CheckBox) pane.lookup("#purgeTilesFlagCheckBox")).setSelected(purge);
            ((ComboBox<CacheExpiry>) pane.lookup("#mapTilesExpiryComboBox")).setValue(expiry);
            ((ComboBox<Theme>) pane.lookup("#themeComboBox")).setValue(theme);
            ((ComboBox<FontSize>) pane.lookup("#fontSizeComboBox")).setValue(size);
            ((ComboBox<Level>) pane.lookup("#logLevelComboBox")).setValue(level);
        });
    }

    private static List<String> sheets() throws Exception {
        Scene scene = scene();
        // Keeps only the file name after the last '/' and sorts the names, so the check ignores
        // paths and list order; for example, ".../dark-theme.css" becomes "dark-theme.css".
        return onFx(() -> scene.getStylesheets().stream().map(s -> s.substring(s.lastIndexOf('/') + 1))
                .sorted().toList());
    }

    @Test
    void okAppliesAndSavesTheOptions() throws Exception {
        click(45.5, -73.6);
        AppPreferences settings = AppPreferences.getInstance();
        try {
            DialogPane options = openOptions();
            // The arguments in order: labels on, map-on-convert off, cache off, purge off,
            // seven-day expiry, dark theme, large font and ERROR logging.
            choose(options, true, false, false, false, CacheExpiry.SEVEN_DAYS, Theme.DARK, FontSize.LARGE,
                    Level.ERROR);
            press(options, ButtonType.OK);
            // Turning the tile cache off tells that it takes full effect at the next start.
            press(dialog(null, MessageBundle.MAPJFX_VIEW.getString("cachingAlert.head")), ButtonType.OK);
            // The level is polled instead of read once, so the test does not depend on when the
            // dialog's handling finishes.
            await(() -> LogManager.getRootLogger().getLevel() == Level.ERROR);

            assertTrue(settings.getDisplayMapMarkerLabel());
            assertFalse(settings.getMapOnConvert());
            assertFalse(settings.getCacheTiles());
            assertFalse(settings.getPurgeCache());
            assertEquals(CacheExpiry.SEVEN_DAYS, settings.getCacheExpiry());
            assertEquals(Theme.DARK, settings.getTheme());
            assertEquals(FontSize.LARGE, settings.getFontSize());
            assertEquals(Level.ERROR, settings.getLogLevel());

            // The sorted names are the base sheet, the dark theme and the large font, with no
            // light-theme sheet left.
            assertEquals(List.of("application.css", "dark-theme.css", "font-size-large.css"), sheets());
            assertTrue(OfflineCache.INSTANCE.isNotActive());
            assertEquals(List.of("45.50000 -73.60000"), onFx(() -> shown("labels")));
        } finally {
            // Runs the dialog twice, first with LARGE and then with REGULAR, to check that the
            // theme change keeps whichever size was chosen and to leave REGULAR stored.
            for (FontSize size : new FontSize[] {FontSize.LARGE, FontSize.REGULAR}) {
                DialogPane options = openOptions();
                choose(options, false, true, true, true, CacheExpiry.THIRTY_DAYS, Theme.LIGHT, size, Level.WARN);
                press(options, ButtonType.OK);
                await(() -> LogManager.getRootLogger().getLevel() == Level.WARN);
                // A new theme keeps the font size.
                assertEquals(List.of("application.css", size == FontSize.LARGE ? "font-size-large.css"
                        : "font-size-regular.css", "light-theme.css"), sheets());
            }
        }
        assertFalse(OfflineCache.INSTANCE.isNotActive());
        // With labels off, no label is left on the page, and the joined empty text splits into one
        // empty string.
        assertEquals(List.of(""), onFx(() -> shown("labels")));
    }

    @Test
    void cancelSavesNothingClearEmptiesTheTileCacheAndOpenFolderWarnsWhenItCannot() throws Exception {
        // A file written into the cache directory gives Clear something to delete and lets the
        // test confirm that it was removed.
        Path tile = Files.writeString(AppPaths.getMapCacheDirectory().resolve("tile.png"), "cached tile");
        List<String> sheets = sheets();
        DialogPane options = openOptions();
        TextField size = (TextField) options.lookup("#currentCacheSizeTextField");
        Button clear = (Button) options.lookup("#clearCacheButton");
        await(() -> !clear.isDisabled());
        // Fired later because its confirmation dialog blocks the handler, as the menu item does in
        // openOptions.
        Platform.runLater(clear::fire);
        press(dialog(null, MessageBundle.OPTIONS_VIEW.getString("deleteConfirmation.head")), ButtonType.YES);
        // The size field is polled until it reads "0.00 KB", after which the tile file must be
        // gone.
        await(() -> "0.00 KB".equals(size.getText()));
        assertFalse(Files.exists(tile));

        // No application can open the cache folder here: the program says so and stays responsive.
        String openText = MessageBundle.OPTIONS_VIEW.getString("openCacheDirectoryButton.text");
        // The open-folder button is found by its localised text among all buttons in the dialog,
        // and orElseThrow fails if none matches.
        Button open = onFx(() -> options.lookupAll(".button").stream().map(Button.class::cast)
                .filter(button -> openText.equals(button.getText())).findFirst().orElseThrow());
        Platform.runLater(open::fire);
        press(dialog(null, MessageBundle.OPTIONS_VIEW.getString("folderOpeningNotSupportedDialog.msg")), ButtonType.OK);

        choose(options, true, false, false, false, CacheExpiry.SEVEN_DAYS, Theme.DARK, FontSize.SMALL, Level.FATAL);
        // Cancel must leave the stored preferences and the scene's stylesheets as they were before
        // the dialog opened.
        press(options, ButtonType.CANCEL);
        assertFalse(AppPreferences.getInstance().getDisplayMapMarkerLabel());
        assertEquals(FontSize.REGULAR, AppPreferences.getInstance().getFontSize());
        assertEquals(Theme.LIGHT, AppPreferences.getInstance().getTheme());
        assertEquals(sheets, sheets());
    }

    @Test
    @SuppressWarnings("unchecked")
    void aJMetroThemeAsksToRestart() throws Exception {
        List<String> sheets = sheets();
        DialogPane options = openOptions();
        runFx(() -> ((ComboBox<Theme>) options.lookup("#themeComboBox")).setValue(Theme.JMETRO_LIGHT));
        // OK with a JMetro theme brings up the restart question rather than applying the theme.
        press(options, ButtonType.OK);
        try {
            // OK would end the program; Cancel keeps the current look until the next start.
            press(dialog(null, MessageBundle.MAIN_APPLICATION_VIEW.getString("jmetroAlert.head")),
                    ButtonType.CANCEL);
            // The theme is already stored even though the restart was cancelled, which is why the
            // finally block sets it back to LIGHT.
            assertEquals(Theme.JMETRO_LIGHT, AppPreferences.getInstance().getTheme());
            assertEquals(sheets, sheets());
        } finally {
            AppPreferences.getInstance().setTheme(Theme.LIGHT);
        }
    }
}
