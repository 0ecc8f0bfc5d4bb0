// Stand-in for the Getui push SDK: the result of a push command. The app reads none of its fields.
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTCmdMessage implements Serializable {
}
