/*
 * STAND-IN: replaces JMapViewer's MapQuestOpenAerialTileSource, which JMapViewer 2.16 no longer
 * has (MapQuest closed its open tile servers in 2016). It keeps the old name and id, so a map
 * source saved under that name is still found, and it serves aerial imagery from Esri's World
 * Imagery tile service, which needs no key.
 */
package org.openstreetmap.gui.jmapviewer.tilesources;

import org.openstreetmap.gui.jmapviewer.interfaces.ICoordinate;

/**
 * Aerial imagery under the MapQuest Open Aerial name.
 */
public class MapQuestOpenAerialTileSource extends AbstractOsmTileSource {

    public MapQuestOpenAerialTileSource() {
        super("MapQuest Open Aerial",
                "https://server.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer/tile",
                "mapquest-oa");
    }

    /** The service orders its tiles by zoom, row, column and gives no file extension. */
    @Override
    public String getTilePath(int zoom, int tilex, int tiley) {
        return "/" + zoom + "/" + tiley + "/" + tilex;
    }

    @Override
    public String getAttributionText(int zoom, ICoordinate topLeft, ICoordinate botRight) {
        return "Tiles © Esri";
    }
}
