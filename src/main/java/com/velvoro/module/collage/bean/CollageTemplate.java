/*
 * Holds a name and a private list of cell rects, built from a float table. It exposes them only by
 * count and index.
 */
package com.velvoro.module.collage.bean;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * One collage layout: its cells as rects in fractions of the collage (0..1 on each side). The
 * empty template (no cells) is the choose bar's store entry.
 */
public class CollageTemplate {

    public String name;

    private final List<RectF> cells = new ArrayList<>();

    public CollageTemplate() {
    }

    /**
     * Each row of cells is one cell: left, top, right, bottom.
     */
    public CollageTemplate(String name, float[][] cells) {
        this.name = name;
        for (float[] cell : cells) {
            // Each row needs at least four values; a shorter row throws
            // ArrayIndexOutOfBoundsException.
            this.cells.add(new RectF(cell[0], cell[1], cell[2], cell[3]));
        }
    }

    public int getPathCount() {
        return cells.size();
    }

    public RectF getPathItem(int index) {
        // Returns the stored rect itself, not a copy. An index outside 0..count-1 throws.
        return cells.get(index);
    }
}
