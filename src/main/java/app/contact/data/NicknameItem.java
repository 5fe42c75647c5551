package app.contact.data;

import android.database.Cursor;

import zendevex.zendevex.MyApp;

/**
 * Nickname row whose label is a fixed app string, loaded on first use.
 */
public final class NicknameItem extends ContactItem
{

    public String cachedTitle;



    public NicknameItem(Cursor cursor)
    {
        super(cursor);
        cachedTitle = "UNINIT";
    }

    public final CharSequence getLabel()
    {
        if(cachedTitle == "UNINIT")
            cachedTitle = MyApp.instance.getString(0x7f110033);
        return cachedTitle;
    }

    public final String getMimeType()
    {
        return "vnd.android.cursor.item/nickname";
    }
}
