/*
 * Declares a FileProvider subclass that adds no behaviour of its own to the inherited provider.
 */
package com.selvinex.dq;

import androidx.core.content.FileProvider;

public class ApkFileProvider extends FileProvider {

}
