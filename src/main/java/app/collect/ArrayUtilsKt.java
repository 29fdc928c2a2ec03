/*
 * Static helpers for arrays: a list view over an object array, a linear search in a char array, a
 * range copy between object arrays, and a builder that turns each byte into text through a
 * caller-supplied function and appends the pieces in array order.
 */
package app.collect;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public abstract class ArrayUtilsKt {
    public static List asList2(Object[] array) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        // Arrays.asList returns a fixed-size view backed by the array, so set writes through to it
        // and add or remove throw.
        List<Object> asList = Arrays.asList(array);
        Intrinsics.checkNotNullExpressionValue(asList, "asList(...)");
        return asList;
    }

    public static boolean containsChar(char[] array, char value) {
        int length = array.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                // Index -1 marks no match, so an empty array or an absent char returns false.
                i = -1;
                break;
            } else if (value == array[i]) {
                break;
            } else {
                i++;
            }
        }
        return i >= 0;
    }

    public static void copyInto(Object[] array, Object[] destination, int destinationOffset, int startIndex, int endIndex) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        Intrinsics.checkNotNullParameter(destination, "destination");
        // endIndex is exclusive: startIndex 1 and endIndex 4 copy three elements into
        // destination[offset] through destination[offset + 2]; a bad range makes arraycopy throw.
        System.arraycopy(array, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    public static String joinBytes(byte[] bytes, Function1 transform) throws IOException {
        StringBuilder sb = new StringBuilder();
        ((Appendable) sb).append((CharSequence) "");
        int count = 0;
        for (byte b : bytes) {
            count++;
            if (count > 1) {
                ((Appendable) sb).append((CharSequence) "");
            }
            ((Appendable) sb).append((CharSequence) transform.invoke(Byte.valueOf(b)));
        }
        ((Appendable) sb).append((CharSequence) "");
        String result = sb.toString();
        Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
        return result;
    }
}
