/*
 * Stand-in for RxHttp's form POST request (rxhttp.wrapper.param.RxHttpFormParam), written for this app.
 * add(key, value) appends a form field (value turned into text with String.valueOf); the request itself
 * is run by RxHttp.asClass. No file parts, headers or other builder options.
 */
package rxhttp.wrapper.param;

import java.util.Objects;

public class RxHttpFormParam extends RxHttp {

    RxHttpFormParam(String url) {
        super("POST", url);
    }

    public RxHttpFormParam add(String key, Object value) {
        fields.add(new String[]{Objects.requireNonNull(key, "key == null"), String.valueOf(value)});
        return this;
    }
}
