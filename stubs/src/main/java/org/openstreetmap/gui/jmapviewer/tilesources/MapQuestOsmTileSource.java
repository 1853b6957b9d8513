/*
 * STAND-IN: replaces JMapViewer's MapQuestOsmTileSource, which JMapViewer 2.16 no longer has
 * (MapQuest closed its open tile servers in 2016). It keeps the old name and id, so a map source
 * saved under that name is still found, and it serves the same OpenStreetMap map from
 * openstreetmap.org's standard tile server.
 */
package org.openstreetmap.gui.jmapviewer.tilesources;

/**
 * OpenStreetMap street map under the MapQuest-OSM name.
 */
public class MapQuestOsmTileSource extends AbstractOsmTileSource {

    public MapQuestOsmTileSource() {
        super("MapQuest-OSM", "https://tile.openstreetmap.org", "mapquest-osm");
    }
}
