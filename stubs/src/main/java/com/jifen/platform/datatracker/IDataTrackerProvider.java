// Stand-in for the private SDK com.jifen.platform.datatracker (event tracker): what the app
// supplies to the tracker (user, clock, addresses, ids and an HTTP transport), named as the app
// implements it.
package com.jifen.platform.datatracker;

import java.util.Map;

public interface IDataTrackerProvider {
    long a();

    void a(String url, Map<String, String> headers, String body, HttpRequestCallback callback);

    String b();

    boolean c();

    IStrategy d();

    String e();

    String f();

    String g();

    String h();

    String i();

    String j();

    String k();

    String l();
}
