package com.brinotia.deercommon.basemvp;

/**
 * The view side of a presenter: an Activity or Fragment, or what stands for one.
 */
public interface IBaseView {
}
