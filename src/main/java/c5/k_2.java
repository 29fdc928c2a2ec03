package c5;

import d5.c_2;

import java.util.Collections;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class k_2 {
    /**
     * Mutates the argument first. When its b is zero or less, the shared c_2.d is returned instead
     * of the argument.
     */
    public static c_2 a(c_2 referralRuleList) {
        referralRuleList.g();
        referralRuleList.c = true;
        if (referralRuleList.b <= 0) {
            return c_2.d;
        }
        return referralRuleList;
    }

    public static int b(List list) {
        // For an empty list this returns -1, so callers must check for a negative index before
        // using it.
        Intrinsics.checkNotNullParameter(list, "<this>");
        return list.size() - 1;
    }

    public static List c(Object obj) {
        List singletonList = Collections.singletonList(obj);
        Intrinsics.checkNotNullExpressionValue(singletonList, "singletonList(...)");
        return singletonList;
    }

    public static List d(Object... objArr) {
        // With no arguments, the shared r_2.a is returned rather than a new list.
        if (objArr.length <= 0) {
            return CollectionsKt.emptyList();
        }
        return ArraysKt.asList(objArr);
    }
}
