/*
 * Asks each image header parser in a list, in order, for an image's orientation or type, and
 * returns the first known answer. The source can be a file descriptor, an input stream or a byte
 * buffer. Each public entry point wraps its source in a reader callback that hands one parser a
 * view of the data and then puts the source back at its start. firstOrientation and firstType
 * drive the loop and treat -1 and UNKNOWN as "try the next parser". Parser exceptions are not
 * caught, so an IOException from any parser ends the search.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class ImageHeaderParserChain {

    /**
     * Callback that asks one parser for the orientation; it returns -1 when that parser cannot
     * tell, which makes firstOrientation move on.
     */
    public interface OrientationReader {
        int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * Callback that asks one parser for the type; returning UNKNOWN makes firstType move on to the
     * next parser.
     */
    public interface TypeReader {
        ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    public static int getOrientationFromFileDescriptor(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool) throws IOException {
        return firstOrientation(list, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                InputStream inputStream = null;
                try {
                    // A new buffered stream is opened over the freshly rewound descriptor for
                    // every parser, so each parser starts at byte zero and not where the previous
                    // one stopped.
                    inputStream = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    return imageHeaderParser.getOrientation(inputStream, byteArrayPool);
                } finally {
                    // The null check covers a failure while rewinding or opening. A close error is
                    // swallowed so it cannot replace the parser's result or exception.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException unused) {
                        }
                    }
                    // Rewinding again after the close leaves the descriptor at its start, both for
                    // the next parser and for the caller once the chain returns.
                    rewinder.rewindAndGet();
                }
            }
        });
    }

    /**
     * Type variant of getOrientationFromFileDescriptor(), with the same per-parser stream and
     * finally handling.
     */
    public static ImageHeaderParser.ImageType getTypeFromFileDescriptor(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool) throws IOException {
        return firstType(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                InputStream inputStream = null;
                try {
                    inputStream = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    return imageHeaderParser.getType(inputStream);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException unused) {
                        }
                    }
                    rewinder.rewindAndGet();
                }
            }
        });
    }

    public static int getOrientation(List<ImageHeaderParser> list, InputStream inputStream, final ArrayPool byteArrayPool) throws IOException {
        if (inputStream == null) {
            // -1 means unknown orientation, the same value firstOrientation() returns when no parser
            // succeeds.
            return -1;
        }
        // Mark and reset are needed to replay the header for each parser, so a stream without mark
        // support is wrapped in a buffered stream that has it, with buffers taken from the pool.
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, byteArrayPool);
        }
        // Let each parser read up to 5 MB before the stream is reset
        inputStream.mark(5242880);
        final InputStream markedStream = inputStream;
        return firstOrientation(list, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(markedStream, byteArrayPool);
                } finally {
                    // Resetting in finally returns the stream to the mark even when a parser
                    // throws, so the next parser and the caller read from the start again.
                    markedStream.reset();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, InputStream inputStream, ArrayPool byteArrayPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        // Uses the same wrapping and marking as getOrientation, so every parser reads the header
        // from the mark.
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, byteArrayPool);
        }
        // Let each parser read up to 5 MB before the stream is reset
        inputStream.mark(5242880);
        final InputStream markedStream = inputStream;
        return firstType(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(markedStream);
                } finally {
                    markedStream.reset();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        // Unlike the stream variants, nothing repositions the buffer between parsers, and each
        // parser receives the very same ByteBuffer object.
        return firstType(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                return imageHeaderParser.getType(byteBuffer);
            }
        });
    }

    /**
     * Walks the list in order and stops at the first value other than -1. For example, results -1
     * and then 6 give 6, and a third parser is never asked. An empty list, or one where every
     * parser answers -1, gives -1.
     */
    public static int firstOrientation(List<ImageHeaderParser> list, OrientationReader orientationReader) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int orientation = orientationReader.getOrientation(list.get(i));
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    /**
     * Uses the same first-hit rule as firstOrientation, with UNKNOWN as the miss value; an empty
     * list gives UNKNOWN.
     */
    public static ImageHeaderParser.ImageType firstType(List<ImageHeaderParser> list, TypeReader typeReader) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType type = typeReader.getType(list.get(i));
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
