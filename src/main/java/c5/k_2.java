package c5;

import d5.c_2;

import java.util.Collections;
import java.util.List;

import n5.f;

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
        f.e(list, "<this>");
        return list.size() - 1;
    }

    public static List c(Object obj) {
        List singletonList = Collections.singletonList(obj);
        f.d(singletonList, "singletonList(...)");
        return singletonList;
    }

    public static List d(Object... objArr) {
        // With no arguments, the shared r_2.a is returned rather than a new list.
        if (objArr.length <= 0) {
            return r_2.a;
        }
        return i_2.b(objArr);
    }
}
