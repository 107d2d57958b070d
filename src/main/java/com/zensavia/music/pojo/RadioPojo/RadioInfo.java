/*
 * Holds one playable item: id, names in three variants, lyric, genre, status, start and length
 * values, a track number, standard and HQ links for image and song, a sharing link, four flags,
 * and lists of Album and Artist entries. Every field's tagPath matches its own name, and the two
 * lists also set genericType to name their element class. The class has only accessors and
 * toString. Unlike CriteriaBase it has no getName, so choosing among nameTc, nameSc and nameEn
 * happens outside this class.
 */
package com.zensavia.music.pojo.RadioPojo;

import com.zensavia.music.pojo.Album;
import com.zensavia.music.pojo.Artist;
import com.zensavia.music.utils.json.parser.JsonMapping;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so every Album and Artist in its lists must be serializable too, or writing a
 * RadioInfo throws NotSerializableException.
 */
public class RadioInfo implements Serializable {
    @JsonMapping(tagPath = "id")
    private String id;

    @JsonMapping(tagPath = "lyric")
    private String lyric;

    @JsonMapping(tagPath = "genre")
    private String genre;

    /**
     * start and length are ints that read 0 when never set; this class does not fix their unit.
     */
    @JsonMapping(tagPath = "start")
    private int start;

    @JsonMapping(tagPath = "length")
    private int length;

    @JsonMapping(tagPath = "status")
    private String status;

    @JsonMapping(tagPath = "nameTc")
    private String nameTc;

    @JsonMapping(tagPath = "nameSc")
    private String nameSc;

    @JsonMapping(tagPath = "nameEn")
    private String nameEn;

    @JsonMapping(tagPath = "imageUrl")
    private String imageUrl;

    /**
     * Image and song each come in a standard and an HQ link; this class stores both and leaves the
     * choice, along with the isHQ flag, to its callers.
     */
    @JsonMapping(tagPath = "imageHQUrl")
    private String imageHQUrl;

    @JsonMapping(tagPath = "sharingLink")
    private String sharingLink;

    @JsonMapping(tagPath = "songUrl")
    private String songUrl;

    @JsonMapping(tagPath = "songHQUrl")
    private String songHQUrl;

    /**
     * Held as a String, so if it is sorted as text, "10" comes before "9".
     */
    @JsonMapping(tagPath = "trackNumber")
    private String trackNumber;

    @JsonMapping(tagPath = "isHQ")
    private boolean isHQ;

    @JsonMapping(tagPath = "isFree")
    private boolean isFree;

    @JsonMapping(tagPath = "isVideo")
    private boolean isVideo;

    @JsonMapping(tagPath = "isNew")
    private boolean isNew;

    /**
     * A list despite the singular name; getAlbum and setAlbum pass that same list object, with no
     * copy.
     */
    @JsonMapping(tagPath = "album", genericType = "com.zensavia.music.pojo.Album", type = 2)
    private List<Album> album;

    @JsonMapping(tagPath = "artists", genericType = "com.zensavia.music.pojo.Artist", type = 2)
    private List<Artist> artists;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<Artist> getArtists() {
        return artists;
    }

    public void setArtists(List<Artist> artists) {
        this.artists = artists;
    }

    public List<Album> getAlbum() {
        return album;
    }

    public void setAlbum(List<Album> album) {
        this.album = album;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNameTc() {
        return nameTc;
    }

    public void setNameTc(String nameTc) {
        this.nameTc = nameTc;
    }

    public String getNameSc() {
        return nameSc;
    }

    public void setNameSc(String nameSc) {
        this.nameSc = nameSc;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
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

    public String getSongUrl() {
        return songUrl;
    }

    public void setSongUrl(String songUrl) {
        this.songUrl = songUrl;
    }

    public String getSongHQUrl() {
        return songHQUrl;
    }

    public void setSongHQUrl(String songHQUrl) {
        this.songHQUrl = songHQUrl;
    }

    public String getTrackNumber() {
        return trackNumber;
    }

    public void setTrackNumber(String trackNumber) {
        this.trackNumber = trackNumber;
    }

    public boolean isHQ() {
        return isHQ;
    }

    /**
     * Boolean setters drop the is prefix (setHQ, setFree, setVideo, setNew) while the getters keep
     * it. This is the pairing JavaBeans naming expects for properties named HQ, free, video and
     * new.
     */
    public void setHQ(boolean HQ) {
        isHQ = HQ;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    /**
     * Prints every field; album and artists print through List.toString, which calls each Album's
     * and Artist's toString.
     */
    @Override
    public String toString() {
        return "RadioInfo{" +
                "id='" + id + '\'' +
                ", lyric='" + lyric + '\'' +
                ", genre='" + genre + '\'' +
                ", start=" + start +
                ", length=" + length +
                ", status='" + status + '\'' +
                ", nameTc='" + nameTc + '\'' +
                ", nameSc='" + nameSc + '\'' +
                ", nameEn='" + nameEn + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", imageHQUrl='" + imageHQUrl + '\'' +
                ", sharingLink='" + sharingLink + '\'' +
                ", songUrl='" + songUrl + '\'' +
                ", songHQUrl='" + songHQUrl + '\'' +
                ", trackNumber='" + trackNumber + '\'' +
                ", isHQ=" + isHQ +
                ", isFree=" + isFree +
                ", isVideo=" + isVideo +
                ", isNew=" + isNew +
                ", album=" + album +
                ", artists=" + artists +
                '}';
    }
}
