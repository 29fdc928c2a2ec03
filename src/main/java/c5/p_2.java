package c5;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

public abstract class p_2 {
    /**
     * Removes in place every element for which the listener returns TRUE and keeps the order of
     * the rest. Kept elements are packed to the front, then the tail is cut.
     */
    public static void f(ArrayList arrayList, Function1 chipSelectionListener) {
        int lastIndex;
        int lastIndex2 = k_2.b(arrayList);
        int i = 0;
        if (lastIndex2 >= 0) {
            int i2 = 0;
            int i3 = 0;
            while (true) {
                Object obj = arrayList.get(i2);
                boolean booleanValue = ((Boolean) chipSelectionListener.invoke(obj)).booleanValue();
                if (!booleanValue) {
                    // Skips the write while nothing has been dropped yet.
                    if (i3 != i2) {
                        arrayList.set(i3, obj);
                    }
                    i3++;
                }
                if (i2 == lastIndex2) {
                    i = i3;
                    break;
                }
                i2++;
            }
        }
        // Removes from the end back to i so no element shifts. For example [a,b,c,d] dropping b
        // packs to [a,c,d,d], and then index 3 is removed.
        if (i < arrayList.size() && i <= (lastIndex = k_2.b(arrayList))) {
            while (true) {
                arrayList.remove(lastIndex);
                if (lastIndex == i) {
                    return;
                } else {
                    lastIndex--;
                }
            }
        }
    }
}
