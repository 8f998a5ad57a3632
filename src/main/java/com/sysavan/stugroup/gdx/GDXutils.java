package com.sysavan.stugroup.gdx;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import me.hgj.jetpackmvvm.base.BaseAppKt;

/**
 * Copies the gift folders out of the app's assets, where libGDX's absolute file handles can
 * read them.
 */
public class GDXutils {

    /** Copies the asset assetPath (a file, or a folder with all it holds) to destPath. */
    public static void copy(String assetPath, String destPath) {
        AssetManager assets = BaseAppKt.getAppContext().getAssets();
        try {
            String[] children = assets.list(assetPath);
            if (children != null && children.length > 0) {
                new File(destPath).mkdirs();
                for (String child : children) {
                    copy(assetPath + "/" + child, destPath + "/" + child);
                }
                return;
            }
            try (InputStream in = assets.open(assetPath); OutputStream out = new FileOutputStream(destPath)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
        } catch (IOException e) {
            Log.w("GDXutils", "copy " + assetPath + " failed: " + e.getMessage());
        }
    }
}
