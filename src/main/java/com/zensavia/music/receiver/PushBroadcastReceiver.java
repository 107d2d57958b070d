/*
 * Declares a class with no fields or methods.
 */
package com.zensavia.music.receiver;

public class PushBroadcastReceiver {
}
