/*
 * Checks, under Robolectric, how a picture read from a JSON file with Gson is compiled into a
 * palette, blocks and outlines, and how it is then drawn both as a plain preview bitmap and
 * through the colouring surface. Each test builds its own entity from a fresh read of the file, so
 * marking a block coloured in one test does not carry into another. The pixel coordinates checked
 * are tied to where that file places its four squares.
 */
package com.talmelin.fill.filib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import com.google.gson.Gson;
import com.talmelin.fill.filib.lib.JsonSVG;
import com.talmelin.fill.filib.lib.dto.SvgEntityN;
import com.talmelin.fill.filib.lib.img.ImgColor;
import com.talmelin.fill.filib.lib.img.ImgEntity;
import com.talmelin.fill.filib.ui.path.PathSurfaceGraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileReader;
import java.io.IOException;

/** The colouring rules: palette, counts, and Paths drawn where the path data says. */
@RunWith(RobolectricTestRunner.class)
public class PictureDrawingTest {

    /**
     * The path is relative to the working directory, so the tests must run from the folder that
     * holds it; try-with-resources closes the reader even when Gson throws.
     */
    static SvgEntityN squares() throws IOException {
        try (FileReader reader = new FileReader("stubs/content/resource/shapes/squares.json")) {
            return new Gson().fromJson(reader, SvgEntityN.class);
        }
    }

    @Test
    public void paletteIdsAndCountsFollowFirstAppearance() throws IOException {
        // Passing false compiles the full colouring entity; passing true, as at the preview check
        // below, gives no blocks but keeps all four outlines.
        ImgEntity entity = new JsonSVG().compileWrapper(squares(), false);
        assertEquals(2, entity.getPalette().size());
        ImgColor red = entity.getPalette().get(0);
        // Ids start at 1 and follow first appearance, so block 0's colour (red) gets id 1 and the
        // next new colour gets id 2.
        assertEquals(1, red.getColorId());
        assertEquals(0xFFE53935, red.getColor());
        assertEquals(2, entity.getPalette().get(1).getColorId());
        int[] ids = new int[4];
        for (int i = 0; i < 4; i++) {
            ids[i] = entity.getBlocks().get(i).getColorId();
        }
        assertEquals("[1, 2, 2, 1]", java.util.Arrays.toString(ids));
        // The (int) cast unboxes the stored count, so the assertEquals(long, long) overload is
        // used instead of the Object one, which would compare Integer with Integer.
        assertEquals(2, (int) entity.getProgressColoring().get(1));
        assertEquals(2, (int) entity.getProgressColoring().get(2));

        ImgEntity preview = new JsonSVG().compileWrapper(squares(), true);
        assertEquals(0, preview.getBlocks().size());
        assertEquals(4, preview.getLines().size());
    }

    @Test
    public void pathsDrawWhereTheirDataSays() throws IOException {
        Bitmap full = new JsonSVG().getPreviewBitmap(new JsonSVG().compileWrapper(squares(), false), false);
        assertEquals(Color.WHITE, full.getPixel(55, 55));  // nothing coloured yet
        assertEquals(Color.BLACK, full.getPixel(21, 55));  // outline of block 0
        assertEquals(Color.WHITE, full.getPixel(100, 100));
        // This overload draws the outlines directly from the decoded data, without compiling an
        // entity first.
        Bitmap lines = new JsonSVG().getPreviewBitmap(squares());
        assertEquals(Color.BLACK, lines.getPixel(179, 145));
        assertEquals(Color.WHITE, lines.getPixel(145, 145));
    }

    @Test
    public void surfaceShowsColouredBlocksAndMarksTheSelectedColour() throws IOException {
        ImgEntity entity = new JsonSVG().compileWrapper(squares(), false);
        entity.getBlocks().get(0).setColored(true);
        PathSurfaceGraph graph = new PathSurfaceGraph(RuntimeEnvironment.getApplication());
        Bitmap frame = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        graph.createCanvas(entity, 200, 200, frame);
        graph.setSelectColor(entity.getPalette().get(1));
        // The order is createCanvas with the frame bitmap, then the selected colour, then present
        // with an identity matrix; the pixels are read afterwards from that same frame.
        assertTrue(graph.present(new Matrix(), 0));
        assertEquals(0xFFE53935, frame.getPixel(55, 55));
        // Zero means the square stays white: an uncoloured block of a colour that is not selected
        // shows nothing, while the selected colour's uncoloured block gets a pattern.
        assertEquals(0, nonWhite(frame, 115, 115));  // red, not selected, uncoloured
        assertTrue(nonWhite(frame, 115, 25) > 0);  // blue, selected: mosaic
    }

    /** Non-white pixels in the 60x60 square from (x, y). */
    static int nonWhite(Bitmap bitmap, int x, int y) {
        // Covers x to x+59 and y to y+59, at most 3600 pixels; for (115, 25) that is x 115–174 and
        // y 25–84. Android's getPixel throws if this runs past the bitmap's edge.
        int count = 0;
        for (int i = x; i < x + 60; i++) {
            for (int j = y; j < y + 60; j++) {
                count += bitmap.getPixel(i, j) == Color.WHITE ? 0 : 1;
            }
        }
        return count;
    }
}
