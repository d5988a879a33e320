package com.privetor.data.keepValue;

import java.util.HashMap;

/**
 * The keep-value report data ("keep_value" start answer). It is handed whole, as JSON, to the
 * report page, so every key the server sends is kept.
 */
public class KeepValueStartBean extends HashMap<String, Object> {
}
