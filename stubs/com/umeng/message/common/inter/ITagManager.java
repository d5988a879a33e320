// Stand-in for Umeng push (the served jars fail the JVM verifier here): the result that
// TagManager's add and delete calls report.
package com.umeng.message.common.inter;

public interface ITagManager {
    class Result {
        public final String status;

        public Result(String status) {
            this.status = status;
        }
    }
}
