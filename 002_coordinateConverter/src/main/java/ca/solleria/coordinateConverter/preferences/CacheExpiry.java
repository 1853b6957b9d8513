package ca.solleria.coordinateConverter.preferences;

import java.util.concurrent.TimeUnit;

/**
 * How old a cached map tile may get before it is purged.
 */
public enum CacheExpiry {
    SEVEN_DAYS("7 Days", "Delete cached map tiles older than 7 days", 7),
    THIRTY_DAYS("30 Days", "Delete cached map tiles older than 30 days", 30),
    NINETY_DAYS("90 Days", "Delete cached map tiles older than 90 days", 90);

    private final String displayName;
    private final String description;
    private final long millis;

    /**
     * The days are converted once. For example, 7 days is 604,800,000 ms and 90 days is
     * 7,776,000,000 ms; the second is past the int range, so the field is a long.
     */
    CacheExpiry(final String displayName, final String description, final int days) {
        this.displayName = displayName;
        this.description = description;
        this.millis = TimeUnit.DAYS.toMillis(days);
    }

    public final long getMillis() {
        return millis;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final String getDescription() {
        return description;
    }

    /**
     * The display name, which the picker shows for the chosen item.
     */
    @Override
    public final String toString() {
        return displayName;
    }

    /**
     * The stored value is the constant's name, so renaming a constant makes stored preferences
     * that use the old name fail to load.
     */
    public final String getPreferencesValue() {
        return name();
    }

    /**
     * @throws IllegalArgumentException if no expiry has this preferences value.
     */
    public static CacheExpiry fromPreferencesValue(final String preferencesValue) {
        return PreferenceValues.find(values(), CacheExpiry::getPreferencesValue, preferencesValue);
    }
}
