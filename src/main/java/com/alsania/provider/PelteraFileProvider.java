/*
 * Extends the AndroidX FileProvider without adding or overriding any behavior.
 */
package com.alsania.provider;

import androidx.core.content.FileProvider;

public class PelteraFileProvider extends FileProvider {
}
