package ca.solleria.coordinateConverter.controller;

import ca.solleria.coordinateConverter.UTMCoordinateConverterApplication;
import ca.solleria.coordinateConverter.batch.BatchConverter;
import ca.solleria.coordinateConverter.batch.ConversionResult;
import ca.solleria.coordinateConverter.f.UtmPosition;
import ca.solleria.coordinateConverter.model.LocationFormat;
import ca.solleria.coordinateConverter.utm.Datum;
import ca.solleria.coordinateConverter.i18n.MessageBundle;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Modality;
import javafx.stage.StageStyle;
import javafx.util.Duration;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.controlsfx.control.Notifications;
import org.controlsfx.control.PrefixSelectionChoiceBox;
import org.controlsfx.dialog.ExceptionDialog;

/**
 * Batch conversion dialog: choose an input file (browse or drag and drop), pick formats and datum,
 * convert on a background task, then save the result lines to a file.
 */
public final class BatchConverterController extends DialogController {

  private static final Logger logger = LogManager.getLogger(BatchConverterController.class);

  @FXML
  private TextField inputFileTextField;

  @FXML
  private PrefixSelectionChoiceBox<LocationFormat> inputFormatComboBox;

  @FXML
  private PrefixSelectionChoiceBox<LocationFormat> outputFormatComboBox;

  @FXML
  private PrefixSelectionChoiceBox<Datum> datumComboBox;

  @FXML
  private Button convertButton;

  @FXML
  private ProgressBar conversionProgressBar;

  @FXML
  private TextArea statusTextArea;

  @FXML
  private Button saveButton;

  private FileChooser inputFileChooser;
  private Path inputPath = null;

  /**
   * Starts as an immutable empty list so saving before any conversion writes an empty file rather
   * than failing on null; replaced by the task's value on success.
   */
  private ObservableList<ConversionResult> conversionResults = FXCollections.emptyObservableList();

  private FileChooser saveFileChooser;

  /**
   * Current Datum. Bound bidirectionally to the value of the datumComboBox.
   */
  private final ObjectProperty<Datum> currentDatum = new SimpleObjectProperty<>(this, "currentDatum");

  /**
   * Gets the property currentDatum.
   * @return The property currentDatum
   */
  private ObjectProperty<Datum> currentDatumProperty() {
    return currentDatum;
  }

  /**
   * Gets the value of the property currentDatum.
   * @return The value of the property currentDatum.
   */
  private Datum getCurrentDatum() {
    return currentDatum.get();
  }

  /**
   * Sets the value of the property currentDatum.
   * @param value Desired value of the property currentDatum.
   */
  private void setCurrentDatum(final Datum value) {
    currentDatum.set(value);
  }

  @Override
  protected final void setDialog(final Dialog<ButtonType> newDialog) {
    super.setDialog(newDialog);
    // Once the dialog is set, configure its owner, modality, style and title.
    dialog.initOwner(UTMCoordinateConverterApplication.getStage());
    dialog.initModality(Modality.APPLICATION_MODAL);
    dialog.initStyle(StageStyle.UTILITY);
    dialog.setTitle(MessageBundle.BATCH_CONVERTER_VIEW.getString("title.txt"));
    dialog.setResizable(true);

    fixMinimumSize();
  }

  @Override
  protected final void initialize() {
    // Create a boolean expression that, when true, indicates that the user has not supplied a file path to load.
    final BooleanExpression textFieldEmpty = inputFileTextField.textProperty().isEmpty();
    // Seeds inputPath from the field's initial text; the fileExists binding below reads this
    // field, so it must be non-null before the binding is first evaluated.
    inputPath = Paths.get(inputFileTextField.getText());
    // Create a boolean binding that is re-evaluated whenever the textProperty of the inputFileTextField changes. This
    // checks whether the file exists, and relies on the inputPath being updated when the file is selected by any
    // method.
    final BooleanExpression fileExists =  Bindings.createBooleanBinding(
        () -> Files.exists(inputPath), inputFileTextField.textProperty());

    // Convert stays disabled until the field has text, the file exists and a datum is chosen.
    // fileExists reads inputPath, not the text, so every path that changes the text must assign
    // inputPath first or the check runs against the old path.
    convertButton.disableProperty().bind(textFieldEmpty.or(fileExists.not()).or(datumComboBox.valueProperty().isNull()));

    initializeUI();
  }

  /**
   * Initialize the components.
   */
  @Override
  protected final void initializeUI() {
    populateInputFormats();
    populateOutputFormats();
    populateDatums();
    setupInputFileChooser();
    setupDragAndDrop();
    setupSaveFileChooser();
  }

  private void populateInputFormats() {
    inputFormatComboBox.getItems().addAll(LocationFormat.values());
    inputFormatComboBox.setValue(LocationFormat.DECIMAL_DEGREES);
  }

  private void populateOutputFormats() {
    outputFormatComboBox.getItems().addAll(LocationFormat.values());
    outputFormatComboBox.setValue(LocationFormat.UTM);
  }

  private void populateDatums() {
    logger.debug("Initializing datumComboBox");
    datumComboBox.getItems().addAll(Datum.getAll());

    // Bidirectional, so setting currentDatum selects the combo item and a user pick updates
    // currentDatum; no default is chosen here, so the datum stays null until one side sets it.
    datumComboBox.valueProperty().bindBidirectional(currentDatum);
  }

  /**
   * Initialize the inputFileChooser. This sets the initial directory to the user's home directory
   * as determined by SystemUtils. Sets filters to require .txt or .text extensions, or all files.
   *
   */
  private void setupInputFileChooser() {
    inputFileChooser = new FileChooser();
    inputFileChooser.setTitle(MessageBundle.BATCH_CONVERTER_VIEW.getString("selectInputFileChooser.title"));
    inputFileChooser.setInitialDirectory(SystemUtils.getUserHome());

    final String textFileDescription = MessageBundle.BATCH_CONVERTER_VIEW.getString("selectInputFileChooser.ext1");
    final String allFilesDescription = MessageBundle.BATCH_CONVERTER_VIEW.getString("selectInputFileChooser.ext2");

    final ExtensionFilter extFilter = new ExtensionFilter(textFileDescription, "*.txt", "*.text");
    final ExtensionFilter extAllFiles = new ExtensionFilter(allFilesDescription, "*.*");

    inputFileChooser.getExtensionFilters().addAll(extFilter, extAllFiles);
  }

  private void setupDragAndDrop() {

    // Accepting only COPY when the drag carries files and did not start in this field is what lets
    // the drop handler run; without acceptTransferModes the drop never reaches onDragDropped.
    inputFileTextField.setOnDragOver(dragEvent -> {
      logger.debug(dragEvent.toString());
      if (dragEvent.getGestureSource() != inputFileTextField && dragEvent.getDragboard().hasFiles()) {
          dragEvent.acceptTransferModes(TransferMode.COPY);
      }
      dragEvent.consume();
    });

    inputFileTextField.setOnDragEntered(dragEvent -> {
      logger.debug("Inside onDragEntered: {}", dragEvent);
      // Only want to accept if there is actually something in the drag source. Don't need to do anything to handle
      // dragging an empty event.
      if (dragEvent.getGestureSource() != inputFileTextField && dragEvent.getDragboard().hasFiles()) {
        inputFileTextField.requestFocus();
      }
      dragEvent.consume();
    });

    inputFileTextField.setOnDragDropped(dragEvent -> {
      logger.debug(dragEvent.toString());

      // Get the Dragboard for this event
      final Dragboard dragboard = dragEvent.getDragboard();
      boolean success = false;
      // If the Dragboard has files we can use it, otherwise it doesn't make sense to accept a drop if there isn't
      // a file
      if (dragboard.hasFiles()) {
        // Get the first file (there should only be one) and set it to selectedFile
        final File draggedFile = dragboard.getFiles().get(0);
        // Log the change for debugging
        logger.debug("Selected File: {}", draggedFile.getAbsolutePath());

        // Update the inputPath and update the text field
        inputPath = draggedFile.toPath();
        inputFileTextField.setText(inputPath.toString());
        inputFileTextField.setTooltip(new Tooltip(inputPath.toString()));
        inputFileTextField.requestFocus();
        // No errors, so update success to true and use to complete the dragEvent. This indicates to the drag source
        // that the event was accepted.
        success = true;
      }
      // Set the dropCompleted to indicate to the event source whether we received the event
      dragEvent.setDropCompleted(success);
      // Consume the event
      dragEvent.consume();
    });
  }

  /**
   * Initialize the saveFileChooser. This sets the initial directory to the user's home directory
   * as determined by SystemUtils. Sets filters to require the .txt extension, or all files.
   */
  private void setupSaveFileChooser() {
    saveFileChooser = new FileChooser();
    saveFileChooser.setTitle(MessageBundle.BATCH_CONVERTER_VIEW.getString("saveResultsFileChooser.title"));
    saveFileChooser.setInitialDirectory(SystemUtils.getUserHome());
    saveFileChooser.setInitialFileName(MessageBundle.BATCH_CONVERTER_VIEW.getString("saveResultsInitialFileName.txt"));

    final String textFileDescription = MessageBundle.BATCH_CONVERTER_VIEW.getString("selectInputFileChooser.ext1");
    final String allFilesDescription = MessageBundle.BATCH_CONVERTER_VIEW.getString("selectInputFileChooser.ext2");

    final ExtensionFilter extFilter = new ExtensionFilter(textFileDescription, "*.txt");
    final ExtensionFilter allFilesFilter = new ExtensionFilter(allFilesDescription, "*.*");
    saveFileChooser.getExtensionFilters().addAll(extFilter, allFilesFilter);
  }

  /**
   * Handle the Browse Button Action, when the button is clicked.
   * @param actionEvent The ActionEvent object.
   */
  @FXML
  private void handleBrowseButtonAction(final ActionEvent actionEvent) {
    logger.debug("Clicked: {}", actionEvent);
    final File selectedFile;
    // Bring up the open dialog and save the selected file to selectedFile
    selectedFile = inputFileChooser.showOpenDialog(getStage());

    // If a file is selected, do something with it
    if (selectedFile != null) {
      logger.debug("Selected File: {}", selectedFile.getAbsolutePath());
      // Same order as the drop handler: inputPath first, then the text, so the enable binding sees
      // the new file.
      inputPath = selectedFile.toPath();
      inputFileTextField.setText(inputPath.toString());
      inputFileTextField.setTooltip(new Tooltip(inputPath.toString()));
    } else {
      logger.debug("No file selected");
    }
  }

  @FXML
  private void handleConvertButtonAction(ActionEvent actionEvent) {
    logger.debug("Clicked: {}", actionEvent);

    try {
      // Re-read from the text field because the user may have typed a path by hand, which updates
      // nothing else.
      inputPath = Paths.get(inputFileTextField.getText());

      if (! Files.exists(inputPath)) {
        // The file can vanish after the button was enabled; this routes that case to the warning
        // below instead of starting a task.
        throw new FileNotFoundException(inputPath.toAbsolutePath().toString());
      }

      statusTextArea.clear();
      // The wait cursor is reset in the success and the failure handler.
      getStage().getScene().setCursor(Cursor.WAIT);

      final BatchConverter batchConverter = new BatchConverter(inputPath,
          datumComboBox.getValue(),
          inputFormatComboBox.getValue(),
          outputFormatComboBox.getValue()
      );

      // Binding the bar to this task replaces any binding to an earlier task, so progress always
      // tracks the latest conversion.
      conversionProgressBar.progressProperty().bind(batchConverter.getConversionTask().progressProperty());

      // Each new output string becomes one line in the status area; an output value repeated in a
      // row fires no change and so is not appended twice.
      batchConverter.getConversionTask().outputProperty().addListener((observableValue, oldValue, newValue) -> {
        logger.debug("Output: {}, Old Value: {}", newValue, oldValue);
        statusTextArea.appendText(newValue + "\n");
      });

      batchConverter.getConversionTask().setOnSucceeded(event -> {
        // Runs on the FX thread, so updating controls and the cursor here is allowed.
        conversionResults = batchConverter.getConversionTask().getValue();
        logger.debug("Number of Results: {}", conversionResults.size());
        conversionResults.forEach(conversionResult -> logger.debug(conversionResult.getResultText()));
        // Save becomes usable only after the first successful conversion.
        saveButton.setDisable(false);
        getStage().getScene().setCursor(Cursor.DEFAULT);
      });

      batchConverter.getConversionTask().setOnFailed(event -> {
        getStage().getScene().setCursor(Cursor.DEFAULT);
        final ExceptionDialog alert = new ExceptionDialog(batchConverter.getConversionTask().getException());
        alert.initOwner(getStage());
        alert.setTitle(MessageBundle.DECIMAL_DEGREES_VIEW.getString("convertExceptionAlert.title"));
        alert.setHeaderText(MessageBundle.DECIMAL_DEGREES_VIEW.getString("convertExceptionAlert.head"));
        alert.showAndWait();
      });

      batchConverter.startConversion();
    } catch (final InvalidPathException ipe) {
      // Paths.get throws this for text that is not a valid path.
      logger.warn("Input File Path is invalid: {}", ipe.getLocalizedMessage());
      UtmPosition.showExceptionDialog(MessageBundle.DECIMAL_DEGREES_VIEW.getString("convertExceptionAlert.title"),
          MessageBundle.DECIMAL_DEGREES_VIEW.getString("convertExceptionAlert.head"), ipe);
    } catch (final FileNotFoundException e) {
      logger.warn("Could not find file at path: {}", inputPath.toAbsolutePath().toString());
      UtmPosition.showExceptionDialog(MessageBundle.DECIMAL_DEGREES_VIEW.getString("convertExceptionAlert.title"),
          MessageBundle.DECIMAL_DEGREES_VIEW.getString("convertExceptionAlert.head"), e);
    }
  }

  /**
   * Same steps as the convert handler, but uses inputPath as it stands without re-reading the
   * field or checking the file exists.
   */
  private void convertBatch() {
    statusTextArea.clear();
    this.getStage().getScene().setCursor(Cursor.WAIT);

    final BatchConverter batchConverter = new BatchConverter(inputPath,
        datumComboBox.getValue(),
        inputFormatComboBox.getValue(),
        outputFormatComboBox.getValue()
    );

    conversionProgressBar.progressProperty().bind(batchConverter.getConversionTask().progressProperty());


    batchConverter.getConversionTask().outputProperty().addListener((observableValue, oldValue, newValue) -> {
          logger.debug("Output: {}, Old Value: {}", newValue, oldValue);
          statusTextArea.appendText(newValue + "\n");
    });

    batchConverter.getConversionTask().setOnSucceeded(event -> {
      conversionResults = batchConverter.getConversionTask().getValue();
      logger.debug("Number of Results: {}", conversionResults.size());
      conversionResults.forEach(conversionResult -> logger.debug(conversionResult.getResultText()));
      saveButton.setDisable(false);
      this.getStage().getScene().setCursor(Cursor.DEFAULT);
    });

    batchConverter.startConversion();
  }

  /**
   * Handle the Save Button Action, when the button is clicked.
   * @param actionEvent The ActionEvent object.
   */
  @FXML
  private void handleSaveButtonAction(ActionEvent actionEvent) {
    logger.debug("Clicked: {}", actionEvent);
    File saveFile;
    // Bring up the save dialog and return the selected file.
    saveFile = saveFileChooser.showSaveDialog(getStage());

    // If a file is selected, do something with it
    if (saveFile != null) {
      logger.debug("saveFile: {}", saveFile.getAbsolutePath());

      final Path savePath = saveFile.toPath();

      // Create a new task
      final SaveResultsTask saveResultsTask = new SaveResultsTask(conversionResults, savePath);

      // Called on the FX thread, so showing the notification from here is allowed.
      saveResultsTask.setOnSucceeded(event -> {
        logger.debug("File Saved!");
        Notifications.create().
            title(MessageBundle.BATCH_CONVERTER_VIEW.getString("saveNotification.title")).
            text(String.format(MessageBundle.BATCH_CONVERTER_VIEW.getString("saveNotification.txt"), savePath.toAbsolutePath())).
            position(Pos.CENTER).
            hideAfter((new Duration(5000))).
            showInformation();
      });

      try {
        // Create a new thread to run the task
        final Thread saveResultsThread = new Thread(saveResultsTask);
        // Set the thread to daemon so that it does not keep the application running
        saveResultsThread.setDaemon(true);
        logger.debug("Starting: {}", saveResultsTask.getTitle());
        // Run the thread
        saveResultsThread.start();
      } catch (final Exception e) {
        logger.error("Error running saveResultsTask", e);
      }
    } else {
      logger.debug("No file selected");
    }
  }

  @Override
  protected final void onExit() {
    // Nothing to do here
  }

  /**
   * Writes each result's line to savePath off the FX thread; a failure is also shown to the user.
   */
  @ParametersAreNonnullByDefault
  private class SaveResultsTask extends Task<Void> {
    private final Logger logger = LogManager.getLogger(SaveResultsTask.class);
    private final ObservableList<ConversionResult> conversionResultsList;
    private final Path savePath;
    private BatchConverterController parentController;

    SaveResultsTask(final ObservableList<ConversionResult> conversionResultsList, final Path savePath) {
      this.conversionResultsList = conversionResultsList;
      this.savePath = savePath;
      updateTitle("SaveResultsTask");
    }

    /**
     * Same body as call(); call() is the one the task runs.
     */
    private Void collectResultLines() throws Exception {
      // Convert conversionResultsList to a list of Strings, then collect in to list
      final List<String> results = conversionResultsList.stream().map(ConversionResult::getOutputLine).collect(Collectors.toList());
      // Write all lines to the file in savePath
      Files.write(savePath, results);
      return null;
    }

    @Override
    protected void succeeded()
    {
      logger.debug("Task succeeded");
    }

    @Override
    protected void failed() {
      // Any IO error from Files.write ends up here; it runs on the FX thread, so it can show the
      // error.
      logger.warn("Task failed.", this.getException());
      final ExceptionDialog alert = new ExceptionDialog(this.getException());
      alert.initOwner(getStage());
      alert.setTitle(MessageBundle.LOGVIEWER_VIEW.getString("error.title"));
      alert.showAndWait();
    }

    @Override
    protected void cancelled() {
      logger.debug("Task cancelled");
    }

    @Override
    protected Void call() throws Exception {
      // Convert conversionResultsList to a list of Strings and write all lines to the file in savePath
      final List<String> results = conversionResultsList.stream().map(ConversionResult::getOutputLine).collect(Collectors.toList());
      // Files.write with no options creates the file or truncates an existing one, and writes each
      // string as a line.
      Files.write(this.savePath, results);
      return null;

    }
  }
}
