/*
 * STAND-IN: replaces JMapViewer's OsmFileCacheTileLoader, which JMapViewer 2.16 no longer has. It
 * holds only the members the Swing program calls. Tiles are downloaded as OsmTileLoader does and
 * kept as files under the cache folder, one folder per tile source; a tile file younger than the
 * maximum age is read from disk instead of being downloaded again.
 */
package org.openstreetmap.gui.jmapviewer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.openstreetmap.gui.jmapviewer.interfaces.CachedTileLoader;
import org.openstreetmap.gui.jmapviewer.interfaces.TileLoaderListener;
import org.openstreetmap.gui.jmapviewer.interfaces.TileSource;

/**
 * Tile loader with a file cache under the system temporary folder.
 */
public class OsmFileCacheTileLoader extends OsmTileLoader implements CachedTileLoader {

    private final File cacheDirBase;

    /** Tiles older than this many milliseconds are downloaded again; one week at first. */
    private long maxCacheFileAge = 604800000L;

    /**
     * Creates the loader and its cache folder, JMapViewerTiles in the system temporary folder.
     */
    public OsmFileCacheTileLoader(TileLoaderListener listener) {
        super(listener);
        cacheDirBase = new File(System.getProperty("java.io.tmpdir"), "JMapViewerTiles");
        cacheDirBase.mkdirs();
    }

    public String getCacheDirBase() {
        return cacheDirBase.getAbsolutePath();
    }

    public void setCacheMaxFileAge(long maxFileAge) {
        this.maxCacheFileAge = maxFileAge;
    }

    /**
     * Deletes every cached tile of the source.
     */
    @Override
    public void clearCache(TileSource source) {
        Path sourceDir = getSourceDir(source).toPath();
        if (!Files.exists(sourceDir)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(sourceDir)) {
            paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (IOException e) {
            throw new IllegalStateException("Could not clear the tile cache in " + sourceDir, e);
        }
    }

    /**
     * Answers with a connection to the tile's cache file, which is first downloaded when it is
     * missing or older than the maximum age.
     */
    @Override
    protected URLConnection loadTileFromOsm(Tile tile) throws IOException {
        File file = new File(getSourceDir(tile.getSource()),
                tile.getZoom() + "/" + tile.getXtile() + "_" + tile.getYtile() + ".tile");
        if (!file.isFile() || System.currentTimeMillis() - file.lastModified() > maxCacheFileAge) {
            URLConnection download = super.loadTileFromOsm(tile);
            byte[] data;
            try (InputStream input = download.getInputStream()) {
                data = input.readAllBytes();
            }
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), data);
        }
        return file.toURI().toURL().openConnection();
    }

    private File getSourceDir(TileSource source) {
        return new File(cacheDirBase, source.getName().replaceAll("[^A-Za-z0-9._-]", "_"));
    }
}
