/*
 * Builds one banner AdView at construction and lets screens attach it to a LinearLayout, tracking
 * per caller key whether the banner is shown or pending; it also loads and shows interstitial ads
 * that the caller owns. The banner's load listener sets adReceived, and showBannerAd attaches only
 * once that flag is true, after a two-second delay on a Handler. adDisplayed and waitAdDisplayed
 * are keyed by the className a caller passes, and the remove methods clear the adDisplayed entry
 * so a later showBannerAd can attach again. Because one AdView is shared, it can sit in at most
 * one layout at a time.
 */
package melrenex.ds.data;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

import org.apache.commons.lang3.BooleanUtils;

@Data
public class AdsManager {
    /**
     * The single banner shared by every screen; an Android View has at most one parent, which is
     * why attaching checks getParent() first.
     */
    private AdView adView;
    /**
     * Set only by the banner listener's onAdLoaded and never set back to false here.
     */
    private boolean adReceived = false;
    /**
     * Per caller key, true while the banner is attached for that key; a missing key counts as not
     * true through BooleanUtils, so null and false behave the same.
     */
    private Map<String, Boolean> adDisplayed = new HashMap<>();
    /**
     * Per caller key, true when showBannerAd was asked before it could attach, and set false once
     * the banner is added.
     */
    private Map<String, Boolean> waitAdDisplayed = new HashMap<>();

    public AdsManager(Context ctx) {
        initBannerAd(ctx);
    }

    /**
     * Only starts the load; showInterstitial shows the ad later, once isLoaded() reports true.
     */
    public void loadInterstitial(InterstitialAd mInterstitialAd) {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("7AC360E171A2755218FD9054E8003372")
                .addTestDevice("24F758AA22C7EE4380AD810B6B0445BE")
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void initIntAd(InterstitialAd mInterstitialAd, Context ctx) {
        mInterstitialAd = new InterstitialAd(ctx);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.d("AD", String.format("onAdFailedToLoad (%s)", getErrorReason(i)));
            }
        });
    }

    /**
     * Shows the ad only if its load has finished; otherwise it logs and returns, so
     * loadInterstitial must run first and the call can be tried again later.
     */
    public void showInterstitial(InterstitialAd ad) {
        if (ad.isLoaded()) {
            ad.show();
            Log.d("AD", "showed");
        } else {
            Log.d("AD", "Interstitial ad was not ready to be shown.");
        }
    }

    public void initBannerAd(Context ctx) {
        adView = new AdView(ctx);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("BB626CB4A6A674209E02EB1F7582CC0E")
                .addTestDevice("24F758AA22C7EE4380AD810B6B0445BE")
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        adView.loadAd(adRequest);
        // onAdLoaded flips adReceived, which is what unblocks showBannerAd.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adReceived = true;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                String errorMessage = String.format("onAdFailedToLoad (%s)", getErrorReason(i));
            }

        });
    }

    public void showBannerAd(final String className, final LinearLayout view, final int viewIndex) {
        // Attaches only when a banner has loaded and this key has not already marked it shown. For
        // example, a first call for "Main" before the load finishes only sets waitAdDisplayed
        // "Main" to true and adds nothing.
        if ((adReceived) && (BooleanUtils.isNotTrue(adDisplayed.get(className)))) {
            new Handler().postDelayed(new Runnable() {
                // The parent check runs when the delayed task fires, not when it is posted, so if
                // another layout took the AdView during the two seconds, this call adds nothing
                // and leaves both maps as they were.
                public void run() {//wait for 2 sec before adding
                    //avoid parent has already have ad child
                    if (adView.getParent() == null) {
                        view.addView(adView, viewIndex);
                        adDisplayed.put(className, true);
                        waitAdDisplayed.put(className, false);
                    }
                }
            }, 2000);
        } else {
            waitAdDisplayed.put(className, true);
        }
    }

    public void removeAdViewifDisplayed(String className, final LinearLayout view) {
        // Acts only when this key recorded the banner as shown; a key that never showed it is left
        // untouched.
        if ((BooleanUtils.isTrue(adDisplayed.get(className)))) {
            removeAdViewFromParent(className, view);
            adDisplayed.put(className, false);
        }
    }

    /**
     * Detaches the banner only if it sits in this exact layout, but marks the key as not shown
     * either way.
     */
    public void removeAdViewFromParent(String className, final LinearLayout view) {
        //remove ad from parent if ad is in the parent
        if (adView.getParent() == view) {
            view.removeView(adView);
        }
        adDisplayed.put(className, false);
    }

    public void resumeAdView(final LinearLayout container) {
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Lets a screen ask whether the shared banner currently sits in its own layout.
     */
    public boolean isAdViewParent(final LinearLayout container) {
        return adView.getParent() == container;
    }

    /**
     * Turns an AdRequest error code into a label for the log; any other code gives an empty
     * string.
     */
    private static String getErrorReason(int errorCode) {
        String errorReason = "";
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "No fill";
                break;
        }
        return errorReason;
    }
}
