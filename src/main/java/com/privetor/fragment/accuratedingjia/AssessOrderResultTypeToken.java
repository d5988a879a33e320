/*
 * Gson TypeToken subclass whose type argument is AccuAssessCreateOrderResultBean; it keeps the
 * AccurateAssessFragment passed to its constructor in a final field.
 */
package com.privetor.fragment.accuratedingjia;

import com.privetor.data.AccuAssessCreateOrderResultBean;
import com.google.gson.reflect.TypeToken;

class AssessOrderResultTypeToken extends TypeToken<AccuAssessCreateOrderResultBean> {
    final AccurateAssessFragment fragment;

    AssessOrderResultTypeToken(AccurateAssessFragment fragment) {
        super();
        this.fragment = fragment;
    }

}
