/*
 * Host names, without a scheme, of the two iface services.
 */
package org.velreren.context.constants;

public class URLConstants {

    public static String getIfaceHost() {
        return "iface.videoportal.example";
    }

    public static String getIface2Host() {
        return "iface2.videoportal.example";
    }
}
