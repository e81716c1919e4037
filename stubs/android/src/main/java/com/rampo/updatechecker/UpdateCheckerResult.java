package com.rampo.updatechecker;

/**
 * Stand-in for the UpdateChecker library's result callbacks.
 */
public interface UpdateCheckerResult {
    void foundUpdateAndShowIt(String versionDownloadable);

    void foundUpdateAndDontShowIt(String versionDownloadable);

    void returnUpToDate(String versionDownloadable);

    void returnMultipleApksPublished();

    /**
     * This stub's UpdateChecker never calls this or the other error callbacks, whereas the library
     * reports unreachable stores through them.
     */
    void returnNetworkError();

    void returnAppUnpublished();

    void returnStoreError();
}
