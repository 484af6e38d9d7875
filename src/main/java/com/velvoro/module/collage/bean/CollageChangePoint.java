/*
 * A plain mutable holder of a handle's position and orientation. The constructor sets all three
 * public fields, and CollageLayout builds one per movable line.
 */
package com.velvoro.module.collage.bean;

/**
 * A handle on a line between cells, in the collage view's pixels. A vertical line is dragged
 * sideways, a horizontal one up and down.
 */
public class CollageChangePoint {

    /**
     * The direction of the line the handle sits on.
     */
    public enum Orientation {
        horizontal, vertical
    }

    public float x;
    public float y;
    public Orientation orientation;

    public CollageChangePoint(float x, float y, Orientation orientation) {
        this.x = x;
        this.y = y;
        this.orientation = orientation;
    }
}
