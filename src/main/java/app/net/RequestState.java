/*
 * A plain holder for a request tag, empty by default, and a cache flag.
 */
package app.net;

class RequestState {

    String tag = "";
    boolean cacheEnabled;
}
