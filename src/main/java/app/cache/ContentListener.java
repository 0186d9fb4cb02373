/*
 * Asks for a check of one cached file's key as soon as it is built. Partial entries go through the
 * content client and other entries through the content server. Both the online-state callback and
 * the content-check callback lead to invalidate, which unpins the file when the flag is true. I/O
 * failures are ignored and remote failures are reported.
 */
package app.cache;

import listener.InvalidationListener;
import services.ServiceLocator;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.domain.content.cache.data.LocalFile;
import com.lanladex.domain.content.cache.data.LocalInvalidException;
import com.lanladex.domain.content.cache.data.PartialCacheEntry;
import com.lanladex.domain.content.remote.contentserver.OnlineStateListener;
import app.logging.ErrorReporter;

import java.io.IOException;

public class ContentListener implements InvalidationListener, OnlineStateListener {
    LocalFile file;
    final FileCache owner;

    public ContentListener(FileCache owner, LocalFile file) {
        this.owner = owner;
        this.file = file;
        // The request is sent inside the constructor, so creating a listener always starts network
        // work.
        if (file instanceof PartialCacheEntry) {
            ServiceLocator.getInstance().getContentService().getContentClient().sendKeyRequest(this, file.getKey());
        } else {
            ServiceLocator.getInstance().getContentService().getContentServer().sendKeyRequest(this, file.getKey());
        }
    }

    public void invalidate(boolean invalidate) {
        try {
            if (invalidate) {
                // The file is unpinned with a second argument of true. A LocalInvalidException is
                // swallowed, which leaves an already-invalid file as it is.
                file.setPinned(false, true);
            }
        } catch (LocalInvalidException e) {
        }
    }

    public void setOnline(boolean online) {
        // Going online (true) unpins the file, the same as a check that asks for invalidation.
        invalidate(online);
    }

    public void onContentChecked(HashKey hashKey, boolean invalidate) {
        invalidate(invalidate);
    }

    /**
     * I/O errors from the request are dropped without any report.
     */
    public void onIOException(IOException e) {
    }

    public void onRemoteException(RemoteException e) {
        ErrorReporter.reportError(e);
    }
}
