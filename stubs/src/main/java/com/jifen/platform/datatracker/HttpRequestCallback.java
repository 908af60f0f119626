// Stand-in for the private SDK com.jifen.platform.datatracker (event tracker): the answer to one
// upload the provider made, named as the app calls it.
package com.jifen.platform.datatracker;

public interface HttpRequestCallback {
    void a(String response, Object extra);
}
