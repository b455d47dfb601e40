import javax.microedition.rms.RecordStore;

/**
 * Class for saving settings to Record Store in a separate background thread.
 */

final class RecordSaveThread extends Thread
{
    private String storeName ;
    private String url       ;
    String userId    ;
    String password  ;
    String syncFlag  ;
    String version   ;
    String token     ;
    byte[] payload;
    
    /* Record Store operation terminated with an exception. */
    private Exception error;
    
    public RecordSaveThread( String rmsName, String newUrl, String newUserName, String newPassword,
            String newSyncFlag, String newVersion, String newToken, byte[] newPayload) {
        storeName = rmsName ;
        url       = newUrl  ;
        userId    = newUserName    ;
        password  = newPassword;
        syncFlag  = newSyncFlag  ;
        version   = newVersion   ;
        token     = newToken     ;
        payload   = newPayload   ;
    }
    
    public final void run() {
        // A sync flag of "0" skips saving entirely. error stays null, so getError reports success.
        if ("0".equals(syncFlag)) {
            return  ;
        }
        
        RecordStore store = null;
        try {
            // The store is created if it does not exist.
            store = RecordStore.openRecordStore(storeName, true);
            
            Thread.yield();
            // Fields go to fixed record ids 1 to 7, and readers must use the same numbering.
            StorageUtil.writeField(store, 1, url       );
            StorageUtil.writeField(store, 2, userId    );
            StorageUtil.writeField(store, 3, password  );
            StorageUtil.writeField(store, 4, syncFlag  );
            StorageUtil.writeField(store, 5, version   );
            StorageUtil.writeField(store, 6, token     );
            
            Thread.yield();
            StorageUtil.writeField(store, 7, payload   );
            // Drops the payload reference once written.
            payload = null;
        } catch (Exception e) {
            // Failures are kept for getError instead of thrown. The store is closed in finally
            // either way.
            error = e;
        } finally {
            ErrorHandler.closeStore(store);
        }
    }
    
    /**
     * If an exception was thrown during the Record Store operation, that
     * exception is returned by this method.
     * 
     * @return <code>null</code>, if thread has not yet run, or the operation
     *         completed successfully; otherwise an <code>Exception</code> that was
     *         thrown by the Record Store operation.
     */
    public final Exception getError() {
        return  error;
    }
}
