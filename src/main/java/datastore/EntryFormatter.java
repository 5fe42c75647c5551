/*
 * Formats one preference map entry as an indented "name = value" line for
 * MutablePreferences.toString. DEFAULT is the shared single-argument instance.
 */
package datastore;

import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class EntryFormatter extends Lambda implements Function1 {
    public static final EntryFormatter DEFAULT = new EntryFormatter(1);

    @Override
    public final Object invoke(Object input) {
        Map.Entry entry = (Map.Entry) input;
        return "  " + ((PreferenceKey) entry.getKey()).name + " = " + entry.getValue();
    }

    public EntryFormatter(int arity) {
        super(arity);
    }
}
