/*
 * Reads the SHA1-Digest-Manifest value from the app's own installed APK and keeps it in two
 * caches. getCachedPackageHash answers from a static field first, then from the "ncg_channel"
 * SharedPreferences entry. Only if both fail does it call readCertDigest, which opens the APK as a
 * zip and scans its META-INF/CERT.SF entry line by line. Whatever comes back, even an empty
 * string, is written to both caches.
 */
package com.netease.android.cloudgame.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import logging.Logger;

public class ApkDigestUtils {

    /**
     * Empty means not yet known. An empty value never counts as a hit, so a read that found
     * nothing is retried on the next call.
     */
    private static String cachedPackageHash = "";

    public static String getCachedPackageHash(Context context) {
        if (context == null) {
            return "";
        }
        if (!TextUtils.isEmpty(cachedPackageHash)) {
            return cachedPackageHash;
        }
        SharedPreferences sp = context.getSharedPreferences("ncg_channel", Context.MODE_PRIVATE);
        // Short-circuits. When ApkChannelUtil.isCacheInvalid returns true, the stored value is not
        // read at all. Otherwise the stored value is loaded into the field, and only an empty one
        // forces a fresh read.
        if (ApkChannelUtil.isCacheInvalid(sp, context) || TextUtils.isEmpty(cachedPackageHash = sp.getString("package_cache_hash", ""))) {
            cachedPackageHash = readCertDigest(context);
            sp.edit().putString("package_cache_hash", cachedPackageHash).apply();
        }
        return cachedPackageHash;
    }

    private static String readCertDigest(Context context) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 8192);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (appInfo == null) {
            return "";
        }
        File apkFile = new File(appInfo.sourceDir);
        ZipFile zipFile = null;
        InputStream in = null;
        InputStreamReader inReader = null;
        BufferedReader reader = null;
        try {
            zipFile = new ZipFile(apkFile);
            Enumeration<?> es = zipFile.entries();
            ZipEntry entry;
            String name;
            while (es.hasMoreElements()) {
                entry = (ZipEntry) es.nextElement();
                name = entry.getName();
                // This is a prefix match, so every entry whose name starts with META-INF/CERT.SF
                // is read, in zip order. The first matching line found wins.
                if (!name.startsWith("META-INF/CERT.SF")) {
                    continue;
                }
                in = zipFile.getInputStream(entry);
                inReader = new InputStreamReader(in);
                reader = new BufferedReader(inReader);
                String line = reader.readLine();
                String content;
                while (line != null) {
                    if (line.startsWith("SHA1-Digest-Manifest:")) {
                        // Only the tag text is removed, so the spacing after the colon stays. The
                        // line "SHA1-Digest-Manifest: abc=" yields " abc=", with a leading space.
                        content = line.replace("SHA1-Digest-Manifest:", "");
                        // Returning here still runs the finally block, which closes the zip and
                        // the readers.
                        return content;
                    }
                    line = reader.readLine();
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (inReader != null) {
                try {
                    inReader.close();
                } catch (IOException ignored) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Reached when no entry or line matches, or when an exception was logged. The caller then
        // stores this empty value.
        return "";
    }

}
