/*
 * Static helpers for moving bytes and characters between files, streams, readers, writers and
 * strings, for closing resources, and for building SAX and JAXP input and output objects. The copy
 * methods come in layers: the plain copyTo loops transfer data and close nothing, the File
 * overloads close what they open, and the copyToAndClose, copyToAndCloseIn and copyToAndCloseOut
 * variants also close caller-supplied streams on success and on failure. Closing goes through
 * finallyClose, which returns close failures instead of throwing them, so the first error is
 * rethrown and later ones are only logged. Overloads taking a Random vary the size of each read.
 */
package com.ibm.utilities.streams.util;

import com.ibm.utilities.streams.LeafOutputStream;
import com.ibm.utilities.streams.LeafWriter;
import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.ResettableWriter;
import com.ibm.utilities.streams.Streamable;
import com.ibm.utilities.streams.Writable;
import com.ibm.utilities.streams.charset.Charsets;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.ext.LexicalHandler;

public class Utils {

    public static final char BACKSLASH = '\\';
    /**
     * Default charset the one-argument getReader applies when the InputSource names no encoding.
     */
    private static final Charset DEFAULT_CHARSET = Charsets.UTF8;
    private static final String LOG_CLASS = Utils.class.getName();
    /**
     * Level at which assertParentDirectory traces entry and exit; it is checked once per call, so
     * the trace calls are skipped when that level is off.
     */
    private static final Level LOG_LEVEL = Level.FINER;
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);
    /**
     * Zero count returned by the copy methods when nothing is written, and the starting total for
     * the copy loops.
     */
    private static final long NOTHING = 0L;
    private static final String PROPERTY_TEMP_DIR = "java.io.tmpdir";
    public static final char SLASH = '/';

    /**
     * Returns true for a bare name like "out.txt", whose parent is the current directory, and
     * false when mkdirs fails. The copy methods then write nothing and return NOTHING.
     */
    private static final boolean assertParentDirectory(File aFile) {
	assert aFile != null;
	boolean isLoggable = LOGGER.isLoggable(LOG_LEVEL);
	if (isLoggable) {
	    LOGGER.entering(LOG_CLASS, "assertParentDirectory(aFile)", aFile);
	}
	File parent = aFile.getParentFile();
	// Short-circuit order means mkdirs runs only when the parent is missing, and mkdirs also
	// creates any missing ancestors.
	boolean result = parent == null || parent.exists() || parent.mkdirs();
	if (isLoggable) {
	    LOGGER.exiting(LOG_CLASS, "assertParentDirectory(aFile)", result);
	}
	return result;
    }

    /**
     * Closes every argument even if earlier ones fail, skipping nulls, then throws the first close
     * failure and records the rest at FINER through throwException.
     */
    public static final void close(Closeable... closeables) throws IOException {
	List<IOException> ex = finallyClose(closeables);
	throwException(ex);
    }

    /**
     * Two-argument form: both are closed in order, and the first failure is thrown.
     */
    public static final void close(Closeable closeable1, Closeable closeable2)
	    throws IOException {
	List<IOException> ex = finallyClose(closeable1, closeable2);
	throwException(ex);
    }

    /**
     * Closes a possibly null resource and always returns null, so a caller can write x = close(x)
     * to clear its reference in one statement; unlike finallyClose, a close failure propagates.
     */
    public static final <T extends Closeable> T close(T closeable)
	    throws IOException {
	if (closeable != null) {
	    closeable.close();
	}
	return null;
    }

    public static final long copyTo(File destination, File source, byte[] buffer)
	    throws IOException {
	assert destination != null;
	assert source != null;
	assert buffer != null;
	// The source is opened before the destination file is created or truncated.
	// copyToAndClose closes both streams.
	return copyToAndClose(destination, new FileInputStream(source), buffer);
    }

    /**
     * Character version: the FileReader uses the platform default encoding, and copyToAndClose
     * closes both the reader and the writer.
     */
    public static final long copyTo(File destination, File source, char[] buffer)
	    throws IOException {
	assert destination != null;
	assert source != null;
	assert buffer != null;
	return copyToAndClose(destination, new FileReader(source), buffer);
    }

    /**
     * Leaves source open. Only the FileOutputStream opened here is closed, even when the copy
     * throws, and an existing destination file is truncated.
     */
    public static final long copyTo(File destination, InputStream source,
	    byte[] buffer) throws IOException {
	assert destination != null;
	assert source != null;
	assert buffer != null;
	if (assertParentDirectory(destination)) {
	    FileOutputStream out = new FileOutputStream(destination);
	    try {
		return copyTo(out, source, buffer);
	    } finally {
		out.close();
	    }
	}
	return NOTHING;
    }

    /**
     * Reader version of the stream method: source stays open, the FileWriter uses the platform
     * default encoding, and the finally block closes it.
     */
    public static final long copyTo(File destination, Reader source,
	    char[] buffer) throws IOException {
	if (assertParentDirectory(destination)) {
	    FileWriter out = new FileWriter(destination);
	    try {
		return copyTo(out, source, buffer);
	    } finally {
		out.close();
	    }
	}
	return NOTHING;
    }

    /**
     * The Streamable writes straight into the file stream, which is closed here whatever write
     * does; no count is returned.
     */
    public static final void copyTo(File destination, Streamable source)
	    throws IOException {
	if (assertParentDirectory(destination)) {
	    FileOutputStream out = new FileOutputStream(destination);
	    try {
		source.write(out);
	    } finally {
		out.close();
	    }
	}
    }

    /**
     * Writer version of the Streamable copy; the FileWriter uses the platform default encoding.
     */
    public static final void copyTo(File destination, Writable source)
	    throws IOException {
	if (assertParentDirectory(destination)) {
	    FileWriter out = new FileWriter(destination);
	    try {
		source.write(out);
	    } finally {
		out.close();
	    }
	}
    }

    /**
     * Writes the slice in one call and reports len as the count, relying on the OutputStream to
     * write all of it or throw.
     */
    public static final int copyTo(OutputStream destination, byte[] source,
	    int pos, int len) throws IOException {
	destination.write(source, pos, len);
	return len;
    }

    /**
     * Opens and closes the source file but leaves the destination stream open for the caller.
     */
    public static final long copyTo(OutputStream destination, File source,
	    byte[] buffer) throws IOException {
	FileInputStream in = new FileInputStream(source);
	try {
	    return copyTo(destination, in, buffer);
	} finally {
	    in.close();
	}
    }

    /**
     * Reads until read returns -1 and writes each chunk as it arrives; the total is a long, so
     * inputs over Integer.MAX_VALUE bytes are counted correctly. Neither stream is closed or
     * flushed.
     */
    public static final long copyTo(OutputStream out, InputStream in,
	    byte[] buffer) throws IOException {
	assert out != null;
	assert in != null;
	assert buffer != null;
	long result = NOTHING;
	int b = in.read(buffer);
	while (b >= 0) {
	    out.write(buffer, 0, b);
	    result += b;
	    b = in.read(buffer);
	}
	return result;
    }

    /**
     * Same loop, but each read asks for a random length from 1 to buffer.length (1 to 8 with an
     * 8-byte buffer), so chunk boundaries vary from run to run. An empty buffer makes nextInt
     * throw IllegalArgumentException.
     */
    public static final long copyTo(OutputStream out, InputStream in,
	    byte[] buffer, Random random) throws IOException {
	assert out != null;
	assert in != null;
	assert buffer != null;
	assert random != null;
	long result = NOTHING;
	int b = in.read(buffer, 0, 1 + random.nextInt(buffer.length));
	while (b >= 0) {
	    out.write(buffer, 0, b);
	    result += b;
	    b = in.read(buffer, 0, 1 + random.nextInt(buffer.length));
	}
	return result;
    }

    /**
     * Writes the slice in one call and reports len as the count.
     */
    public static final int copyTo(Writer destination, char[] source, int pos,
	    int len) throws IOException {
	destination.write(source, pos, len);
	return len;
    }

    public static final int copyTo(Writer destination, CharSequence source,
	    char[] buffer) throws IOException {
	return copyTo(destination, source, 0, source.length(), buffer);
    }

    /**
     * Copies the window [pos, pos+len) in buffer-sized chunks, and offset is the index of the
     * first char not yet copied. With pos 2, len 10 and a 4-char buffer, the chunks start at 2, 6
     * and 10 and hold 4, 4 and 2 chars. A zero or negative len writes nothing and returns 0.
     */
    public static final int copyTo(Writer destination, CharSequence source,
	    int pos, int len, char[] buffer) throws IOException {
	int remain = len;
	while (remain > 0) {
	    int n = Math.min(remain, buffer.length);
	    final int offset = pos + len - remain;
	    for (int i = n - 1; i >= 0; --i) {
		buffer[i] = source.charAt(offset + i);
	    }
	    destination.write(buffer, 0, n);
	    remain -= n;
	}
	return len - remain;
    }

    /**
     * Opens and closes the source file but leaves the destination writer open.
     */
    public static final long copyTo(Writer destination, File source,
	    char[] buffer) throws IOException {
	FileReader in = new FileReader(source);
	try {
	    return copyTo(destination, in, buffer);
	} finally {
	    in.close();
	}
    }

    /**
     * Character version of the stream loop: it runs until -1, closes nothing and returns the total
     * as a long.
     */
    public static final long copyTo(Writer out, Reader in, char[] buffer)
	    throws IOException {
	long result = NOTHING;
	int c = in.read(buffer);
	while (c >= 0) {
	    out.write(buffer, 0, c);
	    result += c;
	    c = in.read(buffer);
	}
	return result;
    }

    /**
     * Random chunk lengths as in the stream version, from 1 to buffer.length chars per read.
     */
    public static final long copyTo(Writer out, Reader in, char[] buffer,
	    Random random) throws IOException {
	assert out != null;
	assert in != null;
	assert buffer != null;
	assert random != null;
	long result = NOTHING;
	int c = in.read(buffer, 0, 1 + random.nextInt(buffer.length));
	while (c >= 0) {
	    out.write(buffer, 0, c);
	    result += c;
	    c = in.read(buffer, 0, 1 + random.nextInt(buffer.length));
	}
	return result;
    }

    /**
     * Takes ownership of source and closes it on every path. If the parent directory cannot be
     * made or the file cannot be opened, a failure to close source is only logged, so the caller
     * sees the open error.
     */
    public static final long copyToAndClose(File destination, InputStream source,
	    byte[] buffer) throws IOException {
	assert destination != null;
	assert source != null;
	assert buffer != null;
	if (!assertParentDirectory(destination)) {
	    logException(finallyClose(source));
	    return NOTHING;
	}
	FileOutputStream out;
	try {
	    out = new FileOutputStream(destination);
	} catch (IOException ex) {
	    logException(finallyClose(source));
	    throw ex;
	}
	// From here the stream overload owns both out and source and closes them.
	return copyToAndClose(out, source, buffer);
    }

    /**
     * Reader version with the same ownership rules; the FileWriter uses the platform default
     * encoding.
     */
    public static final long copyToAndClose(File destination, Reader source,
	    char[] buffer) throws IOException {
	assert destination != null;
	assert source != null;
	assert buffer != null;
	if (!assertParentDirectory(destination)) {
	    logException(finallyClose(source));
	    return NOTHING;
	}
	FileWriter out;
	try {
	    out = new FileWriter(destination);
	} catch (IOException ex) {
	    logException(finallyClose(source));
	    throw ex;
	}
	return copyToAndClose(out, source, buffer);
    }

    /**
     * Takes ownership of destination: if the source file cannot be opened, destination is closed
     * before the error is rethrown.
     */
    public static final long copyToAndClose(OutputStream destination,
	    File source, byte[] buffer) throws IOException {
	assert destination != null;
	assert source != null;
	assert buffer != null;
	FileInputStream in;
	try {
	    in = new FileInputStream(source);
	} catch (IOException ex) {
	    logException(finallyClose(destination));
	    throw ex;
	}
	return copyToAndClose(destination, in, buffer);
    }

    /**
     * Closes both streams on every path. On a copy failure both are closed quietly, any close
     * errors are logged at WARNING, the copy error is rethrown, and failed keeps the finally block
     * from closing them again. On success out is closed before in; a close error from out wins
     * over one from in, which is then only logged. A throw from finally discards the computed
     * count.
     */
    public static final long copyToAndClose(OutputStream out, InputStream in,
	    byte[] buffer) throws IOException {
	boolean failed = false;
	try {
	    return copyTo(out, in, buffer);
	} catch (IOException ex) {
	    logExceptions(finallyClose(out, in));
	    failed = true;
	    throw ex;
	} catch (RuntimeException ex) {
	    logExceptions(finallyClose(out, in));
	    failed = true;
	    throw ex;
	} finally {
	    if (!failed) {
		IOException outEx = finallyClose(out);
		IOException inEx = finallyClose(in);
		if (outEx != null) {
		    logException(inEx);
		    throw outEx;
		} else if (inEx != null) {
		    throw inEx;
		}
	    }
	}
    }

    /**
     * Same close protocol as the overload above, with randomly sized reads.
     */
    public static final long copyToAndClose(OutputStream out, InputStream in,
	    byte[] buffer, Random random) throws IOException {
	boolean failed = false;
	try {
	    return copyTo(out, in, buffer, random);
	} catch (IOException ex) {
	    logExceptions(finallyClose(out, in));
	    failed = true;
	    throw ex;
	} catch (RuntimeException ex) {
	    logExceptions(finallyClose(out, in));
	    failed = true;
	    throw ex;
	} finally {
	    if (!failed) {
		IOException outEx = finallyClose(out);
		IOException inEx = finallyClose(in);
		if (outEx != null) {
		    logException(inEx);
		    throw outEx;
		} else if (inEx != null) {
		    throw inEx;
		}
	    }
	}
    }

    /**
     * Only the Writer is closed, since a CharSequence holds no resource.
     */
    public static final int copyToAndClose(Writer destination,
	    CharSequence source, char[] buffer) throws IOException {
	return copyToAndClose(destination, source, 0,
		source.length(), buffer);
    }

    /**
     * On a copy error, destination is closed quietly and the error is rethrown. On success close
     * is called directly, so a close failure propagates in place of the returned count.
     */
    public static final int copyToAndClose(Writer destination,
	    CharSequence source, int pos, int len, char[] buffer)
	    throws IOException {
	boolean failed = false;
	try {
	    return copyTo(destination, source,
		    pos, len, buffer);
	} catch (IOException ex) {
	    logException(finallyClose(destination));
	    failed = true;
	    throw ex;
	} catch (RuntimeException ex) {
	    logException(finallyClose(destination));
	    failed = true;
	    throw ex;
	} finally {
	    if (!failed) {
		destination.close();
	    }
	}
    }

    /**
     * Takes ownership of destination: if the file cannot be opened for reading, destination is
     * closed before the error is rethrown.
     */
    public static final long copyToAndClose(Writer destination, File source,
	    char[] buffer) throws IOException {
	FileReader in;
	try {
	    in = new FileReader(source);
	} catch (IOException ex) {
	    logException(finallyClose(destination));
	    throw ex;
	}
	return copyToAndClose(destination, in, buffer);
    }

    /**
     * Same close protocol as the stream version: both are closed on every path, and out's close
     * error is preferred over in's.
     */
    public static final long copyToAndClose(Writer out, Reader in,
	    char[] buffer) throws IOException {
	boolean failed = false;
	try {
	    return copyTo(out, in, buffer);
	} catch (IOException ex) {
	    logExceptions(finallyClose(out, in));
	    failed = true;
	    throw ex;
	} catch (RuntimeException ex) {
	    logExceptions(finallyClose(out, in));
	    failed = true;
	    throw ex;
	} finally {
	    if (!failed) {
		IOException outEx = finallyClose(out);
		IOException inEx = finallyClose(in);
		if (outEx != null) {
		    logException(inEx);
		    throw outEx;
		} else if (inEx != null) {
		    throw inEx;
		}
	    }
	}
    }

    /**
     * Random-chunk variant with the same close protocol.
     */
    public static final long copyToAndClose(Writer out, Reader in,
	    char[] buffer, Random random) throws IOException {
	boolean failed = false;
	try {
	    return copyTo(out, in, buffer, random);
	} catch (IOException ex) {
	    logExceptions(finallyClose(out, in));
	    failed = true;
	    throw ex;
	} catch (RuntimeException ex) {
	    logExceptions(finallyClose(out, in));
	    failed = true;
	    throw ex;
	} finally {
	    if (!failed) {
		IOException outEx = finallyClose(out);
		IOException inEx = finallyClose(in);
		if (outEx != null) {
		    logException(inEx);
		    throw outEx;
		} else if (inEx != null) {
		    throw inEx;
		}
	    }
	}
    }

    /**
     * Closes only source, on success or failure; destination stays open and unflushed.
     */
    public static final long copyToAndCloseIn(OutputStream destination,
	    InputStream source, byte[] buffer) throws IOException {
	boolean failed = false;
	try {
	    return copyTo(destination, source, buffer);
	} catch (IOException ex) {
	    logException(finallyClose(source));
	    failed = true;
	    throw ex;
	} catch (RuntimeException ex) {
	    logException(finallyClose(source));
	    failed = true;
	    throw ex;
	} finally {
	    if (!failed) {
		source.close();
	    }
	}
    }

    /**
     * Closes only the Reader; the Writer stays open.
     */
    public static final long copyToAndCloseIn(Writer destination, Reader source,
	    char[] buffer) throws IOException {
	boolean failed = false;
	try {
	    return copyTo(destination, source, buffer);
	} catch (IOException ex) {
	    logException(finallyClose(source));
	    failed = true;
	    throw ex;
	} catch (RuntimeException ex) {
	    logException(finallyClose(source));
	    failed = true;
	    throw ex;
	} finally {
	    if (!failed) {
		source.close();
	    }
	}
    }

    /**
     * Closes only destination; after a full copy, source stays open at its end.
     */
    public static final long copyToAndCloseOut(OutputStream destination,
	    InputStream source, byte[] buffer) throws IOException {
	boolean failed = false;
	try {
	    return copyTo(destination, source, buffer);
	} catch (IOException ex) {
	    logException(finallyClose(destination));
	    failed = true;
	    throw ex;
	} catch (RuntimeException ex) {
	    logException(finallyClose(destination));
	    failed = true;
	    throw ex;
	} finally {
	    if (!failed) {
		destination.close();
	    }
	}
    }

    /**
     * Closes only the Writer; the Reader stays open.
     */
    public static final long copyToAndCloseOut(Writer destination,
	    Reader source, char[] buffer) throws IOException {
	boolean failed = false;
	try {
	    return copyTo(destination, source, buffer);
	} catch (IOException ex) {
	    logException(finallyClose(destination));
	    failed = true;
	    throw ex;
	} catch (RuntimeException ex) {
	    logException(finallyClose(destination));
	    failed = true;
	    throw ex;
	} finally {
	    if (!failed) {
		destination.close();
	    }
	}
    }

    /**
     * File.createTempFile reserves a unique name by creating an empty file; deleting that file and
     * calling mkdirs turns the name into a directory.
     */
    public static final File createTempDir(String prefix) throws IOException {
	File result = File.createTempFile(prefix, null, getTempDir());
	result.delete();
	result.mkdirs();
	return result;
    }

    /**
     * A null suffix makes File.createTempFile use ".tmp".
     */
    public static final File createTempFile(String prefix, String suffix)
	    throws IOException {
	return File.createTempFile(prefix, suffix, getTempDir());
    }

    /**
     * Removes a file or a whole tree depth-first, since File.delete cannot remove a non-empty
     * directory. Failures are ANDed into the result but do not stop the walk, and a path that does
     * not exist counts as success.
     */
    public static final boolean delete(File aFile) {
	assert aFile != null;
	boolean result = true;
	if (aFile.exists()) {
	    if (aFile.isDirectory()) {
		File[] list = aFile.listFiles();
		for (File child : list) {
		    result &= delete(child);
		}
	    }
	    result &= aFile.delete();
	}
	return result;
    }

    /**
     * Closes each element in order, skipping nulls, and never throws IOException. The returned
     * list holds the close failures in order and is null, not empty, when there were none.
     */
    public static final List<IOException> finallyClose(Closeable... closeables) {
	assert closeables != null;
	List<IOException> result = null;
	for (Closeable closeable : closeables) {
	    IOException ex = finallyClose(closeable);
	    if (ex != null) {
		if (result == null) {
		    result = new ArrayList<IOException>(closeables.length);
		}
		result.add(ex);
	    }
	}
	return result;
    }

    /**
     * Returns the close failure instead of throwing it, and returns null when the close worked or
     * closeable was null.
     */
    public static final IOException finallyClose(Closeable closeable) {
	IOException result = null;
	if (closeable != null) {
	    try {
		closeable.close();
	    } catch (IOException ex) {
		result = ex;
	    }
	}
	return result;
    }

    /**
     * Two-argument calls such as finallyClose(out, in) resolve here rather than to the varargs
     * form. Returns null when both close cleanly, else a list of one or two failures in argument
     * order.
     */
    public static final List<IOException> finallyClose(Closeable closeable1,
	    Closeable closeable2) {
	IOException IOEx1 = finallyClose(closeable1);
	IOException IOEx2 = finallyClose(closeable2);
	if (IOEx1 == null && IOEx2 == null) {
	    return null;
	} else {
	    List<IOException> closeEx = new ArrayList<IOException>(2);
	    if (IOEx1 != null) {
		closeEx.add(IOEx1);
	    }
	    if (IOEx2 != null) {
		closeEx.add(IOEx2);
	    }
	    return closeEx;
	}
    }

    /**
     * Quiet close for a ZipFile, with the same contract as the Closeable version.
     */
    public static final IOException finallyClose(ZipFile zipFile) {
	IOException result = null;
	if (zipFile != null) {
	    try {
		zipFile.close();
	    } catch (IOException ex) {
		result = ex;
	    }
	}
	return result;
    }

    /**
     * A null or empty encoding falls back to defaultCharset, which may itself be null. Any other
     * name goes to Charset.forName, which throws an unchecked exception for an unknown or
     * malformed name.
     */
    public static final Charset getCharset(InputSource inputSource,
	    Charset defaultCharset) {
	String encoding = inputSource.getEncoding();
	Charset result = (encoding == null || encoding.isEmpty()
		? defaultCharset : Charset.forName(encoding));
	return result;
    }

    /**
     * Sets only the system ID, as a file URI, so no stream is opened here; the consumer opens the
     * file from that URI.
     */
    public static final InputSource getInputSource(File inputFile) {
	assert inputFile != null;
	return new InputSource(inputFile.toURI().toString());
    }

    public static final InputSource getInputSource(InputStream inputStream) {
	assert inputStream != null;
	return new InputSource(inputStream);
    }

    public static final InputSource getInputSource(Reader reader) {
	assert reader != null;
	return new InputSource(reader);
    }

    /**
     * Copies all four fields of the StreamSource, so either stream, both streams, or only the IDs
     * may end up set.
     */
    public static final InputSource getInputSource(StreamSource source) {
	assert source != null;
	InputSource result = new InputSource();
	result.setByteStream(source.getInputStream());
	result.setCharacterStream(source.getReader());
	result.setPublicId(source.getPublicId());
	result.setSystemId(source.getSystemId());
	return result;
    }

    /**
     * Class.getResource resolves a name without a leading slash against the class's package and
     * returns null when nothing is found, which then fails in getInputSource(URL).
     */
    public static final InputSource getInputSource(String resource,
	    Class<?> contextClass) throws IOException {
	assert resource != null;
	assert contextClass != null;
	return getInputSource(contextClass.getResource(resource));
    }

    /**
     * Opens the URL stream now, so the caller or parser owns it. The system ID is kept so relative
     * references in the document can resolve.
     */
    public static final InputSource getInputSource(URL inputURL)
	    throws IOException {
	assert inputURL != null;
	InputSource result = new InputSource(inputURL.openStream());
	result.setSystemId(inputURL.toString());
	return result;
    }

    public static final InputStream getInputStream(InputSource inputSource)
	    throws IOException {
	return getInputStream(inputSource, DEFAULT_CHARSET);
    }

    /**
     * Returns the byte stream if one is set. Otherwise it opens the system ID as a URL, but only
     * when no character stream is set either, so a source holding only a Reader, or nothing,
     * yields null.
     */
    public static final InputStream getInputStream(InputSource inputSource,
	    Charset defaultCharset) throws IOException {
	InputStream result = inputSource.getByteStream();
	if (result == null && inputSource.getCharacterStream() == null) {
	    String systemId = inputSource.getSystemId();
	    if (systemId != null) {
		// new URL throws MalformedURLException, an IOException, for a system ID that is not an
		// absolute URL.
		result = new URL(systemId).openStream();
	    }
	}
	return result;
    }

    /**
     * Scans forward for a file entry whose name equals resource exactly and returns the same
     * ZipInputStream, positioned at that entry's data. Entries passed over are consumed, so a
     * later search cannot go back. With no match it returns null and leaves the stream at its end;
     * directory entries never match.
     */
    public static final InputStream getInputStream(String resource,
	    ZipInputStream zipInputStream) throws IOException {
	assert resource != null;
	assert zipInputStream != null;
	ZipEntry entry = zipInputStream.getNextEntry();
	while (entry != null) {
	    if (!entry.isDirectory()) {
		String name = entry.getName();
		if (name.equals(resource)) {
		    return zipInputStream;
		}
	    }
	    entry = zipInputStream.getNextEntry();
	}
	return null;
    }

    public static final Reader getReader(InputSource inputSource)
	    throws IOException {
	return getReader(inputSource, DEFAULT_CHARSET);
    }

    /**
     * Prefers the character stream. Otherwise it wraps the byte stream, or a stream opened from
     * the system ID, in an InputStreamReader that uses the source's encoding or defaultCharset.
     * Returns null when there is nothing to read or no charset can be chosen.
     */
    public static final Reader getReader(InputSource inputSource,
	    Charset defaultCharset) throws IOException {
	Reader result = inputSource.getCharacterStream();
	if (result == null) {
	    InputStream inputStream = inputSource.getByteStream();
	    if (inputStream == null) {
		String systemId = inputSource.getSystemId();
		if (systemId != null) {
		    inputStream = new URL(systemId).openStream();
		}
	    }
	    if (inputStream != null) {
		Charset charset = getCharset(inputSource, defaultCharset);
		if (charset != null) {
		    result = new InputStreamReader(inputStream, charset);
		}
	    }
	}
	return result;
    }

    /**
     * Also registers the handler as LexicalHandler when it implements that interface, so comment,
     * CDATA and DTD events reach it.
     */
    public static final Result getResult(ContentHandler handler) {
	assert handler != null;
	SAXResult result = new SAXResult(handler);
	if (handler instanceof LexicalHandler) {
	    result.setLexicalHandler((LexicalHandler) handler);
	}
	return result;
    }

    public static final Source getSource(File file) throws IOException {
	assert file != null;
	return new StreamSource(file);
    }

    /**
     * Here the byte stream takes precedence over the character stream, the reverse of getReader.
     * With neither stream, a SAXSource lets the transformer read from the system ID, which is
     * copied in every case.
     */
    public static final Source getSource(InputSource inputSource)
	    throws IOException {
	assert inputSource != null;
	Source result;
	InputStream in = inputSource.getByteStream();
	if (in != null) {
	    result = new StreamSource(in);
	} else {
	    Reader reader = inputSource.getCharacterStream();
	    if (reader != null) {
		result = new StreamSource(reader);
	    } else {
		result = new SAXSource(inputSource);
	    }
	}
	result.setSystemId(inputSource.getSystemId());
	return result;
    }

    public static final Source getSource(Node node) {
	assert node != null;
	return new DOMSource(node);
    }

    public static final Source getSource(Source source) {
	assert source != null;
	return source;
    }

    public static final Source getSource(String resource, Class<?> contextClass)
	    throws IOException {
	assert resource != null;
	assert contextClass != null;
	return getSource(contextClass.getResource(resource));
    }

    /**
     * Opens the stream immediately and keeps the URL as the system ID.
     */
    public static final Source getSource(URL url) throws IOException {
	assert url != null;
	return new StreamSource(url.openStream(), url.toString());
    }

    /**
     * Uses a default 1024-byte buffer.
     */
    public static final Streamable getStreamable(InputStream inputStream) {
	assert inputStream != null;
	return getStreamable(inputStream, 1024);
    }

    public static final Streamable getStreamable(InputStream inputStream,
	    int bufferSize) {
	assert inputStream != null;
	return new StreamableOnInputStream(inputStream, bufferSize);
    }

    /**
     * Reads java.io.tmpdir on each call, so a change to that property applies to later temp files.
     */
    public static final File getTempDir() {
	return new File(System.getProperty(PROPERTY_TEMP_DIR));
    }

    /**
     * Uses a default 1024-char buffer.
     */
    public static final Writable getWritable(Reader reader) {
	assert reader != null;
	return getWritable(reader, 1024);
    }

    public static final Writable getWritable(Reader reader, int bufferSize) {
	assert reader != null;
	return new WritableOnReader(reader, bufferSize);
    }

    public static final Writable getWritable(String string) {
	assert string != null;
	return new WritableOnString(string);
    }

    public static final <T extends OutputStream> ResettableOutputStream<T> leafOutputStream() {
	return new LeafOutputStream<T>();
    }

    public static final <T extends Writer> ResettableWriter<T> leafWriter() {
	return new LeafWriter<T>();
    }

    /**
     * Logs swallowed close failures at WARNING and ignores null, so callers can pass a
     * finallyClose result directly. Calls in this class with an IOException resolve here, not to
     * the public Throwable overload.
     */
    private static final void logException(Exception ex) {
	if (ex != null) {
	    if (LOGGER.isLoggable(Level.WARNING)) {
		LOGGER.log(Level.WARNING, "Swallowed exception:", ex);
	    }
	}
    }

    /**
     * Records the throwable through Logger.throwing, which logs at FINER.
     */
    public static final void logException(Throwable ex) {
	LOGGER.throwing(LOG_CLASS, "logException", ex);
    }

    /**
     * Logs nothing for a null or empty collection, which is what finallyClose returns when every
     * close worked.
     */
    private static final void logExceptions(Collection<? extends Exception> exs) {
	if (exs != null && !exs.isEmpty()) {
	    for (Exception ex : exs) {
		logException(ex);
	    }
	}
    }

    public static final <T> ResettableOutputStream<T> nonFlushing(
	    ResettableOutputStream<? super T> delegate) {
	assert delegate != null;
	return new ResettableNonFlushingOutputStream<T>(delegate);
    }

    public static final <T> ResettableWriter<T> nonFlushing(
	    ResettableWriter<? super T> delegate) {
	assert delegate != null;
	return new ResettableNonFlushingWriter<T>(delegate);
    }

    /**
     * InputStream.skip may skip fewer bytes than asked, so this repeats until n are skipped or a
     * call skips nothing, as at end of stream. For n 100 where skip returns 60 and then 0, the
     * result is 60; n zero or negative returns 0.
     */
    public static final long skip(InputStream stream, long n)
	    throws IOException {
	assert stream != null;
	long remaining = n;
	while (remaining > 0L) {
	    long skipped = stream.skip(remaining);
	    if (skipped > 0L) {
		remaining -= skipped;
	    } else {
		break;
	    }
	}
	return n - remaining;
    }

    /**
     * Reader version of the same loop, with the same return rule.
     */
    public static final long skip(Reader reader, long n) throws IOException {
	assert reader != null;
	long remaining = n;
	while (remaining > 0L) {
	    long skipped = reader.skip(remaining);
	    if (skipped > 0L) {
		remaining -= skipped;
	    } else {
		break;
	    }
	}
	return n - remaining;
    }

    /**
     * Returns the absolute index of the first ch in s[pos, pos+len), or -1 if there is none.
     */
    public static int strchr(char ch, char[] s, int pos, int len) {
	assert s != null;
	assert pos >= 0;
	assert s.length >= pos + len;
	for (int result = pos, stop = pos + len; result < stop; ++result) {
	    if (s[result] == ch) {
		return result;
	    }
	}
	return -1;
    }

    /**
     * String.indexOf searches to the end of s, so a hit past the window is rejected, and a miss
     * (-1) is below pos. For s "abcabc", ch 'a', pos 1 and len 2, indexOf gives 3, which is not
     * below 3, so the result is -1.
     */
    public static int strchr(char ch, String s, int pos, int len) {
	int result = s.indexOf(ch, pos);
	return (result < pos || result >= pos + len ? -1 : result);
    }

    /**
     * Throws the first exception in the list and records the others through Logger.throwing at
     * FINER; a null or empty list does nothing.
     */
    public static final void throwException(List<IOException> ex)
	    throws IOException {
	if (ex != null && !ex.isEmpty()) {
	    for (int n = ex.size() - 1, i = 1; i <= n; ++i) {
		LOGGER.throwing(LOG_CLASS, "throwException(ex)", ex.get(i));
	    }
	    throw ex.get(0);
	}
    }

    /**
     * Closes out on both paths. After a write IOException the close is quiet and its failure is
     * discarded, so the write error reaches the caller; after a successful write, a close failure
     * propagates.
     */
    public static final void writeAndClose(OutputStream out, Streamable streamable)
	    throws IOException {
	assert out != null;
	assert streamable != null;
	try {
	    streamable.write(out);
	} catch (IOException iox) {
	    finallyClose(out);
	    throw iox;
	}
	out.close();
    }

    /**
     * Same close rule for a Writer and a Writable.
     */
    public static final void writeAndClose(Writer out, Writable writable)
	    throws IOException {
	assert out != null;
	assert writable != null;
	try {
	    writable.write(out);
	} catch (IOException iox) {
	    finallyClose(out);
	    throw iox;
	}
	out.close();
    }
}
