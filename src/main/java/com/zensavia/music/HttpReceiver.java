/*
 * Plays an MP3 song on the thread that runs run(): it opens a downloaded and decrypted copy if one
 * exists, or else streams the url over HTTP. It decodes frame by frame with the javazoom decoder,
 * passes the PCM through an AumeoProcessor and writes it to a single AudioTrack that is reused
 * across songs. Other threads steer it through volatile flags: next() swaps the song and raises
 * isChangeUrl, stop() raises stop, setPause toggles the track, and the seek setters request a
 * jump. The decode loop polls all of these between frames. Progress and end of song go to the
 * optional PlayerListener, and playError is reported whenever run() returns.
 */
package com.zensavia.music;

import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valralia.aumeolib.AumeoProcessor;
import com.zensavia.music.utils.FileUtil;
import com.zensavia.music.utils.ZensaviaEncryption;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Handler;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

public class HttpReceiver  implements Runnable {

    private InputStream in;
    private byte[] data = new byte[8192];
    private DataInputStream din;
    private AudioTrack audioTrack = null;
    private AudioManager am = null;
    /**
     * The AudioTrack is built once at this rate; its playback rate follows each decoded frame.
     */
    private int currentSampleRate = 44100;
    /**
     * This is raised by next(), stop() or a backward seek to end the current song's frame loop. It
     * is cleared at the start of each song pass.
     */
    private volatile boolean isChangeUrl = false;
    private String musicUrl;
    private String playingId;
    /**
     * Once raised, it ends both the frame loop and the outer song loop, so run() returns.
     */
    private volatile boolean stop = false;
    /**
     * This is the position in milliseconds within the current song. next() and stop() reset it to
     * 0.
     */
    private float currentTime;
    /**
     * This is set only for network playback; HttpURLConnection gives -1 when the length is
     * unknown.
     */
    private int contentLength = 0;
    private volatile boolean isPause;
    private volatile boolean isSeek;
    private volatile int seekToMsec;
    /**
     * The context supplies the download manager used to find a local copy and the user whose token
     * authorises the stream.
     */
    private ZensaviaApplication context;
    private HttpURLConnection connection;
    private Handler handler;
    private PlayerListener mPlayerListener;
    /**
     * This flag and isFree together decide whether the 30 second offline limit applies.
     */
    private boolean isExpireUser = false;
    private boolean isFree = false;

    /**
     * The loop thread calls every method of this interface. setCurrentPosition gets milliseconds
     * from the start of the song.
     */
    public interface PlayerListener {
        void setCurrentPosition(double currentTime);

        void playDone();

        void playError();
    }

    /**
     * Only stores the arguments; no file or network work happens until run().
     */
    public HttpReceiver(Handler handler, ZensaviaApplication context, String musicUrl, String id, boolean isFree, boolean isExpireUser) {
        this.handler = handler;
        this.context = context;
        this.musicUrl = musicUrl;
        this.playingId = id;
        this.isFree = isFree;
        this.isExpireUser = isExpireUser;
    }

    /**
     * The flag is kept because each new song pass checks it before starting the track, so a paused
     * player stays paused across next().
     */
    public void setPause(boolean isPause) {
        this.isPause = isPause;
        pauseSong(isPause);
    }

    /**
     * Does nothing before run() has created the track. A paused track makes the frame loop sleep
     * in 100 ms steps instead of reading frames.
     */
    private void pauseSong(boolean isPause) {
        if (audioTrack != null) {
            if (isPause) {
                audioTrack.pause();
            } else {
                audioTrack.play();
            }

            Log.i("setPause", "setPause >>>>> setPause ----------------------" + audioTrack.getPlayState());
        }
    }

    /**
     * Polls every 100 ms. An interruption is printed and the wait continues, so only isChangeUrl
     * or stop ends it.
     */
    private void waitForChange() {
        while (!isChangeUrl && !stop) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Duplicates each sample into left and right, for example mono [a, b] with length 2 gives [a,
     * a, b, b]. Only the first length samples are read.
     */
    private static short[] toStereo(short[] mono, int length) {
        short[] stereo = new short[length * 2];
        for (int i = 0; i < length; i++) {
            stereo[2 * i] = mono[i];
            stereo[2 * i + 1] = mono[i];
        }
        return stereo;
    }

    /**
     * The stop flag is always raised. isChangeUrl is raised only after the AudioTrack exists.
     */
    public void stop() {
        currentTime = 0;
        stop = true;
        if (audioTrack != null) {
            isChangeUrl = true;
        }
    }

    /**
     * A new processor is built for each song pass.
     */
    private AumeoProcessor aumeoProcessor;
    /**
     * This is passed to setAumeo before every decoded frame, so enableAumeo takes effect on the
     * next frame.
     */
    private int aumeoMode = 1;

    @Override
    public void run() {
        // each pass plays the current song until the url changes or playback stops; a broken or
        // corrupt stream ends the loop
        while (!stop) {
            // This is reset on each pass, because each song may come from a different source.
            boolean isPlayOffline = false;

            try {
                // A local copy is looked up by song id first and is preferred over the url.
                String offlineFilePath = context.getDownloadManager().getFilePathOfSong(this.playingId);

                if (offlineFilePath != null && FileUtil.isExistFile(offlineFilePath)) {
                    Log.i("localSong", "Local Songe -------------------------");

                    isPlayOffline = true;
                    try {
                        // If decrypting or opening the copy fails, the outer loop breaks, and the
                        // thread ends as it does on a network failure.
                        File tempFile = ZensaviaEncryption.decryptToFile(null, FileUtil.createFile(offlineFilePath));
                        in = new FileInputStream(tempFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                } else {
                    Log.i("remote Song", "remote Songe -------------------------");
                    Log.i("player", musicUrl);

                    // The request carries the user's token header, so getZensaviaUser() must be
                    // non-null.
                    URL url = new URL(musicUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0");
                    connection.setRequestProperty("SOLMUS-TOKEN", context.getZensaviaUser().getToken());
                    connection.connect();

                    // The content length only feeds the final log line.
                    contentLength = connection.getContentLength();

                    Log.d("HTTP", connection.getContentType() + "");
                    Log.d("HTTP", connection.getContentLength() + "");

                    in = connection.getInputStream();
                }
            } catch (MalformedURLException e) {
                // A bad url or an I/O failure ends the thread; the code after the loop then
                // releases the track and reports playError.
                break;
            } catch (IOException e) {
                break;
            }

            // Raises the priority again on every pass so audio writes keep up.
            android.os.Process.setThreadPriority(android.os.Process.myTid(),
                    android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            // currentSampleRate is never reassigned, so this size and the track format stay fixed
            // at 44100 Hz stereo 16-bit.
            int minBufferSize = AudioTrack.getMinBufferSize(currentSampleRate,
                    AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            // The track is built only on the first pass and reused for later songs, which keeps
            // pause state and output in one place.
            if (audioTrack == null) {
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                        currentSampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT, minBufferSize,
                        AudioTrack.MODE_STREAM);
            }

            // After next() paused the track, playback resumes here unless the user has paused.
            if (!isPause) {
                audioTrack.play();
            }

            // Clearing the flag before the frame loop keeps the signal that ended the previous
            // song from ending this one at once.
            isChangeUrl = false;

            // Frames before this target, in milliseconds, are read but not decoded or played.
            int seconds = 0;

            // A fresh processor reads the equaliser preferences again, so saved band changes apply
            // from the next song on.
            aumeoProcessor = new AumeoProcessor();
            aumeoProcessor.init(minBufferSize);
            loadAumeoProfile(aumeoProcessor, currentSampleRate);

            BufferedInputStream bis = new BufferedInputStream(in);
            currentTime = 0;
            // ms adds up each frame's duration and serves as the song position.
            float ms = 0;
            try {

                Bitstream bitstream = new Bitstream(bis);
                Decoder decoder = new Decoder();

                while (!isChangeUrl && !stop) {
                    // ensure state is playing
                    if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                        Header frameHeader = bitstream.readFrame();
                        // At end of stream playDone fires once, then the thread waits until
                        // next() or stop() is called.
                        if (frameHeader == null) {
                            if (mPlayerListener != null) {

                                Log.i("Play done", "Play >>>>> Done ----------------------");

                                mPlayerListener.playDone();
                            }
                            waitForChange();
                        }
                        // expired users stop offline playback at 30s
                        else if (isExpireUser && !isFree && isPlayOffline && (ms >= Constants.EXPIRETIME)) {
                            if (mPlayerListener != null) {
                                Log.i("Play done", "Play >>>>> Done ----------------------");
                                mPlayerListener.playDone();
                            }
                            waitForChange();
                        } else {
                            // A backward seek, for example from 60000 to 10000, breaks with
                            // isChangeUrl raised, so the same source is reopened from the start.
                            // On that pass isSeek is still set, ms 0 is not above 10000, so the
                            // flag clears and frames are skipped up to 10000. A forward seek
                            // clears the flag at once and skips frames from here.
                            if (isSeek()) {
                                seconds = getSeekToMsec();
                                if (ms > getSeekToMsec()) {
                                    isChangeUrl = true;
                                    break;
                                } else {
                                    isSeek = false;
                                }
                            }

                            ms += frameHeader.ms_per_frame();
                            currentTime = ms;

                            // Skipped frames also send no position update.
                            if (ms < seconds) {
                                // Skip
                            }
                            else {
                                if (mPlayerListener != null) {
                                    mPlayerListener.setCurrentPosition(ms);
                                }

                                SampleBuffer sampleBuffer;

                                sampleBuffer = (SampleBuffer) decoder.decodeFrame(frameHeader, bitstream);
                                short[] shortData = sampleBuffer.getBuffer();
                                int length = sampleBuffer.getBufferLength();
                                // Mono frames are widened so the stereo track receives two
                                // interleaved samples per frame.
                                if (sampleBuffer.getChannelCount() == 1) {
                                    shortData = toStereo(shortData, length);
                                    length *= 2;
                                }
                                // The track's playback rate follows the frame, for example a 22050
                                // Hz file plays at 22050 on the 44100 Hz track.
                                if (audioTrack.getPlaybackRate() != sampleBuffer.getSampleFrequency()) {
                                    audioTrack.setPlaybackRate(sampleBuffer.getSampleFrequency());
                                }
                                aumeoProcessor.setAumeo(aumeoMode);
                                // Mono frames are widened to two interleaved channels, so length / 2
                                // is the samples per channel.
                                aumeoProcessor.audioProcessing(shortData,
                                        length / 2,
                                        currentSampleRate);
                                // In MODE_STREAM this write blocks until the track has room, which
                                // paces the loop to real time.
                                audioTrack.write(shortData, 0, length);
                            }
                        }
                        // Every branch that read a frame header reaches this call, including end
                        // of stream.
                        bitstream.closeFrame();
                    }
                    else
                    {
                        try {
                            Thread.sleep(100);
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Flushing drops queued audio so the next song or a seek does not play the
                // leftover tail.
                audioTrack.flush();
            }
            catch (BitstreamException e) {
                e.printStackTrace();
                break;
            }
            catch (DecoderException e) {
                Log.w("", "Decoder error", e);
                break;
            }
            finally
            {
                // The input is closed on every pass, whether the pass ended normally or through an
                // exception.
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The track is released once the outer loop ends.
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
        }

        // This is reported on every exit, including a normal stop().
        if (mPlayerListener != null) {
            mPlayerListener.playError();
        }
        Log.d("HTTP", "HTTP Receiver Ended, Total => " + contentLength);
    }

    /**
     * Pausing the track first silences the old song at once. Raising isChangeUrl makes run() flush
     * it and open the new id and url on its next pass.
     */
    public void next(String musicUrl, String id, boolean isFree, boolean isExpireUser) {
        this.playingId = id;
        this.musicUrl = musicUrl;
        this.isFree = isFree;
        this.isExpireUser = isExpireUser;

        Log.i("" ,"next song >>> " + playingId);

        currentTime = 0;
        pauseSong(true);
        isChangeUrl = true;
    }

    /**
     * Milliseconds of the current song, read from another thread without locking.
     */
    public float getCurrentTime() {
        return currentTime;
    }

    /**
     * Reads per-channel band gains from the default preferences and hands them to the processor
     * with a fixed -3 dB pre-gain.
     */
    public void loadAumeoProfile(AumeoProcessor aumeoProcessor, int sampling_rate) {
        Log.d("AUMEO", "loadAumeoPorifle()");

        float dbGainBeforeAdjustment = -3.0f;
        float l50 = 0.0f;
        float l125 = 0.0f;
        float l250 = 0.0f;
        float l500 = 0.0f;
        float l1000 = 0.0f;
        float l2000 = 0.0f;
        float l4000 = 0.0f;
        float l8000 = 0.0f;
        float l12500 = 0.0f;
        float l16000 = 0.0f;
        float r50 = 0.0f;
        float r125 = 0.0f;
        float r250 = 0.0f;
        float r500 = 0.0f;
        float r1000 = 0.0f;
        float r2000 = 0.0f;
        float r4000 = 0.0f;
        float r8000 = 0.0f;
        float r12500 = 0.0f;
        float r16000 = 0.0f;
        float t_l125 = 0.0f;
        float t_l250 = 0.0f;
        float t_l500 = 0.0f;
        float t_l1000 = 0.0f;
        float t_l2000 = 0.0f;
        float t_l4000 = 0.0f;
        float t_l8000 = 0.0f;
        float t_l12500 = 0.0f;
        float t_r125 = 0.0f;
        float t_r250 = 0.0f;
        float t_r500 = 0.0f;
        float t_r1000 = 0.0f;
        float t_r2000 = 0.0f;
        float t_r4000 = 0.0f;
        float t_r8000 = 0.0f;
        float t_r12500 = 0.0f;

        // Every key defaults to 0 when it is absent, so a fresh install applies a flat curve.
        SharedPreferences lPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        t_l125 = lPreferences.getFloat("t_l125", 0);
        t_l250 = lPreferences.getFloat("t_l250", 0);
        t_l500 = lPreferences.getFloat("t_l500", 0);
        t_l1000 = lPreferences.getFloat("t_l1000", 0);
        t_l2000 = lPreferences.getFloat("t_l2000", 0);
        t_l4000 = lPreferences.getFloat("t_l4000", 0);
        t_l8000 = lPreferences.getFloat("t_l8000", 0);
        t_l12500 = lPreferences.getFloat("t_l12500", 0);
        t_r125 = lPreferences.getFloat("t_r125", 0);
        t_r250 = lPreferences.getFloat("t_r250", 0);
        t_r500 = lPreferences.getFloat("t_r500", 0);
        t_r1000 = lPreferences.getFloat("t_r1000", 0);
        t_r2000 = lPreferences.getFloat("t_r2000", 0);
        t_r4000 = lPreferences.getFloat("t_r4000", 0);
        t_r8000 = lPreferences.getFloat("t_r8000", 0);
        t_r12500 = lPreferences.getFloat("t_r12500", 0);

        l50 = lPreferences.getFloat("l50", 0);
        l125 = lPreferences.getFloat("l125", l125);
        l250 = lPreferences.getFloat("l250", l250);
        l500 = lPreferences.getFloat("l500", l500);
        l1000 = lPreferences.getFloat("l1000", l1000);
        l2000 = lPreferences.getFloat("l2000", l2000);
        l4000 = lPreferences.getFloat("l4000", l4000);
        l8000 = lPreferences.getFloat("l8000", l8000);
        l12500 = lPreferences.getFloat("l12500", 0);
        l16000 = lPreferences.getFloat("l16000", 0);

        r50 = lPreferences.getFloat("r50", 0);
        r125 = lPreferences.getFloat("r125", r125);
        r250 = lPreferences.getFloat("r250", r250);
        r500 = lPreferences.getFloat("r500", r500);
        r1000 = lPreferences.getFloat("r1000", r1000);
        r2000 = lPreferences.getFloat("r2000", r2000);
        r4000 = lPreferences.getFloat("r4000", r4000);
        r8000 = lPreferences.getFloat("r8000", r8000);
        r12500 = lPreferences.getFloat("r12500", 0);
        r16000 = lPreferences.getFloat("r16000", 0);

        // outer bands reuse the nearest inner band
        l125 = l250;
        l50 = l125;
        l12500 = l8000;
        l16000 = l12500;
        r125 = r250;
        r50 = r125;
        r12500 = r8000;
        r16000 = r12500;

        // the stored gain is read but the fixed gain is applied
        lPreferences.getFloat("dbGainBeforeAdjustment", -9.0f);

        Log.d("AUMEO", String.format("dbGainBeforeAdjustment: %.2f", dbGainBeforeAdjustment));

        Log.d("AUMEO", String.format("l50: %.2f, l125: %.2f, l250: %.2f, l500: %.2f, l1000: %.2f, l2000: %.2f, l4000: %.2f, l8000: %.2f, l12500: %.2f, l6000: %.2f",
                l50, l125, l250, l500, l1000, l2000, l4000, l8000, l12500, l16000));

        Log.d("AUMEO", String.format("r50: %.2f, r125: %.2f, r250: %.2f, r500: %.2f, r1000: %.2f, r2000: %.2f, r4000: %.2f, r8000: %.2f, r12500: %.2f, r16000 %.2f",
                r50, r125, r250, r500, r1000, r2000, r4000, r8000, r12500, r16000));

        // The arguments go left bands first, then right bands, each in rising frequency order from
        // 50 to 16000.
        aumeoProcessor.setAumeoCurve(sampling_rate, dbGainBeforeAdjustment,
                l50, l125, l250, l500, l1000,
                l2000, l4000, l8000,
                l12500, l16000,
                r50, r125, r250, r500, r1000,
                r2000, r4000,
                r8000, r12500, r16000);
    }

    /**
     * The value is only stored here; the loop applies it through setAumeo before each frame.
     */
    public void enableAumeo(int isEnabled) {
        aumeoMode = isEnabled;
        Log.d("AUMEO", "SET Aumeo : " + aumeoMode);
    }

    /**
     * The loop reads this flag and then getSeekToMsec(), so a caller should set the target before
     * raising the flag, or an older target may be used.
     */
    public boolean isSeek() {
        return isSeek;
    }

    public void setIsSeek(boolean isSeek) {
        this.isSeek = isSeek;
    }

    public int getSeekToMsec() {
        return seekToMsec;
    }

    public void setSeekToMsec(int seekToMsec) {
        this.seekToMsec = seekToMsec;
    }

    /**
     * The listener may be null; every call in run() checks for null first.
     */
    public void setPlayerListener(PlayerListener listener){
        this.mPlayerListener = listener;
    }
}
