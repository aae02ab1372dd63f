/*
 * Keeps the raw bytes of a floor map and its render theme so save can write them back unchanged.
 * draw only fills the canvas with one background colour, and clear drops both buffers.
 */
package com.fenrovia.engine;

import android.graphics.Canvas;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the vector floor-map renderer (map XML drawn with a render theme): it keeps the
 * map and theme it is given, so a draft can be saved again, and draws a plain background.
 */
class FloorMapRenderer {
    /**
     * The one colour that draw paints over the whole canvas; nothing of the map itself is drawn.
     */
    private static final int BACKGROUND = 0xfff2efe9;
    private byte[] map;
    private byte[] theme;

    void load(InputStream mapIn, InputStream themeIn) throws IOException {
        map = read(mapIn);
        theme = read(themeIn);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until read returns -1 (or 0), then closes the stream, so callers must not reuse
        // it.
        for (int n; (n = in.read(buffer)) > 0;)
            out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** Writes what was loaded; nothing when no map is loaded. */
    void save(File mapFile, File themeFile) throws IOException {
        if (map == null)
            return;
        write(mapFile, map);
        write(themeFile, theme);
    }

    private static void write(File f, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
    }

    void clear() {
        // After clear, save writes nothing until the next load.
        map = null;
        theme = null;
    }

    void draw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
    }
}
