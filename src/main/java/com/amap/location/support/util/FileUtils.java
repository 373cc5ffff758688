package com.amap.location.support.util;

import android.content.Context;

import com.amap.location.support.AmapContext;
import com.amap.location.support.log.ALLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {
    /** The app's private files folder. */
    public static String getInnerStoragePath() {
        Context context = (Context) AmapContext.getContext();
        return context.getFilesDir().getAbsolutePath();
    }

    public static List<String> readLines(File file) {
        List<String> lines = new ArrayList<String>();
        if (file == null || !file.exists()) {
            return lines;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            ALLog.d(e);
        } finally {
            IOUtils.closeQuietly(reader);
        }
        return lines;
    }

    public static String readString(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            return IOUtils.readString(in);
        } catch (IOException e) {
            ALLog.d(e);
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    public static boolean writeToFile(String text, File file, boolean append) {
        Writer writer = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
            writer.write(text);
            return true;
        } catch (IOException e) {
            ALLog.d(e);
            return false;
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }

    /** Unpacks zipPath into outDir; existing files are replaced only when overwrite is set. */
    public static boolean unZipFolder(String zipPath, String outDir, boolean overwrite) {
        File zip = new File(zipPath);
        if (!zip.exists()) {
            return false;
        }
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new FileInputStream(zip));
            String dir = new File(outDir).getCanonicalPath();
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(outDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(dir.endsWith(File.separator) ? dir : dir + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                if (out.exists() && !overwrite) {
                    continue;
                }
                out.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(out);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        fos.write(buf, 0, n);
                    }
                    fos.close();
                } finally {
                    IOUtils.closeQuietly(fos);
                }
            }
            return true;
        } catch (IOException e) {
            ALLog.d(e);
            return false;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }
}
