// Stand-in for the private SDK com.jifen.platform.datatracker (event tracker): the batching
// settings a provider supplies, named as the app calls them.
package com.jifen.platform.datatracker;

public interface IStrategy {
    long a();

    int b();

    int c();
}
