/*
 * Stores two endpoints in final fields, so each instance is immutable, and answers whether the
 * line through them is vertical or horizontal and what its slope is.
 */
package com.green.utils;

/**
 * The straight line through two points.
 */
public class Line {
    private final float x1;
    private final float y1;
    private final float x2;
    private final float y2;

    public Line(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public boolean isVertical() {
        return x1 == x2;
    }

    public boolean isHorizontal() {
        return y1 == y2;
    }

    /**
     * dy / dx; infinite for a vertical line.
     */
    public double getSlope() {
        // Dividing by a zero double does not throw. When x1 == x2 the result is positive or
        // negative infinity, and it is NaN when both points are the same.
        return (double) (y2 - y1) / (x2 - x1);
    }
}
