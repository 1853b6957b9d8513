/*
 * Starts a JavaFX desktop application that converts coordinates. init points Log4j at the
 * application's log directory, logs the runtime environment, applies the preferred log level and
 * calls a native library, exiting if that call throws. start blocks a second instance on Windows,
 * loads the main FXML view and its controller, applies the stylesheet, theme and font size, then
 * shows the window maximized. The stage is kept in a static field for other code to fetch, the
 * shown handler sets the split pane divider, and stop deletes expired cache files when the
 * preference allows it.
 */
package ca.solleria.coordinateConverter;

import ca.solleria.coordinateConverter.controller.MainController;
import ca.solleria.coordinateConverter.licensing.DnaValidator;
import ca.solleria.coordinateConverter.preferences.AppPreferences;
import ca.solleria.coordinateConverter.util.SingleInstanceLock;
import ca.solleria.coordinateConverter.util.AppInfo;
import ca.solleria.coordinateConverter.util.AppPaths;
import ca.solleria.coordinateConverter.util.IconResource;
import ca.solleria.coordinateConverter.model.FxmlView;
import ca.solleria.coordinateConverter.i18n.MessageBundle;
import ca.solleria.coordinateConverter.logging.LoggingUtils;

import com.softworkz.dna.DNAINT;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.stream.Stream;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.controlsfx.dialog.ExceptionDialog;

public class UTMCoordinateConverterApplication extends Application {
	
	/**
	 * Assigned only in init, after the log properties are set and the context is reconfigured, so
	 * it is null in any code that runs before init.
	 */
	private static Logger logger;
	
	public enum Edition {
		NONE("None", "None"),
		EVAL("Eval", "Evaluation"),
		FREE("Free", "Free"),
		PRO("Pro", "Professional"),
		;
		private String name;
		private String displayName;
		private Edition(String name, String displayName) {
		}
	}
	
	/**
	 * Set in start and shared through the static getters, which return null until start has run.
	 */
	private static Stage stage; 
	/**
	 * Starts as NONE; the is* checks below compare against this single field.
	 */
	private Edition edition = Edition.NONE;
	
	private MainController mainController;
		
	public static void main(String[] args) {
		  
		launch(args);
    }

	@Override
	public void init() throws Exception {
		super.init();
		try {
			// Both properties are set before reconfigure() so the reconfigured context can pick
			// them up; if the log directory cannot be resolved, the previous configuration stays
			// and only a stack trace is printed.
			System.setProperty("logFileDir", AppPaths.getLogDirectory().toString());
			System.setProperty("logFileName", "application.log");
			
			LoggerContext context = (LoggerContext) LogManager.getContext(false);
            context.reconfigure();
		} catch (IOException ioe) {
			// TODO Convert to Alert Dialog.
			ioe.printStackTrace();
		}
		
		logger = LogManager.getLogger(UTMCoordinateConverterApplication.class);
		logger.debug("Inside init()");

		// INFO is applied first so the startup details below are logged whatever level is stored;
		// the stored preference replaces it a few lines later.
		LoggingUtils.applyLogLevel(Level.INFO);
		
		logger.info("Starting {} version: {}, build: {}", AppInfo.getInstance().getAppName(), 
				AppInfo.getInstance().getShortVersion(),
				AppInfo.getInstance().getFullVersion());
		
		logger.info("Operating System: {} (version {})", SystemUtils.OS_NAME, SystemUtils.OS_VERSION);
		logger.info("Java JRE Version:  {}", SystemUtils.JAVA_VERSION);
		logger.info("Java JRE Arch: {}", SystemUtils.OS_ARCH);
		logger.info("Java JRE Vendor:  {}", SystemUtils.JAVA_VENDOR);
		logger.info("Java JRE Home:  {}", SystemUtils.JAVA_HOME);
		logger.info("JavaFX Version: {}", FXMLLoader.JAVAFX_VERSION);
		logger.info("Locale:  {}", Locale.getDefault());
		logger.info("Default Charset:  {}", Charset.defaultCharset());

		try {
			logger.info("Application Path: {}", AppPaths.getAppDataPath().toString());
			logger.info("Log Path: {}", AppPaths.getLogDirectory().toString());
		} catch (IOException ioe) {
			logger.warn(ioe);
		}
		
		if(SystemUtils.IS_OS_MAC_OSX) {
			logger.info("Running on Mac OS X");
		}
		
		// Set Log Level for application.
		LoggingUtils.applyLogLevel(AppPreferences.getInstance().getLogLevel());
		
		// Checks the licence library's file hash; the result is only logged.
		DnaValidator.getInstance().isValid();
		
		// Catching Throwable also covers link errors when the native library cannot be loaded; any
		// failure ends the process with status 1 before start runs. The CDM path is set before the
		// validate call, and its result code is only logged.
		try {
	        File cdmFile = AppPaths.getCommandFilePath().toFile();
	        logger.debug("CDM file location: {}", cdmFile.getAbsolutePath());
	        DNAINT.DNASetCDMPathName(cdmFile.getAbsolutePath());
	        String mgrs = "test";
	        int result = DNAINT.DNAValidate(mgrs);
	        logger.debug("Result code: {}", result);
		} catch (Throwable t) {
			logger.error("Error accessing native library.", t);
			System.exit(1);
		}
	}
	
	/**
	 * Logs the same application, OS, Java, JavaFX, locale, charset and path details that init
	 * logs.
	 */
	private static void logSystemInfo() {
		logger.info("Starting {} version: {}, build: {}", AppInfo.getInstance().getAppName(), 
				AppInfo.getInstance().getShortVersion(),
				AppInfo.getInstance().getFullVersion());
		
		logger.info("Operating System: {} (version {})", SystemUtils.OS_NAME, SystemUtils.OS_VERSION);
		logger.info("Java JRE Version:  {}", SystemUtils.JAVA_VERSION);
		logger.info("Java JRE Arch: {}", SystemUtils.OS_ARCH);
		logger.info("Java JRE Vendor:  {}", SystemUtils.JAVA_VENDOR);
		logger.info("Java JRE Home:  {}", SystemUtils.JAVA_HOME);
		logger.info("JavaFX Version: {}", FXMLLoader.JAVAFX_VERSION);
		logger.info("Locale:  {}", Locale.getDefault());
		logger.info("Default Charset:  {}", Charset.defaultCharset());

		try {
			logger.info("Application Path: {}", AppPaths.getAppDataPath().toString());
			logger.info("Log Path: {}", AppPaths.getLogDirectory().toString());
		} catch (IOException ioe) {
			logger.warn(ioe);
		}
		
		if(SystemUtils.IS_OS_MAC_OSX) {
			logger.info("Running on Mac OS X");
		}
	}
	
	@Override
	public void start(Stage primaryStage) {
		logger.debug("Inside start");
		
		// The single-instance check runs only on Windows, so other systems can start several
		// copies.
		if (SystemUtils.IS_OS_WINDOWS) {
			// Check if another process is running
			if (SingleInstanceLock.acquire()) {
				// Alert and force quit.
				logger.warn("Another instance is running, so exiting this instance with error code: {}", SingleInstanceLock.exitCode);
				// The lock file path is used only in the alert text; it falls back to "N/A" when
				// the app data path cannot be resolved.
				String lockFileLocation;
				try {
					Path lockFile = AppPaths.getAppDataPath().resolve(".lockfile");
					lockFileLocation = lockFile.toString();
				} catch (IOException ioe) {
					logger.warn("Error getting lock file location", ioe);
					lockFileLocation = "N/A";
				}
				Alert alert = new Alert(Alert.AlertType.WARNING);
				alert.setTitle(MessageBundle.UTM_COORDINATE_CONVERTER_APPLICATION.getString("alreadyRunningAlert.title"));
				alert.setHeaderText(MessageBundle.UTM_COORDINATE_CONVERTER_APPLICATION.getString("alreadyRunningAlert.head"));
				alert.setContentText(String.format(MessageBundle.UTM_COORDINATE_CONVERTER_APPLICATION.getString("alreadyRunningAlert.msg"), lockFileLocation));
				alert.getDialogPane().setMinWidth(500);
				alert.showAndWait();
				// Exits after the user closes the alert, so the stage is never set up or shown for
				// the second instance.
				System.exit(SingleInstanceLock.exitCode);
			} else {
				logger.debug("No other instance is running, starting normally");
			}
		}
		
		stage = primaryStage;
		
		primaryStage.setTitle(AppInfo.getInstance().getAppName());

		primaryStage.getIcons().add(IconResource.APP_ICON_IMAGE.loadImage());

		try {
			// initStyle throws IllegalStateException once the stage has been made visible, which
			// is why the call is wrapped.
			primaryStage.initStyle(StageStyle.DECORATED);
		} catch (IllegalStateException ise) {
			/* This exception is thrown if the style is changed after the Stage has been made visible.
			 * We swallow the exception as leaving the default style is ok.
			 */
			logger.warn("Could not set StageStyle", ise);
		}
		
		// The handlers are registered before show(), so the showing and shown events of the first
		// display reach them.
		primaryStage.setOnShowing(windowEvent -> {
    		handleWindowShowing(windowEvent);
    	});
    	
    	primaryStage.setOnShown(windowEvent -> {
    		handleWindowShown(windowEvent);
    	});
    	
    	primaryStage.setOnHiding(windowEvent -> {
    		handleWindowHiding(windowEvent);
    	});
    	
    	primaryStage.setOnHidden(windowEvent -> {
    		handleWindowHidden(windowEvent);
    	});
    	
    	primaryStage.setOnCloseRequest(windowEvent -> {
    		handleWindowCloseRequest(windowEvent);
    	});

		try {
			ResourceBundle resources = MessageBundle.MAIN_APPLICATION_VIEW.getBundle();
			
			URL location = FxmlView.MAIN_APPLICATION_VIEW_FXML.getUrl();
			
			FXMLLoader loader = new FXMLLoader(location, resources);

			// The cast expects the FXML root to be a VBox; any other root type throws
			// ClassCastException, which this catch does not handle.
			VBox rootPane = (VBox) loader.load();
			// mainController stays null if loading fails; start then ends before the stage is shown,
			// so the shown handler never uses it.
			mainController = loader.getController();
			
			Scene mainApplicationScene = new Scene(rootPane);
				
			logger.debug("Stylesheets: {}", mainApplicationScene.getStylesheets());
			// The application stylesheet is appended after any existing entries, so its rules come
			// later in the scene's list; the debug lines before and after show the list changing.
			mainApplicationScene.getStylesheets().add(this.getClass().getResource("/css/application.css").toExternalForm());
			logger.debug("Stylesheets: {}", mainApplicationScene.getStylesheets());
			// Theme and font size are applied once the scene and its stylesheet exist.
			mainController.applyTheme();
			
			mainController.applyFontSize();
			
			primaryStage.setScene(mainApplicationScene);
			
		} catch (IOException ioe) {
			logger.error("Error setting up primaryStage.", ioe);
			// The stage has no scene to share with a dialog it owns, so the alert has no owner.
			ExceptionDialog alert = new ExceptionDialog(ioe);
			alert.setTitle("Error");
			alert.setHeaderText("An Error occurred while loading Application Window");
			alert.setContentText(ioe.getLocalizedMessage());

			alert.showAndWait();
			// The stage is never shown without its scene.
			return;
		}

		// Maximized is set before show(), so the window opens at full size.
		primaryStage.setMaximized(true);
		
		primaryStage.show();
	}
	
	/**
	 * Returns the same static stage as getPrimaryStage.
	 */
	public static Stage getStage() {
		return stage;
	}

	/**
	 * The same stage under the name the core's dialogs and alerts call.
	 */
	public static Stage getPrimaryStage() {
		return stage;
	}

	@Deprecated
	private static void setStage(Stage primaryStage) {
		stage = primaryStage;
	}

	
	private Edition getEdition() {
		return edition;
	}
	
	private void setEdition(Edition newMode) {
		edition = newMode;
	}
	
	private boolean isEval() {
		if (edition == Edition.EVAL) {
			return true;
		}
		return false;
	}
	
	private boolean isFree() {
		if (edition == Edition.FREE) {
			return true;
		}
		return false;
	}

	private boolean isPro() {
		if (edition == Edition.PRO) {
			return true;
		}
		return false;
	}
	
	/**
	 * Only EVAL and PRO count as licensed; FREE and NONE do not.
	 */
	private boolean isLicensed() {
		if (edition == Edition.EVAL || edition == Edition.PRO) {
			return true;
		}
		return false;
	}
	
	private void handleWindowShowing(WindowEvent windowEvent) {
		logger.debug("Inside handleWindowShowingEvent(): {}", windowEvent);
	}
	
	private void handleWindowShown(WindowEvent windowEvent) {
		logger.debug("Inside handleWindowShownEvent(): {}", windowEvent);
		logger.debug("Update divider location");
		// Runs after the stage is shown, when the split pane has been laid out; 0.25 places the
		// divider at a quarter of the pane's extent.
		mainController.setSplitPaneDivider(0.25);
	}
	
	private void handleWindowHiding(WindowEvent windowEvent) {
		logger.debug("Inside handleWindowHidingEvent(): {}", windowEvent);
	}
	
	private void handleWindowHidden(WindowEvent windowEvent) {
		logger.debug("Inside handleWindowHiddenEvent(): {}", windowEvent);
	}
	
	private void handleWindowCloseRequest(WindowEvent windowEvent) {
		logger.debug("Inside handleWindowCloseRequestEvent(): {}", windowEvent);
	}

	@Override
	public void stop() throws Exception {
		logger.debug("Inside stop()");

		// The purge runs before super.stop().
		purgeCachedMapFiles();

		super.stop();
	}

	/**
	 * Deletes regular files in the cache directory that are older than the configured expiry interval.
	 */
	private static void purgeCachedMapFiles() {
		logger.debug("Inside purgeCachedMapFiles()");

		if (AppPreferences.getInstance().getPurgeCache()) {
			// Files.list reads only the top level of the cache directory, and try-with-resources
			// closes the directory stream; the first filter drops subdirectories and other
			// non-regular files.
			try (Stream<Path> cachedFiles = Files.list(AppPaths.getMapCacheDirectory())) {
				logger.debug("Begin purging");
				// For example, a 7-day expiry gives 604,800,000 ms; a file last modified 8 days
				// ago is 691,200,000 ms old, which is greater, so it is deleted. A file exactly at
				// the interval is kept because the test is strictly greater.
				long expiryInterval = AppPreferences.getInstance().getCacheExpiry().getMillis();

				cachedFiles
				.filter(file -> {
					return Files.isRegularFile(file);
					})
				.filter(file -> {
					try {
						if (System.currentTimeMillis() - Files.getLastModifiedTime(file).toMillis() > expiryInterval) {
							return true;
						}
						return false;
					} catch (IOException ioe) {
						// A file whose modified time cannot be read is kept rather than deleted.
						logger.warn("Error determining modified time for file: {}", file.toString(), ioe);
						return false;
					}
				})
				.forEach(file -> {
					try {
						logger.debug("Deleting file: {}", file.toString());
						// deleteIfExists raises no error if the file has vanished since it was
						// listed.
						Files.deleteIfExists(file);
					} catch (IOException ioe) {
						logger.warn("Error determining modified time for file: {}", file.toString(), ioe);
					}
				});

				logger.debug("Finished purging");
			} catch (IOException ioe) {
				// TODO Convert to Alert Dialog.
				ioe.printStackTrace();
			}
		}
	}
}
