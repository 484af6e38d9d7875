// Stand-in for the device's media store (the "media" provider behind MediaStore.Images): it indexes
// the images under a folder the run names (each folder an album) and answers the app's queries.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Serves content://media/external/images/media[/id]: query, insert (a saved file joins the index),
 * delete (the file goes too), getType and openFile. The index is an in-memory SQLite table built
 * from the root folder at the first call after {@link #setRoot(File)}.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "images";
    private static final int IMAGES = 1;
    private static final int IMAGE_ID = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(MediaStore.AUTHORITY, "external/images/media", IMAGES);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/images/media/#", IMAGE_ID);
    }

    private static File root;
    private static int rootVersion;

    private SQLiteDatabase db;
    private int indexedVersion = -1;

    /**
     * The folder whose images (in it and its subfolders) are the device's photos; the next call
     * rebuilds the index from it.
     */
    public static synchronized void setRoot(File dir) {
        root = dir;
        rootVersion++;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        Cursor cursor = index().query(TABLE, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != IMAGES) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        ContentValues row = new ContentValues(values);
        String path = row.getAsString(MediaStore.Images.Media.DATA);
        if (path != null) {
            File file = new File(path);
            if (!row.containsKey(MediaStore.Images.Media.DISPLAY_NAME)) {
                row.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            }
            putBucket(row, file);
        }
        long id = index().insert(TABLE, null, row);
        if (id < 0) {
            return null;
        }
        Uri itemUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(itemUri, null);
        return itemUri;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = where(uri, selection);
        SQLiteDatabase db = index();
        Cursor cursor = db.query(TABLE, new String[]{MediaStore.Images.Media.DATA}, where, selectionArgs,
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                if (cursor.getString(0) != null) {
                    new File(cursor.getString(0)).delete();
                }
            }
        } finally {
            cursor.close();
        }
        int count = db.delete(TABLE, where, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // No change notification is sent here, unlike the platform's media provider, so observers
        // of the uri are not told about updated rows.
        return index().update(TABLE, values, where(uri, selection), selectionArgs);
    }

    @Override
    public synchronized String getType(Uri uri) {
        if (MATCHER.match(uri) == IMAGES) {
            return "vnd.android.cursor.dir/image";
        }
        Cursor cursor = query(uri, new String[]{MediaStore.Images.Media.MIME_TYPE}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != IMAGE_ID) {
            throw new FileNotFoundException("Not a media file: " + uri);
        }
        String path = null;
        Cursor cursor = query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        if (path == null) {
            throw new FileNotFoundException("No media for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    /** The selection, narrowed to the row when the uri names one. */
    private static String where(Uri uri, String selection) {
        switch (MATCHER.match(uri)) {
            case IMAGES:
                return selection;
            case IMAGE_ID:
                String byId = MediaStore.Images.Media._ID + "=" + ContentUris.parseId(uri);
                return selection == null ? byId : byId + " AND (" + selection + ")";
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    /** The index, rebuilt from the root folder when the root was set since the last build. */
    private SQLiteDatabase index() {
        synchronized (MediaStoreProvider.class) {
            if (db != null && indexedVersion == rootVersion) {
                return db;
            }
            if (db != null) {
                db.close();
            }
            // Each rebuild starts a new table, so ids begin again at 1 and a uri kept from before
            // setRoot may name a different file. The platform's ids persist.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + MediaStore.Images.Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + MediaStore.Images.Media.DATA + " TEXT, "
                    + MediaStore.Images.Media.DISPLAY_NAME + " TEXT, "
                    + MediaStore.Images.Media.TITLE + " TEXT, "
                    + MediaStore.Images.Media.MIME_TYPE + " TEXT, "
                    + MediaStore.Images.Media.BUCKET_ID + " TEXT, "
                    + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " TEXT, "
                    + MediaStore.Images.Media.DATE_ADDED + " INTEGER, "
                    + MediaStore.Images.Media.DATE_MODIFIED + " INTEGER, "
                    + MediaStore.Images.Media.DATE_TAKEN + " INTEGER, "
                    + MediaStore.Images.Media.WIDTH + " INTEGER, "
                    + MediaStore.Images.Media.HEIGHT + " INTEGER, "
                    + MediaStore.Images.Media.SIZE + " INTEGER, "
                    + MediaStore.Images.Media.ORIENTATION + " INTEGER DEFAULT 0, "
                    + MediaStore.Images.Media.LATITUDE + " REAL, "
                    + MediaStore.Images.Media.LONGITUDE + " REAL)");
            indexedVersion = rootVersion;
            if (root != null) {
                scan(root);
            }
            return db;
        }
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
                continue;
            }
            String mime = mimeType(file.getName());
            if (mime == null) {
                continue;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = new FileInputStream(file)) {
                BitmapFactory.decodeStream(in, null, bounds);
            } catch (IOException e) {
                continue;
            }
            String name = file.getName();
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            row.put(MediaStore.Images.Media.TITLE, name.substring(0, name.lastIndexOf('.')));
            row.put(MediaStore.Images.Media.MIME_TYPE, mime);
            row.put(MediaStore.Images.Media.DATE_ADDED, file.lastModified() / 1000);
            row.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
            // The date taken is the file's modification time here, unlike the platform's media
            // scanner, which prefers the EXIF capture time when a JPEG has one.
            row.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
            row.put(MediaStore.Images.Media.WIDTH, bounds.outWidth);
            row.put(MediaStore.Images.Media.HEIGHT, bounds.outHeight);
            row.put(MediaStore.Images.Media.SIZE, file.length());
            row.put(MediaStore.Images.Media.ORIENTATION, orientation(file, mime));
            putBucket(row, file);
            db.insert(TABLE, null, row);
        }
    }

    /** The album of a file is its folder; the id is derived from the folder's path. */
    private static void putBucket(ContentValues row, File file) {
        File folder = file.getAbsoluteFile().getParentFile();
        row.put(MediaStore.Images.Media.BUCKET_ID,
                String.valueOf(folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder.getName());
    }

    private static String mimeType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".webp")) {
            return "image/webp";
        } else if (lower.endsWith(".gif")) {
            return "image/gif";
        } else if (lower.endsWith(".bmp")) {
            return "image/bmp";
        }
        return null;
    }

    /** The EXIF rotation of a JPEG in degrees, 0 for others. */
    private static int orientation(File file, String mime) {
        if (!"image/jpeg".equals(mime)) {
            return 0;
        }
        try {
            switch (new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
