/*
 * Builds the app's own folder path under the external storage root, creates the folders if they
 * are missing, and returns the path with a trailing slash.
 */
package com.melvonix.ziwumei.Utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtil {
    public static String getPersisteDataPath(Context ctx)
    {
        String strDir=null;
        File file = Environment.getExternalStorageDirectory();
        String packageName = ctx.getPackageName();
        // With no external storage directory, the method skips the folder step and returns null.
        if(file!=null)
        {
            strDir=file.getAbsolutePath()+"/Android/data/"+packageName+"/files/";

            file=new File(strDir);
            if(!file.exists())
                file.mkdirs();
        }
        return strDir;
    }
}
