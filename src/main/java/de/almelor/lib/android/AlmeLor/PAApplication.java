/*
 * Application subclass that adds no behaviour of its own to Application.
 */
package de.almelor.lib.android.AlmeLor;

import android.app.Application;

public class PAApplication extends Application {
}
