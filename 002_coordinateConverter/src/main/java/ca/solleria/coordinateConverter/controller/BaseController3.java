package ca.solleria.coordinateConverter.controller;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

import ca.solleria.coordinateConverter.utm.Datum;
import ca.solleria.coordinateConverter.utm.Location;

/**
 * {@code BaseController3} adds {@code Datum}, {@code Location}, update map and map synced properties.
 *
 */
public abstract class BaseController3 extends BaseController4 {

    /**
     * Every controller starts with this datum until a parent sets another; the convert handler
     * reads it directly.
     */
    protected final ObjectProperty<Datum> datumProperty = new SimpleObjectProperty<>(this, "datum",
            Datum.WGS84);

    public final ObjectProperty<Datum> datumProperty() {
        return datumProperty;
    }

    public final Datum getDatum() {
        return datumProperty.get();
    }

    /*
     * The location that this {@code Controller} will work with.
     */
    private final ObjectProperty<Location> locationProperty = new SimpleObjectProperty<>(this, "location");

    public final ObjectProperty<Location> locationProperty() {
        return locationProperty;
    }

    public final void setLocation(final Location location) {
        locationProperty.setValue(location);
    }

    public final Location getLocation() {
        return locationProperty.get();
    }

    /**
     * Only its changes matter, not its value: it is toggled to signal a map update.
     */
    private final BooleanProperty updateMapProperty = new SimpleBooleanProperty(this, "updateMap", false);

    public final BooleanProperty updateMapProperty() {
        return updateMapProperty;
    }

    private boolean getUpdateMap() {
        return updateMapProperty.get();
    }

    public final void setUpdateMap(final boolean updateMap) {
        updateMapProperty.set(updateMap);
    }

    /**
     * Whether the map is synced with the displayed location.
     */
    private final BooleanProperty mapSynced = new SimpleBooleanProperty(this, "mapSynced", true);

    final BooleanProperty mapSyncedProperty() {
        return mapSynced;
    }

    private boolean isMapSynced() {
        return mapSynced.get();
    }

    /**
     * Set the mapSynced property value.
     *
     * @param mapSyncedValue the value to set to the mapSynced property
     */
    final void setMapSynced(final boolean mapSyncedValue) {
        mapSynced.set(mapSyncedValue);
    }

    /*
     * Set the UI to it's initial state.
     */
    protected abstract void resetUI();

}
