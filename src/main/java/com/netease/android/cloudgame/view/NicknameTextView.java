/*
 * Shows a contact's nickname in a text view, coloured per contact and a caller-given type. Both
 * bind methods register this view with the account service's ContactApi, along with an updater
 * that is always enabled. Each non-null Contact that updater receives goes to setContact, which
 * sets the text and colour. The remote variant uses bindContactLabel and the cached one uses
 * bindContactStatus, and the view keeps no contact state of its own.
 */
package com.netease.android.cloudgame.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.netease.android.cloudgame.db.model.Contact;

import java.util.LinkedHashMap;

import app.contract.ContactApi;
import app.contract.ViewStateUpdater;

import app.res2.ServiceLocator;

public final class NicknameTextView extends AppCompatTextView {

    public NicknameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new LinkedHashMap<>();
    }

    /**
     * A null userId returns before any binding, so the current text stays. The type is captured
     * and passed unchanged to setContact on every update.
     */
    public final void bindNicknameRemote(String userId, int type) {
        if (userId == null) {
            return;
        }
        ServiceLocator.getService("account", ContactApi.class).bindContactLabel(userId, NicknameTextView.this, true,
                new ViewStateUpdater<Contact>() {
                    @Override
                    public boolean isEnabled() {
                        return true;
                    }

                    @Override
                    public void onUpdate(boolean delayed, Contact o) {
                        // Null updates are ignored, so the last nickname shown remains.
                        if (o != null) {
                            setContact(o, type);
                        }
                    }
                });
    }

    public final void bindNicknameCached(String userId, int type) {
        if (userId == null) {
            return;
        }
        ServiceLocator.getService("account", ContactApi.class).bindContactStatus(userId, NicknameTextView.this, true,
                new ViewStateUpdater<Contact>() {
                    @Override
                    public boolean isEnabled() {
                        return true;
                    }

                    @Override
                    public void onUpdate(boolean delayed, Contact o) {
                        if (o != null) {
                            setContact(o, type);
                        }
                    }
                });
    }

    /**
     * The contact must be non-null. The colour comes from Contact.Companion.pickColor for the
     * given type.
     */
    public final void setContact(Contact contact, int type) {
        setText(contact.getNickName());
        setTextColor(Contact.Companion.pickColor(contact, type));
    }
}
