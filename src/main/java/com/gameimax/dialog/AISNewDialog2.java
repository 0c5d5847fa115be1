/*
 * Fetches the cross-promotion settings on each setupDialog call and keeps them in static fields
 * that the rest of the app reads. setupDialog builds a query URL from the account, package and
 * store and reads the whole JSON reply. It then downloads each named image relative to that URL
 * through open and image. The status flags are set only after every image has loaded, so a failure
 * at any step leaves both off. getMainStatus, getMoreStatus, showMoreAd and openLink read that
 * state later, and openLink needs the activity that setupDialog stored.
 */
package com.gameimax.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import org.cocos2dx.lib.AISCommon;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The cross-promotion dialog. Its settings come from the maker's dialog web service as JSON:
 * "main" and "more" switch the main dialog and the more-apps pager on, "mainImage", "frame" and
 * "moreImages" name images relative to the service URL, "mainLink" and "moreLink" are opened
 * when they are tapped.
 */
public class AISNewDialog2 {
    /** The dialog web service. */
    public static String serviceURL = "https://dialog.example/ais/settings.json";
    /**
     * Null until a setup gets through its image downloads; MorePagerAdapter2 takes this list when
     * it is built.
     */
    public static List<Bitmap> moreImagesList;
    public static Bitmap frameBitmap, mainBitmap;
    public static String mainLink, moreLink;
    private static boolean mainStatus, moreStatus;
    private static Activity activity;

    /** Runs in the background. A failed request leaves both statuses off and no images. */
    public static void setupDialog(Activity activity, String packageName, String store) {
        AISNewDialog2.activity = activity;
        // Cleared first so that a failure anywhere below cannot leave an earlier run's statuses or
        // images in place.
        mainStatus = false;
        moreStatus = false;
        moreImagesList = null;
        try {
            URL settingsURL = new URL(serviceURL + "?account=" + URLEncoder.encode(AISCommon.account, "UTF-8")
                    + "&package=" + URLEncoder.encode(packageName, "UTF-8")
                    + "&store=" + URLEncoder.encode(store, "UTF-8"));
            JSONObject settings;
            try (Scanner scanner = new Scanner(open(settingsURL), "UTF-8")) {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // body as one token; an empty body throws, and the catch below handles it.
                settings = new JSONObject(scanner.useDelimiter("\\A").next());
            }
            mainLink = settings.optString("mainLink");
            moreLink = settings.optString("moreLink");
            mainBitmap = image(settingsURL, settings.optString("mainImage"));
            frameBitmap = image(settingsURL, settings.optString("frame"));
            List<Bitmap> images = new ArrayList<>();
            JSONArray names = settings.optJSONArray("moreImages");
            // A missing or non-array moreImages gives an empty list, so the pager then has zero
            // pages.
            for (int i = 0; names != null && i < names.length(); i++) {
                images.add(image(settingsURL, names.getString(i)));
            }
            moreImagesList = images;
            // Reached only when every image above downloaded and decoded.
            mainStatus = settings.optBoolean("main");
            moreStatus = settings.optBoolean("more");
        } catch (Exception e) {
            Log.e("AISNewDialog2", "Dialog settings failed: " + e);
        }
    }

    private static InputStream open(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        // Any status other than 200, such as a 404 or 500 from the service, aborts the whole setup
        // through the caller's catch.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException(url + " answered " + connection.getResponseCode());
        }
        return connection.getInputStream();
    }

    private static Bitmap image(URL base, String name) throws IOException {
        // optString gives an empty string for an absent key, so an unnamed image becomes null
        // rather than an error.
        if (name.isEmpty()) {
            return null;
        }
        // Resolved against the settings URL with its query dropped: the name img/a.png next to
        // /ais/settings.json becomes /ais/img/a.png.
        URL url = new URL(base, name);
        try (InputStream input = open(url)) {
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            if (bitmap == null) {
                throw new IOException(url + " is not an image");
            }
            return bitmap;
        }
    }

    public static boolean getMainStatus() {
        return mainStatus;
    }

    public static boolean getMoreStatus() {
        return moreStatus;
    }

    public static void showMoreAd() {
        openLink(moreLink);
    }

    public static void openLink(String link) {
        // Does nothing before setupDialog has stored an activity, or when the link is null or
        // empty.
        if (activity != null && link != null && !link.isEmpty()) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
    }
}
