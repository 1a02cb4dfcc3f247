/*
 * Drives the app under Robolectric and checks the launcher, the offline screen, the push path and
 * the manifest. Activity tests build an activity from an intent and read back the URL its WebView
 * last loaded through loadedUrl. Push tests go through push, which broadcasts a GCM receive
 * intent, runs the resulting service by hand, and checks the wake lock around it. The notification
 * test answers the avatar download from a local HTTP server reached through JVM proxy settings,
 * which are undone in finally.
 */
package scot.wings.android.wings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the activity through setup, then takes the first child of the content frame, where
     * each activity places its WebView; the cast fails if that child is not a WebView.
     */
    String loadedUrl(Class<? extends Activity> type, Intent intent) {
        ViewGroup content = Robolectric.buildActivity(type, intent).setup().get().findViewById(android.R.id.content);
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void launcherShowsSite() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // This passes only because the default connectivity state counts as connected.
        assertEquals("http://news.example/", loadedUrl(MainActivity.class, launch));
    }

    @Test
    public void startWithoutNetworkOpensOfflineScreen() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // isFinishing shows that finish ran on the offline branch.
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
        assertEquals(OfflineActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void retryStartsMainActivity() {
        Robolectric.buildActivity(OfflineActivity.class).setup().get().findViewById(R.id.networktry).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushPostsNotification() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("res/drawable/ic_notify.png"));
        // Port 0 lets the system pick a free port, which is read back below for the proxy setting.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rss/tom.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        // Routing plain HTTP through the local server means the avatar fetch gets the bundled PNG
        // instead of reaching the real host.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        try {
            push(new Intent().putExtra("GabberTitle", "Title").putExtra("GabberMessage", "Message")
                    .putExtra("GabberText", "<b>Tom</b> &amp; Jerry").putExtra("GabberTicker", "Ticker")
                    .putExtra("GabberAvatar", "tom.png").putExtra("GabberCount", "3").putExtra("ArticleId", "42"));
        } finally {
            // Clearing only the host is enough, since proxyPort has no effect without proxyHost.
            System.clearProperty("http.proxyHost");
            server.stop(0);
        }
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Message", n.extras.getString(Notification.EXTRA_TEXT));
        // The HTML in GabberText is rendered: the bold tag is dropped and the entity decodes, so
        // the plain text is "Tom & Jerry".
        assertEquals("Tom & Jerry", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("Ticker", n.tickerText);
        // The count arrives as the string "3" and must end up as the number 3.
        assertEquals(3, n.number);
        assertNotNull(n.getLargeIcon());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The notification's tap intent is fed to StatusActivity to check that ArticleId 42 is
        // appended to the site URL.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("http://news.example/42", loadedUrl(StatusActivity.class, open));
    }

    @Test
    public void otherMessageTypePostsNothing() {
        // The stub reports "deleted_messages" as the type instead of "gcm", so nothing should be
        // posted.
        push(new Intent().putExtra("message_type", "deleted_messages"));
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    void push(Intent intent) {
        // The action plus the package category match the manifest receiver; idling the main looper
        // runs its onReceive.
        app.sendBroadcast(intent.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // Held here because the receiver started the service via startWakefulService; after
        // onHandleIntent the service must release it.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void refusedAvatarDownloadGivesNull() {
        // Loopback port 1 normally refuses connections, so this checks that the failure yields
        // null rather than an exception.
        assertNull(new GcmIntentService().getBitmapFromURL("http://127.0.0.1:1/tom.png"));
    }

    @Test
    public void manifestDeclaresAndRequestsPushPermission() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Requires the C2D_MESSAGE permission to be the first one the manifest declares.
        assertEquals(Manifest.permission.C2D_MESSAGE, info.permissions[0].name);
        assertTrue(Arrays.asList(info.requestedPermissions).contains(Manifest.permission.C2D_MESSAGE));
    }
}
