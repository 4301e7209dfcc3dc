package ru.yandex.searchlib;

import android.app.Activity;

/**
 * The search screen as the items and providers see it: it draws them and opens their intents.
 */
public abstract class BaseSearchActivity extends Activity {
}
