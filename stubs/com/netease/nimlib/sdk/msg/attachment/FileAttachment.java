// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk.msg.attachment;

import com.netease.nimlib.sdk.ImServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

/**
 * A file sent with a message. The url points at the sender's file (the in-memory IM shares one file system);
 * path is the local copy: the sender's own file, or the receiver's copy once downloadAttachment fetched it.
 */
public class FileAttachment implements MsgAttachment, Cloneable {
    private String path;
    private String thumbPath;
    private final String url;
    private final String displayName;
    private final String fileName;
    private final long size;

    public FileAttachment(File file, String displayName) {
        this.path = file.getAbsolutePath();
        this.url = file.toURI().toString();
        this.displayName = displayName != null ? displayName : file.getName();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        this.fileName = UUID.randomUUID() + (dot >= 0 ? name.substring(dot) : "");
        this.size = file.length();
    }

    public String getPath() {
        return path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getUrl() {
        return url;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The unique name the file is saved under. */
    public String getFileName() {
        return fileName;
    }

    public long getSize() {
        return size;
    }

    public String getPathForSave() {
        return new File(ImServer.attachmentDir(), fileName).getPath();
    }

    public String getThumbPathForSave() {
        return new File(ImServer.attachmentDir(), "thumb_" + fileName).getPath();
    }

    /** Copies the file from its url to getPathForSave (or the thumbnail path); false when it can't be read. */
    public boolean download(boolean thumb) {
        File target = new File(thumb ? getThumbPathForSave() : getPathForSave());
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return false;
        }
        if (thumb) {
            thumbPath = target.getPath();
        } else {
            path = target.getPath();
        }
        return true;
    }

    /** The attachment as a receiver gets it: same file, nothing local yet. */
    public FileAttachment remoteCopy() {
        try {
            FileAttachment copy = (FileAttachment) clone();
            copy.path = null;
            copy.thumbPath = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    protected JSONObject json() throws JSONException {
        return new JSONObject().put("url", url).put("name", displayName).put("file", fileName).put("size", size);
    }

    @Override
    public String toJson(boolean send) {
        try {
            return json().toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
