// Stand-in for the Getui push SDK: a notification message shown by the push service. The app
// reads none of its fields; the stand-in push server sends only pass-through messages.
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTNotificationMessage implements Serializable {
}
