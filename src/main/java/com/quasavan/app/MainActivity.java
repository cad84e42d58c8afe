/*
 * Android entry activity; all behaviour comes from Capacitor's BridgeActivity.
 */
package com.quasavan.app;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {}
