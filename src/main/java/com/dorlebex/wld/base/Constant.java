package com.dorlebex.wld.base;

import android.os.Environment;

/**
 * The folder lies on shared external storage, and its path is fixed once when the class loads.
 */
public class Constant {
    /** Where app updates are downloaded to before they are installed. */
    public static final String UPDATE_FILE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wld/update";
}
