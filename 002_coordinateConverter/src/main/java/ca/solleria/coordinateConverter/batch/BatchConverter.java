package ca.solleria.coordinateConverter.batch;

import ca.solleria.coordinateConverter.utm.Easting;
import ca.solleria.coordinateConverter.utm.Datum;
import ca.solleria.coordinateConverter.utm.Hemisphere;
import ca.solleria.coordinateConverter.utm.Latitude;
import ca.solleria.coordinateConverter.utm.Location;
import ca.solleria.coordinateConverter.model.LocationFormat;
import ca.solleria.coordinateConverter.utm.Longitude;
import ca.solleria.coordinateConverter.utm.Northing;
import ca.solleria.coordinateConverter.utm.LatitudeBand;
import ca.solleria.coordinateConverter.utm.UtmZone;
import ca.solleria.coordinateConverter.util.RegexHelper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.validator.routines.DoubleValidator;
import org.apache.commons.validator.routines.IntegerValidator;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utility class for converting multiple coordinate lines at once.
 *
 * @see #startConversion()
 */
@SuppressWarnings("WeakerAccess")
@ParametersAreNonnullByDefault
public final class BatchConverter {

    /**
     * Static logger for the converter itself; the task keeps its own logger under its own class
     * name.
     */
    private static final Logger logger = LogManager.getLogger(BatchConverter.class);

    private final Path inputFilePath;

    private final Datum datum;

    private final LocationFormat inputFormat;

    private final LocationFormat outputFormat;

    private final ConversionTask conversionTask;

    /**
     * Returns the current {@link ConversionTask}
     *
     * @return The current {@link ConversionTask}
     */
    public final ConversionTask getConversionTask() {
        return conversionTask;
    }

    /**
     * Creates a new {@code BatchConverter} with the given values.
     *
     * @param inputFilePath The {@link Path} pointing to the file containing the coordinates to convert
     * @param datum         The {@link Datum} to associate with the coordinates.
     * @param inputFormat   The {@link LocationFormat} to assume for the input lines
     * @param outputFormat  The desired {@link LocationFormat} for the output lines
     */
    public BatchConverter(final Path inputFilePath, final Datum datum,
                          final LocationFormat inputFormat, final LocationFormat outputFormat) {
        this.inputFilePath = Objects.requireNonNull(inputFilePath, "inputFilePath cannot be null");
        this.datum = Objects.requireNonNull(datum, "datum cannot be null");
        this.inputFormat = Objects.requireNonNull(inputFormat, "inputFormat cannot be null");
        this.outputFormat = Objects.requireNonNull(outputFormat, "outputFormat cannot be null");
        // The task is built once per converter, so each converter runs at most one conversion; a
        // fresh run needs a new converter.
        this.conversionTask = new ConversionTask(this.inputFilePath);
    }

    /**
     * Starts the conversion task on a daemon thread.
     *
     * @return An empty {@link List}; the results are produced by the {@link ConversionTask}
     */
    public final List<ConversionResult> startConversion() {
        // This list is never filled; results arrive as the task's value when it succeeds.
        List<ConversionResult> conversionResults = new ArrayList<>();
        final Thread batchConverterThread;
        {
            batchConverterThread = new Thread(conversionTask);
            // A daemon thread lets the JVM exit while a conversion is still running, so unfinished
            // work is dropped on shutdown.
            batchConverterThread.setDaemon(true);
            logger.debug("Starting Task: {}", conversionTask.getTitle());
            batchConverterThread.start();
        }
        return conversionResults;
    }

    /**
     * Never throws for bad input: parse errors become a failed result, and blank lines become an
     * empty result, so one bad line does not stop the batch.
     */
    protected final ConversionResult parseLine(final String line) {
        // Parse an input line. Only one Location per line is returned.
        try {
            return parseByFormat(line)
                    .<ConversionResult>map(
                            location -> {
                                return new SuccessResult(line, location, outputFormat);
                            })
                    .orElseGet(
                            () -> {
                                return new EmptyResult(line);
                            });
        } catch (IllegalArgumentException iae) {
            // Only the message is carried over; the original stack trace is not kept as a cause.
            ConversionException cause = new ConversionException(iae.getLocalizedMessage());
            return new FailedResult(line,
                    cause
            );
        }
    }

    private Optional<Location> parseByFormat(final String line)
            throws IllegalArgumentException {
        // Select the parser based on the configured input format.

        // Don't bother if the line is empty
        if (line.trim().isEmpty()) {
            // Whitespace-only lines return empty before any parser runs, so parsers never see
            // blank input.
            return Optional.empty();
        }

        switch (inputFormat) {
            case DECIMAL_DEGREES:
                return parseDecimalDegrees(line);
            case DEGREES_MINUTES:
                return parseDegreesMinutes(line);
            case DEGREES_MINUTES_SECONDS:
                return parseDegreesMinutesSeconds(line);
            case UTM:
                return parseUtm(line);
            default:
                // Reached only if a format is added without a parser here; such lines then count
                // as empty rather than failed.
                logger.warn("Invalid inputFormat found: {}", inputFormat.toString());
                return Optional.empty();
        }
    }

    private Optional<Location> parseDecimalDegrees(final String line)
            throws IllegalArgumentException {
        // Locations are typically represented in one of 3 formats: decimal degrees, degrees & decimal minutes,
        // or degrees minutes and seconds. This method parses decimal degree coordinate pairs. Each coordinate pair
        // consists of a latitude and longitude. There are no hemisphere characters (N, S) found. Negative numbers
        // are used to differentiate South or West locations.
        // Example: -38.45565, 117.30859

        logger.debug("Parsing Line: {}", line);

        final List<String> chunks;
        {
            // Each number has 1 to 3 integer digits with an optional minus sign and decimal part.
            // A number with more integer digits splits into several chunks, so "1234.5" gives
            // "123" and "4.5", and the count check then fails.
            final String regex = "(-?\\d{1,3}\\.?\\d*)";
            chunks = RegexHelper.findAll(line, regex);
        }

        // Bail out if we don't have exactly 2 chunks
        if (chunks.size() != 2) {
            // Both too few and too many numbers fail, so lines carrying an extra number such as an
            // elevation are rejected.
            logger.warn("Invalid number of coordinates found: {}", chunks.size());
            throw new IllegalArgumentException(
                    String.format("Invalid Number of coordinates found: %s, in String: %s", chunks.size(), line));
        }

        // Try to parse the values
        final Latitude latitude;
        {
            Double latitudeDouble;
            // The regex has already matched a number shape; this validation still turns a value
            // the validator rejects into an exception instead of a null.
            if ((latitudeDouble = DoubleValidator.getInstance().validate(chunks.get(0))) != null) {
                latitude = new Latitude(latitudeDouble);
            } else {
                throw new IllegalArgumentException(String.format("Invalid latitude value found: %s", chunks.get(0)));
            }
        }
        final Longitude longitude;
        {
            Double longitudeDouble;
            if ((longitudeDouble = DoubleValidator.getInstance().validate(chunks.get(1))) != null) {
                longitude = new Longitude(longitudeDouble);
            } else {
                throw new IllegalArgumentException(String.format("Invalid longitude value found: %s", chunks.get(1)));
            }
        }

        return Optional.of(new Location(latitude, longitude, datum));
    }

    private Optional<Location> parseDegreesMinutes(final String line) {
        // This method parses coordinates in degrees and decimal minutes. Each coordinate pair consists of a latitude
        // and longitude. Additional characters(S, N, E, W) are also used in this representation.

        // Example: 48º 7.175'N, 117º 42.564'W

        logger.debug("Line: {}", line);

        // Chunk the line with a regex. We are looking for groups of 'decimal-like' numbers.
        final List<String> chunks;
        {
            // This is the same number regex as for decimal degrees. Degree symbols, quotes and
            // hemisphere letters are ignored here and are read later from the whole line.
            final String regex = "(-?\\d{1,3}\\.?\\d*)";
            chunks = RegexHelper.findAll(line, regex);
        }
        logger.debug("Chunks: {}", chunks);

        // Bail out if we don't have exactly 4 chunks
        if (chunks.size() != 4) {
            logger.warn("Invalid number of chunks found: {}", chunks.size());
            throw new IllegalArgumentException(String.format("Invalid Number of coordinates found in String: %s", line));
        }

        // Bail out if we can't parse the chunks
        final Latitude latitude;
        {
            final Integer latitudeDegrees;
            {
                // Degrees must be whole numbers; "48.5" with two minutes values fails here rather
                // than being read as fractional degrees.
                if ((latitudeDegrees = IntegerValidator.getInstance().validate(chunks.get(0))) == null) {
                    throw new IllegalArgumentException(
                            String.format("Invalid latitude degrees value found: %s", chunks.get(0)));
                }
            }
            final Double latitudeMinutes;
            {
                // Minutes can have a decimal
                if ((latitudeMinutes = DoubleValidator.getInstance().validate(chunks.get(1))) == null) {
                    throw new IllegalArgumentException(
                            String.format("Invalid latitude minutes value found: %s", chunks.get(1)));
                }
            }
            final Hemisphere latitudeHemisphere;
            // The letter check looks at the whole line, not just the latitude part, so any S or s
            // anywhere, even inside a word, makes the latitude south. The sign is read from the
            // text, since "-0" parses to 0.
            if (line.contains("S") || line.contains("s") || chunks.get(0).startsWith("-")) {
                latitudeHemisphere = Hemisphere.SOUTH;
            } else {
                latitudeHemisphere = Hemisphere.NORTH;
            }
            // The sign is moved into the hemisphere, so the degrees passed on are never negative:
            // "-48º 7.175'" becomes 48, 7.175, SOUTH.
            latitude = new Latitude(Math.abs(latitudeDegrees), latitudeMinutes, latitudeHemisphere);
        }
        final Longitude longitude;
        {
            final Integer longitudeDegrees;
            {
                if ((longitudeDegrees = IntegerValidator.getInstance().validate(chunks.get(2))) == null) {
                    throw new IllegalArgumentException(
                            String.format("Invalid longitude degrees value found: %s", chunks.get(2)));
                }
            }
            final Double longitudeMinutes;
            {
                // Minutes can have a decimal
                if ((longitudeMinutes = DoubleValidator.getInstance().validate(chunks.get(3))) == null) {
                    throw new IllegalArgumentException(
                            String.format("Invalid longitude minutes value found: %s", chunks.get(3)));
                }
            }
            final Hemisphere longitudeHemisphere;
            // The same whole-line letter check applies to longitude: any W or w anywhere makes it
            // west.
            if (line.contains("W") || line.contains("w") || chunks.get(2).startsWith("-")) {
                longitudeHemisphere = Hemisphere.WEST;
            } else {
                longitudeHemisphere = Hemisphere.EAST;
            }
            longitude = new Longitude(Math.abs(longitudeDegrees), longitudeMinutes, longitudeHemisphere);
        }

        return Optional.of(new Location(latitude, longitude, datum));
    }

    private Optional<Location> parseDegreesMinutesSeconds(final String line) {
        // Locations can be represented in one of 3 forms: Decimal Degrees, Degrees and Decimal Minutes,
        // or Degrees, Minutes and Decimal Seconds. This method parses the values within the input line that
        // represent Degrees, Minutes and Decimal Seconds.
        //
        // Example: 48º7'2.7"N, 117º34'51.1"W

        logger.debug("Line: {}", line);

        // This will find all groups of 'digit-like' numbers. Additional symbols(S, N, E, W) are allowed
        // in-between the numbers.
        final List<String> chunks;
        {
            // The regex is reused from the other formats. Six chunks are expected: degrees,
            // minutes and seconds for latitude, then the same for longitude.
            final String regex = "(-?\\d{1,3}\\.?\\d*)";
            chunks = RegexHelper.findAll(line, regex);
        }
        logger.debug("Chunks: {}", chunks);

        // Bail out if we don't have exactly 6 chunks
        if (chunks.size() != 6) {
            logger.warn("Invalid number of chunks found: {}", chunks.size());
            throw new IllegalArgumentException(String.format("Invalid Number of coordinates found in String: %s", line));
        }

        // Bail out if we can't parse the chunks
        final Latitude latitude;
        {
            final Integer latitudeDegrees;
            {

                if ((latitudeDegrees = IntegerValidator.getInstance().validate(chunks.get(0))) == null) {
                    throw new IllegalArgumentException(
                            String.format("Invalid latitude degrees value found: %s", chunks.get(0)));
                }
            }
            final Integer latitudeMinutes;
            {
                // Minutes must be whole here, unlike in degrees-minutes input; only the seconds
                // may carry a decimal.
                if ((latitudeMinutes = IntegerValidator.getInstance().validate(chunks.get(1))) == null) {
                    throw new IllegalArgumentException(
                            String.format("Invalid latitude minutes value found: %s", chunks.get(1)));
                }
            }
            final Double latitudeSeconds;
            {
                // Seconds can have a decimal
                if ((latitudeSeconds = DoubleValidator.getInstance().validate(chunks.get(2))) == null) {
                    throw new IllegalArgumentException(
                            String.format("Invalid latitude seconds value found: %s", chunks.get(2)));
                }
            }
            final Hemisphere latitudeHemisphere;
            // The hemisphere is taken from letters anywhere in the line or from negative degrees,
            // as in the degrees-minutes parser.
            if (line.contains("S") || line.contains("s") || chunks.get(0).startsWith("-")) {
                latitudeHemisphere = Hemisphere.SOUTH;
            } else {
                latitudeHemisphere = Hemisphere.NORTH;
            }
            latitude = new Latitude(Math.abs(latitudeDegrees), latitudeMinutes, latitudeSeconds, latitudeHemisphere);
        }

        final Longitude longitude;
        {
            final Integer longitudeDegrees;
            {
                if ((longitudeDegrees = IntegerValidator.getInstance().validate(chunks.get(3))) == null) {
                    throw new IllegalArgumentException(
                            String.format("Invalid longitude degrees value found: %s", chunks.get(3)));
                }
            }
            final Integer longitudeMinutes;
            {
                {
                    if ((longitudeMinutes = IntegerValidator.getInstance().validate(chunks.get(4))) == null) {
                        throw new IllegalArgumentException(
                                String.format("Invalid longitude minutes value found: %s", chunks.get(4)));
                    }
                }
            }
            final Double longitudeSeconds;
            {
                if ((longitudeSeconds = DoubleValidator.getInstance().validate(chunks.get(5))) == null) {
                    throw new IllegalArgumentException(
                            String.format("Invalid longitude seconds value found: %s", chunks.get(5)));
                }
            }

            final Hemisphere longitudeHemisphere;
            if (line.contains("W") || line.contains("w") || chunks.get(3).startsWith("-")) {
                longitudeHemisphere = Hemisphere.WEST;
            } else {
                longitudeHemisphere = Hemisphere.EAST;
            }
            longitude = new Longitude(Math.abs(longitudeDegrees), longitudeMinutes, longitudeSeconds,
                    longitudeHemisphere);
        }

        return Optional.of(new Location(latitude, longitude, datum));
    }

    private Optional<Location> parseUtm(final String line) {
        // An example of this format: 11S 337730.00m E 5412298.00m N
        // The zone/band (11S) is found first, followed by easting (337730.00m E) and northing (5412298.00 N)

        logger.debug("Line: {}", line);

        // Get the zone and band
        final String zoneBandString = RegexHelper.findFirst(line, Pattern.compile("\\d{1,2}\\p{Alpha}"));
        // The zone comes from the first match of 1 to 2 digits followed by a letter, so in "11S
        // 337730.00m E" the band is S and the zone is 11.
        logger.debug("zoneBandString: {}", zoneBandString);

        if (zoneBandString == null) {
            throw new IllegalArgumentException(String.format("Could not find zone/band value in String: %s", line));
        }

        // These lookups run on the matched zone/band text, so they always find a value; whether
        // the zone and band are valid is left to the model types.
        final UtmZone zone = UtmZone.fromZoneId(RegexHelper.findFirst(zoneBandString, Pattern.compile("\\d{1,2}")));
        final LatitudeBand band = LatitudeBand.fromLetter(RegexHelper.findFirst(zoneBandString, Pattern.compile("\\p{Alpha}")));

        // This is used to extract the easting and northing: 4 to 9 digits, optionally followed by
        // up to 3 decimals (e.g., 337730.00, 5412298.00)
        final List<String> chunks;
        {
            // Chunks need at least 4 digits, so the 1 to 2 digit zone cannot be read as an easting
            // or northing. At most 3 decimals are taken; any further decimal digits are dropped or
            // split off.
            chunks = RegexHelper.findAll(line, Pattern.compile("\\d{4,9}\\.?\\d{0,3}"));

            // Bail out if we don't find exactly 2 chunks
            if (chunks.size() != 2) {
                logger.warn("Invalid number of chunks found: {}", chunks.size());
                throw new IllegalArgumentException(
                        String.format("Invalid Number of UTM coordinates found in String: %s", line));
            }
        }

        final Easting easting;
        {
            final Double eastingDouble;
            {
                if ((eastingDouble = DoubleValidator.getInstance().validate(chunks.get(0))) == null) {
                    throw new IllegalArgumentException(
                            String.format("Invalid Easting value found: %s", chunks.get(0)));
                }
            }
            // The easting is tied to the zone and the northing to the band; both must be built
            // from the same zone/band match.
            easting = new Easting(eastingDouble, zone);
        }

        final Northing northing;
        {
            final Double northingDouble;
            {
                if ((northingDouble = DoubleValidator.getInstance().validate(chunks.get(1))) == null) {
                    throw new IllegalArgumentException(
                            String.format("Invalid Northing value found: %s", chunks.get(1)));
                }
            }

            northing = new Northing(northingDouble, band);
        }

        // The northing comes first here, the reverse of the order in the input line.
        return Optional.of(new Location(northing, easting, datum));
    }

    /**
     * Represents a single conversion task
     */
    public class ConversionTask extends Task<ObservableList<ConversionResult>> {

        /**
         * This per-instance logger is named after the task, separate from the converter's logger.
         */
        private final Logger logger = LogManager.getLogger(ConversionTask.class);

        private final Path inputFilePath;

        private final ReadOnlyStringWrapper output = new ReadOnlyStringWrapper(this, "output");

        public final ReadOnlyStringProperty outputProperty() {
            return output.getReadOnlyProperty();
        }

        private String getOutput() {
            return output.get();
        }

        private BatchConverter converter;

        /**
         * @param inputFilePath The file containing the lines to convert
         */
        protected ConversionTask(final Path inputFilePath) {
            // Keeps the outer converter so each line is parsed with its datum and formats.
            this.converter = BatchConverter.this;
            // The title is set before the thread starts, so startConversion can log it.
            updateTitle("BatchConversionTask");
            this.inputFilePath = inputFilePath;
        }

        private ObservableList<ConversionResult> convertLines() throws Exception {
            List<String> linesList;
            try {
                linesList = Files.readAllLines(inputFilePath);
                int totalLines = linesList.size();
                // The lambdas below can only use effectively final variables, so the counter is
                // kept in a mutable holder. It goes 1..totalLines, so progress reaches
                // totalLines/totalLines on the last line.
                AtomicInteger currentLine = new AtomicInteger();

                // The whole file is read into memory first, so the line count is known for
                // progress reporting.
                return linesList
                        .stream()
                        .map(line -> converter.parseLine(line))
                        .peek(conversionResult -> {
                            currentLine.incrementAndGet();
                            logger.debug("{}/{}: {}", currentLine, totalLines, conversionResult.getResultText());
                            updateMessage(conversionResult.getResultText());
                            // The output property is bound on the FX thread, so it is set through
                            // runLater. A fast batch can queue many of these updates, and the last
                            // one wins.
                            Platform.runLater(() -> {
                                output.set(conversionResult.getResultText());
                            });
                            updateProgress(currentLine.intValue(), totalLines);
                        })
                        .collect(Collectors.toCollection(FXCollections::observableArrayList));
            } catch (IOException ioe) {
                // A read failure, such as a missing file or bytes that are not UTF-8, is logged
                // and rethrown, so the task fails and failed() is called.
                logger.warn("IOException while processing input file: ", ioe);
                throw ioe;
            }
        }

        @Override
        protected void succeeded() {
            logger.debug("{} succeeded", getTitle());
        }

        @Override
        protected void failed() {
            // The exception is passed as the final argument so log4j records its stack trace.
            logger.warn("{} failed.", getTitle(), getException());
        }

        @Override
        protected void cancelled() {
            logger.debug("{} cancelled", getTitle());
        }

        @Override
        protected ObservableList<ConversionResult> call() throws Exception {
            // This runs on the background thread; results are taken from the task's value, not
            // from startConversion.
            return convertLines();
        }
    }
}
