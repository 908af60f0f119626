// Stand-in for the private SDK com.jifen.platform.datatracker.DataTracker (event tracker), named
// as the app calls it. Nothing is collected or sent: requests are built and dropped.
package com.jifen.platform.datatracker;

import android.content.Context;

import java.util.Map;

public class DataTracker {

    public static void a(Context context, IDataTrackerProvider provider) {
    }

    public static InnoDataTrackerRequest i() {
        return new InnoDataTrackerRequest();
    }

    public static class InnoDataTrackerRequest {
        public InnoDataTrackerRequest a(String value) {
            return this;
        }

        public InnoDataTrackerRequest a(Map<String, Object> params) {
            return this;
        }

        public InnoDataTrackerRequest b() {
            return this;
        }

        public InnoDataTrackerRequest b(String value) {
            return this;
        }

        public InnoDataTrackerRequest c() {
            return this;
        }

        public InnoDataTrackerRequest c(String value) {
            return this;
        }

        public InnoDataTrackerRequest d(String value) {
            return this;
        }

        public InnoDataTrackerRequest e(String value) {
            return this;
        }

        public InnoDataTrackerRequest f(String value) {
            return this;
        }

        /** Sends the request: the stand-in drops it. */
        public void d() {
        }
    }
}
