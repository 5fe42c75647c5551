package app.priority;

import com.google.android.datatransport.Priority;

import app.text.StringFormatter;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Two-way table between priority values and small integer codes; both directions throw on anything
 * not in the table, so a new priority must be added here.
 */
public abstract class PriorityMapping
{
    public static final HashMap b;
    public static final SparseArray a = new SparseArray();

    static
    {
        b = new HashMap();
        b.put(Priority.DEFAULT, Integer.valueOf(0));
        b.put(Priority.VERY_LOW, Integer.valueOf(1));
        b.put(Priority.HIGHEST, Integer.valueOf(2));
        // Reverse lookup from the numeric value back to the priority
        for(Iterator iterator = b.keySet().iterator(); iterator.hasNext();)
        {
            Priority priority = (Priority)iterator.next();
            // Codes 0, 1, 2 are unique, so each reverse entry appears once.
            a.append(((Integer)b.get(priority)).intValue(), priority);
        }

    }

    public PriorityMapping()
    {
    }

    public static int a(Priority priority)
    {
        Integer integer = (Integer)b.get(priority);
        if(integer != null)
        {
            return integer.intValue();
        } else
        {
            throw new IllegalStateException((new StringBuilder("PriorityMapping is missing known Priority value ")).append(priority).toString());
        }
    }

    /**
     * Reverse of a(); an unmapped code throws instead of returning null.
     */
    public static Priority b(int i)
    {
        Priority priority = (Priority)a.get(i);
        if(priority != null)
        {
            return priority;
        } else
        {
            throw new IllegalArgumentException(StringFormatter.concat(i, "Unknown Priority for value "));
        }
    }
}
