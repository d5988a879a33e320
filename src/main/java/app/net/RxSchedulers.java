package app.net;

import k.p.e.a;
import k.x.c_2;

public class RxSchedulers {


    /**
     * Input and output share T, so applying this leaves the element type unchanged.
     */
    public static <T> k.g_2.c_2<T, T> rxSchedulers() {
        return observable -> observable.u5(c_2.e())
                .I6(c_2.e())
                .G3(a.c());
    }

}
