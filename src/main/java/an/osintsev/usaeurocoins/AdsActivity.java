/*
 * Shows two Yandex ads, a rewarded video and an interstitial, and closes the screen once the user
 * has completed both. onCreate asks once for ad consent and starts loading both ads. Each load
 * listener stores its ad object, moves its state field (reklama_video or reklama_table) from 0 to
 * 2 and swaps the button image. The click handlers show a loaded ad or reload one that failed.
 * Completing an ad sets its state to 3 and increments fulversion, and ChechFull stores the date in
 * preferences and finishes the activity when that count reaches 2.
 */
package an.osintsev.usaeurocoins;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoader;

import java.util.Calendar;

public class AdsActivity extends Activity {

    /**
     * The image* views are the tappable buttons whose image tracks the load state; the kryg* views
     * are indicators switched to kryg_on when their ad completes.
     */
    ImageView imagevideo,imagetable;
    ImageView krygvideo,krygtable;
    /**
     * State codes: 0 means not loaded, failed, or still loading; 2 means loaded and ready to show;
     * 3 means completed. A click acts only on 0 or 2, so once the state is 3 the button does
     * nothing.
     */
    int reklama_video=0;
    int reklama_table=0;
    /**
     * Counts the ads completed in this activity instance. It is never read from preferences, so it
     * starts at 0 each time the screen opens.
     */
    int fulversion=0;
    private SharedPreferences mSettings;
    private final String APP_PREFERENCES = "mysettings";

    /**
     * Ad unit ids, filled from string resources in onCreate before either load method builds its
     * request.
     */
    private String yandex_inter_day = "";
    private String yandex_video_day = "";
    private RewardedAd mVideoYandex = null;
    private InterstitialAd mInterstitialAd = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads);
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        imagevideo = findViewById(R.id.video);
        imagetable = findViewById(R.id.table);
        krygvideo = findViewById(R.id.video_kryg);
        krygtable = findViewById(R.id.table_kryg);
        krygvideo.setImageResource(R.drawable.kryg_off);

        imagevideo.setImageResource(R.drawable.video_load);//загрузка
        imagetable.setImageResource(R.drawable.table_load);

        // Records whether the consent question was already answered; the default of false makes
        // the first launch show the dialog.
        boolean APP_SHOW_APPLY_ADS = mSettings.getBoolean(getResources().getString(R.string.APP_SHOW_APPLY_ADS), false);

        yandex_inter_day = getString(R.string.inter_day);
        yandex_video_day = getString(R.string.video_day);

        //запрос согласия пользователя на рекламу
        if (!APP_SHOW_APPLY_ADS) {
            // The dialog does not block, so the ad loads below start right away whatever the
            // answer. Both buttons mark the question as shown and differ only in the
            // APP_Consent_Request value they store.
            TextView titleView = new TextView(AdsActivity.this);
            titleView.setText(getResources().getString(R.string.title_apply_ads));
            titleView.setPadding(20, 10, 20, 10);
            titleView.setTypeface(null, Typeface.BOLD);
            int textColor;
            textColor = getResources().getColor(R.color.MainText);

            titleView.setTextColor(textColor);

            new AlertDialog.Builder(AdsActivity.this,R.style.MyAlertDialog)
                    .setCustomTitle(titleView)
                    .setMessage(getResources().getString(R.string.body_apply_ads))
                    .setNegativeButton(getResources().getString(R.string.b_noapply),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    SharedPreferences.Editor editor = mSettings.edit();
                                    editor.putBoolean(getResources().getString(R.string.APP_SHOW_APPLY_ADS), true);
                                    editor.putBoolean(getResources().getString(R.string.APP_Consent_Request), false);
                                    // commit() writes synchronously, so the flags are stored
                                    // before the dialog closes.
                                    editor.commit();
                                }
                            }
                    )
                    .setNeutralButton(getResources().getString(R.string.b_apply),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    SharedPreferences.Editor editor = mSettings.edit();
                                    editor.putBoolean(getResources().getString(R.string.APP_SHOW_APPLY_ADS), true);
                                    editor.putBoolean(getResources().getString(R.string.APP_Consent_Request), true);
                                    editor.commit();
                                }
                            }
                    ).create().show();
        }

        // The two loads run in parallel and their listeners update separate fields, so the order
        // in which they finish does not matter.
        loadYandexVideo();
        loadYandexAd();

    }

    /**
     * Creates a new loader on every call. Its listener is the only place that moves reklama_table
     * to 2.
     */
    public void loadYandexAd() {// больши баннер

        InterstitialAdLoader interstitialAdLoader = new InterstitialAdLoader(this);
        interstitialAdLoader.setAdLoadListener(new InterstitialAdLoadListener() {

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                reklama_table=2;//загружена
                imagetable.setImageResource(R.drawable.table_ready);//готова
            }

            @Override
            public void onAdFailedToLoad(AdRequestError error) { // Описание ошибки, по которой реклама не была загружена.

                reklama_table=0;//не загружена
                mInterstitialAd = null;

                // Error code 3 shows the off image and any other code shows the error image. In
                // both cases the state is 0, so the next tap starts a reload.
                if (error.getCode() !=3)//если не нет интернета
                    imagetable.setImageResource(R.drawable.table_error);//,не готова
                else
                    imagetable.setImageResource(R.drawable.table_off);//выключена
            }
        });

        final AdRequestConfiguration adRequestConfiguration =
                new AdRequestConfiguration.Builder(yandex_inter_day).build();// Создание объекта типа AdRequestConfiguration.


        interstitialAdLoader.loadAd(adRequestConfiguration);


    }

    /**
     * Rewarded counterpart of loadYandexAd. Its listener is the only place that moves
     * reklama_video to 2 and stores mVideoYandex.
     */
    public void loadYandexVideo() //видео реклама
    {
        final RewardedAdLoadListener rewardedAdLoadListener = new RewardedAdLoadListener() {

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) { // Здесь можно делать то, что нужно по событию загрузки рекламы.
                mVideoYandex = rewardedAd;

                reklama_video=2;//загружена
                imagevideo.setImageResource(R.drawable.video_ready);//готова
            }

            @Override
            public void onAdFailedToLoad(AdRequestError error) { // Здесь можно делать то, что нужно по событию ошибки.

                reklama_video=0;//не загружена
                mVideoYandex = null;

                if (error.getCode() !=3)//если не нет интернета
                    imagevideo.setImageResource(R.drawable.video_error);//,не готова
                else
                    imagevideo.setImageResource(R.drawable.video_off);//выключена
            }
        };

        final RewardedAdLoader rewardedAdLoader = new RewardedAdLoader(this); // Создание переменной типа RewardedAdLoader.

        rewardedAdLoader.setAdLoadListener(rewardedAdLoadListener); // Регистрация слушателя событий.

        final AdRequestConfiguration adRequestConfiguration =
                new AdRequestConfiguration.Builder(yandex_video_day).build();// Создание объекта типа AdRequestConfiguration.


        rewardedAdLoader.loadAd(adRequestConfiguration);
    }

    /**
     * Shows the video when the state is 2 or reloads it when the state is 0. The event listener is
     * attached just before show() so the reward and show-failure callbacks reach this instance.
     */
    public void ClickVideo(View v) {//нажатие на кнопку показать рекламу

        if (reklama_video == 2) //если загружена
        {
            if (mVideoYandex != null) {
                mVideoYandex.setAdEventListener(new RewardedAdEventListener() {
                    @Override// Показ рекламы.
                    public void onAdShown() {

                    }

                    @Override// Описание ошибги отображения.
                    public void onAdFailedToShow(AdError adError) {
                        reklama_video = 0;//не загружена
                        mVideoYandex = null;

                        imagevideo.setImageResource(R.drawable.video_error);//,не готова
                    }

                    @Override// Реклама закрыта
                    public void onAdDismissed() {
                    }

                    @Override// Получение вознаграждения.
                    public void onRewarded(@NonNull Reward reward) {
                        // Only the reward counts toward completion, not the show or the dismissal.
                        // State 3 keeps later taps from showing or reloading the video.
                        reklama_video = 3;//выполнена
                        imagevideo.setImageResource(R.drawable.video_off);//выключена
                        krygvideo.setImageResource(R.drawable.kryg_on);
                        fulversion=fulversion+1;
                        ChechFull();
                    }

                    @Override//нажатие на рекламу
                    public void onAdClicked() {

                    }

                    @Override//логирование
                    public void onAdImpression(@Nullable ImpressionData impressionData) {

                    }
                });

                mVideoYandex.show(AdsActivity.this);
            }
        }

        // State 0 covers both a failed load and a failed show. The loading image is set before the
        // request so the button shows it is pending.
        if (reklama_video == 0) //если ошибка после загрузки
        {
            imagevideo.setImageResource(R.drawable.video_load);//загрузка
            loadYandexVideo();
        }
    }


    public void ClickTable(View v) {//нажатие на кнопку показать рекламу
        if (reklama_table==2) //если загружена
        {
            if (mInterstitialAd != null) {
                // The interstitial counts as soon as it is shown, not when it is closed. The
                // listener is attached before show() so that no callback is missed.
                mInterstitialAd.setAdEventListener(new InterstitialAdEventListener() {

                    @Override// Показ рекламы.
                    public void onAdShown() {
                        // Clearing the reference and setting state 3 stop later taps from showing
                        // this interstitial again.
                        mInterstitialAd = null;
                        reklama_table = 3;//выполнена
                        imagetable.setImageResource(R.drawable.table_off);//выключена
                        krygtable.setImageResource(R.drawable.kryg_on);

                        fulversion=fulversion+1;
                        ChechFull();
                    }

                    @Override// Описание ошибги отображения.
                    public void onAdFailedToShow(AdError adError) {
                        reklama_table=0;//не загружена
                        mInterstitialAd = null;
                        imagetable.setImageResource(R.drawable.table_error);//,не готова
                    }

                    @Override// Реклама закрыта.
                    public void onAdDismissed() {

                    }

                    @Override// Нажатие(клик) пользователя на рекламу.
                    public void onAdClicked() {

                    }

                    @Override// Показ рекламы на экране устройства. Можно логировать количество показов для определения CTR(click-through rate).
                    public void onAdImpression(@Nullable ImpressionData impressionData) {

                    }
                });
                mInterstitialAd.show(AdsActivity.this);
            }
        }

        // Same reload path as the video button, for a failed load or a failed show of the
        // interstitial.
        if (reklama_table==0) //если ошибка после загрузки
        {
            loadYandexAd();
            imagetable.setImageResource(R.drawable.table_load);//загрузка
        }

    }

    /**
     * Does nothing until both ads have counted (fulversion 2); it is called after each ad
     * completes. It then stores the week of the year under the ADSMONTH key and the day of the
     * month under the ADSDAY key. For example, on the 5th in week 23 it stores 23 and 5, then
     * finishes the activity.
     */
    public void ChechFull()
    {
        if (fulversion>=2)//если показаны обе рекламы
        {
            Toast.makeText(AdsActivity.this, getResources().getString(R.string.msg_razdelshow), Toast.LENGTH_LONG).show();
            Calendar cal = Calendar.getInstance();
            Integer week_of_year = cal.get(Calendar.WEEK_OF_YEAR);
            Integer day_of_month = cal.get(Calendar.DAY_OF_MONTH);

            SharedPreferences.Editor editor = mSettings.edit();
            editor.putInt(getString(R.string.APP_PREFERENCES_ADSMONTH), week_of_year);
            editor.putInt(getString(R.string.APP_PREFERENCES_ADSDAY), day_of_month);
            editor.commit();
            finish();
        }
    }
    /**
     * Removes this activity's listener from the ad so the ad no longer refers to it, then drops
     * the ad reference.
     */
    private void destroyRewardedAd() {
        if (mVideoYandex != null) {
            mVideoYandex.setAdEventListener(null);
            mVideoYandex = null;
        }
    }

    private void destroyInterstitialAd() {
        if (mInterstitialAd != null) {
            mInterstitialAd.setAdEventListener(null);
            mInterstitialAd = null;
        }
    }

    /**
     * Clears both ad listeners before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        destroyRewardedAd();
        destroyInterstitialAd();
        super.onDestroy();
    }

}
