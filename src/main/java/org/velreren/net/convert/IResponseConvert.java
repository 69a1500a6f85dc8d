/*
 * Turns the raw response bytes and their encoding into a result of type T.
 */
package org.velreren.net.convert;

public interface IResponseConvert<T> {

    T convert(byte[] data, String encoding);
}
