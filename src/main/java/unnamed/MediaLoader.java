/*
 * Wraps ContentResolver queries on the images table: every loader runs one query with a fixed
 * projection and sort order, then maps rows to MediaBean through toBean. Album listing walks all
 * photos once and keeps the first row per bucket, which the sort order makes the newest. Folder
 * loading narrows by a LIKE on the file path and then drops deeper files in Java.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.velvoro.module.edit.bean.MediaBean;
import com.velvoro.module.edit.bean.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's photos from the MediaStore, newest first: all of them, one album (bucket),
 * one folder, and the albums with their newest photo as cover. Queries block: call them off the
 * main thread.
 */
public class MediaLoader {

    private static final Uri IMAGES_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /**
     * toBean reads columns by index, so this order must match its indexes: 0 id, 1 path, 2 bucket
     * id, 3 bucket name, 4 date taken, 5 date added, 6 width, 7 height, 8 orientation.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.ORIENTATION,
    };

    /**
     * The id breaks ties between photos added in the same second, so the order stays the same
     * across queries.
     */
    private static final String SORT_ORDER = MediaStore.Images.Media.DATE_ADDED + " DESC, "
            + MediaStore.Images.Media._ID + " DESC";

    /**
     * All photos when albumId is null, else the photos of that album (its bucket id).
     */
    public static List<MediaBean> loadMedia(Context context, String albumId) {
        if (albumId == null) {
            return query(context, null, null, null);
        }
        return loadAlbumMedia(context, albumId);
    }

    public static List<MediaBean> loadAlbumMedia(Context context, String albumId) {
        // The bucket id is passed as a selection argument, not pasted into the SQL text.
        return query(context, MediaStore.Images.Media.BUCKET_ID + "=?", new String[]{albumId}, null);
    }

    /**
     * The photos lying directly in the folder dir (not in its subfolders); all photos when dir is
     * null.
     */
    public static List<MediaBean> queryByDir(Context context, String dir) {
        if (dir == null) {
            return query(context, null, null, null);
        }
        // dir + "/%" matches every file under dir at any depth; query then keeps only those
        // directly in it, so for /a/b the file /a/b/c.jpg stays and /a/b/x/d.jpg goes.
        return query(context, MediaStore.Images.Media.DATA + " LIKE ?", new String[]{dir + "/%"}, dir);
    }

    /**
     * One item per album in the order of their newest photo: name = the album's name, label = its
     * bucket id (what loadAlbumMedia takes), media = its newest photo, path = its folder.
     */
    public static List<MediaItem> loadAlbums(Context context) {
        Map<String, MediaItem> albums = new LinkedHashMap<>();
        // Unfiltered query over all photos; newest-first order makes the first row seen for each
        // bucket its cover.
        Cursor cursor = context.getContentResolver().query(IMAGES_URI, PROJECTION, null, null, SORT_ORDER);
        // A null cursor yields an empty list rather than an exception.
        if (cursor == null) {
            return new ArrayList<>();
        }
        try {
            while (cursor.moveToNext()) {
                String bucketId = cursor.getString(2);
                // Later rows of a known bucket are skipped; LinkedHashMap keeps buckets in
                // first-seen order, that is by their newest photo.
                if (albums.containsKey(bucketId)) {
                    continue;
                }
                MediaBean cover = toBean(cursor);
                MediaItem album = new MediaItem();
                album.setLabel(bucketId);
                album.setName(cursor.getString(3));
                album.setMedia(cover);
                if (cover.path != null) {
                    // A cover without a path leaves the album's path unset.
                    album.setPath(new File(cover.path).getParent());
                }
                albums.put(bucketId, album);
            }
        } finally {
            cursor.close();
        }
        // Returned as a new list, so the map itself is never handed out.
        return new ArrayList<>(albums.values());
    }

    /**
     * Removes the photo from the MediaStore (which deletes its file); true if a row went.
     */
    public static boolean deleteMedia(Context context, MediaBean bean) {
        // delete returns the number of rows removed, 0 when nothing matched the uri.
        return context.getContentResolver().delete(bean.uri, null, null) > 0;
    }

    /**
     * parentDir, when set, keeps only the rows whose file lies directly in it (LIKE also matches
     * subfolders).
     */
    private static List<MediaBean> query(Context context, String selection, String[] args, String parentDir) {
        List<MediaBean> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(IMAGES_URI, PROJECTION, selection, args, SORT_ORDER);
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                MediaBean bean = toBean(cursor);
                // Compares the parent folder exactly, and drops rows without a path because they
                // cannot be placed in any folder.
                if (parentDir != null && (bean.path == null || !parentDir.equals(new File(bean.path).getParent()))) {
                    continue;
                }
                list.add(bean);
            }
        } finally {
            // finally closes the cursor even if reading a row throws.
            cursor.close();
        }
        return list;
    }

    /** Reads the row in PROJECTION's column order. */
    private static MediaBean toBean(Cursor cursor) {
        MediaBean bean = new MediaBean();
        bean.mediaId = cursor.getInt(0);
        // The content uri is built from the id, so it works even when the path column is empty.
        bean.uri = ContentUris.withAppendedId(IMAGES_URI, bean.mediaId);
        bean.path = cursor.getString(1);
        long dateTaken = cursor.getLong(4);
        // DATE_TAKEN is in milliseconds and DATE_ADDED in seconds, hence the times 1000 when date
        // taken is 0: added 1,000 s becomes 1,000,000 ms.
        bean.date = dateTaken > 0 ? dateTaken : cursor.getLong(5) * 1000L;
        bean.width = cursor.getInt(6);
        bean.height = cursor.getInt(7);
        // ORIENTATION is the rotation in degrees: 0, 90, 180 or 270.
        bean.degree = cursor.getInt(8);
        return bean;
    }
}
