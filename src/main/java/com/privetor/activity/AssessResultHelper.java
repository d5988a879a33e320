/*
 * Login callback holding the NewAssessResultActivity it was built for; its isLogin override has an
 * empty body.
 */
package com.privetor.activity;

import com.ralrevel.toc.helper.LoginCallback;

class AssessResultHelper extends LoginCallback{

    final NewAssessResultActivity activity;

    AssessResultHelper(NewAssessResultActivity activity){
        this.activity=activity;
    }


    @Override
    public void isLogin() {

    }
}
