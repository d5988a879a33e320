/*
 * Gson TypeToken subclass whose type argument is AccurateCheckInfo; it keeps the
 * AccurateAssessFragment passed to its constructor in a final field.
 */
package com.privetor.fragment.accuratedingjia;

import com.privetor.data.AccurateCheckInfo;
import com.google.gson.reflect.TypeToken;

class AccurateCheckInfoTypeToken extends TypeToken<AccurateCheckInfo> {
    final AccurateAssessFragment fragment;

    AccurateCheckInfoTypeToken(AccurateAssessFragment fragment) {
        super();
        this.fragment = fragment;
    }

}
