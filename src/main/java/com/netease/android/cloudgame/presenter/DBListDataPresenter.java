/*
 * Marks a list data presenter that also takes database callbacks.
 */
package com.netease.android.cloudgame.presenter;

import database.DatabaseCallback;

public abstract class DBListDataPresenter<T> extends AbstractListDataPresenter<T> implements DatabaseCallback {
}
