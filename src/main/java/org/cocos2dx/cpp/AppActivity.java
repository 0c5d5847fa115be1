/*
 * Acts as the startup activity of a cocos2d-x app: it gates ad setup behind a consent check,
 * downloads content archives and more-apps artwork for native code, and checks the store listing
 * for a newer version. onCreate sets the store and screen fields, then asks for the user's consent
 * status; the consent callbacks that finish without an exception all end in furtherProcess, which
 * starts billing and ads and later the more-apps download. The public static methods move work
 * onto the UI thread and start AsyncTasks, whose results go back to native code through AndroidJNI
 * callbacks and the downloadFIleSuccess native method. The tasks share static fields such as
 * filename, MorenameOfFile and the reusable downloadMoreFileFromURL instance. AISDialogTask builds
 * the more-apps pager overlay once the dialog data is loaded, sizing it from screenWidth and
 * screenHeight.
 */
package org.cocos2dx.cpp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.ais.constants.Config;
import com.ais.constants.Constants;
import com.atmarkplant.cocos2dx.jni.AndroidJNI;
import com.gameimake.magicwomenhousecleaning.R;
import com.gameimax.dialog.AISNewDialog2;
import com.gameimax.dialog.MorePagerAdapter2;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.cocos2dx.lib.AISActivity;
import org.cocos2dx.lib.AISCommon;
import org.cocos2dx.lib.AsyncExtractor;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AppActivity extends AISActivity {
    /**
     * Base URLs for the content and more-apps downloads; each task picks the Local or Live one
     * depending on isAisStoreInstalled. nameOfFile and MorenameOfFile hold the names of the last
     * requested downloads.
     */
    static String nameOfFile, LiveURL = "https://downloads.example/", LocalURL = "https://downloads.example/", MoreLiveURL = "https://downloads.example/morepages/", MoreLocalURL = "https://downloads.example/morepages/", filename, MorenameOfFile;
    /**
     * Set only by GetVersionCode when the store listing shows a version string different from the
     * installed one, and read back through CheckInstalledAppVersion.
     */
    static boolean IsNewVersionAvailable;
    /**
     * MobileAdsCalledOnce is static, so initializeAdmob runs at most once per process, even if
     * furtherProcess is reached again.
     */
    static public boolean success, MobileAdsCalledOnce;
    /**
     * The more-apps task is held in a static field so downloadMoreFilesFromURL can execute it; an
     * AsyncTask can run only once, so the task puts a new instance here whenever it ends.
     */
    public static DownloadFileFromURL downloadFileFromURL;
    public static DownloadMoreFileFromURL downloadMoreFileFromURL;
    /**
     * Installed versionName, filled in onCreate only when a network is available, just before
     * GetVersionCode starts.
     */
    String currentVersion;
    /**
     * Main-looper handler that carries the dialog-setup timeout posted by AISDialogTask.
     */
    private Handler handler;
    /**
     * Consent form built in onCreate; its load callback shows it, and closing it continues to
     * furtherProcess.
     */
    ConsentForm form = null;
    String Morefilename = null;
    /**
     * Screen size taken at startup for the current orientation; AISDialogTask uses it to size and
     * pad the more-apps pager.
     */
    int screenWidth, screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These values are set before super.onCreate runs.
        super.setEnableVirtualButton(false);
        AISCommon.ADMOB_APP_ID = getString(R.string.admob_App_id);
        super.onCreate(savedInstanceState);
        // When the activity is not the root of its task, everything after the base setup is
        // skipped: no consent request, no ads, no downloads.
        if (!isTaskRoot()) {
            return;
        }
        // On Android P and later the window is laid out so it never goes into a display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        }
        // Other static methods and tasks reach the activity through AISActivity.instance, so it is
        // assigned before anything below uses it.
        AISActivity.instance = this;
        // The first more-apps task instance; later ones are made by the task itself when it
        // finishes or is cancelled.
        downloadMoreFileFromURL = new DownloadMoreFileFromURL();
        AISCommon.MyStore = Constants.STORE;
        AISCommon.identifyAccount();
        Config.init();

        /**
         * Facebook ads are only enabled for store "2"
         */
        if (AISCommon.MyStore != "2") {
            AISCommon.enableFacebookAd = false;
        }

        /**
         * Use to get screen width and height
         */
        if (AISActivity.instance.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            // getScreenSizeInPixels returns a two-element array, and the two indices swap roles
            // with the orientation, so screenWidth and screenHeight match the orientation at
            // startup.
            new AISCommon(AISActivity.instance);
            screenHeight = AISCommon.getScreenSizeInPixels()[0];
            new AISCommon(AISActivity.instance);
            screenWidth = AISCommon.getScreenSizeInPixels()[1];
        } else {
            new AISCommon(AISActivity.instance);
            screenHeight = AISCommon.getScreenSizeInPixels()[1];
            new AISCommon(AISActivity.instance);
            screenWidth = AISCommon.getScreenSizeInPixels()[0];
        }

        /**
         * Implementation of Google Consent Form
         *
         */
        URL privacyUrl = null;
        // If the privacy URL string is malformed, the exception is printed and privacyUrl stays
        // null when it is passed to the form builder.
        try {
            privacyUrl = new URL(AISActivity.instance.getString(R.string.privacy_url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            form = new ConsentForm.Builder(this, privacyUrl)
                    .withListener(new ConsentFormListener() {
                        @Override
                        public void onConsentFormLoaded() {
                            // Consent form loaded successfully.
                            Log.e("Consent form ", "Consent form loaded successfully.");
                            // Loading is started only from onConsentInfoUpdated when the status is
                            // UNKNOWN, so the form is shown as soon as it finishes loading.
                            form.show();
                        }

                        @Override
                        public void onConsentFormOpened() {
                            // Consent form was displayed.
                            Log.e("Consent form ", "Consent form was displayed.");
                        }

                        @Override
                        public void onConsentFormClosed(
                                ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                            Log.e("Consent form ", "Consent form was closed.");
                            // Only a non-personalized choice changes UserNPAResponse; a
                            // personalized choice leaves it at its current value.
                            if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                                Log.e("Consent form ", "Consent form status===NON_PERSONALIZED");
                                /**
                                 * User agreed on showing only non-personalized ads
                                 */
                                AISCommon.UserNPAResponse = 1;
                            }
                            // Closing the form, whatever the choice, is one of the paths that go
                            // on to furtherProcess.
                            furtherProcess();
                        }

                        @Override
                        public void onConsentFormError(String errorDescription) {
                            Log.e("Consent form error.", "Consent form error.");
                            /**
                             * Error while showing Google Consent Form
                             */
                            furtherProcess();
                        }
                    })
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .build();

            // With enableGDPR set, a test device is registered and the debug geography is forced
            // to the EEA, so the consent form path below is taken even outside the EEA.
            if (AISCommon.enableGDPR) {
                ConsentInformation.getInstance(AppActivity.this)
                        .addTestDevice("PUT TEST DEVISE ID HERE");
                ConsentInformation.getInstance(AppActivity.this)
                        .setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
            }


            // The consent status is requested for the publisher id in R.string.pubId; each outcome
            // of this request reaches furtherProcess, either directly or after the form closes or
            // fails.
            ConsentInformation.getInstance(this).requestConsentInfoUpdate(
                    new String[]{AISActivity.instance.getString(R.string.pubId)}, new ConsentInfoUpdateListener() {
                        @SuppressLint("LongLogTag")
                        @Override
                        public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                            Log.e("Consent form", "onConsentInfoUpdated");
                            // User's consent status successfully updated.
                            if (ConsentInformation.getInstance(AISActivity.instance)
                                    .isRequestLocationInEeaOrUnknown()) {
                                Log.e("Consent form From EEA", "Use IS From EEA");
                                Log.e("Consent form Status", "Consent form Status " + consentStatus);
                                // An UNKNOWN status means no choice is stored yet, so the form is
                                // loaded and furtherProcess waits for it to close or fail.
                                if (consentStatus == ConsentStatus.UNKNOWN) {
                                    form.load();
                                } else {
                                    /**
                                     * Keep an earlier non-personalized choice.
                                     */
                                    if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                                        AISCommon.UserNPAResponse = 1;
                                    }
                                    furtherProcess();
                                }
                            } else {
                                Log.e("Consent form Not From EEA", "UseIS Not From EEA");
                                /**
                                 * User is not from EEA.
                                 */
                                furtherProcess();
                            }
                        }

                        @Override
                        public void onFailedToUpdateConsentInfo(String errorDescription) {
                            Log.e("Consent form", "onFailedToUpdateConsentInfo");
                            /**
                             * User's consent status failed to update.
                             */
                            furtherProcess();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        setKeepScreenOn(true);
        // The version check runs only with a network connection; currentVersion must be read
        // first, because GetVersionCode compares against it.
        if (isInternetConnected()) {
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                this.currentVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            new GetVersionCode().execute();
        }
        // The dialog task is started for every store code except "6" and "7".
        if (!AISCommon.MyStore.equals("7")) {
            if (!AISCommon.MyStore.equals("6")) {
                new AISDialogTask().execute(AISCommon.MyStore);
            }
        }
    }

    /**
     * Returns the flag that GetVersionCode sets when the listed version differs from the installed
     * one; it is false until that task has finished.
     */
    public static boolean CheckInstalledAppVersion() {
        return IsNewVersionAvailable;
    }

    /**
     * Reached from the consent callbacks once consent handling is done; it starts in-app billing,
     * then ads, then schedules the more-apps image download.
     */
    void furtherProcess() {
        setupPlayInApp(AISActivity.instance.getString(R.string.base64_encoded_key));

        try {
            // After the SDK reports that it is initialized, banner, interstitial and rewarded ads
            // are set up 100 ms later on the main thread, guarded by MobileAdsCalledOnce.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!MobileAdsCalledOnce) {
                                initializeAdmob(Gravity.TOP, AISActivity.instance.getString(R.string.admob_id),
                                        AISActivity.instance.getString(R.string.intersttial_id),
                                        AISActivity.instance.getString(R.string.rewardvideo_id));
                                MobileAdsCalledOnce = true;
                            }
                        }
                    }, 100);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The more-apps image download is delayed by 4 seconds and skipped for store codes "6"
            // and "7", the same codes that skip AISDialogTask.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!AISCommon.MyStore.equals("7")) {
                        if (!AISCommon.MyStore.equals("6")) {
                            new DownloadMoreFileFromURL().execute("moreapps_New.png");
                        }
                    }
                }
            }, 4000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a content download; the work runs on the UI thread, where AsyncTask.execute must be
     * called, and each call creates a new DownloadFileFromURL.
     */
    public static void downloadFilesFromURL(final String nameofFIle, final int filetypeindex) {
        Cocos2dxActivity.me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("File Download Step2.1", "File Download Step2.1");
                // Without a network, the user sees a toast and native code gets the cancel
                // callback, so it never waits on a download that was not started.
                if (isInternetConnected()) {
                    nameOfFile = nameofFIle;
                    Log.e("File Download Step2.2", "File Download Step2.2");
                    try {
                        try {
                            // A failure to start the task, including IllegalStateException, is
                            // also reported to native code as a cancel.
                            new DownloadFileFromURL().execute(nameofFIle);
                        } catch (IllegalStateException ex) {
                            ex.printStackTrace();
                            AndroidJNI.downLoadCancelCallback(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AndroidJNI.downLoadCancelCallback(true);
                    }
                    Log.e("File Download Step2.3", "File Download Step2.3");
                } else {
                    Cocos2dxActivity.me.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Cocos2dxActivity.me, "Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                            AndroidJNI.downLoadCancelCallback(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Extracts the archive at saveLocation into the app's files directory in the background; the
     * completion listener is empty, and any exception while setting it up is printed and ignored.
     */
    public static void unzippingFile(String saveLocation) {
        try{
            AsyncExtractor asyncExtractor = new AsyncExtractor(saveLocation, instance.getFilesDir().toString(), AISActivity.instance, "");
            asyncExtractor.setOnCompletedListner(new AsyncExtractor.OnCompleted() {
                @Override
                public void onComplete() {
                }
            });
            asyncExtractor.execute();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when there is an active network that reports itself connected; any
     * exception, such as a missing context, gives false.
     */
    public static boolean isInternetConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) Cocos2dxActivity.me.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Marks that the more-apps ad was opened from the main screen, then shows it only if
     * AISNewDialog2 reports more-apps content as available.
     */
    public static void MoreAppBTNOnClickListenerT() {
        Log.e("MoreAppBTNkListener", "MoreAppBTNOnClickListenerT");
        AISActivity.isMainScreenForMoreApp = true;
        try {
            if (AISNewDialog2.getMoreStatus()) {
                AISNewDialog2.showMoreAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as MoreAppBTNOnClickListenerT except that isMainScreenForMoreApp is set to false before
     * showing the ad.
     */
    public static void MoreAppBTNOnClickListenerF() {
        Log.e("MoreAppBTNkListener", "MoreAppBTNOnClickListenerF");
        AISActivity.isMainScreenForMoreApp = false;
        try {
            if (AISNewDialog2.getMoreStatus()) {
                AISNewDialog2.showMoreAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The methods below delegate to base-class methods of the same purpose with a G suffix.
     */
    public static void mainScreenTrue() {
        mainScreenTrueG();
    }

    public static void mainScreenFalse() {
        mainScreenFalseG();
    }

    /**
     * Despite its name, it returns nothing and only forwards to onKeyDownG.
     */
    public static void getInstance() {
        onKeyDownG();
    }

    public static void adhide() {
        AISActivity.adhide();
    }

    public static void adshow() {
        AISActivity.adshow();
    }

    /**
     * Only logs; it does not show anything.
     */
    public static void showMore() {
        Log.e("showMoreshowMore", "showMoreshowMore1");
    }

    public static void hideMore() {
        // Hiding is skipped for store code "6".
        if (!AISCommon.MyStore.equals("6")) {
            hideMoreG();
        }
    }

    /**
     * Exceptions thrown by the base lifecycle methods are printed and not rethrown, so the
     * activity keeps running.
     */
    @Override
    protected void onPause() {
        try {
            super.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the more-apps download for the given name; filetypeindex is not used.
     */
    public static void downloadMoreFilesFromURL(final String nameofFIle, final int filetypeindex) {
        Cocos2dxActivity.me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isInternetConnected()) {
                    MorenameOfFile = nameofFIle;
                    try {
                        // Unlike downloadFilesFromURL, this reuses the shared task instance, first
                        // made in onCreate. The task replaces it with a fresh one after it
                        // finishes or is cancelled, so the next call can execute again.
                        AppActivity.downloadMoreFileFromURL.execute(MorenameOfFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Unlike downloadFilesFromURL, the offline branch only shows a toast and sends
                    // no callback to native code.
                    Cocos2dxActivity.me.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Cocos2dxActivity.me, "Please check your internet connection to download content from cloud server.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Native hook called with the downloaded file's name once a content download has finished
     * without being cancelled.
     */
    private static native void downloadFIleSuccess(String FileName);

    /**
     * A static task, so it works only through static fields: filename is shared with
     * onPostExecute, while saveLocation belongs to this instance.
     */
    static class DownloadFileFromURL extends AsyncTask<String, String, String> {
        String saveLocation;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressLint("WrongThread")
        @Override
        protected String doInBackground(String... f_url) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            // The requested name is used both in the URL and as the local file name in the files
            // directory.
            filename = f_url[0];
            String baseUrl;
            // An empty child name makes this the files directory itself; it is created if it is
            // missing.
            File outputFile = new File(AISActivity.instance.getFilesDir(),
                    "");
            if (!outputFile.exists()) {
                outputFile.mkdirs();
            }
            saveLocation = outputFile.getAbsolutePath() + File.separator +
                    filename;
            if (isAisStoreInstalled(Cocos2dxActivity.me)) {
                baseUrl = LocalURL;
            } else {
                baseUrl = LiveURL;
            }
            try {
                URL url = new URL(baseUrl + filename);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // Content length of the file, used for the progress percentage
                int fileLength = connection.getContentLength();
                // Check for success response code.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // A response other than 200 cancels the task, so onCancelled reports the
                    // cancel to native code and onPostExecute, with its extraction, is skipped.
                    cancel(true);
                } else {
                    input = connection.getInputStream();
                    output = new FileOutputStream(saveLocation);
                    byte data[] = new byte[1024 * 10];
                    long total = 0;
                    int count;
                    // The body is copied in 10 KB chunks directly to saveLocation, replacing any
                    // file already there.
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // Progress is sent as a whole percentage string, when the length is known.
                        // For example, 5,120 bytes read of 20,480 sends "25".
                        if (fileLength > 0)
                            publishProgress("" + (int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception during the request or copy cancels the task, which sends the
                // cancel callback instead of the success path.
                cancel(true);
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failure while closing the streams also cancels the task, even when the
                    // body was copied in full.
                    cancel(true);
                }
                if (connection != null)
                    connection.disconnect();
            }
            // The result is always null; onPostExecute uses saveLocation and filename instead.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Each whole-percent string is passed straight to native code on the UI thread.
            AndroidJNI.getDownloadPercentage(progress[0]);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Native code learns that the download ended without success; this runs after
            // cancel(true) from a bad response, an exception or a close failure.
            AndroidJNI.downLoadCancelCallback(true);
        }

        @Override
        protected void onCancelled(String result) {
            // The base method goes on to onCancelled(), which reports the cancel to native code.
            super.onCancelled(result);
        }

        @Override
        protected void onPostExecute(final String filePath) {
            try {
                // Runs only when the task was not cancelled: native code is told the name first,
                // then the archive is extracted in the background.
                downloadFIleSuccess(filename);
                unzippingFile(saveLocation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An inner, non-static task: it writes the activity's Morefilename field and saves under the
     * activity's files directory.
     */
    class DownloadMoreFileFromURL extends AsyncTask<String, String, String> {
        String saveLocation;

        @Override
        protected void onPreExecute() {
            Log.e("More Download Step3", "More Download Step3");
            super.onPreExecute();

        }

        @SuppressLint("WrongThread")
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            Morefilename = f_url[0];
            String baseURL;
            Log.e("More Download Step4", "More Download Step4");
            Log.e("More name", Morefilename);
            File outputFile = new File(getFilesDir(), "");
            if (!outputFile.exists()) {
                outputFile.mkdirs();
            }
            saveLocation = outputFile.getAbsolutePath() + File.separator +
                    Morefilename;
            // The more-apps base URL is chosen with the same isAisStoreInstalled check as the
            // content download.
            if (isAisStoreInstalled(Cocos2dxActivity.me)) {
                baseURL = MoreLocalURL;
            } else {
                baseURL = MoreLiveURL;
            }
            Log.e("More SAVE LOCATION", "PATH : " + saveLocation);

            try {
                Log.e("More Download Step5", "More Download Step5");
                URL url = new URL(baseURL + Morefilename);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // Check for success response code.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e("HttpURLConnection", "HttpURLConnection Not OK : " + connection.getResponseCode());
                    // A response other than 200 cancels the task, so the cancel handlers run and
                    // getMorePath is not called.
                    cancel(true);
                } else {
                    Log.e("More Download Step6", "More Download Step6");
                    // this will be useful to display download percentage
                    // might be -1: server did not report the length
                    int fileLength = connection.getContentLength();
                    // download the file
                    input = connection.getInputStream();
                    output = new FileOutputStream(saveLocation);
                    byte data[] = new byte[1024 * 10];
                    long total = 0;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        publishProgress("" + (int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions and close failures cancel the task, which leads to a new shared
                // instance without telling native code.
                cancel(true);
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    cancel(true);
                }
                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.e("More Download CANCELED", "CANCELED");
            // A new instance replaces the shared one, because an AsyncTask that has run cannot be
            // executed again.
            downloadMoreFileFromURL = new DownloadMoreFileFromURL();
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            // The shared instance is replaced on this path too, so the next
            // downloadMoreFilesFromURL call has a fresh task.
            downloadMoreFileFromURL = new DownloadMoreFileFromURL();
            Log.e("More Download CANCELED", "CANCELED");
        }


        @Override
        protected void onPostExecute(final String filePath) {
            Log.e("More Download Step7", "More Download Step7");
            // The finished task is replaced first, and then native code receives the full local
            // path of the saved image.
            downloadMoreFileFromURL = new DownloadMoreFileFromURL();
            AndroidJNI.getMorePath(saveLocation);
            Log.e("More Download Step8", "More Download Step8    " + Morefilename);
        }
    }

    /**
     * Reads the app's public store page and takes the version string shown next to the "Current
     * Version" label.
     */
    private class GetVersionCode extends AsyncTask<Void, String, String> {
        String newVersion = null;

        @Override
        protected String doInBackground(Void... params) {
            try {

                // Fetched with a 5 second timeout and a desktop browser user agent; an IOException
                // leaves newVersion null.
                Document document = Jsoup.connect("https://play.google.com/store/apps/details?id="
                        + AISActivity.instance.getPackageName() + "&hl=en")
                        .timeout(5000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();
                if (document != null) {
                    // For each element whose own text contains the label, every sibling's text is
                    // written to newVersion, so the last sibling of the last match wins.
                    Elements elements = document.getElementsContainingOwnText("Current Version");
                    for (Element ele : elements) {
                        if (ele.siblingElements() != null) {
                            Elements siblings = ele.siblingElements();
                            for (Element sibling : siblings) {
                                newVersion = sibling.text();
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return newVersion;
        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);
            // The check is plain string inequality, so "1.2" against "1.2.0" counts as a new
            // version, while a null or empty result changes nothing.
            if (onlineVersion != null && !onlineVersion.isEmpty()) {
                if (!currentVersion.equals(newVersion))
                    IsNewVersionAvailable = true;
            }
        }
    }

    /**
     * Loads the dialog and more-apps data for the store code in the background, with a 7 second
     * limit, then builds the more-apps pager overlay.
     */
    public class AISDialogTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... store) {
            Log.e("Alert", "doInBackground");
            // Runs off the main thread; what AISNewDialog2 loads here is what onPostExecute reads
            // through getMainStatus, getMoreStatus, moreImagesList and frameBitmap.
            AISNewDialog2.setupDialog(AISActivity.instance, AISActivity.instance.getPackageName(), store[0]);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The handler is stored in the activity field, so each new AISDialogTask replaces the
            // previous one.
            handler = new
                    Handler(Looper.getMainLooper());

            // Give up on the dialog setup if it takes longer than 7 seconds
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (handler != null) {
                        Log.e("Aynccancel", " handler");
                    }
                    handler.removeCallbacksAndMessages(null);
                    cancelAfterTimeout(true);
                }
            }, 7000);

        }

        private void cancelAfterTimeout(boolean b) {

            Log.e("Aynccancel", " true");
            cancel(b);
        }

        @SuppressLint({"NewApi", "ClickableViewAccessibility"})
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // When shouldShowAlert is set, the main dialog view is scaled up only if checkAd
            // returns false and the main dialog data is available; otherwise the flag is set, so
            // the next time this runs it can show the dialog.
            if (shouldShowAlert) {
                if (!Cocos2dxActivity.checkAd()) {
                    if (AISNewDialog2.getMainStatus()) {
                        AISActivity.scaleUpView();
                    }
                }
            } else {
                shouldShowAlert = true;
            }
            // The overlay is built only when at least one more-apps image was loaded.
            if (AISNewDialog2.moreImagesList != null && AISNewDialog2.moreImagesList.size() != 0) {
                moreLayout = new RelativeLayout(AISActivity.instance);
                int listWidth = AISNewDialog2.moreImagesList.get(0).getWidth();
                int listHeight = AISNewDialog2.moreImagesList.get(0).getHeight();
                // The pager is one sixth of the screen width, with its height scaled to keep the
                // first image's aspect ratio; for example, with screenWidth 1920 and a 200x100
                // image, the size is 320x160.
                int scaledWidth = screenWidth / 6;
                listHeight = (listHeight * scaledWidth) / listWidth;
                listWidth = scaledWidth;
                RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(listWidth,
                        listHeight);
                moreLayout.setGravity(hGravity | vGravity);
                pager = new ViewPager(AISActivity.instance);
                // Screens taller than 1280 pixels get 20 pixels of padding, others get 5.
                if (screenHeight > 1280) {
                    pager.setPadding(20, 20, 20, 20);
                } else {
                    pager.setPadding(5, 5, 5, 5);
                }
                // Before Jelly Bean, only setBackgroundDrawable is available; from then on,
                // setBackground is used, both with the optional frame bitmap.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    if (AISNewDialog2.frameBitmap != null) {
                        pager.setBackgroundDrawable(new BitmapDrawable(getResources(), AISNewDialog2.frameBitmap));
                    }
                } else {
                    if (AISNewDialog2.frameBitmap != null) {
                        pager.setBackground(new BitmapDrawable(getResources(), AISNewDialog2.frameBitmap));
                    }
                }
                MorePagerAdapter2 adapter = new MorePagerAdapter2(AISActivity.instance);
                pager.setAdapter(adapter);
                pager.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AISNewDialog2.showMoreAd();
                    }
                });
                Log.e("shouldShow onCreate", AISActivity.shouldShow + " asdasdasd");
                // The pager is built but hidden when the base class's shouldShow flag is false.
                if (!AISActivity.shouldShow) {
                    pager.setVisibility(View.INVISIBLE);
                }
                myTimer.start();
                // The pager is added only when more-apps data is available, yet the full-screen
                // container is added in both cases.
                if (AISNewDialog2.getMoreStatus()) {
                    moreLayout.addView(pager, pagerParams);
                } else {
                    Log.e("Attention:", "Webservice issue occured");
                }
                RelativeLayout.LayoutParams fullScreenParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                addContentView(moreLayout, fullScreenParams);

                // On ACTION_DOWN, the more-apps ad is shown, the view is scaled up and
                // isFromMoreButton is set; returning false leaves the event unconsumed, so the
                // pager still gets it.
                pager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            AISNewDialog2.showMoreAd();
                            AISActivity.scaleUpView();
                            isFromMoreButton = true;
                            Log.e("Pager", "onclicklistener");
                        }
                        return false;
                    }
                });
            }
        }
    }
}
