package ca.solleria.coordinateConverter.batch;

import static ca.solleria.coordinateConverter.model.LocationFormat.DECIMAL_DEGREES;
import static ca.solleria.coordinateConverter.model.LocationFormat.DEGREES_MINUTES;
import static ca.solleria.coordinateConverter.model.LocationFormat.DEGREES_MINUTES_SECONDS;
import static ca.solleria.coordinateConverter.model.LocationFormat.UTM;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.solleria.coordinateConverter.model.LocationFormat;
import ca.solleria.coordinateConverter.utm.Datum;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * Converts a small file in each input format to one output format: two good lines around a blank
 * line and a line that holds no coordinates; "-0" degrees keep their sign, and a file that is not
 * UTF-8 fails the task. Needs the JavaFX toolkit (a display, e.g. xvfb-run).
 */
class BatchConverterTest {

    /**
     * The result text of a failed line must contain this line, so the failure can be traced back
     * to its input.
     */
    private static final String BAD_LINE = "no coordinates here";

    /** The two good lines of each input file: a point in the north-west and one in the south-east. */
    private static final Map<LocationFormat, List<String>> INPUT = Map.of(
            DECIMAL_DEGREES, List.of("48.5, -117.25", "-33.75, 152.75"),
            DEGREES_MINUTES, List.of("48° 30.0' N, 117° 15.0' W", "33° 45.0' S, 152° 45.0' E"),
            DEGREES_MINUTES_SECONDS, List.of("48°30'0.0\"N 117°15'0.0\"W", "33°45'0.0\"S 152°45'0.0\"E"),
            UTM, List.of("11U 498000.0m E 5371000.0m N", "56H 505000.0m E 6258000.0m N"));

    /**
     * The two output lines of each output format, from the input format paired with it in
     * {@link #formats()}; the UTM points' lat/long are checked against Krüger's series on WGS84.
     */
    private static final Map<LocationFormat, List<String>> OUTPUT = Map.of(
            DEGREES_MINUTES, List.of("N 48° 30.0000′ W 117° 15.0000′", "S 33° 45.0000′ E 152° 45.0000′"),
            DEGREES_MINUTES_SECONDS, List.of("N 48° 30′ 0.000″ W 117° 15′ 0.000″", "S 33° 45′ 0.000″ E 152° 45′ 0.000″"),
            UTM, List.of("11U E 481532.0 N 5371905.8", "56H E 476845.6 N 6265534.9"),
            DECIMAL_DEGREES, List.of("48.49212 -117.02707", "-33.81820 153.05403"));

    /**
     * A static folder is shared by every test in the class, so each test builds a distinct file
     * name.
     */
    @TempDir
    static Path folder;

    @BeforeAll
    static void startToolkit() {
        try {
            // startup throws IllegalStateException when the toolkit is already running; that case
            // is ignored.
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // another test class started it
        }
    }

    /** Each input format once, each with another output format, so every output format is also met once. */
    static Stream<Arguments> formats() {
        // Each format is used once as input and once as output.
        return Stream.of(Arguments.of(DECIMAL_DEGREES, DEGREES_MINUTES), Arguments.of(DEGREES_MINUTES, DEGREES_MINUTES_SECONDS),
                Arguments.of(DEGREES_MINUTES_SECONDS, UTM), Arguments.of(UTM, DECIMAL_DEGREES));
    }

    @ParameterizedTest(name = "{0} to {1}")
    @MethodSource("formats")
    void convertsEachLineOfTheFile(final LocationFormat input, final LocationFormat output) throws Exception {
        final List<String> good = INPUT.get(input);
        final Path file = folder.resolve(input + "-" + output + ".txt");
        // The lines are good, blank, bad, good, matching the expected statuses SUCCESS, EMPTY,
        // FAILED, SUCCESS.
        Files.write(file, List.of(good.get(0), "", BAD_LINE, good.get(1)));

        final BatchConverter converter = new BatchConverter(file, Datum.WGS84, input, output);
        converter.startConversion();
        // The timeout makes a hung task fail the test with TimeoutException instead of blocking
        // it.
        final List<ConversionResult> results = converter.getConversionTask().get(30, TimeUnit.SECONDS);

        final List<String> expected = OUTPUT.get(output);
        assertEquals(List.of(ResultStatus.SUCCESS, ResultStatus.EMPTY, ResultStatus.FAILED, ResultStatus.SUCCESS),
                results.stream().map(ConversionResult::getResultStatus).collect(Collectors.toList()));
        // Blank and failed lines produce empty output lines, so the output keeps one line per
        // input line.
        assertEquals(List.of(expected.get(0), "", "", expected.get(1)),
                results.stream().map(ConversionResult::getOutputLine).collect(Collectors.toList()));
        assertTrue(results.get(2).getResultText().contains(BAD_LINE), results.get(2).getResultText());
    }

    /** "-0" degrees, as near the equator or the prime meridian, with no hemisphere letters. */
    static Stream<Arguments> minusZeroDegrees() {
        // -0 equals 0 as a number, so the hemisphere can only come from the minus sign in the
        // text; the expected S and W check that it is kept.
        return Stream.of(Arguments.of(DEGREES_MINUTES, "-0° 30.0', -0° 15.0'"),
                Arguments.of(DEGREES_MINUTES_SECONDS, "-0°30'0.0\" -0°15'0.0\""));
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("minusZeroDegrees")
    void minusZeroDegreesStaySouthAndWest(final LocationFormat input, final String line) throws Exception {
        final Path file = folder.resolve("minus-zero-" + input + ".txt");
        Files.write(file, List.of(line));

        final BatchConverter converter = new BatchConverter(file, Datum.WGS84, input, DEGREES_MINUTES);
        converter.startConversion();
        final List<ConversionResult> results = converter.getConversionTask().get(30, TimeUnit.SECONDS);

        assertEquals("S 0° 30.0000′ W 0° 15.0000′", results.get(0).getOutputLine());
    }

    @Test
    void aFileThatIsNotUtf8FailsTheTask() throws Exception {
        final Path file = folder.resolve("latin-1.txt");
        // Latin-1 writes ° as the single byte 0xB0, which is not valid UTF-8 on its own.
        Files.write(file, List.of("48° 30.0' N, 117° 15.0' W"), StandardCharsets.ISO_8859_1);

        final BatchConverter converter = new BatchConverter(file, Datum.WGS84, DEGREES_MINUTES, UTM);
        converter.startConversion();

        // The task's failure reaches the caller wrapped in the ExecutionException thrown by get.
        assertThrows(ExecutionException.class, () -> converter.getConversionTask().get(30, TimeUnit.SECONDS));
    }
}
