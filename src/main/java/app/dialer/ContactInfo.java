package app.dialer;

import android.net.Uri;
import android.provider.ContactsContract;

import java.util.Objects;

/**
 * A contact as shown in lists: ids, name, photo state, when it was read and the starred flag.
 */
public class ContactInfo implements DiffableItem {
    public final long id;
    public final String lookupKey;
    public final String displayName;
    /**
     * 0 without a photo, 1 with a photo, 2 with a full-size photo as well.
     */
    public final int photoState;
    public final long timestamp;
    public final int starred;

    public ContactInfo(long id, String lookupKey, String displayName, int photoState, long timestamp, int starred) {
        this.id = id;
        this.lookupKey = lookupKey;
        this.displayName = displayName;
        this.photoState = photoState;
        this.timestamp = timestamp;
        this.starred = starred;
    }

    /**
     * The letter of the list section this contact sorts under, as the fast-scroll index labels it:
     * the name's first letter in upper case, '#' when the name starts otherwise, 0 without a name.
     */
    public char sectionLetter() {
        String name = displayName;
        if (name == null || name.length() == 0) {
            return 0;
        }
        char first = name.charAt(0);
        // isLetter includes non-Latin letters: "émile" gives 'É', "+1 555" gives '#'.
        return Character.isLetter(first) ? Character.toUpperCase(first) : '#';
    }

    /** True when this stands for a stored contact, one with a lookup key. */
    public boolean hasRecord() {
        return lookupKey != null;
    }

    public boolean hasPhoto() {
        return photoState != 0;
    }

    /**
     * How an avatar loads the photo (ContactImageView): 2 when a full-size photo exists (a cached
     * photo smaller than the view is loaded again), else 1.
     */
    public int getScaleMode() {
        // Both 0 and 1 give mode 1.
        return photoState == 2 ? 2 : 1;
    }

    /** The contact's photo: the full-size one when there is one, else the thumbnail. */
    public Uri getPhotoUri() {
        Uri contactUri = ContactsContract.Contacts.getLookupUri(id, lookupKey);
        // DISPLAY_PHOTO is the full-size photo, CONTENT_DIRECTORY the thumbnail.
        return Uri.withAppendedPath(contactUri, photoState == 2
                ? ContactsContract.Contacts.Photo.DISPLAY_PHOTO
                : ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

    public CharSequence getTitle() {
        return displayName;
    }

    public boolean isStarred() {
        return starred != 0;
    }

    /** The same contents in a list's diff: the same name, photo state and starred flag. */
    @Override
    public boolean sameContentsAs(Object item) {
        // Timestamp and lookup key are left out, so a contact read again with a new timestamp
        // alone is not redrawn. An item of another class throws ClassCastException.
        ContactInfo other = (ContactInfo) item;
        return Objects.equals(displayName, other.displayName) && photoState == other.photoState && starred == other.starred;
    }

    /** The same item in a list's diff: the same id and lookup key. */
    @Override
    public boolean sameItemAs(Object item) {
        // A renamed contact stays the same item and is only rebound, since the name is a contents
        // change.
        ContactInfo other = (ContactInfo) item;
        return id == other.id && Objects.equals(lookupKey, other.lookupKey);
    }

    /** The contact's lookup URI (content://com.android.contacts/contacts/lookup/KEY/ID). */
    public Uri getLookupUri() {
        return ContactsContract.Contacts.getLookupUri(id, lookupKey);
    }
}
