/*
 * Queues songs for download and tracks each song's status both in the download table and in an
 * in-memory map keyed by song id. AddDownloadItemThread records requests as PREPARE_DOWNLOAD and
 * calls startDownloadThread, which starts one DownloadMainThread when prepared or downloading rows
 * exist. That dispatcher starts a DownloadThread per row while fewer than three thread IDs are
 * held in mThreadIdList. Each worker fetches song details, downloads the audio to a cache file,
 * passes it through enCodeFile into the download folder, and records finish or failure with an
 * UPDATE_DOWNLOAD_DISPLAY_STATUS broadcast. stopDownload sets a shared flag that the dispatcher
 * loop and transfer progress callbacks check, and construction also starts moving files from an
 * older download folder into the current one.
 */
package com.zensavia.music.manager.download;

import android.content.Intent;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.zensavia.music.Constants;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.SongDetail;
import com.zensavia.music.pojo.db.DownloadInfo;
import com.zensavia.music.utils.FileUtil;
import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.music.utils.XorOutputStream;
import com.zensavia.music.utils.http.SolictionAsyncHttpClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class DownloadManager {
    /**
     * File paths are built by appending the song id directly to this prefix with no separator, so
     * any separator must already be part of the constant; song id "42" maps to SONG_DOWNLOAD_PATH
     * + "42".
     */
    private final String mDownloadPath = Constants.SONG_DOWNLOAD_PATH;
    /**
     * Upper bound on thread IDs held in mThreadIdList at once; when the list is full,
     * DownloadMainThread sleeps three seconds and checks again.
     */
    private final int MAX_DOWNLOAD_THREAD_COUNT = 3;
    /**
     * Mirror of each song's downloadStatus value keyed by song id, loaded in initDowloadItems and
     * written next to each database status change in this class, so getDownItemStatus answers
     * without a query.
     */
    private Map<String, Integer> mDowloadItems;
    private DownloadDbManager mDownloadDbManager;
    private ZensaviaApplication mApplication;
    /**
     * IDs of workers counted against MAX_DOWNLOAD_THREAD_COUNT; synchronized because the
     * dispatcher adds entries while each DownloadThread removes its own entry on its own thread.
     */
    private List<String> mThreadIdList = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The single dispatcher; startDownloadThread replaces it only when it is null or reports that
     * it is no longer running.
     */
    private DownloadMainThread mThread;
    /**
     * Set by the first worker to run and cleared by a worker that finds the dispatcher stopped
     * with no IDs left; read only for the start and finish log lines.
     */
    private boolean isDownloading = false;
    /**
     * Stop request read by the dispatcher loop and by transfer progress callbacks;
     * startDownloadThread clears it.
     */
    private boolean isStop = false;

    /**
     * These codes are stored as plain ints through getValue in both the database and
     * mDowloadItems, so stored rows keep their meaning only if the numbers stay unchanged.
     */
    public enum downloadStatus {
        PREPARE_DOWNLOAD(0), DOWNLOADING(1), DOWNLOAD_FINISH(2), DOWNLOAD_FAILURE(3);

        private final int value;

        public int getValue() {
            return value;
        }

        private downloadStatus(int value) {
            this.value = value;
        }

    }

    /**
     * The status map is loaded before the old-folder migration starts, because the migration
     * thread reads it through getDownItemStatus to choose how to handle each file.
     */
    public DownloadManager(ZensaviaApplication mApplication) {
        this.mApplication = mApplication;
        this.mDownloadDbManager = this.mApplication.getMainDbManager().getDownloadDbManager();
        initDowloadItems();
        checkDownloadedSongOfOldApp();
    }

    /**
     * Builds a new map instead of clearing the old one, so each call rebuilds state from the
     * database; with no rows the map ends up empty.
     */
    public void initDowloadItems() {
        List<DownloadInfo> downloadInfos = this.mDownloadDbManager.getAllDownloadItems();
        this.mDowloadItems = Collections.synchronizedMap(new HashMap<String, Integer>());
        if (downloadInfos != null && downloadInfos.size() > 0) {
            for (DownloadInfo downloadInfo : downloadInfos) {
                this.mDowloadItems.put(downloadInfo.getSongId(), downloadInfo.getDownloadStatus());
            }
        }
    }

    public void stopDownload() {
        this.isStop = true;
    }

    /**
     * Every row in the download table counts against the limit, whatever its status; with a limit
     * of 100 and 98 rows, a request for 2 passes and a request for 3 fails.
     */
    public boolean canDownload(int downloadCount) {
        int limit = this.mApplication.getZensaviaUser().getStorageLimit();
        int downloadItems = this.mDownloadDbManager.getAllDownloadItems().size();
        return (limit - downloadItems) >= downloadCount;
    }

    /**
     * Wraps the song in a one-element list so both entry points go through AddDownloadItemThread
     * and the database work runs off the caller's thread.
     */
    public void downSingleSong(Song song) {
        List<Song> SongList = new ArrayList<Song>();
        SongList.add(song);
        new AddDownloadItemThread(SongList).start();
    }

    public void downloadMutipleSongs(List<Song> SongList) {
        new AddDownloadItemThread(SongList).start();
    }

    /**
     * Returns null for a song with no download row, which the migration reads as a song that was
     * never requested.
     */
    public Integer getDownItemStatus(String songId) {
        return this.mDowloadItems.get(songId);
    }

    /**
     * Resolves each finished row to its Song through the song table, in the order
     * getDownloadedList returns the rows.
     */
    public List<Song> getDownlaodedSongs() {
        List<Song> songs = new ArrayList<Song>();
        Song song;
        List<DownloadInfo> downloadInfos = this.mDownloadDbManager.getDownloadedList();
        for (DownloadInfo downloadInfo : downloadInfos) {
            song = mApplication.getMainDbManager().getSongDbManager().findSongById(downloadInfo.getSongId());
            songs.add(song);
        }
        return songs;
    }

    /**
     * Same lookup as getDownlaodedSongs, applied to the rows that getDowloadingList returns.
     */
    public List<Song> getDownloadingSongs() {
        List<Song> songs = new ArrayList<Song>();
        Song song;
        List<DownloadInfo> downloadInfos = this.mDownloadDbManager.getDowloadingList();
        for (DownloadInfo downloadInfo : downloadInfos) {
            song = mApplication.getMainDbManager().getSongDbManager().findSongById(downloadInfo.getSongId());
            songs.add(song);
        }
        return songs;
    }

    public long getDownloadingSongsCount() {
        return this.mDownloadDbManager.getDongloadingCount();
    }

    /**
     * Returns null unless the database marks the song downloaded; the file on disk is not checked
     * here.
     */
    public String getFilePathOfSong(String songId) {
        String songPath = null;
        if (this.mDownloadDbManager.isDownloaded(songId)) {
            songPath = this.getDownloadFilePath(songId);
        }
        return songPath;
    }

    /**
     * The song the player controller reports as playing is skipped, so its row, map entry and file
     * stay; for each other song the row and map entry are removed, then the file if it exists.
     */
    public void deleteDownloadItems(List<Song> songList) {
        for (Song song : songList) {
            DownloadInfo downloadInfo = this.mDownloadDbManager.getDownloadItem(song.getSongId());
            if (!song.getSongId().equals(this.mApplication.getPlayerController().getPlayingId())) {
                this.mDownloadDbManager.deleteDownloadItem(downloadInfo);
                this.mDowloadItems.remove(song.getSongId());
                String filePath = this.getDownloadFilePath(song.getSongId());
                if (FileUtil.isExistFile(filePath)) {
                    FileUtil.deleteFile(filePath);
                }
            }
        }
    }

    /**
     * Failed rows go back to PREPARE_DOWNLOAD before the dispatcher is started, because
     * startDownloadThread launches it only when a prepared or downloading row exists.
     */
    public void ResumeDownloadFailureSongs() {
        List<DownloadInfo> downloadInfos = this.mDownloadDbManager.getDownlaodFailureList();
        for (DownloadInfo downloadInfo : downloadInfos) {
            this.mDownloadDbManager.updateDownloadStatus(downloadInfo, downloadStatus.PREPARE_DOWNLOAD.getValue());
            this.mDowloadItems.put(downloadInfo.getSongId(), downloadStatus.PREPARE_DOWNLOAD.getValue());
        }
        sendUpdateDownloadStatusDisplayBroadcast();
        startDownloadThread();
    }

    /**
     * Removes failed rows and their map entries; no file is deleted here.
     */
    public void clearAllDownloadFailuresongs() {
        List<DownloadInfo> downloadInfos = this.mDownloadDbManager.getDownlaodFailureList();
        for (DownloadInfo downloadInfo : downloadInfos) {
            this.mDownloadDbManager.deleteDownloadItem(downloadInfo);
            this.mDowloadItems.remove(downloadInfo.getSongId());
        }
        sendUpdateDownloadStatusDisplayBroadcast();
    }

    /**
     * Synchronized on the manager so two callers cannot both find no running dispatcher and each
     * start one; the dispatcher's final check takes the same lock before it calls back in.
     */
    public synchronized void startDownloadThread() {
        // Clearing the flag first lets a new request resume work after stopDownload.
        this.isStop = false;
        if (this.mDownloadDbManager.getPrepareDownloadItem() != null || this.mDownloadDbManager.getDownloadingItem() != null) {
            if (mThread == null || !mThread.isRunning()) {
                mThread = new DownloadMainThread();
                mThread.start();
            }
        }
    }

    public String getDownloadFilePath(String songId) {
        return this.mDownloadPath + songId;
    }

    /**
     * Copies tempFile through an XorOutputStream into newFile in 8 KB chunks, passing a fixed byte
     * array built from a UTF-8 string; append is false, so an existing newFile is overwritten.
     */
    public void enCodeFile(File tempFile, File newFile) {
        InputStream inputStream = null;
        XorOutputStream fout = null;
        boolean success = false;
        try {
            byte[] buff = new byte[8192];
            inputStream = new FileInputStream(tempFile);
            BufferedInputStream bin = new BufferedInputStream(inputStream, buff.length);
            fout = new XorOutputStream(new FileOutputStream(newFile, false), "123".getBytes("UTF-8"));
            int numChars;
            while ((numChars = bin.read(buff, 0, buff.length)) != -1) {
                fout.write(buff, 0, numChars);
            }
            fout.close();
            bin.close();
            // success is set only after both streams close without error; any caught exception
            // leaves it false, so the finally block runs its cleanup.
            success = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes whatever was opened and deletes the partial newFile, which is how onSuccess
            // learns the conversion failed when it checks that filePath exists.
            if (!success) {
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (Exception ignored) {
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception ignored) {
                    }
                }
                FileUtil.deleteFile(newFile);
            }
        }

    }

    /**
     * The intent has no extras, so receivers learn only that some status changed and must read the
     * new state from this manager.
     */
    public void sendUpdateDownloadStatusDisplayBroadcast() {
        Intent intent = new Intent();
        intent.setAction("UPDATE_DOWNLOAD_DISPLAY_STATUS");
        this.mApplication.sendBroadcast(intent);
    }

    public long getDownloadedSongsCount() {
        return this.mDownloadDbManager.getDongloadedCount();
    }
    
    /**
     * Adds the on-disk length of each finished song's file; File.length returns 0 for a missing
     * file, so a lost file adds nothing to the total.
     */
    public long getDownloadedSongsTotalSize() {
        long total = 0;
        List<DownloadInfo> downloadInfos = this.mDownloadDbManager.getDownloadedList();
        for (DownloadInfo downloadInfo : downloadInfos) {
            File file = new File(this.getDownloadFilePath(downloadInfo.getSongId()));
            total += file.length();
        }
        return total;
    }
    
    /**
     * Works like deleteDownloadItems over every finished row, again keeping the song that is
     * currently playing.
     */
    public void clearAllDownloadedSongs() {
        List<DownloadInfo> downloadInfos = this.mDownloadDbManager.getDownloadedList();
        for (DownloadInfo downloadInfo : downloadInfos) {
            if (!downloadInfo.getSongId().equals(this.mApplication.getPlayerController().getPlayingId())) {
                this.mDownloadDbManager.deleteDownloadItem(downloadInfo);
                this.mDowloadItems.remove(downloadInfo.getSongId());
                String filePath = this.getDownloadFilePath(downloadInfo.getSongId());
                if (FileUtil.isExistFile(filePath)) {
                    FileUtil.deleteFile(filePath);
                }
            }
        }
    }
    
    /**
     * Runs on a background thread because any file without a row needs a network call to fetch its
     * song details.
     */
    public void checkDownloadedSongOfOldApp() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (FileUtil.isExistFile(Constants.OLD_SONG_DOWNLOAD_PATH)) {
                    List<File> files = new ArrayList<File>(Arrays.asList(FileUtil.listFilesByDirectory(Constants.OLD_SONG_DOWNLOAD_PATH, true)));
                    List<File> deleteFiles = new ArrayList<File>();
                    for (File file : files) {
                        System.out.println("file.getName() >>> " + file.getName());
                        String songId = file.getName();
                        // Three cases: no row means fetch details, save the song, move the file
                        // and add a finished row; a row not yet finished gets the file and is
                        // marked finished; a finished row means the old copy is only counted as
                        // handled.
                        Integer status = getDownItemStatus(songId);
                        if (status == null) {
                            SongDetail songDetail = null;
                            try {
                                songDetail = mApplication.getMainApiManager().getSongApiManager().getSongDetail(songId).getSongDetail();
                            } catch (ConnectionException e) {
                                e.printStackTrace();
                            } catch (InvalidNetworkException e) {
                                e.printStackTrace();
                            } catch (ResponseErrorException e) {
                                e.printStackTrace();
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                            if (songDetail != null) {
                                mApplication.getMainDbManager().getSongDbManager().saveOrUpdateSong(songDetail);
                                FileUtil.renameFile(file, new File(getDownloadFilePath(songId)), true);
                                // A move counts as done when the source file no longer exists, and
                                // only then is a row written; a failed move or missing details
                                // leaves the file in the old folder.
                                if (!file.exists()) {
                                    mDownloadDbManager.addDownloadedItem(songDetail);
                                    mDowloadItems.put(songId, downloadStatus.DOWNLOAD_FINISH.getValue());
                                    deleteFiles.add(file);
                                }
                            }
                        } else {
                            if (status != downloadStatus.DOWNLOAD_FINISH.getValue()) {
                                DownloadInfo downloadInfo = mDownloadDbManager.getDownloadItem(songId);
                                FileUtil.renameFile(file, new File(getDownloadFilePath(songId)), true);
                                if (!file.exists()) {
                                    mDownloadDbManager.updateDownloadStatus(downloadInfo, downloadStatus.DOWNLOAD_FINISH.getValue());
                                    mDowloadItems.put(songId, downloadStatus.DOWNLOAD_FINISH.getValue());
                                    deleteFiles.add(file);
                                }
                            } else {
                                deleteFiles.add(file);
                            }
                        }
                    }
                    // Files still in the list were not handled, and the old folder is removed only
                    // when none remain; with 5 files and 4 handled, the folder stays.
                    files.removeAll(deleteFiles);
                    if (files.size() < 1) {
                        FileUtil.remove(Constants.OLD_SONG_DOWNLOAD_PATH);
                    }
                }
            }
        }.start();
    }

    /**
     * Dispatcher that picks rows one at a time and starts a DownloadThread for each while slots
     * are free.
     */
    public class DownloadMainThread extends Thread {
        /**
         * Starts as true, so a dispatcher that has been created but has not begun run already
         * counts as running in startDownloadThread.
         */
        private volatile boolean isRunning = true;

        public boolean isRunning() {
            return isRunning;
        }

        @Override
        public void run() {
            super.run();
            this.isRunning = true;
            DownloadInfo downloadInfo = mDownloadDbManager.getDownloadingItem();
            // A downloading row is picked up again only when its stored thread ID is not among the
            // live IDs, so rows left in DOWNLOADING by an earlier run restart; otherwise the next
            // prepared row is taken.
            if (downloadInfo == null || mThreadIdList.contains(downloadInfo.getThreadId()))
                downloadInfo = mDownloadDbManager.getPrepareDownloadItem();
            while (downloadInfo != null && !isStop) {
                System.out.println("Current download thread count >>> " + String.valueOf(mThreadIdList));
                if (mThreadIdList.size() < MAX_DOWNLOAD_THREAD_COUNT) {
                    if (downloadInfo.getDownloadStatus() == downloadStatus.PREPARE_DOWNLOAD.getValue()) {
                        mDownloadDbManager.updateDownloadStatus(downloadInfo, downloadStatus.DOWNLOADING.getValue());
                        mDowloadItems.put(downloadInfo.getSongId(), downloadStatus.DOWNLOADING.getValue());
                    }
                    // Stored on the row so the lookup above can tell a row owned by a live worker
                    // from one left behind.
                    String threadId = "T" + String.valueOf(System.currentTimeMillis());
                    System.out.println("threadId >>> " + threadId);
                    // The ID is added to the list and written to the row before the worker starts,
                    // so the lookup right after this step skips the row just handed out.
                    mThreadIdList.add(threadId);
                    mDownloadDbManager.updateDownloadThreadId(downloadInfo, threadId);
                    new DownloadThread(downloadInfo).start();
                    downloadInfo = mDownloadDbManager.getDownloadingItem();
                    if (downloadInfo == null || mThreadIdList.contains(downloadInfo.getThreadId()))
                        downloadInfo = mDownloadDbManager.getPrepareDownloadItem();
                    System.out.println("downloadinfo >>> " + downloadInfo);
                } else {
                    // With all slots taken, the loop polls every three seconds instead of waiting
                    // for a signal, and isStop is checked again only after the sleep.
                    try {
                        sleep(3 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // After a stop, remaining prepared rows are marked failed one lookup at a time until
            // none is left; rows already downloading keep their status.
            if (isStop) {
                downloadInfo = mDownloadDbManager.getPrepareDownloadItem();
                while (downloadInfo != null) {
                    mDownloadDbManager.updateDownloadStatus(downloadInfo, downloadStatus.DOWNLOAD_FAILURE.getValue());
                    mDowloadItems.put(downloadInfo.getSongId(), downloadStatus.DOWNLOAD_FAILURE.getValue());
                    downloadInfo = mDownloadDbManager.getPrepareDownloadItem();
                }
                sendUpdateDownloadStatusDisplayBroadcast();
            }
            // Clearing isRunning and checking for new prepared rows under the manager lock means a
            // row queued while the loop was ending is either found here or its own
            // startDownloadThread call sees isRunning false and starts a new dispatcher.
            synchronized (DownloadManager.this) {
                this.isRunning = false;
                if (!isStop && mDownloadDbManager.getPrepareDownloadItem() != null) {
                    startDownloadThread();
                }
            }
        }

    }

    public class DownloadThread extends Thread {
        private DownloadInfo downloadInfo;
        private SongDetail songDetail;
        private String filePath = "";
        private String mThreadId;

        /**
         * The thread ID is read at construction, after the dispatcher has written it to the row.
         */
        public DownloadThread(DownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
            this.mThreadId = downloadInfo.getThreadId();
        }

        @Override
        public void run() {
            super.run();
            if (!isDownloading) {
                isDownloading = true;
                System.out.println(">>> All Download start >>>");
            }
            try {
                // Any of the caught exceptions leaves songDetail null, which sends the worker down
                // the failure path.
                songDetail = mApplication.getMainApiManager().getSongApiManager().getSongDetail(downloadInfo.getSongId()).getSongDetail();
            } catch (ConnectionException e) {
                e.printStackTrace();
            } catch (InvalidNetworkException e) {
                e.printStackTrace();
            } catch (ResponseErrorException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (songDetail != null) {
                mApplication.getMainDbManager().getSongDbManager().saveOrUpdateSong(songDetail);
                System.out.println(">>> Download " + downloadInfo.getSongName() + " start >>> ThreadId >>> " + mThreadId);
                String downloadUrl = ZensaviaUtils.getSongUrl(songDetail, true);
                System.out.println("DownloadUrl >>> " + downloadUrl);
                filePath = getDownloadFilePath(downloadInfo.getSongId());
                // The transfer writes to a cache file named after the song id; only the converted
                // copy is written to filePath.
                File tempFile = FileUtil.createFile(FileUtil.createCacheFile("temp_" + downloadInfo.getSongId(), mApplication));
                final SolictionAsyncHttpClient httpClient = new SolictionAsyncHttpClient();
                if (mApplication.getZensaviaUser() != null) {
                    // The token header is added only when a user is present.
                    httpClient.addHeader("SOLMUS-TOKEN", mApplication.getZensaviaUser().getToken());
                }
                httpClient.get(downloadUrl,  new FileAsyncHttpResponseHandler(tempFile) {
                    @Override
                    public void onProgress(int bytesWritten, int totalSize) {
                        // Once a stop is requested, the next progress callback cancels every
                        // request on this client; each worker creates its own client, so only this
                        // worker's transfer is cancelled.
                        if (isStop)
                            httpClient.cancelAllRequests(true);
                        else
                            super.onProgress(bytesWritten, totalSize);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        // The temp file is deleted whether or not the conversion worked, and the
                        // existence check on filePath then decides between finish and failure.
                        File encryptFile = FileUtil.createFile(filePath);
                        enCodeFile(file, encryptFile);
                        FileUtil.deleteFile(file);
                        if (!FileUtil.isExistFile(filePath)) {
                            onDownloadFailure();
                            return;
                        }
                        // Status, map entry and finish sequence are updated only after the
                        // converted file is confirmed to exist.
                        mDownloadDbManager.updateDownloadStatus(downloadInfo, downloadStatus.DOWNLOAD_FINISH.getValue());
                        mDowloadItems.put(downloadInfo.getSongId(), downloadStatus.DOWNLOAD_FINISH.getValue());
                        mDownloadDbManager.updateDownloadFinshSequence(downloadInfo);
                        System.out.println(">>> Download " + downloadInfo.getSongName() + " finish >>> ThreadId >>> " + mThreadId);
                        sendUpdateDownloadStatusDisplayBroadcast();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        // The partial temp file is removed before the row is marked failed.
                        FileUtil.deleteFile(file);
                        onDownloadFailure();
                    }
                });
            } else {
                onDownloadFailure();
            }
            // Frees this worker's slot so the dispatcher can start another row.
            mThreadIdList.remove(this.mThreadId);
            // mThread is the manager's current dispatcher, which may be a newer instance than the
            // one that started this worker.
            if (!mThread.isRunning() && mThreadIdList.size() == 0) {
                System.out.println(">>> All Download finish >>>");
                isDownloading = false;
            }
        }

        /**
         * Updates the database and the map together, then broadcasts so views show the failure;
         * removing any file is left to the caller.
         */
        public void onDownloadFailure() {
            mDownloadDbManager.updateDownloadStatus(downloadInfo, downloadStatus.DOWNLOAD_FAILURE.getValue());
            mDowloadItems.put(downloadInfo.getSongId(), downloadStatus.DOWNLOAD_FAILURE.getValue());
            System.out.println(">>> Download " + downloadInfo.getSongName() + " failure >>>");
            sendUpdateDownloadStatusDisplayBroadcast();
        }
    }

    public class AddDownloadItemThread extends Thread {
        private List<Song> songIdList;

        public AddDownloadItemThread(List<Song> songIdList) {
            this.songIdList = songIdList;
        }

        @Override
        public void run() {
            super.run();
            // Every song in the list gets an analytics event, including songs that were already
            // queued.
            for (Song song : songIdList) {
                mApplication.getAnalyticsTracker().sendDownlaodTrackEvent(song.getSongId(), song.getSongName(), song.getArtists());
                DownloadInfo downloadInfo = mDownloadDbManager.getDownloadItem(song.getSongId());
                // A new song gets a prepared row, a map entry and a saved Song so later lookups by
                // id can resolve it; an existing failed row is queued again; rows in any other
                // status are left unchanged.
                if (downloadInfo == null) {
                    mDownloadDbManager.addDownloadItem(song);
                    mDowloadItems.put(song.getSongId(), downloadStatus.PREPARE_DOWNLOAD.getValue());
                    mApplication.getMainDbManager().getSongDbManager().saveOrUpdateSong(song);
                } else {
                    if (downloadInfo.getDownloadStatus() == downloadStatus.DOWNLOAD_FAILURE.getValue()) {
                        mDownloadDbManager.updateDownloadStatus(downloadInfo, downloadStatus.PREPARE_DOWNLOAD.getValue());
                        mDowloadItems.put(song.getSongId(), downloadStatus.PREPARE_DOWNLOAD.getValue());
                    }
                    System.out.println(">>> " + downloadInfo.getSongName() + " Has add to download early >>>");
                }
                // Broadcasts once per song, so a list of 10 songs sends 10 broadcasts.
                sendUpdateDownloadStatusDisplayBroadcast();
            }
            // Called once after all rows are written, so the dispatcher sees the whole batch.
            startDownloadThread();
        }
    }
}
