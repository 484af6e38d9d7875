/*
 * Holds one page entry with id, index, path, name and rank, and builds a sticker description from
 * the path the first time it is asked for. Entries sort by index in ascending order through
 * compareTo, and any entry ranks after a null one.
 */
package com.velvoro.module.db;

import android.support.annotation.WorkerThread;

import unnamed.StickerFileParser;
import unnamed.StickerInfo;

public class PageRecord implements Comparable {
    private Long id;
    private int index;
    private String path;
    private String name;
    private Integer rank;
    
    private StickerInfo stickerInfo;

    public PageRecord() {
    }

    public PageRecord(Long id, int index, String path, String name, Integer rank) {
        this.id = id;
        this.index = index;
        this.path = path;
        this.name = name;
        this.rank = rank;
    }

    /**
     * Synchronized so that callers on several worker threads share one parser. The result is
     * cached, so a later setPath does not rebuild it.
     */
    @WorkerThread
    public synchronized StickerInfo getStickerInfo() {
        if (stickerInfo == null) {
            stickerInfo = new StickerFileParser(path) {};
        }
        
        return stickerInfo;
    }
    
    @Override
    public int compareTo(Object obj) {
        // Passing anything that is not a PageRecord throws ClassCastException at the cast.
        return compareIndex((PageRecord) obj);
    }

    public int compareIndex(PageRecord another) {
        if (another == null) {
            return 1;
        }
        // Index 3 against index 7 gives -4, so the entry with index 3 sorts first.
        return this.index - another.index;
    }
    
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

}
