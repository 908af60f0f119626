// Stand-in for AndroidAutoSize's me.jessyan.autosize.internal.CancelAdapt: the marker an Activity
// carries to keep its original density.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
