// Stand-in for Google Play services' sign-in button: a plain view container for layouts; the scopes do not change it.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.common.api.Scope;

public class SignInButton extends FrameLayout {
    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScopes(Scope[] scopes) {
    }
}
