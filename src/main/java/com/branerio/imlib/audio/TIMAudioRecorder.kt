package com.branerio.imlib.audio

/**
 * Registered with IMHelp at start as the recorder of the chat screen's voice messages.
 */
class TIMAudioRecorder
