package ca.solleria.coordinateConverter;

import ca.solleria.coordinateConverter.controller.MainController;
import ca.solleria.coordinateConverter.logging.LoggingUtils;
import ca.solleria.coordinateConverter.i18n.MessageBundle;
import ca.solleria.coordinateConverter.preferences.AppPreferences;
import ca.solleria.coordinateConverter.licensing.DnaValidator;
import ca.solleria.coordinateConverter.model.FxmlView;
import ca.solleria.coordinateConverter.model.Northing;
import ca.solleria.coordinateConverter.util.AppInfo;
import ca.solleria.coordinateConverter.util.IconResource;
import ca.solleria.coordinateConverter.util.SingleInstanceLock;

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

// Application
public class UTMCoordinateConverterApplication extends Application {

  // Logger
  private static Logger LOG;

  // Environment (mode)
  public enum Edition {
    NONE("None", "None"),
    EVAL("Eval", "Evaluation"),
    FREE("Free", "Free"),
    PRO("Pro", "Professional");

    private String label;
    private String description;

    Edition(String name, String displayName) {
    }
  }

  /**
   * Starts as NONE, so every isX() check returns false until setMode is called.
   */
  private Edition mode = Edition.NONE;

  // primary stage
  private static Stage stage;

  // controller for MainPaneView
  private MainController controller;

  /**
   * Launches the application.
   *
   * @param args the command line arguments
   */
  public static void main(String[] args) {

	  // Launch application
	  launch(args);
  }


  @Override
  public void init() throws Exception {
	  
    super.init();

    // The "init()" method is processed as part of the startup thread (and not part of the JavaFX application thread)
    
    // Initialise variable log file name before we initialise the application
    
    	try {
    		// These properties must be set before reconfigure(), so the logging configuration can
    		// use them for the log file location. LOG is not assigned yet, so a failure here can
    		// only be printed to stderr.
    		System.setProperty("logFileDir", Northing.getLogDirectory().toString());
    		System.setProperty("logFileName", "application.log");
    		LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
    		ctx.reconfigure();
    	} catch (IOException ioe) {
    		ioe.printStackTrace();
    	}


    // Setup logging next as we need it from here onwards
    LOG = LogManager.getLogger(UTMCoordinateConverterApplication.class);
    // Setup system logging.
    LOG.info("Inside init()");

    // Always start with INFO level logging
    LoggingUtils.applyLogLevel(Level.INFO);

    LOG.info("Starting {} version: {}, build: {}", AppInfo.getInstance().getAppName(), AppInfo.getInstance().getShortVersion(), AppInfo.getInstance().getFullVersion());
    LOG.info("Operating System: {} (version {})", SystemUtils.OS_NAME, SystemUtils.OS_VERSION);
    LOG.info("Java JRE Version:  {}", SystemUtils.JAVA_VERSION);
    LOG.info("Java JRE Arch: {}", SystemUtils.OS_ARCH);
    LOG.info("Java JRE Vendor:  {}", SystemUtils.JAVA_VENDOR);
    LOG.info("Java JRE Home:  {}", SystemUtils.JAVA_HOME);
    LOG.info("JavaFX Version: {}", FXMLLoader.JAVAFX_VERSION);
    LOG.info("Locale:  {}", Locale.getDefault());
    LOG.info("Default Charset:  {}", Charset.defaultCharset());


    // Log the path to the application directories
	try {
		LOG.info("Application Path: {}", Northing.getAppDataPath().toString());
		LOG.info("Log Path: {}", Northing.getLogDirectory().toString());
	} catch (IOException ioe) {
		// Couldn't find data directory
        LOG.warn(ioe);
	}

    if (SystemUtils.IS_OS_MAC_OSX) {        
      LOG.info("Running on Mac OS X");
    }

      // Now log level is set, change log level to value stored in AppPreferences
    LoggingUtils.applyLogLevel(AppPreferences.getInstance().getLogLevel());


    // Validate using DNA API
    DnaValidator.getInstance().isValid();


    // Check native library can be accessed
      try {
          File fCDMFile = Northing.getCmdFilePath().toFile();

          LOG.debug("CDM file location: {}", fCDMFile.getAbsolutePath());
          // The CDM path is set before the first native call, so the validate below runs against
          // that file.
          DNAINT.DNASetCDMPathName(fCDMFile.getAbsolutePath());
          // A bogus code is used only to prove the native library loads and answers. The result is
          // logged, not checked. Any Throwable, including a link error, ends the process with
          // status 1 before start() runs.
          int resultCode = DNAINT.DNAValidate("test");  // Try validating with a bogus code
          LOG.debug("Result code: {}", resultCode);

      } catch(Throwable t) {
          LOG.error("Error accessing native library.", t);
          System.exit(1);
      }

  } // end init





  /**
   * This method logs some basic system information and information about the operating environment in which
   * the application is running.
   */
  private static void logSystemInfo() {
    LOG.info("Starting {} version: {}, build: {}", AppInfo.getInstance().getAppName(), AppInfo.getInstance().getShortVersion(), AppInfo.getInstance().getFullVersion());
    LOG.info("Operating System: {} (version {})", SystemUtils.OS_NAME, SystemUtils.OS_VERSION);
    LOG.info("Java JRE Version:  {}", SystemUtils.JAVA_VERSION);
    LOG.info("Java JRE Arch: {}", SystemUtils.OS_ARCH);
    LOG.info("Java JRE Vendor:  {}", SystemUtils.JAVA_VENDOR);
    LOG.info("Java JRE Home:  {}", SystemUtils.JAVA_HOME);
    LOG.info("JavaFX Version: {}", FXMLLoader.JAVAFX_VERSION);
    LOG.info("Locale:  {}", Locale.getDefault());
    LOG.info("Default Charset:  {}", Charset.defaultCharset());


      // Log the path to the application directories
      try {
          LOG.info("Application Path: {}", Northing.getAppDataPath().toString());
          LOG.info("Log Path: {}", Northing.getLogDirectory().toString());
      } catch (IOException ioe) {
          // Couldn't find data directory
          LOG.warn(ioe);          
      }

    // Mac adjustments
    if (SystemUtils.IS_OS_MAC_OSX) {
      LOG.info("Running on Mac OS X");
    }
  }





  //
  // JavaFX Application Lifecycle Methods
  //


  /**
   * This method is called to render application content. It is called on the JavaFX
   * Application Thread.
   *
   * @param primaryStage
   */
  @Override
  public void start(Stage primaryStage) {
      LOG.info("Inside start");

      if (SystemUtils.IS_OS_WINDOWS) {
          // Only allow a single instance of the app to run on Windows
          boolean isAlreadyRunning = SingleInstanceLock.acquire();
          if (isAlreadyRunning) {
              // An instance of the application is already running
              LOG.info("Another instance is running, so exiting this instance with error code: {}", SingleInstanceLock.exitCode);

              String lockFile = null;
              try {
                  Path lockFilePath = Northing.getAppDataPath().resolve(".lockfile");
                  lockFile = lockFilePath.toString();
              } catch (IOException ioe) {
                  LOG.warn("Error getting lock file location", ioe);
                  // A placeholder keeps the String.format call below supplied with an argument
                  // when the data path cannot be found.
                  lockFile = "N/A";
              }


              Alert alert = new Alert(Alert.AlertType.WARNING);
              alert.setTitle(MessageBundle.UTM_COORDINATE_CONVERTER_APPLICATION.getString("alreadyRunningAlert.title"));
              alert.setHeaderText(MessageBundle.UTM_COORDINATE_CONVERTER_APPLICATION.getString("alreadyRunningAlert.head"));
              alert.setContentText(String.format(MessageBundle.UTM_COORDINATE_CONVERTER_APPLICATION.getString("alreadyRunningAlert.msg"), lockFile));
              alert.getDialogPane().setMinWidth(500);
              alert.showAndWait();
              // The process exits with the value of SingleInstanceLock.exitCode as its status, after
              // the user closes the alert.
              System.exit(SingleInstanceLock.exitCode);
          }
          LOG.info("No other instance is running, starting normally");
      }


    // Stored before anything else uses it, so getPrimaryStage() returns this stage from here on.
    stage = primaryStage;
    primaryStage.setTitle(AppInfo.getInstance().getAppName());
      primaryStage.getIcons().add(IconResource.APP_ICON_IMAGE.loadImage());

      // Set Stage style
      try {
          // initStyle throws IllegalStateException once a stage has been shown. It is caught so
          // startup still continues with the default style.
          primaryStage.initStyle(StageStyle.DECORATED);    // Make sure it's decorated
      } catch (IllegalStateException ise) {
          LOG.warn("Could not set StageStyle", ise);
      }

      // Event handlers
      primaryStage.setOnShowing(this::handleWindowShowingEvent);
      primaryStage.setOnShown(this::handleWindowShownEvent);
      primaryStage.setOnHiding(this::handleWindowHidingEvent);
      primaryStage.setOnHidden(this::handleWindowHiddenEvent);
      primaryStage.setOnCloseRequest(this::handleWindowCloseRequestEvent);
    
      // Load the main application view FXML from resources
 	  try {
 		  // resource bundle for localization
 		  ResourceBundle resources = MessageBundle.MAIN_APPLICATION_VIEW.getBundle();
 		   
          URL location =  FxmlView.MAIN_APPLICATION_VIEW_FXML.getUrl();
          FXMLLoader loader = new FXMLLoader(location, resources);
          // The load must finish before getController(), which returns null until then.
          VBox rootPane = loader.load();
  
          controller = loader.getController();
  
          // The stylesheet is added to the scene after it is built, so it applies on top of any
          // stylesheets given in the FXML.
          Scene mainApplicationScene = new Scene(rootPane);   // Root will be a VBox
          LOG.debug("Stylesheets: {}", mainApplicationScene.getStylesheets());
          mainApplicationScene.getStylesheets().add(getClass().getResource("/css/application.css").toExternalForm());
          LOG.debug("Stylesheets: {}", mainApplicationScene.getStylesheets());

          controller.applyTheme();

          controller.applyFontSize();

          primaryStage.setScene(mainApplicationScene);

      } catch (IOException ioe) {
           LOG.error("Error setting up primaryStage.", ioe);
           // The stage has no scene to share with a dialog it owns, so the alert has no owner.
           ExceptionDialog alert = new ExceptionDialog(ioe);
           alert.setTitle("Error");
           alert.setHeaderText("An Error occurred while loading Application Window");
           alert.setContentText(ioe.getLocalizedMessage());

           alert.showAndWait();
           // Without the main view there is no window to show, so start-up ends here.
           return;
      }



      // Maximize to fill the entire screen by default. User can size it down.
      primaryStage.setMaximized(true);

      // Now that everything is initialized properly, we're ready to show our application
      primaryStage.show();
  }
  
  /**
   * Returns null until start() has run.
   */
  public static Stage getPrimaryStage() {
  	return stage;
  }
  
  @Deprecated
  private static void setPrimaryStage(Stage primaryStage) {
  	stage = primaryStage;
  }
  
  private Edition getMode() {
  	return mode;
  }
  
  private void setMode(Edition newMode) {
  	mode = newMode;
  }
  
  private boolean isEval() {
  	if(mode == Edition.EVAL) {
  		return true;
  	} else {
  		return false;
  	}
  }
  
  private boolean isFree() {
  	if(mode == Edition.FREE) {
  		return true;
  	} else {
  		return false;
  	}
  }
  	
  private boolean isPro() {
  	if(mode == Edition.PRO) {
  		return true;
  	} else {
  		return false;
  	}
  }
  
  /**
   * FREE and NONE both return false.
   */
  private boolean isEvalOrPro() {
  	if(mode == Edition.EVAL || mode == Edition.PRO) {
  		return true;
  	} else {
  		return false;
  	}
  }
    
  
  //
  // JavaFX Event Handlers
  //

  /**
   * This method handles the WindowShowingEvent
   * @param windowEvent
   */
  private void handleWindowShowingEvent(WindowEvent windowEvent) {
    LOG.debug("Inside handleWindowShowingEvent(): {}", windowEvent);
  }

  /**
   * This method handles the WindowShownEvent
   * @param windowEvent
   */
  private void handleWindowShownEvent(WindowEvent windowEvent) {
    LOG.debug("Inside handleWindowShownEvent(): {}", windowEvent);

    LOG.debug("Update divider location");
    // Runs on the shown event rather than in start(), after the window is on screen. 0.25 puts the
    // divider a quarter of the way across the split pane.
    controller.setSplitPaneDivider(.25);
  }

  /**
   * This method handles the WindowHidingEvent
   * @param windowEvent
   */
  private void handleWindowHidingEvent(WindowEvent windowEvent) {
    LOG.debug("Inside handleWindowHidingEvent(): {}", windowEvent);
  }


  /**
   * This method handles the WindowHiddenEvent
   * @param windowEvent
   */
  private void handleWindowHiddenEvent(WindowEvent windowEvent) {
    LOG.debug("Inside handleWindowHiddenEvent(): {}", windowEvent);
  }

  /**
   * This method handles the WindowCloseEvent
   * @param windowEvent
   */
  private void handleWindowCloseRequestEvent(WindowEvent windowEvent) {
      LOG.debug("Inside handleWindowCloseRequestEvent(): {}", windowEvent);
  }

  /**
   * This method purges cached map files if the preference is set to do so.
   */
  private static void purgeCachedMapFiles() {
      LOG.debug("Inside purgeCachedMapFiles()");

      // Before we close
      // Purge any files that have expired
      boolean purge = AppPreferences.getInstance().getPurgeCache();

      // With the preference off, nothing is listed or deleted.
      if (purge) {
          // The listing is closed when the purge ends, so no directory handle is left open.
          try (Stream<Path> cachedFiles = Files.list(Northing.getMapCacheDirectory())) {
              LOG.debug("Begin purging");
              // The expiry is in milliseconds. For example, with a 7 day expiry (604800000 ms), a
              // file last modified 8 days ago is deleted and one modified 6 days ago is kept.
              long expiryInterval = AppPreferences.getInstance().getCacheExpiry().getMillis();

              cachedFiles
                      .filter(p -> Files.isRegularFile(p))
                      .filter(p -> {
                          try {
                              // The age must be strictly greater than the expiry; a file exactly
                              // at the limit is kept.
                              if (System.currentTimeMillis() - Files.getLastModifiedTime(p).toMillis() > expiryInterval) {
                                  return true;
                              } else {
                                  return false;
                              }
                          } catch (IOException ioe) {
                              LOG.warn("Error determining modified time for file: {}", p.toString(), ioe);
                              // A file whose modified time cannot be read is kept, and the other
                              // files are still checked.
                              return false;
                          }
                      })
                      .forEach(p -> {
                          try {
                              LOG.debug("Deleting file: {}", p.toString());
                              // deleteIfExists does not fail when the file is already gone between
                              // listing and deleting.
                              Files.deleteIfExists(p);
                          } catch (IOException ioe) {
                              LOG.warn("Error determining modified time for file: {}", p.toString(), ioe);
                          }
                      });
              LOG.debug("Finished purging");

          } catch (IOException ioe) {
              // Only a failure to list the directory ends up here, and it stops the purge for all
              // files.
              ioe.printStackTrace();
          }
      }
  }


  @Override
  public void stop() throws Exception {
      LOG.info("Inside stop()");
      // The purge runs when the application stops, before the JavaFX shutdown in super.stop().
      purgeCachedMapFiles();
      super.stop();
  }


} // end class
