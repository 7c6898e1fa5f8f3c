// Stand-in for com.lzy.okgo.OkGo (com.lzy.net:okgo), which no registry serves: only
// getInstance().init(Application); the code makes its requests with OkHttp directly.
package com.lzy.okgo;

import android.app.Application;

public final class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public OkGo init(Application app) {
        // Sets nothing up here; OkGo's init prepares its HTTP client for the app.
        return this;
    }
}
