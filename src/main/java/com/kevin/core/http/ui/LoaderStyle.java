/*
 * Loading indicator styles; only one style is defined here.
 */
package com.kevin.core.http.ui;

public enum LoaderStyle {
    BallClipRotatePulseIndicator
}
