package c5;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import kotlin.jvm.internal.Intrinsics;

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

    public static Map c(Pair... accountEntryArr) {
        // No entries returns the shared s_2.a. Otherwise a duplicate key keeps its first position
        // but takes the later value.
        if (accountEntryArr.length <= 0) {
            return MapsKt.emptyMap();
        }
        LinkedHashMap linkedHashMap = new LinkedHashMap(b(accountEntryArr.length));
        for (Pair accountEntry : accountEntryArr) {
            linkedHashMap.put(accountEntry.getFirst(), accountEntry.getSecond());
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
                    Pair entry = (Pair) obj;
                    linkedHashMap.put(entry.getFirst(), entry.getSecond());
                }
                return linkedHashMap;
            }
            // A single entry gives an immutable singleton map, and no entries gives the shared
            // s_2.a. Callers must not write to either.
            Pair accountEntry = (Pair) arrayList.get(0);
            Intrinsics.checkNotNullParameter(accountEntry, "pair");
            Map singletonMap = Collections.singletonMap(accountEntry.getFirst(), accountEntry.getSecond());
            Intrinsics.checkNotNullExpressionValue(singletonMap, "singletonMap(...)");
            return singletonMap;
        }
        return MapsKt.emptyMap();
    }
}
