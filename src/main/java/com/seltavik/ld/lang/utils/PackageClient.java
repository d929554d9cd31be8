/*
 * Fetches JSON lists and zip files over HTTP from one base address and turns them into model
 * objects or streams. getCatalogue and getFlyers read a whole response into a UTF-8 string through
 * read, copy and open, then parse it as a JSON array. download streams the body straight into the
 * caller's stream through copy. A JSON error in either list is rethrown as an IOException, so
 * callers handle one failure type. Paths are joined to the base address by plain concatenation, so
 * the address has to end with a slash.
 */
package com.seltavik.ld.lang.utils;

import android.content.Context;
import android.net.Uri;

import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.Flyer;
import com.seltavik.ld.lang.model.PackItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Talks to the package server: its catalogue of packs, the pack downloads and the cross-promotion
 * feed. Its address is the string resource package_server, or the preference of that name.
 * Every call blocks: run it off the main thread.
 */
public final class PackageClient {

    private PackageClient() {
    }

    /**
     * A saved package_server preference wins over the built-in string resource, which is only the
     * default.
     */
    public static String serverUrl(Context ctx) {
        return ctx.getSharedPreferences(GameUtils.PREFS_NAME, Context.MODE_PRIVATE)
                .getString("package_server", ctx.getString(R.string.package_server));
    }

    public static ArrayList<PackItem> getCatalogue(Context ctx) throws IOException {
        ArrayList<PackItem> packs = new ArrayList<>();
        try {
            // The response must be a top-level JSON array, and all five fields of each element are
            // required: a missing or mistyped one aborts the whole list rather than skipping that
            // item.
            JSONArray items = new JSONArray(read(serverUrl(ctx) + "catalogue.json"));
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                PackItem pack = new PackItem();
                pack.name = item.getString("name");
                pack.kind = item.getString("kind");
                pack.version = item.getInt("version");
                pack.size = item.getLong("size");
                pack.free = item.getBoolean("free");
                packs.add(pack);
            }
        } catch (JSONException e) {
            throw new IOException("Bad catalogue", e);
        }
        return packs;
    }

    /** The feed's featured apps ("featured.json") or flyers ("flyers.json"). */
    public static ArrayList<Flyer> getFlyers(Context ctx, String feed) throws IOException {
        ArrayList<Flyer> flyers = new ArrayList<>();
        try {
            // feed is appended as a relative path to the base address.
            JSONArray items = new JSONArray(read(serverUrl(ctx) + feed));
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                Flyer flyer = new Flyer();
                flyer.id = item.getInt("id");
                flyer.name = item.getString("name");
                flyer.storeUrl = item.getString("storeUrl");
                // flyerUrl and iconUrl may be absent, which leaves them null, while id, name and
                // storeUrl are required.
                flyer.flyerUrl = item.optString("flyerUrl", null);
                flyer.iconUrl = item.optString("iconUrl", null);
                flyers.add(flyer);
            }
        } catch (JSONException e) {
            throw new IOException("Bad feed " + feed, e);
        }
        return flyers;
    }

    /** Copies the pack's zip into out. */
    public static void download(Context ctx, String packName, OutputStream out) throws IOException {
        // Uri.encode percent-escapes the pack name, so spaces or slashes in it stay inside one
        // path segment.
        copy(serverUrl(ctx) + "packs/" + Uri.encode(packName) + ".zip", out);
    }

    private static String read(String url) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        copy(url, bytes);
        // The whole body is buffered in memory and then decoded as UTF-8, whereas download hands
        // copy the caller's own stream instead.
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void copy(String url, OutputStream out) throws IOException {
        // try-with-resources closes the connection's input stream even when a write to out throws.
        try (InputStream in = open(url)) {
            byte[] buffer = new byte[8192];
            // With a non-empty buffer, read blocks until at least one byte arrives or returns -1
            // at the end, so the > 0 test stops only at the end of the body.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
    }

    private static InputStream open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The limits are in milliseconds: 5 seconds to connect and 15 seconds of silence between
        // reads; a stall surfaces as an IOException.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(15000);
        // getResponseCode performs the request, and any status other than 200 becomes an
        // IOException naming the URL and the code.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException(url + " answered " + connection.getResponseCode());
        }
        return connection.getInputStream();
    }
}
