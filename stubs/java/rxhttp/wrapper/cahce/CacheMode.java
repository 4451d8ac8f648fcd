/*
 * Stand-in for RxHttp's cache mode enum (the real package is spelled "cahce"), written for this app.
 * Only the one mode the app uses: answer from the network, fall back to the stored body when the
 * network request fails.
 */
package rxhttp.wrapper.cahce;

public enum CacheMode {
    REQUEST_NETWORK_FAILED_READ_CACHE
}
