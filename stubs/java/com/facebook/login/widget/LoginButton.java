// Stand-in for the Facebook SDK's LoginButton: a button whose click signs in with its permissions through LoginManager.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.login.LoginManager;

import java.util.Collections;
import java.util.List;

/**
 * Unlike the SDK class, this stub does not read its permissions from layout attributes; only
 * setPermissions sets them.
 */
public class LoginButton extends Button {
    private List<String> permissions = Collections.emptyList();

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    @Override
    public boolean performClick() {
        Context context = getContext();
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        LoginManager.getInstance().logInWithReadPermissions((Activity) context, permissions);
        return super.performClick();
    }
}
