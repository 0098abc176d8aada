package android.support.v4.b;

/**
 * Stand-in for the support library's ArrayMap under its shrunk name: hands on to the served
 * android.support.v4.util.ArrayMap (com.android.support:collections).
 */
public class a<K, V> extends android.support.v4.util.ArrayMap<K, V> {
}
