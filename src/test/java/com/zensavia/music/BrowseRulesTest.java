/*
 * Checks the rules browsing depends on, using the app's managers and real fragments. It covers
 * which modules survive parsing and how their types and More buttons are set, and that
 * saveLanguage picks the tc, sc or en field. It also checks that paged lists stop at the last page
 * and retry a failed page. PagedNews is a ModuleListFragment that serves news pages from fields
 * and records each page asked for. scrollToTheEnd pushes it and scrolls it, and the tests read its
 * log.
 */
package com.zensavia.music;

import static com.zensavia.music.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zensavia.music.Constants.ModuleTypes;
import com.zensavia.music.activity.MainActivity;
import com.zensavia.music.component.CompChartCell;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ZensaviaFragment;
import com.zensavia.music.fragment.artist.ArtistMainFragment;
import com.zensavia.music.fragment.explore.ExploreFragment;
import com.zensavia.music.fragment.module.ModuleListFragment;
import com.zensavia.music.fragment.search.SearchResultAlbumListFragment;
import com.zensavia.music.fragment.search.SearchResultFragment;
import com.zensavia.music.pojo.*;
import com.zensavia.music.pojo.Module;
import com.zensavia.music.pojo.api.*;
import com.zensavia.musice.R;

import java.util.*;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules browsing rests on: how module lists are parsed and thinned, paging, and the display language. */
@RunWith(RobolectricTestRunner.class)
public class BrowseRulesTest {

    /** The app's tasks end in the test that started them. */
    @After
    public void tasksEnd() {
        // The paging tests leave loaders running, and this waits for them to end.
        AppDriver.finishTasks();
    }

    /**
     * The application Robolectric created from the manifest.
     */
    private static ZensaviaApplication app() {
        return (ZensaviaApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void modulesAreParsedByTheirIdAndInvisibleOrEmptyOnesDropped() throws Exception {
        // Called on the test thread without signing in. The ids must come back in this order.
        List<Module> explore = app().getMainApiManager().getExploreApiManager().getExploreList().getModuleList();
        // the back end also sends an invisible genre module and a website module with no items
        assertEquals(Arrays.asList("banner", "chart", "newalbum", "newsong", "playlist", "newvideo", "radio", "genre", "news"),
                explore.stream().map(Module::getModuleId).collect(Collectors.toList()));
        // The banner module has no type, and the rest map one to one to ModuleTypes.
        assertEquals(Arrays.asList(null, ModuleTypes.Chart, ModuleTypes.AlbumCover, ModuleTypes.Track, ModuleTypes.Playlist,
                ModuleTypes.Video, ModuleTypes.Radio, ModuleTypes.Genre, ModuleTypes.News),
                explore.stream().map(Module::getModuleType).collect(Collectors.toList()));
        assertTrue(explore.get(0).getList().get(0) instanceof Banner);
        assertFalse(explore.get(0).isShowMoreBtn());
        assertTrue(explore.get(1).isShowMoreBtn());
        assertEquals("103", ((Song) explore.get(1).getList().get(0)).getSongId());
        // The genre module keeps three items.
        assertEquals(3, explore.get(7).getList().size());
        assertTrue(explore.get(8).getList().get(0) instanceof News);

        // an artist's page: upcoming concerts have no "more"; credits with a count follow as header-only modules
        ArtistDetail artist = app().getMainApiManager().getArtistApiManager().getArtistDetail("ar1");
        // The upcoming concert module comes first and has no More button. The last two modules
        // carry the counted credit titles, and the last has an empty list.
        List<Module> modules = artist.getModuleList();
        assertEquals(ModuleTypes.UpcomingConcert, modules.get(0).getModuleType());
        assertFalse(modules.get(0).isShowMoreBtn());
        assertEquals(Arrays.asList("Composer(3)", "Lyricist(2)"), modules.subList(modules.size() - 2, modules.size()).stream()
                .map(Module::getTitle).collect(Collectors.toList()));
        assertTrue(modules.get(modules.size() - 1).getList().isEmpty());
    }

    @Test
    public void theLanguagePicksTheTcScOrEnField() throws Exception {
        // Each row holds a language code followed by the chart title, the second genre name and
        // the first news title expected in that language.
        String[][] expected = {{"tc", "本地榜", "搖滾", "蓮雅宣佈海港廳演出"}, {"sc", "本地榜", "摇滚", "莲雅宣布海港厅演出"},
                {"en", "Local Top", "Rock", "Aria Lane announces Harbour Hall show"}};
        for (String[] language : expected) {
            // saveLanguage changes the field the parsers read, so the same reply yields different
            // titles.
            app().saveLanguage(Constants.Language.valueOf(language[0]));
            List<Module> explore = app().getMainApiManager().getExploreApiManager().getExploreList().getModuleList();
            assertEquals(language[1], explore.get(1).getTitle());
            assertEquals(language[2], ((Genre) explore.get(7).getList().get(1)).getGenreName());
            assertEquals(language[3], ((News) explore.get(8).getList().get(0)).getNewsTitle());
        }
    }

    @Test
    public void pagingStopsAtTheLastPage() {
        MainActivity activity = loginAs(PAID_EMAIL, PASSWORD);
        ExploreFragment explore = waitForScreen(activity, ExploreFragment.class);

        // three pages, the last one saying so
        PagedNews pages = new PagedNews();
        // The last page reports totalPages equal to its own number. Pages 1 to 3 are asked once
        // each, and no footer is left.
        pages.pages = 3;
        scrollToTheEnd(activity, explore, pages);
        assertEquals(Arrays.asList(1, 2, 3), pages.asked);
        assertEquals(0, pages.footers());

        // the back end promises more, then answers the next page with 404
        PagedNews open = new PagedNews();
        // Every reply claims one more page than itself, so page 3 is requested, gets 404, and
        // loading stops with no footer.
        open.pages = 2;
        open.promiseMore = true;
        // Pushed over the previous PagedNews, which is still on the stack.
        scrollToTheEnd(activity, pages, open);
        assertEquals(Arrays.asList(1, 2, 3), open.asked);
        assertEquals(0, open.footers());
    }

    @Test
    public void aPageThatFailedIsAskedForAgain() {
        MainActivity activity = loginAs(PAID_EMAIL, PASSWORD);
        ExploreFragment explore = waitForScreen(activity, ExploreFragment.class);

        // page 2 fails once with a server error
        PagedNews failing = new PagedNews();
        failing.pages = 3;
        // Page 2 throws a 500 once and then serves normally, so it is asked for twice: 1, 2, 2, 3.
        failing.failing = 2;
        scrollToTheEnd(activity, explore, failing);
        assertEquals(Arrays.asList(1, 2, 2, 3), failing.asked);
    }

    /** The artist button of an album that credits no artist opens nothing, and the results stay. */
    @Test
    public void anAlbumWithoutArtistsOpensNoArtistPage() {
        // Signs in, then relaunches through the DEEPLINK extra to open the search for Field.
        waitForScreen(loginAs(PAID_EMAIL, PASSWORD), ExploreFragment.class);
        MainActivity activity = launch("zensavia://open?type=search&keyword=Field");
        waitForScreen(activity, SearchResultFragment.class);
        BrowseTest.tapMore(activity, "Albums (1)");
        waitForScreen(activity, SearchResultAlbumListFragment.class);
        View list = visible(activity, SearchResultAlbumListFragment.class).getView();
        // Waits until the list shows its first CompChartCell row.
        CompChartCell row = (CompChartCell) waitFor("the album's row", () -> PlaylistSearchTest.findShown(list, v -> v instanceof CompChartCell));
        BrowseTest.click(row.findViewById(R.id.CompChartCell_mMoreBtn));
        // The artist button can only be tapped after the row's quick actions are shown.
        waitFor("the quick actions", row::isMoreVisiable);
        BrowseTest.click(row.findViewById(R.id.CompChartCell_mArtistBtn));
        settle();
        // No artist page is pushed, and the album results stay on screen.
        assertNull(visible(activity, ArtistMainFragment.class));
        assertNotNull(visible(activity, SearchResultAlbumListFragment.class));
    }

    /** Pushes the page over the one below and scrolls its list down to the end and round again. */
    private static void scrollToTheEnd(MainActivity activity, ZensaviaFragment below, PagedNews page) {
        // Pushes through the fragment below's navigation fragment, then waits until the page is
        // the visible PagedNews and has asked for at least one page.
        below.getNavigationFragment().pushFragment(page);
        waitFor("the first page", () -> visible(activity, PagedNews.class) == page && page.asked.size() > 0);
        // Fifteen scroll-and-settle rounds are more than the pages need. Any extra request would
        // therefore show up in the asked list.
        for (int i = 0; i < 15; i++) {
            BrowseTest.scroll(page.getView());
            settle();
        }
    }

    /** A module list whose pages of news come from here: ten a page. */
    public static class PagedNews extends ModuleListFragment {
        /**
         * The highest page served. Higher pages get a 404.
         */
        int pages;
        /**
         * When set, each reply claims one more page than the page it answers.
         */
        boolean promiseMore;
        /**
         * The page that fails once. Pages start at 1, so the default of 0 fails none.
         */
        int failing;
        /**
         * Every page number requested, in order, including retries.
         */
        final List<Integer> asked = new ArrayList<>();

        /**
         * The number of footer views left on the list, such as the loading row.
         */
        int footers() {
            return mViewHolder.mListView.getFooterViewsCount();
        }

        @Override
        protected ModuleTypes getModuleType() {
            return ModuleTypes.News;
        }

        @Override
        protected PagerResponse getPagerData(int page) throws ResponseErrorException {
            asked.add(page);
            if (page == failing) {
                // Cleared before throwing, so the retry of the same page succeeds.
                failing = 0;
                ResponseErrorException error = new ResponseErrorException();
                error.setResult(500);
                error.setMsg("Server error");
                throw error;
            }
            // Past the last page, a 404 with no message is thrown.
            if (page > pages) {
                ResponseErrorException noMore = new ResponseErrorException();
                noMore.setResult(404);
                throw noMore;
            }
            NewsPagerResponse response = new NewsPagerResponse();
            response.setPage(page);
            response.setTotalPages(promiseMore ? page + 1 : pages);
            // Each page holds ten empty News items.
            for (int i = 0; i < 10; i++) {
                response.getNewsList().add(new News());
            }
            return response;
        }

        @Override
        protected String getTitle() {
            return "Paged news";
        }
    }
}
