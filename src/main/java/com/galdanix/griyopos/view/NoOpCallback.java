/*
 * Empty marker type that satisfies the javax.security Callback interface without adding any
 * members.
 */
package com.galdanix.griyopos.view;

import javax.security.auth.callback.Callback;

class NoOpCallback implements Callback {
}
