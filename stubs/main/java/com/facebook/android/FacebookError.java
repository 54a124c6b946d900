// Stand-in for the outside Facebook SDK, not rebuilt.
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
