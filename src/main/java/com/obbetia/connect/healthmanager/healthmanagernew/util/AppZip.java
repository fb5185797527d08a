/*
 * Builds one zip archive from a folder tree in two calls that share fileList. The recursive walk
 * must run first to record relative paths. The writer then reopens each path under sourceFolder
 * and copies it into an entry of that name.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import com.obbetia.connect.healthmanager.healthmanagernew.global.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips a folder (the logs for the feedback mail, the ECG files for their export): generateFileList
 * collects the files below the folder, zipIt writes them to one zip file under their paths
 * relative to the folder.
 */
public class AppZip {

    private final String sourceFolder;
    private final List<String> fileList = new ArrayList<>();

    public AppZip(String sourceFolder) {
        this.sourceFolder = sourceFolder;
    }

    public void generateFileList(File node) {
        if (node.isFile()) {
            // Cutting off the folder's absolute path plus one separator leaves the relative path:
            // folder /data/logs and file /data/logs/a/b.txt give a/b.txt.
            fileList.add(node.getAbsolutePath().substring(new File(sourceFolder).getAbsolutePath().length() + 1));
        } else if (node.isDirectory()) {
            // list() gives null when the directory cannot be read, so such a directory adds
            // nothing.
            String[] children = node.list();
            if (children != null) {
                for (String child : children) {
                    generateFileList(new File(node, child));
                }
            }
        }
    }

    public void zipIt(String zipFile) {
        byte[] buffer = new byte[4096];
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (String file : fileList) {
                zos.putNextEntry(new ZipEntry(file));
                try (FileInputStream in = new FileInputStream(new File(sourceFolder, file))) {
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        zos.write(buffer, 0, len);
                    }
                }
                zos.closeEntry();
            }
        } catch (IOException e) {
            // Failures are only logged, so the caller gets no signal and a partly written zip may
            // be left behind.
            App.error("AppZip", "zipIt " + zipFile + ": " + e.getMessage());
        }
    }
}
