/*
 * Mirrors one asset folder into the external files folder. execute resolves the destination root,
 * then copy walks the asset tree depth first. It creates each parent folder when first needed and
 * streams each leaf asset into a file at the same relative path, overwriting any file already
 * there.
 */
package com.lorritra;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a folder of the assets, its whole tree, into the app's external files folder, where the
 * recognizer looks for its project data.
 */
public class AssetInstaller {
    private final Context mContext;
    private final String mFolder;

    public AssetInstaller(Context context, String folder) {
        mContext = context;
        mFolder = folder;
    }

    public void execute() throws IOException {
        // getExternalFilesDir returns null when shared storage is not available, so the copy stops
        // at once with an IOException and writes nothing.
        File dir = mContext.getExternalFilesDir(null);
        if (dir == null) {
            throw new IOException("No external files folder");
        }
        copy(mContext.getAssets(), mFolder, new File(dir, mFolder));
    }

    // An asset path that lists no children is a file.
    private static void copy(AssetManager assets, String path, File target) throws IOException {
        String[] children = assets.list(path);
        if (children == null || children.length == 0) {
            File parent = target.getParentFile();
            if (!parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Can't create " + parent);
            }
            InputStream in = assets.open(path);
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return;
        }
        for (String child : children) {
            // Asset and file paths stay parallel: for folder projects with child config, the
            // recursion reads asset projects/config and writes into the config folder inside the
            // target.
            copy(assets, path + "/" + child, new File(target, child));
        }
    }
}
