/*
 * Stand-in for RxHttp's body-less request (rxhttp.wrapper.param.RxHttpNoBodyParam), written for this app.
 * A plain GET of the given url, run by RxHttp.asClass. No query/header builder methods.
 */
package rxhttp.wrapper.param;

public class RxHttpNoBodyParam extends RxHttp {

    RxHttpNoBodyParam(String url) {
        super("GET", url);
    }
}
