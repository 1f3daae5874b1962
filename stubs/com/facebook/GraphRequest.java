// Stand-in for the Facebook SDK (com.facebook.GraphRequest): only its Callback type, which
// AppEventsLogger.updateUserProperties takes.
package com.facebook;

public class GraphRequest {
    public interface Callback {
    }
}
