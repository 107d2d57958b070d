/*
 * Checks rules that the app's download store, deep-link parser, language setting and offline
 * period rest on, calling the application, its download managers and the static utilities directly
 * without driving any screen. Each test uses the one Robolectric application, and the language
 * test puts back the device locale and the saved choice because both outlive it.
 */
package com.zensavia.music;

import static com.zensavia.music.utils.ZensaviaUtils.*;
import static org.junit.Assert.*;

import com.zensavia.music.Constants.Language;
import com.zensavia.music.Constants.UserPaymentStatus;
import com.zensavia.music.manager.download.DownloadDbManager;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.db.DownloadInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the Me tab's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MeRulesTest {

    private final ZensaviaApplication app = (ZensaviaApplication) RuntimeEnvironment.getApplication();

    @Test
    public void storageLimitCountsEverySongInTheQueue() {
        ZensaviaUser user = new ZensaviaUser();
        user.setIsOffline(true);
        app.setZensaviaUser(user);
        // With the default limit and nothing queued, 500 songs fit and 501 do not.
        assertTrue(app.getDownloadManager().canDownload(500));
        assertFalse(app.getDownloadManager().canDownload(501));
        Song song = new Song();
        song.setSongId("101");
        app.getMainDbManager().getDownloadDbManager().addDownloadItem(song);
        // One queued song counts against the limit: 1 plus 500 exceeds 500, yet after the limit is
        // raised to 1000, 1 plus 999 fits exactly.
        assertFalse(app.getDownloadManager().canDownload(500));
        user.setStorageLimit(1000);
        assertTrue(app.getDownloadManager().canDownload(999));
    }

    @Test
    public void aSongFinishedAfterADeletionGoesLastAndAGapIsNoPosition() {
        DownloadDbManager db = app.getMainDbManager().getDownloadDbManager();
        for (String id : new String[] {"201", "202", "203", "205"}) {
            if (id.equals("205")) {
                // Song 201 is deleted after 201 to 203 finish and before 205 does, so 205 is added
                // after a deletion.
                db.deleteDownloadItem(db.getDownloadItem("201"));
            }
            Song song = new Song();
            song.setSongId(id);
            db.addDownloadedItem(song);
        }
        db.reOrderDownloadFinshSequence(0, 2);
        List<String> order = new ArrayList<String>();
        for (DownloadInfo info : db.getDownloadedList()) {
            order.add(info.getSongId() + "@" + info.getDownloadFinshSequence());
        }
        // After the reorder call, the three remaining songs carry sequences 1 to 3 with no hole
        // left by 201, and 205 stays after 203.
        assertEquals(Arrays.asList("202@1", "203@2", "205@3"), order);
    }

    @Test
    public void deepLinksParseByType() {
        Map<String, String> music = parseZensaviaUrlToMap("zensavia://open?type=music&id=102&fullview=1");
        // With no action parameter, the host "open" becomes the action, and the other query values
        // come through as given.
        assertEquals("open music 102 1", music.get("action") + " " + music.get("type") + " " + music.get("id") + " " + music.get("fullview"));
        Map<String, String> web = parseZensaviaUrlToMap("zensavia://?action=open&type=webview&url=http%3A%2F%2Fh.example%2Fa%3Fb%3D1");
        // The url parameter is percent-decoded, so its own query string survives as one value.
        assertEquals("open webview http://h.example/a?b=1", web.get("action") + " " + web.get("type") + " " + web.get("url"));
        // A "+" in a value stays a plus sign and is not turned into a space.
        assertEquals("a+b/c=", parseZensaviaUrlToMap("zensavia://open?type=smc-login&solToken=a+b/c=").get("solToken"));
        // A link with no query, only "action=..." after the scheme, still yields its action.
        assertEquals("close_window", parseZensaviaUrlToMap("zensavia://action=close_window").get("action"));
    }

    @Test
    public void languageIsTheSavedChoiceElseTheDeviceLocale() {
        Locale device = Locale.getDefault();
        // Hong Kong and Taiwan Chinese map to tc, mainland Chinese to sc, and Chinese without a
        // region, like any other language, to en.
        Object[][] locales = {{new Locale("zh", "HK"), Language.tc}, {Locale.TAIWAN, Language.tc},
                {Locale.CHINA, Language.sc}, {new Locale("zh"), Language.en}, {Locale.FRANCE, Language.en}};
        try {
            for (Object[] locale : locales) {
                Locale.setDefault((Locale) locale[0]);
                // Saving no choice makes the current language follow the device locale.
                app.saveLanguage(null);
                assertEquals(locale[0].toString(), locale[1], Constants.currentLanguage);
            }
            app.saveLanguage(Language.sc);
            assertEquals(Language.sc, Constants.currentLanguage);
            app.getCommonSharedPref().edit().putString("KEY_LANGUAGE", "xx").commit();
            // A saved value that names no known language reads back as no choice at all.
            assertNull("an unknown saved value counts as none", app.getLanguage());
        } finally {
            // The default locale and the saved language are shared with later tests, so both are
            // reset even when an assertion fails.
            Locale.setDefault(device);
            app.saveLanguage(null);
        }
    }

    @Test
    public void offlineDaysDependOnTheAccount() {
        long now = System.currentTimeMillis();
        // Paid and VIP accounts get 30 offline days, Trial 7 and Expired 1; a Paid account whose
        // expiry date has passed also gets 1.
        Object[][] accounts = {{UserPaymentStatus.Paid, null, 30}, {UserPaymentStatus.VIP, null, 30}, {UserPaymentStatus.Trial, null, 7},
                {UserPaymentStatus.Expired, null, 1}, {UserPaymentStatus.Paid, new Date(now - 1000), 1}};
        for (Object[] account : accounts) {
            ZensaviaUser user = new ZensaviaUser();
            user.setPaymentStatus((UserPaymentStatus) account[0]);
            user.setExpireDate((Date) account[1]);
            assertEquals(account[0] + " " + account[1], account[2], offlineDayLeft(countOfflineExpireDate(user)));
        }
        // Any part of a day still left counts as a whole day: one hour ahead gives 1, while a date
        // already past or no date gives 0.
        assertEquals("a started day counts", 1, offlineDayLeft(new Date(now + 3600000)));
        assertEquals(0, offlineDayLeft(new Date(now - 1000)));
        assertEquals(0, offlineDayLeft(null));
    }
}
