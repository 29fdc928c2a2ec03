package c5;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import b5.a_2;

import n5.f;

public abstract class u_2 {
    /**
     * Tells a key mapped to null apart from a missing key. Only the missing key throws.
     */
    public static Object a(LinkedHashMap linkedHashMap, String str) {
        Object obj = linkedHashMap.get(str);
        if (obj == null && !linkedHashMap.containsKey(str)) {
            throw new NoSuchElementException("Key " + str + " is missing in the map.");
        }
        return obj;
    }

    /**
     * Capacity for a given number of entries at a load factor of 0.75. For example, 12 becomes
     * 12/0.75+1 = 17, so the map never resizes.
     */
    public static int b(int i) {
        // A negative count is passed through unchanged, and the LinkedHashMap constructor rejects
        // a negative capacity.
        if (i < 0) {
            return i;
        }
        if (i < 3) {
            return i + 1;
        }
        // At 2^30 entries or more, the division would overflow int, so the maximum is used.
        if (i < 1073741824) {
            return (int) ((i / 0.75f) + 1.0f);
        }
        return Integer.MAX_VALUE;
    }

    public static Map c(a_2... accountEntryArr) {
        // No entries returns the shared s_2.a. Otherwise a duplicate key keeps its first position
        // but takes the later value.
        if (accountEntryArr.length <= 0) {
            return s_2.a;
        }
        LinkedHashMap linkedHashMap = new LinkedHashMap(b(accountEntryArr.length));
        for (a_2 accountEntry : accountEntryArr) {
            linkedHashMap.put(accountEntry.a, accountEntry.b);
        }
        return linkedHashMap;
    }

    public static Map d(ArrayList arrayList) {
        int size = arrayList.size();
        if (size != 0) {
            if (size != 1) {
                LinkedHashMap linkedHashMap = new LinkedHashMap(b(arrayList.size()));
                int size1 = arrayList.size();
                int i = 0;
                while (i < size1) {
                    Object obj = arrayList.get(i);
                    i++;
                    a_2 entry = (a_2) obj;
                    linkedHashMap.put(entry.a, entry.b);
                }
                return linkedHashMap;
            }
            // A single entry gives an immutable singleton map, and no entries gives the shared
            // s_2.a. Callers must not write to either.
            a_2 accountEntry = (a_2) arrayList.get(0);
            f.e(accountEntry, "pair");
            Map singletonMap = Collections.singletonMap(accountEntry.a, accountEntry.b);
            f.d(singletonMap, "singletonMap(...)");
            return singletonMap;
        }
        return s_2.a;
    }
}
