/*
 * Drives the episode list and a single episode's hosts against the test Backend. It covers
 * sorting, watched marks, direct playback, resolving external hosts into qualities, handing a
 * quality to another player, downloading and fetching sizes. Screens are reached through the
 * details screen or by launching AoEpisodes and AoEpisode with hand-built intents, and video links
 * are built from the ao.api system property. Watched marks persist: opening an episode marks it in
 * the list launched next. Failing endpoints check that nothing is listed and the loader hides.
 */
package com.norvinex.anime4up;

import static com.norvinex.anime4up.Backend.rows;
import static com.norvinex.anime4up.Backend.started;
import static com.norvinex.anime4up.Backend.toast;
import static com.norvinex.anime4up.Backend.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvinex.anime4up.app_interface.AoAnime;
import com.norvinex.anime4up.app_interface.AoEpisode;
import com.norvinex.anime4up.app_interface.AoEpisodes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AoEpisodesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.reset();
    }

    /** AoEpisodes of Sky Blade, opened from its details' episodes button. */
    private static Intent skyBladeEpisodes() {
        AoAnime anime = AoAnimeTest.fromList(R.id.ongoing_i, false);
        anime.findViewById(R.id.eps).performClick();
        return started(AoEpisodes.class);
    }

    /** AoEpisode of Sky Blade's first episode, as its episode list opens it. */
    static Intent episodeOne(Context context) {
        // These are the extras the episode list passes. The episode number travels as text, for
        // example "1", next to its slug.
        return new Intent(context, AoEpisode.class).putExtra("anime_id", 1).putExtra("anime_title", "Sky Blade")
                .putExtra("episode_number", "1").putExtra("episode_slug", "sky-blade-1");
    }

    private static List<Integer> watchedIcons(RecyclerView list) {
        List<Integer> icons = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView explored = list.getChildAt(i).findViewById(R.id.explored);
            // Each row's explored icon is compared by the drawable resource it was created from.
            icons.add(shadowOf(explored.getDrawable()).getCreatedFromResId());
        }
        return icons;
    }

    private static int sortIcon(AoEpisodes episodes) {
        // The sort action is the toolbar's first menu item, and its icon shows the current order.
        return shadowOf(((androidx.appcompat.widget.Toolbar) episodes.findViewById(R.id.tb)).getMenu().getItem(0).getIcon())
                .getCreatedFromResId();
    }

    /** The quality dialog that a tap on an external host opens. */
    private static RecyclerView qualities(int count) {
        // The dialog opens only after the host page resolves, so the test waits until it exists
        // and contains the quality list.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewQuality) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recyclerViewQuality);
        rows(list, count);
        return list;
    }

    @Test
    public void episodesSortBothWaysAndShowWhatWasWatched() {
        Intent intent = skyBladeEpisodes();
        AoEpisodes episodes = Backend.launch(AoEpisodes.class, intent);
        RecyclerView list = episodes.findViewById(R.id.recyclerViewAnimeEpisodes);
        // Three episodes in ascending order, none watched yet.
        assertEquals(Arrays.asList("EP 1", "EP 2", "EP 3"), rows(list, 3));
        int unwatched = R.drawable.ao_unwatched_icon, watched = R.drawable.ao_watched_icon;
        assertEquals(Arrays.asList(unwatched, unwatched, unwatched), watchedIcons(list));

        // The first sort tap sets the down icon but keeps the order 1, 2, 3; only the second tap
        // reverses it to 3, 2, 1 and shows the up icon.
        shadowOf(episodes).clickMenuItem(R.id.sort);
        assertEquals(R.drawable.ao_sortdown_icon, sortIcon(episodes));
        assertEquals(Arrays.asList("EP 1", "EP 2", "EP 3"), rows(list, 3));
        shadowOf(episodes).clickMenuItem(R.id.sort);
        assertEquals(R.drawable.ao_sortup_icon, sortIcon(episodes));
        assertEquals(Arrays.asList("EP 3", "EP 2", "EP 1"), rows(list, 3));

        // In the reversed list the middle row is still episode 2, so its slug is sky-blade-2.
        list.getChildAt(1).performClick();
        Intent episode = started(AoEpisode.class);
        assertEquals("sky-blade-2", episode.getStringExtra("episode_slug"));
        // Opening episode 2 marks it watched, so a fresh launch of the list shows only the middle
        // row as watched.
        Backend.launch(AoEpisode.class, episode);
        RecyclerView again = Backend.launch(AoEpisodes.class, intent).findViewById(R.id.recyclerViewAnimeEpisodes);
        rows(again, 3);
        assertEquals(Arrays.asList(unwatched, watched, unwatched), watchedIcons(again));
    }

    @Test
    public void episodeNumbersSortAsNumbers() throws Exception {
        // Adds episodes "10" and "2.5", ids 410 and 411, to the fourth anime, Moon Bakery, which
        // already has episodes 1 and 2.
        Backend.reset(data -> {
            int id = 410;
            for (String number : new String[]{"10", "2.5"}) {
                JsonObject episode = new JsonObject();
                episode.addProperty("id", id++);
                episode.addProperty("number", number);
                episode.addProperty("slug", "moon-bakery-" + number);
                data.getAsJsonArray("animes").get(3).getAsJsonObject().getAsJsonArray("episodes").add(episode);
            }
        });
        Backend.statusReply();
        Intent intent = new Intent(app, AoEpisodes.class).putExtra("anime_id", 4).putExtra("anime_title", "Moon Bakery");
        AoEpisodes episodes = Backend.launch(AoEpisodes.class, intent);
        RecyclerView list = episodes.findViewById(R.id.recyclerViewAnimeEpisodes);
        rows(list, 4);
        // Two taps give descending order by value: 10, 2.5, 2, 1. Sorting the labels as text would
        // give 2.5, 2, 10, 1 instead.
        shadowOf(episodes).clickMenuItem(R.id.sort);
        shadowOf(episodes).clickMenuItem(R.id.sort);
        assertEquals(Arrays.asList("EP 10", "EP 2.5", "EP 2", "EP 1"), rows(list, 4));
        // A third tap goes back to ascending order.
        shadowOf(episodes).clickMenuItem(R.id.sort);
        assertEquals(Arrays.asList("EP 1", "EP 2", "EP 2.5", "EP 10"), rows(list, 4));
    }

    @Test
    public void hostsPlayResolveIntoQualitiesOrTurnRed() throws Exception {
        AoEpisodes episodes = Backend.launch(AoEpisodes.class, skyBladeEpisodes());
        RecyclerView list = episodes.findViewById(R.id.recyclerViewAnimeEpisodes);
        rows(list, 3);
        list.getChildAt(0).performClick();
        AoEpisode episode = Backend.launch(AoEpisode.class, started(AoEpisode.class));
        RecyclerView hosts = episode.findViewById(R.id.recyclerViewEpisodeServers);
        // Three hosts, each with a Watch button: Alpha plays its link directly and Beta is
        // resolved into qualities.
        assertEquals(Arrays.asList("Alpha Server", "Watch", "Beta Server", "Watch", "Gamma Server", "Watch"), rows(hosts, 3));

        // a plain host plays in AoMyPlayer
        hosts.getChildAt(0).findViewById(R.id.choose).performClick();
        Intent play = started(AoMyPlayer.class);
        // The direct link is derived from the ao.api base by replacing /api/ with the video path,
        // so it follows the Backend's base URL.
        String link = System.getProperty("ao.api").replace("/api/", "/video/sky-blade-1/720p.mp4");
        assertEquals(link, play.getStringExtra("link"));
        // Launching AoMyPlayer with that intent sets the URI and starts playback at once.
        VideoView video = Backend.launch(AoMyPlayer.class, play).findViewById(R.id.video);
        ShadowVideoView player = shadowOf(video);
        assertEquals(link, player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // an external host is resolved into its qualities
        hosts.getChildAt(1).findViewById(R.id.choose).performClick();
        // Beta resolves into two qualities, highest first.
        RecyclerView qualities = qualities(2);
        assertEquals(Arrays.asList("1080p", "720p"), Backend.texts(qualities));
        View best = qualities.getChildAt(0);
        String url = System.getProperty("ao.api").replace("/api/", "/video/sky-blade-1/1080p.mp4?host=beta");

        // While the com.mxtech.videoplayer.ad package is missing, Watch opens its market page.
        // Once it is installed, the same tap opens its ActivityScreen with the URL, the host's
        // cookie header and a title.
        best.findViewById(R.id.watch).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.mxtech.videoplayer.ad", store.getDataString());
        PackageInfo mx = new PackageInfo();
        mx.packageName = "com.mxtech.videoplayer.ad";
        shadowOf(app.getPackageManager()).installPackage(mx);
        best.findViewById(R.id.watch).performClick();
        Intent watch = shadowOf(app).getNextStartedActivity();
        assertEquals("com.mxtech.videoplayer.ad.ActivityScreen", watch.getComponent().getClassName());
        assertEquals(url, watch.getDataString());
        // Headers travel as a flat array that alternates names and values.
        assertArrayEquals(new String[]{"cookie", "beta_session=42"}, watch.getStringArrayExtra("headers"));
        assertEquals("[Anime4up] Sky Blade Episode 1", watch.getStringExtra("title"));

        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Without WRITE_EXTERNAL_STORAGE the download tap queues nothing. Once the permission is
        // granted, it queues one request with the same URL and cookie.
        best.findViewById(R.id.download).performClick();
        assertEquals(0, shadowOf(downloads).getRequestCount());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        best.findViewById(R.id.download).performClick();
        toast("Download Started!");
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(url, shadowOf(request).getUri().toString());
        assertEquals(Arrays.asList(Pair.create("cookie", "beta_session=42")), shadowOf(request).getRequestHeaders());
        // The destination nests the titled file inside a folder of the same name under
        // Download/OroAnime.
        assertEquals("Download/OroAnime/[Anime4up] Sky Blade Episode 1.mp4/[Anime4up] Sky Blade Episode 1.mp4",
                shadowOf(request).getDestination().getPath().replaceFirst("^.*?/Download/", "Download/"));

        // The size button fetches each quality's size and shows it: 1.1 MB for 1080p and 720 kB
        // for 720p.
        best.findViewById(R.id.quality_size).performClick();
        TextView size = best.findViewById(R.id.text_size);
        waitFor(() -> size.getVisibility() == View.VISIBLE);
        assertEquals("1.1 MB", size.getText().toString());
        qualities.getChildAt(1).findViewById(R.id.quality_size).performClick();
        TextView smaller = qualities.getChildAt(1).findViewById(R.id.text_size);
        waitFor(() -> smaller.getVisibility() == View.VISIBLE);
        assertEquals("720 kB", smaller.getText().toString());

        // a host page without video turns its row red and disabled
        View gamma = hosts.getChildAt(2).findViewById(R.id.choose);
        gamma.performClick();
        toast("Server Not Working!!");
        assertFalse(gamma.isEnabled());
    }

    @Test
    public void httpErrorsLeaveTheEpisodesAndHostsEmpty() throws Exception {
        // With episodes and episode both failing, neither list ever gets an adapter.
        Backend.resetFailing("episodes", "episode");
        Backend.statusReply();
        AoEpisodes episodes = Backend.launch(AoEpisodes.class,
                new Intent(app, AoEpisodes.class).putExtra("anime_id", 1).putExtra("anime_title", "Sky Blade"));
        Backend.replies();
        // sorting before any episode has arrived leaves the list as it is
        assertTrue(shadowOf(episodes).clickMenuItem(R.id.sort));
        assertNull(((RecyclerView) episodes.findViewById(R.id.recyclerViewAnimeEpisodes)).getAdapter());
        AoEpisode episode = Backend.launch(AoEpisode.class, episodeOne(app));
        Backend.replies();
        assertNull(((RecyclerView) episode.findViewById(R.id.recyclerViewEpisodeServers)).getAdapter());
        // After the failure the host loader ends INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, episode.findViewById(R.id.loadBooked).getVisibility());
    }

    @Test
    public void qualityLabelsAreNormalised() throws Exception {
        // Gives Beta five raw labels, to check how each one is rewritten.
        Backend.reset(data -> {
            JsonArray labels = new JsonArray();
            for (String label : new String[]{"1080p", "Normal", "380p", "hd 144", "auto"}) {
                labels.add(label);
            }
            data.getAsJsonObject("hosts").getAsJsonObject("beta").add("qualities", labels);
        });
        Backend.statusReply();
        RecyclerView hosts = Backend.launch(AoEpisode.class, episodeOne(app)).findViewById(R.id.recyclerViewEpisodeServers);
        rows(hosts, 3);
        hosts.getChildAt(1).findViewById(R.id.choose).performClick();
        // 1080p stays as it is, Normal becomes 720p, 380p becomes 360p, "hd 144" becomes 144p, and
        // auto passes through unchanged.
        assertEquals(Arrays.asList("1080p", "720p", "360p", "144p", "auto"), Backend.texts(qualities(5)));
    }
}
