/*
 * Subclasses FileProvider unchanged, so it can be declared as its own provider.
 */
package com.tmall.campus.ui

import androidx.core.content.FileProvider

class ShareFileProvider : FileProvider()
