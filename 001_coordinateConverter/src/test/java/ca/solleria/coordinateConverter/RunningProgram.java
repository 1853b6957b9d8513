package ca.solleria.coordinateConverter;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.stage.Stage;

/**
 * The program, started once per test run through its own start class (the JavaFX toolkit starts
 * only once in a JVM), and a way to run test code on the JavaFX thread.
 */
public final class RunningProgram {

    /**
     * The fields are static, so every test class drives the same program and window.
     */
    private static UTMCoordinateConverterApplication application;
    private static Stage stage;

    private RunningProgram() {
    }

    /**
     * Starts the program on first call and returns its main window.
     */
    public static synchronized Stage mainWindow() throws Exception {
        if (stage == null) {
            application = new UTMCoordinateConverterApplication();
            // init runs on the calling thread before the toolkit starts, as in the normal
            // Application lifecycle.
            application.init();
            CompletableFuture<Stage> started = new CompletableFuture<>();
            Platform.startup(() -> {
                try {
                    // Without this, closing the last showing window, such as a dialog, would end
                    // the toolkit for every later test.
                    Platform.setImplicitExit(false);
                    Stage mainStage = new Stage();
                    application.start(mainStage);
                    started.complete(mainStage);
                } catch (Throwable t) {
                    // A failure in start is rethrown by get below instead of leaving it waiting.
                    started.completeExceptionally(t);
                }
            });
            // If start has not finished within 60 s, this throws TimeoutException.
            stage = started.get(60, TimeUnit.SECONDS);
        }
        return stage;
    }

    public static UTMCoordinateConverterApplication application() throws Exception {
        mainWindow();
        return application;
    }

    /**
     * Runs the code on the JavaFX thread, waits for it and hands on its result or its failure.
     */
    public static <T> T onFx(Callable<T> code) throws Exception {
        // This must not be called from the FX thread: the code would queue behind the waiting
        // caller and time out after 30 s.
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(code.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            return result.get(30, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            // An Error is rethrown unchanged, so a failed assertion on the FX thread reports as
            // itself.
            if (e.getCause() instanceof Error error) {
                throw error;
            }
            throw (Exception) e.getCause();
        }
    }

    public interface FxCode {
        void run() throws Exception;
    }

    public static void runFx(FxCode code) throws Exception {
        onFx(() -> {
            code.run();
            return null;
        });
    }
}
