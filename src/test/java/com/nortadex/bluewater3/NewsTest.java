/*
 * Runs the app's news features against a local NewsServer started from a text file for each test,
 * pointing the app at it through the bluewater3.server system property before any activity is
 * built. Results of background requests are awaited by polling while idling the main looper. The
 * RecyclerViews and detail screen are compared with JSON read straight from the server's loadnews
 * endpoint. One test puts a JDK HttpServer in front to hold the answer back. Others send
 * MSG_NEWS_LIKE and MSG_NEWS_POCKET through MainGlobal's handler, and the last stops the server to
 * check that a restart shows cached items and flags.
 */
package com.nortadex.bluewater3;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import newsstub.NewsServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The news list, detail, like and pocket, pocket page and cache, against the news stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * Started afresh in startServer for each test and stopped in stopServer.
     */
    private NewsServer server;
    /**
     * Base URL including the /qg8 prefix; request paths such as /zs/loadnews.php are appended to
     * it.
     */
    private String host;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, read back through getPort.
        server = NewsServer.start(0, Paths.get("stubs/server/newsstub/news.txt"));
        host = "http://127.0.0.1:" + server.getPort() + "/qg8";
        // Set before any MainActivity is built in these tests, so the app's requests go to this
        // server.
        System.setProperty("bluewater3.server", host);
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so later tests do not inherit this server's address.
        System.clearProperty("bluewater3.server");
    }

    /** Idles the main looper until the condition holds, for up to 10 s. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // A deadline of 10000 ms from now; the assert fails the test once it passes with the
        // condition still false.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeping gives network threads time to answer; idling then runs whatever they posted
            // to the main thread.
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Starts the app and waits until its news list holds the server's three items. */
    private static MainActivity start() throws Exception {
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the three items the server serves, so callers can index rows 0 to 2.
        await(() -> news(a).size() == 3);
        return a;
    }

    private static List<NewsData> news(MainActivity a) {
        // Reads the list held by the activity-scoped MainViewModel.
        return ViewModelProviders.of(a).get(MainViewModel.class).getNewsList();
    }

    private static void click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static RecyclerView newsTab(MainActivity a) {
        // Switching to the news tab first makes the RecyclerView shown, so getChildAt returns its
        // rows.
        click(a, R.id.tab_news);
        return a.findViewById(R.id.news_list);
    }

    private JSONArray serverNews() throws Exception {
        // Reads the list without going through the app, so server-side counters such as cnt_like
        // can be checked after a like.
        try (InputStream in = new URL(host + "/zs/loadnews.php?id=0").openStream()) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void newsTabListsServerItems() throws Exception {
        MainActivity a = start();
        RecyclerView list = newsTab(a);
        JSONArray items = serverNews();
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(items.getJSONObject(i).getString("title"), text(list.getChildAt(i), R.id.news_title));
            // The unliked row label is 点赞 followed by the server's cnt_like.
            assertEquals("点赞 " + items.getJSONObject(i).getInt("cnt_like"), text(list.getChildAt(i), R.id.news_like));
        }
    }

    @Test
    public void delayedAnswerReachesShownListAndItsClicks() throws Exception {
        // a front that holds the answer until the news tab is on screen
        final CountDownLatch answer = new CountDownLatch(1);
        HttpServer front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Proxies each /qg8/ request to the real server by the same URI, but blocks on the latch
        // first so the app's first load stays pending.
        front.createContext("/qg8/", ex -> {
            try {
                answer.await();
                byte[] body;
                try (InputStream in = new URL("http://127.0.0.1:" + server.getPort() + ex.getRequestURI()).openStream()) {
                    body = in.readAllBytes();
                }
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            } catch (InterruptedException e) {
                // If interrupted while waiting, answers 500 with no body, which -1 as length
                // means.
                ex.sendResponseHeaders(500, -1);
            }
            // Closed on both paths so the exchange is released.
            ex.close();
        });
        front.start();
        // Points the app at the front for this test only; stopServer clears the property
        // afterwards.
        System.setProperty("bluewater3.server", "http://127.0.0.1:" + front.getAddress().getPort() + "/qg8");
        try {
            final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            final RecyclerView list = newsTab(a);
            // Empty while the answer is held, which shows the rows arriving later reach an already
            // shown list.
            assertEquals(0, list.getChildCount());
            answer.countDown();
            await(() -> list.getChildCount() == 3);
            JSONArray items = serverNews();
            for (int i = 0; i < 3; i++) {
                assertEquals(items.getJSONObject(i).getString("title"), text(list.getChildAt(i), R.id.news_title));
            }
            // Clicking the third row of a late-filled list must still open that item's detail.
            list.getChildAt(2).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals(items.getJSONObject(2).getString("title"), text(a.getWindow().getDecorView(), R.id.news_detail_title));
        } finally {
            // Stopped at once in finally, so a failing assertion does not leave the front's port
            // bound.
            front.stop(0);
        }
    }

    @Test
    public void clickOpensDetailWithItsPage() throws Exception {
        MainActivity a = start();
        List<NewsData> news = news(a);
        newsTab(a).getChildAt(1).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(news.get(1).title, text(a.getWindow().getDecorView(), R.id.news_detail_title));
        assertEquals(host + "/zs/news.php?id=" + news.get(1).newsid,
                shadowOf((WebView) a.findViewById(R.id.news_web)).getLastLoadedUrl());
    }

    @Test
    public void likeAndPocketFlipOnDetailListAndServer() throws Exception {
        MainActivity a = start();
        final NewsData item = news(a).get(0);
        // Counts captured before clicking, so the expectations are exactly one more.
        final int likes = item.cntLike, pockets = item.cntPocket;
        newsTab(a).getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        click(a, R.id.btn_like);
        click(a, R.id.btn_pocket);
        View detail = a.getWindow().getDecorView();
        // The NewsData object taken from the view model's list is itself flipped.
        assertTrue(item.liked && item.pocketed);
        // Once liked and pocketed, the buttons switch to the 已赞 and 已收藏 labels with the count
        // raised by one.
        assertEquals("已赞 " + (likes + 1), text(detail, R.id.btn_like));
        assertEquals("已收藏 " + (pockets + 1), text(detail, R.id.btn_pocket));
        // Server updates are asynchronous, so poll until both counters have moved by one.
        await(() -> serverNews().getJSONObject(0).getInt("cnt_like") == likes + 1
                && serverNews().getJSONObject(0).getInt("cnt_pocket") == pockets + 1);
        click(a, R.id.btn_back);
        // Going back and reopening the tab rebinds the first row from the changed item.
        View row = newsTab(a).getChildAt(0);
        assertEquals("已赞 " + (likes + 1), text(row, R.id.news_like));
        assertEquals("已收藏 " + (pockets + 1), text(row, R.id.news_pocket));
        // liking again takes it back, here and on the server
        MainGlobal.INSTANCE.getMHandler().obtainMessage(MainActivity.MSG_NEWS_LIKE, item).sendToTarget();
        await(() -> serverNews().getJSONObject(0).getInt("cnt_like") == likes);
        assertEquals("点赞 " + likes, text(newsTab(a).getChildAt(0), R.id.news_like));
    }

    @Test
    public void pocketPageShowsPocketedItemsAndOpensThem() throws Exception {
        MainActivity a = start();
        List<NewsData> news = news(a);
        // Pockets the third item straight through the handler; the pocket page must then list just
        // that item.
        MainGlobal.INSTANCE.getMHandler().obtainMessage(MainActivity.MSG_NEWS_POCKET, news.get(2)).sendToTarget();
        shadowOf(getMainLooper()).idle();
        click(a, R.id.tab_self);
        click(a, R.id.btn_show_pocket);
        RecyclerView list = a.findViewById(R.id.pocket_list);
        assertEquals(1, list.getChildCount());
        assertEquals(news.get(2).title, text(list.getChildAt(0), R.id.news_title));
        // Clicking a pocket row must open the same detail page as the news list does.
        list.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(host + "/zs/news.php?id=" + news.get(2).newsid,
                shadowOf((WebView) a.findViewById(R.id.news_web)).getLastLoadedUrl());
    }

    @Test
    public void restartWithServerStoppedShowsCachedItemsAndFlags() throws Exception {
        MainActivity a = start();
        List<NewsData> news = news(a);
        // Ids identify the flagged items after restart, since the reloaded list holds new objects.
        int liked = news.get(0).newsid, pocketed = news.get(1).newsid;
        MainGlobal.INSTANCE.getMHandler().obtainMessage(MainActivity.MSG_NEWS_LIKE, news.get(0)).sendToTarget();
        MainGlobal.INSTANCE.getMHandler().obtainMessage(MainActivity.MSG_NEWS_POCKET, news.get(1)).sendToTarget();
        shadowOf(getMainLooper()).idle();
        // With the server stopped, the second start can only reach three items from what the app
        // stored.
        server.stop();
        a = start();
        news = news(a);
        for (NewsData n : news) {
            // For every item, liked holds only for the liked id and pocketed only for the pocketed
            // id.
            assertEquals(n.newsid == liked, n.liked);
            assertEquals(n.newsid == pocketed, n.pocketed);
        }
        assertEquals(3, newsTab(a).getChildCount());
    }
}
