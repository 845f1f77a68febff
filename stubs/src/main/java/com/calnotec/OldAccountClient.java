package com.calnotec;

import android.content.Context;

/** Stand-in (account SDK): the client of the old account API, holding the context it asks with. */
public class OldAccountClient {
    public final Context context;

    public OldAccountClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
