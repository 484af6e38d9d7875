/*
 * An immutable request built through Builder. build copies the builder's current values, so a
 * builder can be reused for further requests, and turns dir and fileName into one File.
 */
package com.green.download;

import java.io.File;

/**
 * What to download and where: the URL, the folder and file name to write, and the tag that names
 * the task in DLDownLoadManager.
 */
public class DownloadRequest {
    /**
     * The key of the task in DLDownLoadManager's map; nothing here checks that it was set.
     */
    final String tag;
    final String url;
    final File file;

    private DownloadRequest(Builder builder) {
        tag = builder.tag;
        url = builder.url;
        // A null dir makes the file relative to the working directory; a null fileName throws
        // NullPointerException here, in build.
        file = new File(builder.dir, builder.fileName);
    }

    public static class Builder {
        private String tag;
        private String url;
        private String dir;
        private String fileName;

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder dir(String dir) {
            this.dir = dir;
            return this;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
