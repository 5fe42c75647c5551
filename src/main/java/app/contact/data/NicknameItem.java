/*
 * A nickname row whose value is shown as is, with a fixed localized label read once from the app
 * resources and cached; comparisons come from ContactItem.
 */
package app.contact.data;

import android.database.Cursor;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;

public final class NicknameItem extends ContactItem
{

    public String cachedLabel;



    public NicknameItem(Cursor cursor)
    {
        super(cursor);
        cachedLabel = "UNINIT";
    }

    public final CharSequence getLabel()
    {
        if(cachedLabel == "UNINIT")
            cachedLabel = MyApp.instance.getString(R.string.data_kind_nickname);
        return cachedLabel;
    }

    public final String getMimeType()
    {
        return "vnd.android.cursor.item/nickname";
    }
}
