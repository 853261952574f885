package com.obvador.familyphoto.ui.screen.share;

import java.io.File;

/**
 * Share state holding the file to share, its MIME type and a title. It passes null to the
 * superclass.
 */
public final class ShareFileResult extends ShareViewState {
    private final File file;
    private final String mimeType;
    private final String title;

    public ShareFileResult(String title, File file, String mimeType) {
        super(null);
        this.title = title;
        this.file = file;
        this.mimeType = mimeType;
    }

    public final String getTitle() {
        return this.title;
    }

    public final File getFile() {
        return this.file;
    }

    public final String getMimeType() {
        return this.mimeType;
    }
}
