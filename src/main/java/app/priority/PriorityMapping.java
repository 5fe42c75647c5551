/*
 * Maps datatransport Priority values to stable integer codes and back, with both tables filled
 * once in the static initializer. Only DEFAULT, VERY_LOW and HIGHEST have codes, and either lookup
 * throws for anything else.
 */
package app.priority;

import com.google.android.datatransport.Priority;

import app.text.StringFormatter;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Iterator;

public abstract class PriorityMapping
{
    public static final HashMap PRIORITY_CODES;
    public static final SparseArray PRIORITIES_BY_CODE = new SparseArray();

    static
    {
        PRIORITY_CODES = new HashMap();
        PRIORITY_CODES.put(Priority.DEFAULT, Integer.valueOf(0));
        PRIORITY_CODES.put(Priority.VERY_LOW, Integer.valueOf(1));
        PRIORITY_CODES.put(Priority.HIGHEST, Integer.valueOf(2));
        // Reverse lookup from the numeric value back to the priority
        for(Iterator iterator = PRIORITY_CODES.keySet().iterator(); iterator.hasNext();)
        {
            Priority priority = (Priority)iterator.next();
            // Each code is unique, so the reverse table gets one entry per priority regardless of
            // HashMap iteration order; SparseArray.append still handles keys that arrive out of
            // order.
            PRIORITIES_BY_CODE.append(((Integer)PRIORITY_CODES.get(priority)).intValue(), priority);
        }

    }

    public PriorityMapping()
    {
    }

    public static int toCode(Priority priority)
    {
        Integer code = (Integer)PRIORITY_CODES.get(priority);
        if(code != null)
        {
            return code.intValue();
        } else
        {
            // Reached only for a priority absent from the table, including null.
            throw new IllegalStateException((new StringBuilder("PriorityMapping is missing known Priority value ")).append(priority).toString());
        }
    }

    /**
     * Reverse of toCode(); an unmapped code throws instead of returning null.
     */
    public static Priority fromCode(int code)
    {
        Priority priority = (Priority)PRIORITIES_BY_CODE.get(code);
        if(priority != null)
        {
            return priority;
        } else
        {
            // For example, fromCode(5) throws IllegalArgumentException because only codes 0 to 2
            // are registered.
            throw new IllegalArgumentException(StringFormatter.concat(code, "Unknown Priority for value "));
        }
    }
}
