/*
 * Empty FileProvider subclass that inherits all of its behaviour unchanged.
 */
package com.zaltavio.real;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
