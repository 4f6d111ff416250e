package com.lansavio.push;

/**
 * Messages returned to an app that calls the SDK in a wrong state.
 */
class TestMessages {
    static String WRONG_OR_NUL_CONTEXT(String method) {
        return (method == null ? "" : method + ": ")
                + "the context is null or wrong; call Lansavio.sharedInstance().init(...) first.";
    }
}
