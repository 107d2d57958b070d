/*
 * Holds one track's metadata as read from JSON. Each field's JsonMapping annotation gives the key
 * or keys it is tied to, and the class itself only stores and returns values. The artist and album
 * lists start empty, and callers either replace them or change them in place through their
 * accessors. Several boolean flags can be read through both a get-prefixed and an is-prefixed
 * method that return the same field. The display name is not stored but worked out by
 * ZensaviaUtils from the song object itself, and SongDetail builds on this class with credit and
 * lyric lists.
 */
package com.zensavia.music.pojo;

import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.music.utils.json.parser.JsonMapping;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Serializable, so default Java serialization writes every non-transient field,
 * including the artists and albums lists. Their elements must also be serializable for that write
 * to succeed.
 */
public class Song implements Serializable {

    /**
     * The tagPath names two keys, id and musicId, joined by ||. Renaming this Java field leaves
     * those strings, and so the mapping, unchanged.
     */
    @JsonMapping(tagPath = "id||musicId")
    private String songId;

    @JsonMapping(tagPath = "lyric")
    private String lyric;

    @JsonMapping(tagPath = "genre")
    private String genre;

    /**
     * start and length are primitive ints, so they read 0 when never set, and a 0 cannot be told
     * apart from a missing value.
     */
    @JsonMapping(tagPath = "start")
    private int start;

    @JsonMapping(tagPath = "length")
    private int length;

    @JsonMapping(tagPath = "type")
    private String type;

    /**
     * Initialized to an empty list so getArtists never returns null on a fresh object. The tagPath
     * offers artists or singers, and genericType names Artist as the element class, with the same
     * type = 2 used by every list field here.
     */
    @JsonMapping(genericType = "com.zensavia.music.pojo.Artist", tagPath = "artists||singers", type = 2)
    private List<Artist> artists = new ArrayList<Artist>();

    /**
     * Follows the same pattern as artists, offering the plural albums and the singular album as
     * keys, with Album as the element class.
     */
    @JsonMapping(genericType = "com.zensavia.music.pojo.Album", tagPath = "albums||album", type = 2)
    private List<Album> albums = new ArrayList<Album>();

    @JsonMapping(tagPath = "nameTc")
    private String songNameTc;

    @JsonMapping(tagPath = "nameSc")
    private String songNameSc;

    @JsonMapping(tagPath = "nameEn")
    private String songNameEn;

    @JsonMapping(tagPath = "imageUrl")
    private String imageUrl;

    @JsonMapping(tagPath = "sharingLink")
    private String sharingLink;

    @JsonMapping(tagPath = "trackNumber")
    private String trackNumber;

    /**
     * The field name starts with capitals, so its accessors are getHQAvailable and isHQAvailable;
     * both read this one field, and the XQ pair below works the same way.
     */
    @JsonMapping(tagPath = "isHQ")
    private boolean HQAvailable;

    @JsonMapping(tagPath = "isXQ")
    private boolean XQAvailable;

    @JsonMapping(tagPath = "isFree")
    private boolean isFree;

    @JsonMapping(tagPath = "songUrl")
    private String songUrl;

    @JsonMapping(tagPath = "songHQUrl")
    private String songHQUrl;

    @JsonMapping(tagPath = "songXQUrl")
    private String songXQUrl;

    /**
     * Carries the same tagPath, isVideo, as the isVideo field further down. They are still two
     * separate fields with separate setters, so setting one leaves the other as it was.
     */
    @JsonMapping(tagPath = "isVideo")
    private boolean hasVideo;

    @JsonMapping(tagPath = "isNew")
    private boolean isNew;

    @JsonMapping(tagPath = "planCode")
    private String planCode;

    @JsonMapping(tagPath = "commentCount")
    private int commentCount;

    /**
     * A long rather than an int, so sizes above 2147483647 fit. Like the other primitives, it
     * reads 0 when never set.
     */
    @JsonMapping(tagPath = "fileSize")
    private long fileSize;

    @JsonMapping(tagPath = "rcId")
    private int rcId;

    @JsonMapping(tagPath = "rank")
    private String rank;

    @JsonMapping(tagPath = "isUp")
    private boolean isUp;

    @JsonMapping(tagPath = "isDown")
    private boolean isDown;

    @JsonMapping(tagPath = "isVideo")
    private boolean isVideo;

    @JsonMapping(tagPath = "imageHQUrl")
    private String imageHQUrl;

    /**
     * Has no JsonMapping annotation, so only setLiveStream changes it from the default false. It
     * is also left out of toString.
     */
    private boolean isLiveStream;

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String getSongNameTc() {
        return songNameTc;
    }

    public void setSongNameTc(String songNameTc) {
        this.songNameTc = songNameTc;
    }

    public String getSongNameSc() {
        return songNameSc;
    }

    public void setSongNameSc(String songNameSc) {
        this.songNameSc = songNameSc;
    }

    public String getSongNameEn() {
        return songNameEn;
    }

    public void setSongNameEn(String songNameEn) {
        this.songNameEn = songNameEn;
    }

    public String getSongUrl() {
        return songUrl;
    }

    public void setSongUrl(String songUrl) {
        this.songUrl = songUrl;
    }

    public boolean getIsUp() {
        return isUp;
    }

    public void setIsUp(boolean isUp) {
        this.isUp = isUp;
    }

    public boolean getIsDown() {
        return isDown;
    }

    public void setIsDown(boolean isDown) {
        this.isDown = isDown;
    }

    public boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean getHQAvailable() {
        return HQAvailable;
    }

    public void setHQAvailable(boolean HQAvailable) {
        this.HQAvailable = HQAvailable;
    }

    public boolean getXQAvailable() {
        return XQAvailable;
    }

    public void setXQAvailable(boolean XQAvailable) {
        this.XQAvailable = XQAvailable;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds to it changes this song.
     * The setter keeps the reference it is given, and passing null replaces the empty default with
     * null.
     */
    public List<Artist> getArtists() {
        return artists;
    }

    public void setArtists(List<Artist> artists) {
        this.artists = artists;
    }

    public List<Album> getAlbums() {
        return albums;
    }

    /**
     * setAlbum and setAlbums both assign the same albums field; either one replaces the whole
     * list.
     */
    public void setAlbum(List<Album> albums) {
        this.albums = albums;
    }

    /**
     * There is no songName field. The text comes from ZensaviaUtils.getDisplayString with this song
     * and the key "songName".
     */
    public String getSongName() {
        return ZensaviaUtils.getDisplayString(this, "songName");
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getSongHQUrl() {
        return songHQUrl;
    }

    public String getSongXQUrl() {
        return songXQUrl;
    }

    public void setSongHQUrl(String songHQUrl) {
        this.songHQUrl = songHQUrl;
    }

    public void setSongXQUrl(String songXQUrl) {
        this.songXQUrl = songXQUrl;
    }

    public boolean getIsFree() {
        return isFree;
    }

    public void setIsFree(boolean isFree) {
        this.isFree = isFree;
    }

    public boolean getHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
    }

    public String getLyric() {
        return lyric;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageHQUrl() {
        return imageHQUrl;
    }

    public void setImageHQUrl(String imageHQUrl) {
        this.imageHQUrl = imageHQUrl;
    }

    public String getSharingLink() {
        return sharingLink;
    }

    public void setSharingLink(String sharingLink) {
        this.sharingLink = sharingLink;
    }

    public String getTrackNumber() {
        return trackNumber;
    }

    public void setTrackNumber(String trackNumber) {
        this.trackNumber = trackNumber;
    }

    /**
     * Returns the same field as getHQAvailable; both names exist side by side, and a change to the
     * field shows through either one.
     */
    public boolean isHQAvailable() {
        return HQAvailable;
    }

    public boolean isXQAvailable() {
        return XQAvailable;
    }

    /**
     * The method shares its name with the isFree field, which Java allows. It returns the same
     * value as getIsFree.
     */
    public boolean isFree() {
        return isFree;
    }

    public boolean isHasVideo() {
        return hasVideo;
    }

    public boolean isNew() {
        return isNew;
    }

    public String getPlanCode() {
        return planCode;
    }

    public void setPlanCode(String planCode) {
        this.planCode = planCode;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getRcId() {
        return rcId;
    }

    public void setRcId(int rcId) {
        this.rcId = rcId;
    }

    /**
     * Mirrors getIsUp, and isDown below mirrors getIsDown; both pairs read a single field each.
     */
    public boolean isUp() {
        return isUp;
    }

    public boolean isDown() {
        return isDown;
    }

    /**
     * Reads isVideo, not hasVideo, and unlike the other flags it has no get-prefixed twin.
     */
    public boolean isVideo() {
        return isVideo;
    }

    public void setIsVideo(boolean isVideo) {
        this.isVideo = isVideo;
    }

    @Override
    public String toString() {
        // Lists fields roughly in declaration order but leaves out songXQUrl, isVideo, imageHQUrl
        // and isLiveStream. The lists print through the toString of their Artist and Album
        // elements.
        return "Song{" +
                "songId='" + songId + '\'' +
                ", lyric='" + lyric + '\'' +
                ", genre='" + genre + '\'' +
                ", start=" + start +
                ", length=" + length +
                ", type='" + type + '\'' +
                ", artists=" + artists +
                ", albums=" + albums +
                ", songNameTc='" + songNameTc + '\'' +
                ", songNameSc='" + songNameSc + '\'' +
                ", songNameEn='" + songNameEn + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", sharingLink='" + sharingLink + '\'' +
                ", trackNumber='" + trackNumber + '\'' +
                ", HQAvailable=" + HQAvailable +
                ", XQAvailable=" + XQAvailable +
                ", isFree=" + isFree +
                ", songUrl='" + songUrl + '\'' +
                ", songHQUrl='" + songHQUrl + '\'' +
                ", hasVideo=" + hasVideo +
                ", isNew=" + isNew +
                ", planCode='" + planCode + '\'' +
                ", commentCount=" + commentCount +
                ", fileSize=" + fileSize +
                ", rcId=" + rcId +
                ", rank='" + rank + '\'' +
                ", isUp=" + isUp +
                ", isDown=" + isDown +
                '}';
    }

    public boolean isLiveStream() {
        return isLiveStream;
    }

    /**
     * The parameter is named liveStream, so it doesn't shadow the field and the assignment needs
     * no this prefix.
     */
    public void setLiveStream(boolean liveStream) {
        isLiveStream = liveStream;
    }
}
