/*
 * Stand-in for Facebook's CallbackManager: the stand-in LoginButton answers its callback at the
 * tap, so no activity result is ever for it.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false here; the real manager hands a login result to the registered
                    // callback and reports whether it did.
                    return false;
                }
            };
        }
    }
}
