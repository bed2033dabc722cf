/*
 * Asks a list of image header parsers, in order, for an image's orientation or type, with all of
 * them sharing one stream. The stream is marked once up front and reset after every parser,
 * whether that parser answers, passes or throws. Each parser therefore starts reading at the same
 * position, and the stream is left at the mark. A null stream or an empty parser list gives -1 for
 * orientation and UNKNOWN for type.
 */
package com.bumptech.glide.load;

import recycle.ArrayPool;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import streams.RecyclableBufferedStream;

public final class ImageHeaderParserUtils {
   public static int getOrientation(List<ImageHeaderParser> parsers, InputStream stream, ArrayPool arrayPool) throws IOException {
      int orientation = -1;
      int index;
      // -1 serves both as the null-stream result and as a parser's "no answer" value.
      if (stream == null) {
         index = orientation;
      } else {
         InputStream markedStream;
         if (stream.markSupported()) {
            markedStream = stream;
         } else {
            // A stream without mark support is wrapped in a RecyclableBufferedStream backed by the
            // same array pool before it is marked.
            markedStream = new RecyclableBufferedStream(stream, arrayPool);
         }

         // The read limit bounds how far parsers may read while reset can still return to the
         // mark.
         markedStream.mark(5242880);
         int size = parsers.size();

         int parsed;
         for(index = 0; index < size; orientation = parsed) {
            ImageHeaderParser parser = parsers.get(index);

            try {
               parsed = parser.getOrientation(markedStream, arrayPool);
            } catch (Throwable e) {
               markedStream.reset();
               throw e;
            }

            // The first real answer wins. With parsers returning -1 and then 6, the stream is
            // reset and 6 is returned, and no later parser runs.
            if (parsed != -1) {
               markedStream.reset();
               return parsed;
            }

            markedStream.reset();

            ++index;
         }

         index = orientation;
      }

      return index;
   }

   public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, InputStream stream, ArrayPool arrayPool) throws IOException {
      ImageHeaderParser.ImageType result;
      if (stream == null) {
         result = ImageHeaderParser.ImageType.UNKNOWN;
      } else {
         InputStream markedStream;
         if (stream.markSupported()) {
            markedStream = stream;
         } else {
            markedStream = new RecyclableBufferedStream(stream, arrayPool);
         }

         markedStream.mark(5242880);
         int size = parsers.size();
         int index = 0;

         while(true) {
            if (index >= size) {
               result = ImageHeaderParser.ImageType.UNKNOWN;
               break;
            }

            ImageHeaderParser parser = parsers.get(index);

            ImageHeaderParser.ImageType type;
            nextParser: {
               found: {
                  try {
                     type = parser.getType(markedStream);
                     // UNKNOWN is the pass value. A parser returning it leads to a reset and the
                     // next parser, while any other type breaks out through the found label and is
                     // returned.
                     result = ImageHeaderParser.ImageType.UNKNOWN;
                  } catch (Throwable e) {
                     markedStream.reset();
                     throw e;
                  }

                  if (type != result) {
                     markedStream.reset();
                     result = type;
                     break found;
                  }

                  markedStream.reset();
                  break nextParser;
               }

               result = type;
               break;
            }

            ++index;
         }
      }

      return result;
   }
}
