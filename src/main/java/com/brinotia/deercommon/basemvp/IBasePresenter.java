/*
 * Declares no methods; it is an empty type for presenters to implement.
 */
package com.brinotia.deercommon.basemvp;

public interface IBasePresenter {
}
