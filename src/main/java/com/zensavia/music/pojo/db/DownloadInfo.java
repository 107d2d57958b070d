/*
 * Maps one row of the tbl_download_queue table through xUtils annotations: a song's id and name, a
 * normal and a high-quality URL, a status code, a thread id and a finish sequence number. Getters
 * and setters do no checking, and toString builds a one-line dump for logging.
 */
package com.zensavia.music.pojo.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "tbl_download_queue")
public class DownloadInfo {

    @Id(column = "id")
    private Integer id;

    @Column(column = "songId")
    private String songId;

    @Column(column = "songName")
    private String songName;

    @Column(column = "songUrl")
    private String songUrl;

    @Column(column = "songHQUrl")
    private String songHQUrl;

    /**
     * Boxed Integer, so an instance can carry null; the meaning of each value is decided by the
     * code that sets it, not here.
     */
    @Column(column = "downloadStatus")
    private Integer downloadStatus;

    @Column(column = "threadId")
    private String threadId;

    /**
     * The column string keeps the spelling downloadFinshSequence; changing it would point the
     * mapping at a different column than rows already stored use.
     */
    @Column(column = "downloadFinshSequence")
    private Integer downloadFinshSequence;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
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

    public Integer getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(Integer downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public Integer getDownloadFinshSequence() {
        return downloadFinshSequence;
    }

    public void setDownloadFinshSequence(Integer downloadFinshSequence) {
        this.downloadFinshSequence = downloadFinshSequence;
    }

    @Override
    public String toString() {
        // Null fields print as the text null, because string concatenation converts them that way.
        return "DownloadInfo{" +
                "id=" + id +
                ", songId='" + songId + '\'' +
                ", songName='" + songName + '\'' +
                ", songUrl='" + songUrl + '\'' +
                ", songHQUrl='" + songHQUrl + '\'' +
                ", downloadStatus=" + downloadStatus +
                ", threadId='" + threadId + '\'' +
                ", downloadFinshSequence=" + downloadFinshSequence +
                '}';
    }
}
