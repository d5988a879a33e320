package app.net;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxSchedulers {


    /**
     * Input and output share T, so applying this leaves the element type unchanged.
     */
    public static <T> rx.Observable.Transformer<T, T> rxSchedulers() {
        return observable -> observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** The observable with rxSchedulers() applied: work on io, results on the main thread. */
    public static <T> rx.Observable<T> apply(rx.Observable<T> observable) {
        return observable.compose(RxSchedulers.<T>rxSchedulers());
    }

}
