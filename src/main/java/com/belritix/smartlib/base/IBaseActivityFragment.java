/*
 * Contract for exposing the owning BaseApplication and an Android Context.
 */
package com.belritix.smartlib.base;

import android.content.Context;

public interface IBaseActivityFragment {
    BaseApplication getBaseApplication();
    Context getContext();
}
