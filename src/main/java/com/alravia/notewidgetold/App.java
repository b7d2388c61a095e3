/*
 * Application subclass adding nothing beyond the inherited BaseApplication behaviour.
 */
package com.alravia.notewidgetold;

import app.base.BaseApplication;

public class App extends BaseApplication {
}
