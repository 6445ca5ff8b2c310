package com.ibm.utilities.streams.data;

import java.io.Closeable;
import java.io.DataInput;

/**
 * A data input that supports the {@link Closeable} interface.
 * 
 * A data input stream lets an application read primitive Java data types from
 * an underlying input stream in a machine-independent way. An application uses
 * a data output stream to write data that can later be read by a data input
 * stream.
 * <p>
 * Data input streams and data output streams represent Unicode strings in a
 * format that is a slight modification of UTF-8. Strings are prefixed with an
 * unsigned two-byte integer (written in a big-endian format) in which the value
 * gives the length of the UTF-8 bytes that follow in the underlying byte array.
 * This value does not count the two-byte prefix value.
 * <p>
 * <table summary="Character coding">
 * <tr>
 * <td>Character</td>
 * <td>Coding</td>
 * </tr>
 * <tr>
 * <td>\u0001</td>
 * <td>0x01</td>
 * </tr>
 * <tr>
 * <td>\u0080</td>
 * <td>0xC2 0x80</td>
 * </tr>
 * <tr>
 * <td>\uF080</td>
 * <td>0xEF 0x82 0x80</td>
 * </tr>
 * </table>
 */
public interface CloseableDataInput extends DataInput, Closeable {

}
