// Stand-in for Google Play's expansion zip library (com.android.vending.expansion.zipfile), which no registry serves.
package com.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

    /** The main expansion file, with the patch file over it when patchVersion is above 0. */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException {
        ZipResourceFile zip = new ZipResourceFile();
        zip.addPatchFile(new File(ctx.getObbDir(), "main." + mainVersion + "." + ctx.getPackageName() + ".obb"));
        if (patchVersion > 0) {
            zip.addPatchFile(new File(ctx.getObbDir(), "patch." + patchVersion + "." + ctx.getPackageName() + ".obb"));
        }
        return zip;
    }
}
