package com.talmelin.fill.filib.lib.svg;

import android.graphics.Path;

import androidx.core.graphics.PathParser;

/**
 * Turns the nodes that ParserUtils read into an android Path.
 */
public class PathConverter {

    private PathParser.PathDataNode[] nodes;

    public PathConverter(PathParser.PathDataNode[] nodes) {
        this.nodes = nodes;
    }

    public Path getPath() {
        Path path = new Path();
        PathParser.PathDataNode.nodesToPath(nodes, path);
        return path;
    }
}
