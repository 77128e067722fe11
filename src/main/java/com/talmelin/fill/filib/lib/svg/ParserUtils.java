package com.talmelin.fill.filib.lib.svg;

import androidx.core.graphics.PathParser;

/**
 * Reads SVG path data ("M0,0 L10,0 z") into path nodes.
 */
public class ParserUtils {

    public static PathParser.PathDataNode[] parsePath(String pathData) {
        return PathParser.createNodesFromPathData(pathData);
    }
}
