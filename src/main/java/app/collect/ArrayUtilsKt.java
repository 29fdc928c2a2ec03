package app.collect;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public abstract class ArrayUtilsKt {
    public static List asList2(Object[] objArr) {
        Intrinsics.checkNotNullParameter(objArr, "<this>");
        // The list is fixed-size and backed by the array, so writes to one show in the other.
        List<Object> asList = Arrays.asList(objArr);
        Intrinsics.checkNotNullExpressionValue(asList, "asList(...)");
        return asList;
    }

    public static boolean containsChar(char[] cArr, char c) {
        int length = cArr.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                i = -1;
                break;
            } else if (c == cArr[i]) {
                break;
            } else {
                i++;
            }
        }
        // A linear scan. An empty array always gives false.
        return i >= 0;
    }

    public static void copyInto(Object[] objArr, Object[] destination, int destinationOffset, int startIndex, int endIndex) {
        Intrinsics.checkNotNullParameter(objArr, "<this>");
        Intrinsics.checkNotNullParameter(destination, "destination");
        // Copies endIndex - startIndex elements. For example, start 2, end 5 and offset 0 fill
        // destination[0..2]. Out-of-range indices throw.
        System.arraycopy(objArr, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    public static String joinBytes(byte[] bArr, Function1 transform) throws IOException {
        StringBuilder sb = new StringBuilder();
        ((Appendable) sb).append((CharSequence) "");
        // Prefix, separator and suffix are all empty, so the result is the transformed bytes
        // joined directly. For example, a hex transform turns {10, -1} into "0aff", and an empty
        // array gives "".
        int count = 0;
        for (byte b : bArr) {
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
