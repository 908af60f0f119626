/*
 * Holds the presenter's view, which setView attaches and detachView clears, and derives a Context
 * from whatever kind of view is attached.
 */
package com.brinotia.deercommon.basemvp;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.kevin.core.app.KlCore;

public class BasePresenter<V extends IBaseView>{
    public V view;

    public void setView(V view) {
        this.view = view;
    }

    /**
     * An Activity is its own Context, and a Fragment gives its host's context, which is null if
     * the Fragment is detached. Any other view, including null, falls back to KlCore.getContext().
     */
    public Context getContext2(){
        if(view instanceof Activity){
            return (Activity)view;
        }else if(view instanceof Fragment){
            return ((Fragment)view).getContext();
        }else{
            return KlCore.getContext();
        }
    }

    public boolean isViewAttached() {
        return view != null;
    }

    public void detachView() {
        view = null;
    }
}
