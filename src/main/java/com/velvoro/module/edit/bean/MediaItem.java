/*
 * Mutable holder that pairs a file path with its MediaBean, a display name, a label and an int
 * state that starts at 0.
 */
package com.velvoro.module.edit.bean;

public class MediaItem {
    private String path;
    private MediaBean media;
    private String name;
    private String label;
    private int state = 0;

    public MediaItem() {

    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPathAndName(String path) {
        this.path = path;
        // The name is the file name without the folder: "/sdcard/a.jpg" gives "a.jpg". The path
        // must be non-null.
        int i = this.path.lastIndexOf("/");
        // When the path has no slash, lastIndexOf gives -1 and the name is the whole path, so
        // "a.jpg" stays "a.jpg".
        this.name = this.path.substring(i + 1);
    }

    public void setName(String name) {
        this.name = name;
    }

    public MediaBean getMedia() {
        return media;
    }

    public void setMedia(MediaBean media) {
        this.media = media;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
