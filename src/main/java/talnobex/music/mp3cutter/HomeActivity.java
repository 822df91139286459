/*
 * Runs the home screen. It has a navigation drawer (share, rate, privacy policy, remove ads), two
 * main buttons that show an interstitial ad before opening the cutter or the saved-work screen,
 * and a paged rack of other apps that are launched or opened in the store. On startup it connects
 * to Play Billing, checks existing in-app purchases against the embedded public key, and sets the
 * static MainActivity.adsRemoved flag. It also fetches the "remove_ad" product so the drawer item
 * can start a purchase. That flag decides whether interstitials are shown and whether the native
 * ad at the bottom is requested or hidden. A new purchase arriving through purchaseListener sets
 * the same flag and hides the ad at once.
 */
package talnobex.music.mp3cutter;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import app.cabinet.RackAdapter;
import app.cabinet.RackItem;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bluefishapp.mp3cutter.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.talnobex.widget.TemplateView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Key text passed to BillingSecurity.generatePublicKey to verify each purchase's signed JSON
     * before ads are turned off.
     */
    public static String billingKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkc2n9wZ7Qvv6fPjGTxqsOtYqH5RRkzWURjkvl3nlXoxdhS62rLfSFEZpshkSBPxKvEawwFVH8ftQWe0DltmEujO0F34uCq4lAWy9G/wFeJ/RXTS9OUP/+2ICGksYEsD7eYlYRffJ/l/ozjkPhctyAW53BJXzuU+z5UrgCSyfpbEWAb8+PD3eMbyvEaO/bbcaxGqrKJo2gumAIUtXHDqcvim60rwex6WnTrPd3rjMSilWpsQmllpXx7gn9WZyFdKRQClegxUkpfT9WZxaSU07+3Bvx5dtucaWD+TYNZCBiGvYIbj6Hm2sdhszjtfR/H/vSJfAsFV7Qaim3gByvGFDpwIDAQAB";
    LinearLayout myWorkButton;
    private BillingClient billingClient;
    /**
     * Stays null until the product query succeeds; the remove-ads drawer item refuses to start a
     * purchase while it is null.
     */
    private SkuDetails removeAdSkuDetails;
        ImageButton drawerButton;
        DrawerLayout drawerLayout;
        Toolbar toolbar;

        private ViewPager2 cabinetPager;

        private TabLayout cabinetTabs;

        private RackAdapter cabinetAdapter;
        AdLoader nativeAdLoader;
        TemplateView nativeAdView;
        /**
         * Holds an interstitial that is ready to show, or null. The load callback sets it, and it
         * is cleared once the ad has been shown, so each loaded ad is used at most once.
         */
        private InterstitialAd interstitialAd;

        LinearLayout removeAdItem, rateUsItem, shareAppItem, privacyPolicyItem, cutterButton;


        /**
         * Receives purchases made through launchBillingFlow. Only the first purchase in the list
         * is examined, and only when it contains the "remove_ad" product and its signature
         * verifies. It then sets the static flag, hides the native ad and acknowledges the
         * purchase if it is not acknowledged yet.
         */
        private PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
                    Purchase purchase = purchases.get(0);
                    if (purchase.getSkus().contains("remove_ad")) {
                        String originalJson = purchase.getOriginalJson();
                        String signature = purchase.getSignature();
                        if (BillingSecurity.verifyPurchase(BillingSecurity.generatePublicKey(billingKey), originalJson, signature)) {
                            MainActivity.adsRemoved = true;
                            updateAdVisibility();
                            if (!purchase.isAcknowledged()) {
                                AcknowledgePurchaseParams.Builder acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder();
                                acknowledgePurchaseParams.setPurchaseToken(purchase.getPurchaseToken());

                                // The acknowledgement result is not examined; ads are already off
                                // whatever it returns.
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams.build(), new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                                    }
                                });
                            }
                        }
                    }
                }
            }
        };



        /**
         * Icons, names and packages are parallel arrays read by the same index, so rack item 1
         * gets ic_cut_out, "Cut Out" and the second package. The loop in onCreate runs over
         * cabinetIcons.length, so the other two arrays need at least as many entries.
         */
        private final int[] cabinetIcons = {
                R.drawable.ic_scanner,
                R.drawable.ic_cut_out,
                R.drawable.ic_fitness,
                R.drawable.ic_color_splash,
                R.drawable.ic_video_to_audio
        };

        private final String[] cabinetNames = {
                "Scanner",
                "Cut Out",
                "Gym",
                "Color Splash",
                "VideoToMP3"

        };
        private final String[] cabinetPackages = {
                "com.acmesoft.docscanner",
                "com.acmeapps.cutpaste",
                "com.acmeapps.bodybuilding",
                "com.acmeapps.colorsplash",
                "com.acmeapps.videotoaudio"
        };


    /**
     * Starts the cutter only when the storage check passes. If it does not, nothing starts here,
     * and onRequestPermissionsResult starts MainActivity once a grant arrives.
     */
    private void openCutter() {

        if (PermissionHelper.checkReadStoragePermission(this)) {
            startActivity(new Intent(this, MainActivity.class));
        }

    }

        private void openMyVideo() {
            startActivity(new Intent(this, MyVideo.class));
        }

        /**
         * Does nothing until nativeAdView has been found, which happens only when a native ad was
         * requested.
         */
        private void updateAdVisibility() {
            if (nativeAdView != null) {
                nativeAdView.setVisibility(MainActivity.adsRemoved ? View.GONE : View.VISIBLE);
            }
        }

        /**
         * For an installed app, starts its launch intent, or shows a toast when there is no
         * launchable activity. For an app that is not installed, it first requires a network. It
         * then tries the market: scheme and falls back to the store's web page when no app handles
         * that scheme.
         */
        void openOrInstallApp(String packageName) {

            if (AppUtils.isAppInstalled(this, packageName)) {
                Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "Not Found :(", Toast.LENGTH_LONG).show();
                }
            } else {
                if (!AppUtils.isNetworkAvailable(this)) {
                    Toast.makeText(this, "Please connect to the internet and retry!", Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(this, "Not installed. Let's install it!", Toast.LENGTH_LONG).show();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }

        }

        /**
         * Loads asynchronously; the field is set when loading succeeds and set to null when it
         * fails, so callers can test it for readiness.
         */
        public void loadInterstitialAd() {

            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, getString(R.string.ad_unit_id), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    interstitialAd = null;
                }

                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    interstitialAd = ad;
                }

            });

        }


        @Override
        public void onClick(View v) {
            // Handle each click
            switch (v.getId()) {
                case R.id.openDrawer:
                    drawerLayout.openDrawer(GravityCompat.START);
                    break;

                case R.id.drawerShareApp:
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Try this awesome fast MP3 Cutter app \n \n" + " http://play.google.com/store/apps/details?id=" + getPackageName());
                    Intent chooser = Intent.createChooser(shareIntent, "Share using");
                    startActivity(chooser);
                    break;

                case R.id.drawerRateUs:
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(rateIntent);
                    break;

                case R.id.drawerPrivacyPolicy:
                    Intent privacyIntent = new Intent(Intent.ACTION_VIEW);
                    privacyIntent.setData(Uri.parse("https://policy.example/ringtonemaker/home"));
                    startActivity(privacyIntent);
                    break;

                case R.id.btnCutter:
                    // The cutter opens after the interstitial is dismissed, or at once when no ad
                    // is shown.
                    showInterstitialThen(() -> openCutter());
                    break;

                case R.id.btnMyWork:
                    showInterstitialThen(() -> openMyVideo());
                    break;

                // Starts the purchase only after the product details have arrived from
                // querySkuDetailsAsync in onCreate.
                case R.id.drawerRemoveAd:
                    if (removeAdSkuDetails != null) {
                        billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(removeAdSkuDetails).build());
                    } else {
                        Toast.makeText(this, "Remove ads is not available right now", Toast.LENGTH_LONG).show();
                    }
                    break;

            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_home);

            // Initialization is asynchronous; the test-device configuration below is applied only
            // after it completes.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    // These device ids are registered as test devices for ad requests made after
                    // this point.
                    List<String> testDeviceIds = Arrays.asList("B3EEABB8EE11C2BE770B684D95219ECB", getString(R.string.office_mia3), getString(R.string.asif_9Tpro));
                    RequestConfiguration.Builder configurationBuilder = new RequestConfiguration.Builder();
                    configurationBuilder.setTestDeviceIds(testDeviceIds);
                    MobileAds.setRequestConfiguration(configurationBuilder.build());
                }
            });

            // Loading starts at creation so an interstitial can be ready by the first button tap.
            loadInterstitialAd();

            removeAdItem = findViewById(R.id.drawerRemoveAd);
            rateUsItem = findViewById(R.id.drawerRateUs);
            shareAppItem = findViewById(R.id.drawerShareApp);
            privacyPolicyItem = findViewById(R.id.drawerPrivacyPolicy);
            removeAdItem.setOnClickListener(this);
            rateUsItem.setOnClickListener(this);
            shareAppItem.setOnClickListener(this);
            privacyPolicyItem.setOnClickListener(this);

            cutterButton = findViewById(R.id.btnCutter);
            myWorkButton = findViewById(R.id.btnMyWork);
            cutterButton.setOnClickListener(this);
            myWorkButton.setOnClickListener(this);


            toolbar = findViewById(R.id.toolbar);
            cabinetPager = findViewById(R.id.vp2_app_cabinet);
            cabinetTabs = findViewById(R.id.tabLayout);
            ArrayList<RackItem> rackItems = new ArrayList<>();
            // Builds one rack item per icon, taking the name and package at the same index.
            for (int i = 0; i < cabinetIcons.length; i++) {
                rackItems.add(new RackItem(cabinetIcons[i], cabinetNames[i], cabinetPackages[i]));
            }
            cabinetAdapter = new RackAdapter(HomeActivity.this, rackItems);
            cabinetAdapter.setListener(new RackAdapter.RackItemListener() {
                @Override
                public void onItemClick(String packageName) {
                    openOrInstallApp(packageName);
                }
            });
            cabinetPager.setAdapter(cabinetAdapter);
            // The strategy leaves every tab unconfigured, so the tab strip shows one plain tab per
            // page and follows the pager.
            TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(cabinetTabs, cabinetPager,
                    new TabLayoutMediator.TabConfigurationStrategy() {
                        @Override
                        public void onConfigureTab(TabLayout.Tab tab, int position) {
                        }
                    });
            tabLayoutMediator.attach();

            setSupportActionBar(toolbar);
            drawerLayout = findViewById(R.id.drawerLayout);
            ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerLayout.addDrawerListener(actionBarDrawerToggle);
            actionBarDrawerToggle.syncState();

            //manage drawer view

            FrameLayout navView = findViewById(R.id.navView);
            // The drawer takes two thirds of the screen width, using integer division: 1080 px
            // gives 720 px, and 1081 px also gives 720 px.
            int width = getResources().getDisplayMetrics().widthPixels;
            int drawerWidth = (width * 2) / 3;
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) navView.getLayoutParams();
            params.width = drawerWidth; // set the width here
            navView.setLayoutParams(params);

            // The toolbar's drawer icon is turned off; the custom openDrawer button opens the
            // drawer through onClick instead.
            actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
            drawerButton = findViewById(R.id.openDrawer);
            drawerButton.setOnClickListener(this);

            // The builder takes purchaseListener so new purchases reach it; pending purchases are
            // enabled on the client.
            BillingClient.Builder builder = BillingClient.newBuilder(this);
            builder.setListener(purchaseListener);
            builder.enablePendingPurchases();
            billingClient = builder.build();

            // Connects asynchronously; purchase checks and the native ad request all wait for
            // onBillingSetupFinished.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Only the first owned in-app purchase is checked. Ads are turned off only
                        // when its signature verifies and its state is PURCHASED.
                        Purchase.PurchasesResult purchaseHistoryResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

                        List<Purchase> purchases = purchaseHistoryResult.getPurchasesList();
                        if (purchases != null && !purchases.isEmpty()) {
                            Purchase purchase = purchases.get(0);

                            String originalJson = purchase.getOriginalJson();
                            String signature = purchase.getSignature();
                            if (BillingSecurity.verifyPurchase(BillingSecurity.generatePublicKey(billingKey), originalJson, signature) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                MainActivity.adsRemoved = true;
                                if (!purchase.isAcknowledged()) {
                                    AcknowledgePurchaseParams.Builder acknowledgePurchaseParams =
                                            AcknowledgePurchaseParams.newBuilder();
                                    acknowledgePurchaseParams.setPurchaseToken(purchase.getPurchaseToken());

                                    billingClient.acknowledgePurchase(acknowledgePurchaseParams.build(), new AcknowledgePurchaseResponseListener() {
                                        @Override
                                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                                        }
                                    });
                                }
                            }
                        }
                        // Applies the flag to the native ad view, if one has already been found.
                        updateAdVisibility();
                        SkuDetailsParams.Builder querySkuDetailsParams = SkuDetailsParams.newBuilder();
                        ArrayList<String> skuListItems = new ArrayList<>();
                        skuListItems.add("remove_ad");

                        querySkuDetailsParams.setSkusList(skuListItems);
                        querySkuDetailsParams.setType(BillingClient.SkuType.INAPP);
                        // The single "remove_ad" product is requested; the first detail returned
                        // is kept for the purchase flow.
                        billingClient.querySkuDetailsAsync(querySkuDetailsParams.build(), new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                // Process the result.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                                    removeAdSkuDetails = skuDetailsList.get(0);
                                }
                            }
                        });

                    }

                    // This check runs whatever the billing result was, so a failed setup still
                    // requests a native ad unless ads were removed earlier. It needs a network. If
                    // setup never reports back, no native ad is requested.
                    if (!MainActivity.adsRemoved && AppUtils.isNetworkAvailable(HomeActivity.this)) {
                        nativeAdView = findViewById(R.id.custom_native_home);
                        nativeAdView.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.bg));
                        // Video in the native ad starts with sound on.
                        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder().setStartMuted(false);
                        VideoOptions videoOptions = videoOptionsBuilder.build();
                        NativeAdOptions.Builder nativeAdOptionsBuilder = new NativeAdOptions.Builder();
                        nativeAdOptionsBuilder.setVideoOptions(videoOptions);
                        NativeAdOptions nativeAdOptions = nativeAdOptionsBuilder.build();
                        AdLoader.Builder builder = new AdLoader.Builder(HomeActivity.this, getString(R.string.native_advanced_ad_unit_id));
                        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd ad) {
                                // Show the ad.
                                nativeAdView.setVisibility(View.VISIBLE);
                                // Hands the loaded ad to the template view for rendering.
                                nativeAdView.setNativeAd(ad);
                            }

                        });

                        // A failed load is ignored; the ad view stays as it was.
                        builder.withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                            }
                        });

                        builder.withNativeAdOptions(nativeAdOptions);
                        nativeAdLoader = builder.build();

                        AdRequest adRequest = new AdRequest.Builder().build();
                        nativeAdLoader.loadAd(adRequest);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });

        }


        /**
         * Releases the native ad held by the view, if the view was ever found.
         */
        @Override
        protected void onDestroy() {

            super.onDestroy();
            if (nativeAdView != null) {
                nativeAdView.destroyNativeAd();
            }

        }

        /**
         * Any first granted result opens the cutter, whatever the request code.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(HomeActivity.this, MainActivity.class));
            }

        }

        /**
         * Runs the callback straight away when ads are removed, or when no interstitial is ready;
         * in that case it also starts loading one for next time. Otherwise it shows the ad and
         * runs the callback when the ad is dismissed or fails to show. When it is shown, the field
         * is cleared and the next ad is preloaded, since a shown interstitial cannot be shown
         * again.
         */
        public void showInterstitialThen(Callback callback) {

            if (MainActivity.adsRemoved) {
                callback.run();
                return;
            }

            if (interstitialAd == null) {
                loadInterstitialAd();
                callback.run();
                return;
            }

            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d("TAG", "The ad was dismissed.");
                    callback.run();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    Log.d("TAG", "The ad failed to show.");
                    loadInterstitialAd();
                    callback.run();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    interstitialAd = null;
                    loadInterstitialAd();
                    Log.d("TAG", "The ad was shown.");
                }
            });
            // Showing starts the ad; the callback waits for the content callback above.
            interstitialAd.show(this);

        }

    }
