package com.cyterex.clean;

import org.robolectric.RuntimeEnvironment;

final class RuntimeApp {
    private RuntimeApp() {
    }

    static ApplicationEx get() {
        return (ApplicationEx) RuntimeEnvironment.getApplication();
    }
}
