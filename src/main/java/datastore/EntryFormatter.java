package datastore;

import java.util.Map;

import u2.l_2;

public final class EntryFormatter extends v2.h_2 implements l_2 {
    public static final EntryFormatter DEFAULT = new EntryFormatter(1);

    @Override
    public final Object i(Object input) {
        Map.Entry typedEntry = (Map.Entry) input;
        return "  " + ((PreferenceKey) typedEntry.getKey()).name + " = " + typedEntry.getValue();
    }

    public EntryFormatter(int arity) {
        super(arity);
    }
}
