/*
 * A mutable pair reused from drag to drag; set overwrites both fields at once.
 */
package com.velvoro.module.collage.bean;

/**
 * Where a grabbed handle lies from the finger, so the handle keeps that distance while dragged.
 */
public class TouchOffset {

    public float x;
    public float y;

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
