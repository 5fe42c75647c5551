package app.contact.data;

import android.database.Cursor;

import zendevex.zendevex.MyApp;

/**
 * Note row whose label is a fixed app string, loaded on first use.
 */
public final class NoteItem extends ContactItem
{
    public String cachedText;

    public NoteItem(Cursor cursor)
    {
        super(cursor);
        cachedText = "UNINIT";
    }

    public final CharSequence getLabel()
    {
        if(cachedText == "UNINIT")
            cachedText = MyApp.instance.getString(0x7f110038);
        return cachedText;
    }

    public final String getMimeType()
    {
        return "vnd.android.cursor.item/note";
    }
}
