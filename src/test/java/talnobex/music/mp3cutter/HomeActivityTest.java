/*
 * Drives the home screen under Robolectric and checks what a user can reach from it: the two-page
 * cabinet of other apps, the native ad shown while ads are not removed, the drawer's share, rate
 * and privacy links, the remove-ads purchase path, and the cutter and My Work buttons with their
 * storage permission flow. Each test gets a freshly built activity from start. The helpers click,
 * idle and next run the main-looper work a tap posts and then read the intents the activity
 * started. So tests assert on those intents and never on another screen actually opening.
 */
package talnobex.music.mp3cutter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.bluefishapp.mp3cutter.R;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.Base64;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Purchase payload in the form the billing library parses. Signatures are made over exactly
     * these bytes, so editing the string needs a new call to sign and cannot reuse an old
     * signature.
     */
    private static final String JSON = "{\"productId\":\"remove_ad\",\"purchaseToken\":\"t\",\"purchaseState\":1}";
    private HomeActivity home;

    @Before
    public void start() {
        // The flag is static and outlives activities, so a value set by an earlier test would
        // carry over unless it is reset before the activity is built.
        MainActivity.adsRemoved = false;
        // setup() runs create, start and resume and makes the activity visible, so views are
        // inflated and laid out before any test body runs.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Robolectric's paused looper holds posted work until idled, so anything queued during
        // setup has run before the first assertion.
        idle();
    }

    private static void idle() {
        // idle runs only tasks that are due now; delayed work needs idleFor, as the drawer test
        // uses.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        // performClick calls the listener synchronously, and the idle afterwards runs whatever
        // that listener posted.
        home.findViewById(id).performClick();
        idle();
    }

    private Intent next() {
        // getNextStartedActivity consumes the intent it returns, so each call yields the next
        // launch after the last one read, and null once none remain; tests use null to prove
        // nothing was launched.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void opensWithCabinetTabsAndNativeAdWhileUnpaid() {
        assertNotNull(home.getSupportActionBar());
        // The pager's page count must match the tab count checked next, since each page has one
        // tab.
        assertEquals(2, ((ViewPager2) home.findViewById(R.id.vp2_app_cabinet)).getAdapter().getItemCount());
        assertEquals(2, ((TabLayout) home.findViewById(R.id.tabLayout)).getTabCount());
        assertEquals("Gym", ((TextView) home.findViewById(R.id.tv_item3)).getText().toString());
        // the last page, bound on a holder that showed a full page, shows only its own two apps
        ViewPager2 pager = home.findViewById(R.id.vp2_app_cabinet);
        RecyclerView.Adapter rack = pager.getAdapter();
        // A holder made outside the pager's own recycling lets the test choose exactly which
        // positions are bound onto it and in what order.
        RecyclerView.ViewHolder page = rack.createViewHolder((ViewGroup) pager.getChildAt(0), 0);
        // Binding page 0 first fills all three slots, so the rebind of page 1 on the same holder
        // shows whether a stale third slot stays on screen.
        rack.bindViewHolder(page, 0);
        rack.bindViewHolder(page, 1);
        assertEquals("VideoToMP3", ((TextView) page.itemView.findViewById(R.id.tv_item2)).getText().toString());
        // The last page has two apps, so its third slot must not be visible; assertNotEquals
        // accepts either GONE or INVISIBLE.
        assertNotEquals(View.VISIBLE, page.itemView.findViewById(R.id.item3).getVisibility());
        View ad = home.findViewById(R.id.custom_native_home);
        // While unpaid, the native ad container is shown with its headline filled.
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Test ad", ((TextView) ad.findViewById(R.id.native_ad_headline)).getText().toString());
        assertFalse(MainActivity.adsRemoved);
    }

    @Test
    public void drawerOpensAndItsLinksStart() {
        // This only starts the open; the drawer reports open once its slide has finished.
        click(R.id.openDrawer);
        // The drawer slides on draw passes: draw the window while the clock runs.
        View window = home.getWindow().getDecorView();
        // Three rounds of 300 ms give 900 ms of simulated time, with a full draw after each round
        // so the slide advances.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawerLayout)).isDrawerOpen(GravityCompat.START));
        // The app's own store page: the share text must end with it and the rate intent must carry
        // exactly this link.
        String store = "http://play.google.com/store/apps/details?id=com.bluefishapp.mp3cutter";
        click(R.id.drawerShareApp);
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser intent carries the real send intent in EXTRA_INTENT, so the assertions look
        // inside it.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(store));
        click(R.id.drawerRateUs);
        Intent rate = next();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(store, rate.getDataString());
        click(R.id.drawerPrivacyPolicy);
        assertEquals("https://policy.example/ringtonemaker/home", next().getDataString());
    }

    @Test
    public void removeAdsWithoutDetailsSaysSoAndAdsStay() {
        click(R.id.drawerRemoveAd);
        // With no product details, tapping Remove ads only shows this toast.
        assertEquals("Remove ads is not available right now", ShadowToast.getTextOfLatestToast());
        // A null here means no billing purchase screen or other activity was launched.
        assertNull(next());
        assertFalse(MainActivity.adsRemoved);
    }

    @Test
    public void purchaseSignedByAnotherKeyDoesNotRemoveAds() throws Exception {
        // A fresh random key pair cannot match the public key the app verifies purchases with, so
        // its signature must be refused.
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The listener is private and is read by name; renaming the field makes getDeclaredField
        // throw NoSuchFieldException.
        Field field = HomeActivity.class.getDeclaredField("purchaseListener");
        field.setAccessible(true);
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        ((PurchasesUpdatedListener) field.get(home)).onPurchasesUpdated(ok,
                Collections.singletonList(new Purchase(JSON, sign(pair, JSON))));
        // An OK response code alone must not remove ads when the signature does not verify.
        assertFalse(MainActivity.adsRemoved);
        assertEquals(View.VISIBLE, home.findViewById(R.id.custom_native_home).getVisibility());
    }

    @Test
    public void verifyPurchaseAcceptsOnlyTheKeysSignatureOfTheJson() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // getEncoded on an RSA public key gives its X.509 encoding, which is Base64-encoded here
        // the same way the app's key string is passed in.
        java.security.PublicKey key = BillingSecurity.generatePublicKey(
                Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
        String signature = sign(pair, JSON);
        assertTrue(BillingSecurity.verifyPurchase(key, JSON, signature));
        // Changing one letter of the product id changes the signed bytes, so the same signature
        // must now fail.
        assertFalse(BillingSecurity.verifyPurchase(key, JSON.replace("remove_ad", "remove_ax"), signature));
        // This string has characters outside the Base64 alphabet, so decoding fails and
        // verification must return false rather than throw.
        assertFalse(BillingSecurity.verifyPurchase(key, JSON, "not*base64!"));
        assertFalse(BillingSecurity.verifyPurchase(key, JSON, ""));
    }

    private static String sign(KeyPair pair, String data) throws Exception {
        // SHA1withRSA over UTF-8 bytes with standard Base64 output; verifyPurchase must use the
        // same algorithm, charset and encoding for the valid case to pass.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    @Test
    public void cabinetItemOpensInstalledAppElseItsStorePage() {
        String scanner = "com.acmesoft.docscanner";
        PackageInfo info = new PackageInfo();
        info.packageName = scanner;
        // Installing the package is not enough to launch it. The MAIN/LAUNCHER filter registered
        // below is what lets the package manager build a launch intent for it.
        shadowOf(home.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(scanner, scanner + ".Main");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(main, launcher);
        click(R.id.item1);
        // The installed app is started directly by its component.
        assertEquals(scanner, next().getComponent().getPackageName());
        click(R.id.item2);
        // This cabinet app is not installed, so the tap opens its store page through a market
        // link.
        assertEquals("market://details?id=com.acmeapps.cutpaste", next().getDataString());
    }

    @Test
    public void cabinetItemFallsBackToWebLinkAndSaysWhenOffline() {
        Application app = RuntimeEnvironment.getApplication();
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException. The market link has no handler here, so the tap must fall
        // back to the web link registered next.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("https://play.google.com/store/apps/details?id=com.acmeapps.cutpaste"));
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        click(R.id.item2);
        assertEquals(web.getDataString(), next().getDataString());
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(ConnectivityManager.class);
        // A network info in the DISCONNECTED state makes the activity treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        click(R.id.item2);
        assertEquals("Please connect to the internet and retry!", ShadowToast.getTextOfLatestToast());
        // Offline, the tap only shows the toast and starts nothing.
        assertNull(next());
    }

    @Test
    public void cutterWithPermissionAndMyWorkOpenTheirScreens() {
        // With read permission already granted, the cutter button opens the song list at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(R.id.btnCutter);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        click(R.id.btnMyWork);
        assertEquals(MyVideo.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void cutterWithoutPermissionAsksThenOpensOnGrant() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(R.id.btnCutter);
        // Robolectric records the platform's permission prompt as a started activity with this
        // action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next().getAction());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // No song list is opened until the prompt is answered.
        assertNull(next());
        // The grant is replayed with request code 123, and the next assertion holds only if the
        // activity treats that code as its storage request.
        home.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }
}
