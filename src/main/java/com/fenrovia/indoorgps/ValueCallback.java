/*
 * Single-method callback interface that receives one int value.
 */
package com.fenrovia.indoorgps;

abstract interface ValueCallback {
  abstract void accept(int value);
}
