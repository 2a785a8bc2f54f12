/*
 * Carries a feed item between parsing, the database, the screens and the downloader. As a
 * Parcelable it crosses intents and bundles field by field, so the receiver gets a separate
 * object.
 */
package pritanor.multipodcastplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A feed item: the download path is its URL and stored key, the path its local file once
 * downloaded; bookmark and downloaded are 0 or 1.
 */
public class Track implements Parcelable {

    private String title;
    /**
     * Empty by default; the other strings stay null until set.
     */
    private String description = "";
    private String downloadPath;
    private String path;
    private int bookmark;
    private int downloaded;

    public Track() {
    }

    /**
     * Reads in the same order writeToParcel writes; changing one order without the other puts
     * values into the wrong fields.
     */
    private Track(Parcel in) {
        title = in.readString();
        description = in.readString();
        downloadPath = in.readString();
        path = in.readString();
        bookmark = in.readInt();
        downloaded = in.readInt();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getBookmark() {
        return bookmark;
    }

    public void setBookmark(int bookmark) {
        this.bookmark = bookmark;
    }

    public int getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(int downloaded) {
        this.downloaded = downloaded;
    }

    @Override
    public String toString() {
        // List adapters show this, so rows display the title.
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(downloadPath);
        dest.writeString(path);
        dest.writeInt(bookmark);
        dest.writeInt(downloaded);
    }

    /**
     * Required by the Parcelable contract: the framework uses it to rebuild single tracks and
     * track arrays from a parcel.
     */
    public static final Creator<Track> CREATOR = new Creator<Track>() {
        public Track createFromParcel(Parcel in) {
            return new Track(in);
        }

        public Track[] newArray(int size) {
            return new Track[size];
        }
    };
}
