import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Record Store access for the saved account: field n of the account is record n.
 */
final class StorageUtil {

    /** Name of the Record Store that RecordSaveThread writes the account to. */
    static final String STORE_NAME = "account";

    /**
     * Write a text field.
     */
    static void writeField(RecordStore store, int field, String value) throws RecordStoreException {
        // getBytes uses the platform's default encoding, and readField decodes with the same
        // default.
        writeField(store, field, value == null ? null : value.getBytes());
    }

    /**
     * Write field n as record n: added when the store has no record n yet, else set; null is written empty.
     */
    static void writeField(RecordStore store, int field, byte[] value) throws RecordStoreException {
        if (value == null)
            value = new byte[0];
        // Record IDs start at 1 and are handed out in order, so a next ID of 3 or less means
        // record 3 does not exist yet. addRecord takes the next ID, not field, so fields must be
        // written in order without gaps. A deleted record n makes setRecord throw
        // InvalidRecordIDException.
        if (store.getNextRecordID() <= field)
            store.addRecord(value, 0, value.length);
        else
            store.setRecord(field, value, 0, value.length);
    }

    /**
     * Load the saved account.
     * 
     * @return user name, password and url, or null when nothing is saved
     */
    static String[] loadAccount() {
        RecordStore store = null;
        try {
            // With false the store is never created, so a missing store throws and null is
            // returned.
            store = RecordStore.openRecordStore(STORE_NAME, false);
            // A missing record also throws, so a partly written account reads as null.
            return new String[] { readField(store, 2), readField(store, 3), readField(store, 1) };
        } catch (Exception e) {
            return null;
        } finally {
            ErrorHandler.closeStore(store);
        }
    }

    /**
     * Read a text field; an empty record reads as null.
     */
    private static String readField(RecordStore store, int field) throws RecordStoreException {
        byte[] data = store.getRecord(field);
        return data == null ? null : new String(data);
    }
}
