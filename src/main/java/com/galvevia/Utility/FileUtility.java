/*
 * Builds file locations under a "MeiXing" folder at the root of external storage, with one
 * subfolder each for audio, images, permanent images, icons and data. Each path getter joins the
 * storage root, APP_TEMP_DIR and a subfolder name ending in a slash, so callers can append a file
 * name directly. The file getters first call mkdirs on that folder. They then either create a new,
 * uniquely named empty file with File.createTempFile, or return a File for a given name without
 * creating it. The two named image getters also place an empty .nomedia file in their folder.
 */
package com.galvevia.Utility;

import android.os.Environment;

import com.galvevia.MXingLog;

import java.io.File;
import java.io.IOException;

public class FileUtility {
    /**
     * Has slashes on both ends because it sits between the storage root and a subfolder name.
     */
    public static final String APP_TEMP_DIR = "/MeiXing/";

    private static final String AudioPrefix = "audio_";
    private static final String AudioPostfix = ".3gp";
    private static final String ImagePrefix = "image_";
    private static final String ImagePostfix = ".jpg";
    private static final String DataPrefix = "data_";
    /**
     * A null suffix makes File.createTempFile use ".tmp", so data files end in ".tmp".
     */
    private static final String DataPostfix = null;

    /**
     * The result ends in "/audio/". The folder may not exist yet; the file getters create it with
     * mkdirs.
     */
    public static String getTempAudioPath()
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + APP_TEMP_DIR + "audio/";
    }

    public static String getTempImagePath()
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + APP_TEMP_DIR + "image/";
    }

    public static String getPermanentImagePath()
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + APP_TEMP_DIR + "permanentImage/";
    }

    public static String getTempIconPath()
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + APP_TEMP_DIR + "icon/";
    }

    public static String getTempDataPath()
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + APP_TEMP_DIR + "data/";
    }

    /**
     * The result of mkdirs is not checked, so if the folder is still missing, createTempFile
     * throws IOException. Each call leaves a new empty file named "audio_", a random middle and
     * ".3gp", and nothing here deletes it.
     */
    public static File getTempAudioFile() throws IOException
    {
        String path = getTempAudioPath();
        File audioFolder = new File(path);
        audioFolder.mkdirs();

        return File.createTempFile(AudioPrefix, AudioPostfix, audioFolder);
    }

    public static File getTempImageFile() throws IOException
    {
        String path = getTempImagePath();
        File audioFolder = new File(path);
        audioFolder.mkdirs();

        return File.createTempFile(ImagePrefix, ImagePostfix, audioFolder);
    }

    /**
     * Works like getTempImageFile but uses the permanentImage folder. createTempFile only
     * guarantees a unique name; the file stays until removed elsewhere.
     */
    public static File getPermanentImageFile() throws IOException
    {
        String path = getPermanentImagePath();
        File permanentImageFolder = new File(path);
        permanentImageFolder.mkdirs();

        return File.createTempFile(ImagePrefix, ImagePostfix, permanentImageFolder);
    }

    public static File getTempDataFile() throws IOException
    {
        String path = getTempDataPath();
        File audioFolder = new File(path);
        audioFolder.mkdirs();

        return File.createTempFile(DataPrefix, DataPostfix, audioFolder);
    }

    /**
     * The returned File is only a handle: nothing is created for filename, and an existing file
     * with that name is left as it is. The .nomedia marker is created on the first call, and later
     * calls only log that it exists.
     */
    public static File getImageFile(String filename)
    {
        String path = getTempImagePath();
        File audioFolder = new File(path);
        audioFolder.mkdirs();
        // path ends in a slash, so this and new File(path, ".nomedia") name the same file.
        File noMedia = new File(path+".nomedia");
        if(noMedia.exists())
        {
            MXingLog.log("image_nomedia", "exist");
        }
        else
        {
            try {
                noMedia = new File(path, ".nomedia");
                // createNewFile does nothing if the file already exists. An IOException is printed
                // and the image File is still returned.
                noMedia.createNewFile();
                MXingLog.log("image_nomedia", "create");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new File(path + filename);
    }

    public static File getPermanentImageFile(String filename)
    {
        String path = getPermanentImagePath();
        File permanentImageFolder = new File(path);
        permanentImageFolder.mkdirs();
        File noMedia = new File(path+".nomedia");
        if(noMedia.exists())
        {
            MXingLog.log("permanent_image_nomedia", "exist");
        }
        else
        {
            try {
                noMedia = new File(path, ".nomedia");
                // An IOException is swallowed here with no output, and the File is still returned.
                noMedia.createNewFile();
                MXingLog.log("permanent_image_nomedia", "create");
            } catch (IOException e) {
            }
        }
        return new File(path + filename);
    }

    /**
     * Unlike the named image getters, the audio and data getters write no .nomedia file.
     */
    public static File getAudioFile(String filename)
    {
        String path = getTempAudioPath();
        File audioFolder = new File(path);
        audioFolder.mkdirs();
        return new File(path + filename);
    }

    public static File getDataFile(String filename)
    {
        String path = getTempDataPath();
        File dataFolder = new File(path);
        dataFolder.mkdirs();
        return new File(path + filename);
    }
}
