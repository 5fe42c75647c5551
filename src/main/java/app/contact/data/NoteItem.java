/*
 * A note row shown with its raw value and a fixed localized label, loaded from the app resources
 * on the first getLabel call and then cached; comparisons are inherited from ContactItem.
 */
package app.contact.data;

import android.database.Cursor;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;

public final class NoteItem extends ContactItem
{
    public String cachedLabel;

    public NoteItem(Cursor cursor)
    {
        super(cursor);
        cachedLabel = "UNINIT";
    }

    public final CharSequence getLabel()
    {
        if(cachedLabel == "UNINIT")
            cachedLabel = MyApp.instance.getString(R.string.data_kind_note);
        return cachedLabel;
    }

    public final String getMimeType()
    {
        return "vnd.android.cursor.item/note";
    }
}
