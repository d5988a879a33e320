package com.branerio.imlib

/**
 * Registered with IMHelp at start; the chat screen asks it for the views of IM message kinds.
 */
class TIMViewFactory
