package com.privetor.activity;

import com.ralrevel.toc.helper.BaseLoginTask;

/**
 * Keeps the result activity so this login task can reach it; isLogin adds no work.
 */
class AssessResultHelper extends BaseLoginTask{

    final NewAssessResultActivity activity;

    AssessResultHelper(NewAssessResultActivity activity){
        this.activity=activity;
    }


    @Override
    public void isLogin() {

    }
}
