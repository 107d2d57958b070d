package com.zensavia.music.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zensavia.music.Constants;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.activity.MainActivity;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ZensaviaWebViewFragment;
import com.zensavia.music.manager.download.DownloadManager;
import com.zensavia.music.manager.me.SwitchAppApiManager;
import com.zensavia.music.pojo.Album;
import com.zensavia.music.pojo.Artist;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.Video;
import com.zensavia.music.pojo.db.PlayCount;
import com.zensavia.musice.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * App-wide helpers: localized display strings, song/video conversions, offline expiry, deep
 * links, JSON and image handling.
 */
public class ZensaviaUtils {

    private static final String ARTIST_SEPARATOR = " & ";
    private static final String ITEM_SEPARATOR = ", ";
    private static final String TITLE_SEPARATOR = " - ";

    private static final long DAY_IN_MS = 24L * 60 * 60 * 1000;

    /**
     * Uploaded images are scaled down so that their longer side is at most this many pixels.
     */
    private static final int MAX_UPLOAD_IMAGE_SIZE = 1024;

    /**
     * blur works on a copy this many times smaller, then scales the result back up.
     */
    private static final int BLUR_SCALE = 4;
    private static final int BLUR_RADIUS = 6;

    /**
     * Reads the localized value keyPrefix + "Tc"/"Sc"/"En" of the current language from bean,
     * e.g. (song, "songName") gives songNameTc under Traditional Chinese. Fields are searched in
     * the bean's class and its superclasses. With no language set yet, English is used. Null when
     * the bean has no such value.
     */
    public static String getDisplayString(Object bean, String keyPrefix) {
        if (bean == null) {
            return null;
        }
        Constants.Language language = Constants.Language.getCurrentLanguage();
        if (language == null) {
            language = Constants.Language.en;
        }
        String name = keyPrefix + language.getMethodValue();

        for (Class<?> clazz = bean.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(bean);
                return value == null ? null : value.toString();
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                break;
            }
        }
        return null;
    }

    /**
     * "Artist1 & Artist2 - Album". Without an album (null, or no name) only the artists are
     * given; without artists only the album name.
     */
    public static String getArtistNAlbumDisplayStr(List<Artist> artists, Album album) {
        String albumName = album == null ? null : album.getAlbumName();
        return joinTitle(getArtistsDisplayStr(artists), albumName);
    }

    /**
     * The same text for a video, which carries only its album's name.
     */
    public static String getArtistNAlbumDisplayStr(String albumName, List<Artist> artists) {
        return joinTitle(getArtistsDisplayStr(artists), albumName);
    }

    /**
     * "Artist1 & Artist2 - song name", the text shared for a song.
     */
    public static String getArtistNSongNameDisplayStr(List<Artist> artists, String songName) {
        return joinTitle(getArtistsDisplayStr(artists), songName);
    }

    /**
     * The names of artists or albums, separated by ", "; "" for a null or empty list. Other
     * items are shown with toString.
     */
    public static String stringFromItems(List<?> items) {
        StringBuilder sb = new StringBuilder();
        if (items == null) {
            return "";
        }
        for (Object item : items) {
            String name;
            if (item instanceof Artist) {
                name = ((Artist) item).getArtistName();
            } else if (item instanceof Album) {
                name = ((Album) item).getAlbumName();
            } else {
                name = item == null ? null : item.toString();
            }
            if (StringUtils.isEmpty(name)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(ITEM_SEPARATOR);
            }
            sb.append(name);
        }
        return sb.toString();
    }

    private static String getArtistsDisplayStr(List<Artist> artists) {
        StringBuilder sb = new StringBuilder();
        if (artists == null) {
            return "";
        }
        for (Artist artist : artists) {
            if (artist == null || StringUtils.isEmpty(artist.getArtistName())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(ARTIST_SEPARATOR);
            }
            sb.append(artist.getArtistName());
        }
        return sb.toString();
    }

    private static String joinTitle(String first, String second) {
        if (StringUtils.isEmpty(second)) {
            return first;
        }
        if (StringUtils.isEmpty(first)) {
            return second;
        }
        return first + TITLE_SEPARATOR + second;
    }

    /**
     * A video-flagged song (or song detail) as a Video: same names, artists and image; the
     * song's stream URL is the video URL, and the first album's name is the album name.
     */
    public static Video chagneSongToVideo(Song song) {
        Video video = new Video();
        video.setVideoNameTc(song.getSongNameTc());
        video.setVideoNameSc(song.getSongNameSc());
        video.setVideoNameEn(song.getSongNameEn());
        video.setImageUrl(getSongImageUrl(song));
        video.setVideoUrl(song.getSongUrl());
        video.setArtists(song.getArtists());
        if (song.getAlbums() != null && song.getAlbums().size() > 0) {
            video.setAlbumName(song.getAlbums().get(0).getAlbumName());
        }
        return video;
    }

    /**
     * The song's own image, else its first album's cover; null when neither is set, so callers
     * can fall back to an artist image.
     */
    public static String getSongImageUrl(Song song) {
        if (song == null) {
            return null;
        }
        if (StringUtils.isNotEmpty(song.getImageUrl())) {
            return song.getImageUrl();
        }
        List<Album> albums = song.getAlbums();
        if (albums != null && albums.size() > 0 && albums.get(0) != null
                && StringUtils.isNotEmpty(albums.get(0).getAlbumImageUrl())) {
            return albums.get(0).getAlbumImageUrl();
        }
        return null;
    }

    /**
     * The HQ stream when isHQ and the song has one, otherwise the standard stream.
     */
    public static String getSongUrl(Song song, boolean isHQ) {
        String url = null;
        if (isHQ) {
            url = getSongUrl(song, Constants.MediaQuality.hq);
        }
        if (url == null) {
            url = getSongUrl(song, Constants.MediaQuality.sd);
        }
        return url;
    }

    /**
     * The stream URL of exactly that quality: xq songXQUrl, hq songHQUrl, sd songUrl. Null when
     * the song has none, so the player can step down a quality. There is no separate preview
     * stream, so pv gives songUrl.
     */
    public static String getSongUrl(Song song, Constants.MediaQuality quality) {
        String url;
        switch (quality) {
            case xq:
                url = song.getSongXQUrl();
                break;
            case hq:
                url = song.getSongHQUrl();
                break;
            default:
                url = song.getSongUrl();
                break;
        }
        return StringUtils.isEmpty(url) ? null : url;
    }

    /**
     * True when every song has a download status other than failure (queued, downloading or
     * finished), the same rule as the per-song download buttons. False for a null or empty list.
     */
    public static boolean isAllSongDownloaded(List<Song> songList, DownloadManager downloadManager) {
        if (songList == null || songList.size() == 0) {
            return false;
        }
        for (Song song : songList) {
            Integer status = downloadManager.getDownItemStatus(song.getSongId());
            if (status == null || status == DownloadManager.downloadStatus.DOWNLOAD_FAILURE.getValue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The stored play counts as a JSON array for the "playcount" param, e.g.
     * [{"songId":"42","endTime":95,"isOnline":false,"createdAt":"1700000000"}].
     */
    public static String convertPlayCountsToJson(List<PlayCount> playCounts) {
        JSONArray array = new JSONArray();
        if (playCounts != null) {
            for (PlayCount playCount : playCounts) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("songId", playCount.getSongId());
                    obj.put("endTime", playCount.getEndTime());
                    obj.put("isOnline", playCount.isOnline());
                    obj.put("createdAt", playCount.getCreatedAt());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                array.put(obj);
            }
        }
        return array.toString();
    }

    /**
     * When offline mode ends for a user going offline now. The allowance depends on the payment
     * status: paid and VIP users get MAX_PAID_OR_VIP_OFFLINE_DAYS, trial users
     * MAX_TRIAL_OFFLINE_DAYS, and expired users (by status or by a past expire date) as well as
     * any unknown status MAX_EXPIRED_OFFLINE_DAYS.
     */
    public static Date countOfflineExpireDate(ZensaviaUser user) {
        int days = Constants.MAX_EXPIRED_OFFLINE_DAYS;
        Constants.UserPaymentStatus status = user.getPaymentStatus();
        if (!user.isExpired() && status != null) {
            switch (status) {
                case Paid:
                case VIP:
                    days = Constants.MAX_PAID_OR_VIP_OFFLINE_DAYS;
                    break;
                case Trial:
                    days = Constants.MAX_TRIAL_OFFLINE_DAYS;
                    break;
                default:
                    days = Constants.MAX_EXPIRED_OFFLINE_DAYS;
                    break;
            }
        }
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * Whole days left until the offline expiry, counting a started day as a day (so right after
     * going offline a 30-day allowance shows 30). 0 once expired or when no date is set.
     */
    public static int offlineDayLeft(Date offlineExpireDate) {
        if (offlineExpireDate == null) {
            return 0;
        }
        long left = offlineExpireDate.getTime() - System.currentTimeMillis();
        if (left <= 0) {
            return 0;
        }
        return (int) ((left + DAY_IN_MS - 1) / DAY_IN_MS);
    }

    /**
     * Splits a zensavia:// link into its parameters. Both "zensavia://open?type=music&id=42" (the
     * host is the action) and "zensavia://?action=open&type=music&id=42" or
     * "zensavia://action=open&type=music" give action=open, type=music, id=42. Values are
     * percent-decoded; a "+" is kept, since tokens such as solToken may contain one. Never null.
     */
    public static Map<String, String> parseZensaviaUrlToMap(String url) {
        Map<String, String> map = new HashMap<String, String>();
        if (url == null) {
            return map;
        }
        String rest = url.trim();
        int schemeEnd = rest.indexOf("://");
        if (schemeEnd >= 0) {
            rest = rest.substring(schemeEnd + 3);
        }
        String head = rest;
        String query = null;
        int queryStart = rest.indexOf('?');
        if (queryStart >= 0) {
            head = rest.substring(0, queryStart);
            query = rest.substring(queryStart + 1);
        }
        if (head.contains("=")) {
            putUrlParams(head, map);
        } else if (head.length() > 0) {
            map.put("action", Uri.decode(head));
        }
        if (query != null) {
            putUrlParams(query, map);
        }
        return map;
    }

    private static void putUrlParams(String params, Map<String, String> map) {
        for (String pair : params.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            if (key.length() > 0) {
                map.put(Uri.decode(key), Uri.decode(value));
            }
        }
    }

    /**
     * A flat JSON object of the map, e.g. {"portalId":"1"}. Null values are left out.
     */
    public static String simpleMapToJsonStr(Map<String, String> map) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                values.put(entry.getKey(), entry.getValue());
            }
        }
        return new JSONObject(values).toString();
    }

    public static JSONObject jsonToObject(String json) throws JSONException {
        return new JSONObject(json);
    }

    /**
     * True only when the active network is connected over mobile data.
     */
    public static boolean checkNetworkStateIsMobile(Context context) {
        return DeviceUtils.isActiveNetworkType(context, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Hides the soft keyboard from view's window; nothing happens without a view.
     */
    public static void hidKeyBoard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Opens the switch-app page in a popup web view. Its URL comes from SwitchAppApiManager
     * (cached by the prefetch in ExploreFragment, fetched here otherwise). The web view hands the
     * other apps' links on to those apps.
     */
    public static void goToSwitchApp(final MainActivity mainActivity) {
        final ZensaviaApplication application = mainActivity.getZensaviaApplication();
        ZensaviaAsyncTask<Void, Void, String> task = new ZensaviaAsyncTask<Void, Void, String>(mainActivity) {
            @Override
            protected String doInBackground(Void param) throws ConnectionException, InvalidNetworkException,
                    ResponseErrorException {
                return SwitchAppApiManager.getSwitchAppUrl(application);
            }

            @Override
            protected void doOnSuccess(String url) {
                if (StringUtils.isNotEmpty(url)) {
                    ZensaviaWebViewFragment webViewFragment = ZensaviaWebViewFragment.newInstance(
                            mainActivity.getString(R.string.switch_app), url);
                    mainActivity.popupFragment(webViewFragment);
                }
            }
        };
        ZensaviaAsyncTaskManager.executeAsyncTask(mainActivity.hashCode(), task);
    }

    /**
     * A blurred copy of bitmap at the same size, for page backgrounds. The blur runs on a copy
     * scaled down by BLUR_SCALE (two box-blur passes each way) and is scaled back up.
     */
    public static Bitmap blur(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int smallWidth = Math.max(1, width / BLUR_SCALE);
        int smallHeight = Math.max(1, height / BLUR_SCALE);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, smallWidth, smallHeight, true);

        int[] pixels = new int[smallWidth * smallHeight];
        small.getPixels(pixels, 0, smallWidth, 0, 0, smallWidth, smallHeight);
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, buffer, smallWidth, smallHeight, BLUR_RADIUS, true);
            boxBlur(buffer, pixels, smallWidth, smallHeight, BLUR_RADIUS, false);
        }
        Bitmap blurred = Bitmap.createBitmap(smallWidth, smallHeight, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, smallWidth, 0, 0, smallWidth, smallHeight);
        if (small != bitmap) {
            small.recycle();
        }
        Bitmap result = Bitmap.createScaledBitmap(blurred, width, height, true);
        if (result != blurred) {
            blurred.recycle();
        }
        return result;
    }

    /**
     * One box-blur pass along rows (horizontal) or columns, from src into dst. Each channel is
     * averaged over radius pixels each side, clamped at the edges.
     */
    private static void boxBlur(int[] src, int[] dst, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = src[index(line, clamp(i, length), width, horizontal)];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[index(line, i, width, horizontal)] =
                        ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int out = src[index(line, clamp(i - radius, length), width, horizontal)];
                int in = src[index(line, clamp(i + radius + 1, length), width, horizontal)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int index(int line, int pos, int width, boolean horizontal) {
        return horizontal ? line * width + pos : pos * width + line;
    }

    private static int clamp(int pos, int length) {
        return pos < 0 ? 0 : (pos >= length ? length - 1 : pos);
    }

    /**
     * The bitmap with corners rounded by half its shorter side, so a square picture (such as an
     * avatar) becomes a circle.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);
        float radius = Math.min(width, height) / 2f;
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * The resource as a BitmapDrawable whose bounds are already its intrinsic size, so it can be
     * passed straight to setCompoundDrawables.
     */
    public static BitmapDrawable getBitmapDrawable(int resId, Context context) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    /**
     * Creates an empty "IMG_yyyyMMdd_HHmmss.jpg" in dirPath (making the directory) for the camera,
     * gallery copy and crop to write to. Null when the directory or file cannot be made.
     */
    public static Uri getOutputMediaFileUri(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(dir, "IMG_" + timeStamp + ".jpg");
        try {
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return Uri.fromFile(file);
    }

    /**
     * The file path behind an image Uri. A file Uri gives its path; a content Uri the media
     * store's DATA column. Null when the Uri cannot be read.
     */
    public static String convertImageUriToPath(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column >= 0) {
                    path = cursor.getString(column);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Before an upload: an image whose longer side is over MAX_UPLOAD_IMAGE_SIZE is scaled down
     * to that size, keeping its proportions, and written back over the same file (PNG stays PNG,
     * everything else becomes JPEG at quality 90). Smaller images and unreadable files are left
     * as they are.
     */
    public static void checkNResizeImage(String path) {
        if (path == null || !FileUtil.isExistFile(path)) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0 || Math.max(width, height) <= MAX_UPLOAD_IMAGE_SIZE) {
            return;
        }
        int sampleSize = 1;
        while (Math.max(width, height) / (sampleSize * 2) >= MAX_UPLOAD_IMAGE_SIZE) {
            sampleSize *= 2;
        }
        boolean isPng = "image/png".equals(options.outMimeType);
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap sampled = BitmapFactory.decodeFile(path, options);
        if (sampled == null) {
            return;
        }
        float scale = (float) MAX_UPLOAD_IMAGE_SIZE / Math.max(sampled.getWidth(), sampled.getHeight());
        Bitmap resized = sampled;
        if (scale < 1f) {
            resized = Bitmap.createScaledBitmap(sampled,
                    Math.max(1, Math.round(sampled.getWidth() * scale)),
                    Math.max(1, Math.round(sampled.getHeight() * scale)), true);
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(path, false);
            resized.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (resized != sampled) {
                resized.recycle();
            }
            sampled.recycle();
        }
    }
}
