/*
 * Keeps tracks in one SQLite table keyed by download path. getConnect must run before any other
 * call, since every query and write goes through the db field it sets; close ends the connection.
 * Rows are read by column position, so the column order in the CREATE statement and the indexes in
 * getTrackByDownloadPath must stay matched.
 */
package pritanor.multipodcastplayer.dals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import pritanor.multipodcastplayer.models.Track;

public class TrackDal extends SQLiteOpenHelper {

    private SQLiteDatabase db;

    public TrackDal(Context context) {
        // onUpgrade does nothing, so raising this version leaves an existing table as it is.
        super(context, "tracks.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With download_path as primary key, inserting a path that is already stored is rejected
        // and insert returns -1; callers check existence first.
        db.execSQL("CREATE TABLE tracks (download_path TEXT PRIMARY KEY, title TEXT, "
                + "description TEXT, path TEXT, bookmark INTEGER, downloaded INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void getConnect() {
        db = getWritableDatabase();
    }

    private boolean exists(String where, String... args) {
        Cursor cursor = db.query("tracks", null, where, args, null, null, null);
        boolean exist = cursor.moveToFirst();
        cursor.close();
        return exist;
    }

    public boolean checkExistTrackByDownloadPath(String downloadPath) {
        return exists("download_path = ?", downloadPath);
    }

    public boolean checkExistTrackByDownloadPathAndBookmarkFlag(String downloadPath, int bookmark) {
        // The flag goes in as text; the column's INTEGER affinity converts "1" before comparing,
        // so it matches 1.
        return exists("download_path = ? AND bookmark = ?", downloadPath, String.valueOf(bookmark));
    }

    public boolean checkExistTrackByDownloadPathAndDownloadFlag(String downloadPath, int downloaded) {
        return exists("download_path = ? AND downloaded = ?", downloadPath, String.valueOf(downloaded));
    }

    public Track getTrackByDownloadPath(String downloadPath) {
        Cursor cursor = db.query("tracks", null, "download_path = ?", new String[]{downloadPath},
                null, null, null);
        Track track = null;
        // Null when no row has this path; indexes 0 to 5 follow the CREATE order.
        if (cursor.moveToFirst()) {
            track = new Track();
            track.setDownloadPath(cursor.getString(0));
            track.setTitle(cursor.getString(1));
            track.setDescription(cursor.getString(2));
            track.setPath(cursor.getString(3));
            track.setBookmark(cursor.getInt(4));
            track.setDownloaded(cursor.getInt(5));
        }
        cursor.close();
        return track;
    }

    private ContentValues values(Track track) {
        ContentValues values = new ContentValues();
        values.put("download_path", track.getDownloadPath());
        values.put("title", track.getTitle());
        values.put("description", track.getDescription());
        values.put("path", track.getPath());
        values.put("bookmark", track.getBookmark());
        values.put("downloaded", track.getDownloaded());
        return values;
    }

    public void insertTrack(Track track) {
        db.insert("tracks", null, values(track));
    }

    /**
     * Overwrites every column, download_path included, from the track, so the track must carry all
     * current values; pass its own path to keep the key.
     */
    public void updateTrackByPath(Track track, String downloadPath) {
        db.update("tracks", values(track), "download_path = ?", new String[]{downloadPath});
    }

    /**
     * Changes only the bookmark column; an unknown path changes no row.
     */
    public void updateBookmarkedByDownloadPath(int bookmark, String downloadPath) {
        ContentValues values = new ContentValues();
        values.put("bookmark", bookmark);
        db.update("tracks", values, "download_path = ?", new String[]{downloadPath});
    }
}
