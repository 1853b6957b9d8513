package ca.solleria.coordinateConverter.preferences;

import com.sothawo.mapjfx.MapType;
import com.sothawo.mapjfx.WMSParam;
import com.sothawo.mapjfx.XYZParam;

import java.util.List;

/**
 * The tile servers the map can show. Every source is an XYZ tile source for mapjfx; none is WMS.
 */
public enum MapSource {
    /**
     * mapjfx fills {z}, {x} and {y} for each tile with the zoom, column and row. The attributions
     * are HTML, which is why they use &copy;.
     */
    OPEN_STREET_MAP("OpenStreetMap", new XYZParam()
            .withUrl("https://tile.openstreetmap.org/{z}/{x}/{y}.png")
            .withAttributions("&copy; OpenStreetMap contributors")),
    STAMEN_TERRAIN("Stamen Terrain", new XYZParam()
            .withUrl("https://tiles.stadiamaps.com/tiles/stamen_terrain/{z}/{x}/{y}.png")
            .withAttributions("&copy; Stadia Maps &copy; Stamen Design &copy; OpenStreetMap contributors"));

    private final String displayName;
    private final XYZParam xyzParam;

    MapSource(final String displayName, final XYZParam xyzParam) {
        this.displayName = displayName;
        this.xyzParam = xyzParam;
    }

    /**
     * The list is immutable and keeps declaration order.
     */
    public static List<MapSource> getAll() {
        return List.of(values());
    }

    public final String getDisplayName() {
        return displayName;
    }

    /**
     * Every source reports the XYZ type, which matches getXyzParam always being set and
     * getWmsParam always returning null.
     */
    public final MapType getMapType() {
        return MapType.XYZ;
    }

    public final XYZParam getXyzParam() {
        return xyzParam;
    }

    /**
     * @return null: no source is a WMS source.
     */
    public final WMSParam getWmsParam() {
        return null;
    }

    /**
     * The display name, which the picker shows for the chosen item.
     */
    @Override
    public final String toString() {
        return displayName;
    }

    /**
     * The stored value is the constant's name, so renaming a constant breaks stored preferences.
     */
    public final String getPreferencesValue() {
        return name();
    }

    /**
     * @throws IllegalArgumentException if no source has this preferences value.
     */
    public static MapSource fromPreferencesValue(final String preferencesValue) {
        return PreferenceValues.find(values(), MapSource::getPreferencesValue, preferencesValue);
    }
}
