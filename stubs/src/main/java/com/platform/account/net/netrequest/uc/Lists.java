package com.platform.account.net.netrequest.uc;

import java.util.Collection;

/** Stand-in (account SDK network layer): list checks. */
final class Lists {
    private Lists() {
    }

    static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
