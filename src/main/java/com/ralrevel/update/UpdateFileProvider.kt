/*
 * Empty FileProvider subclass that gives this module its own provider class.
 */
package com.ralrevel.update

import androidx.core.content.FileProvider

class UpdateFileProvider : FileProvider()
