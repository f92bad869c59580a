package com.belritix.core;

import android.app.Application;

/**
 * The application base that BaseApplication extends. Its callers use nothing beyond Application.
 */
public class CommonApplication extends Application {
}
