/*
 * Decodes a GIF byte stream into a list of full-canvas frames. decode() resets the state, reads
 * the header and the optional global color table, then readFrames() walks the blocks: graphic
 * control extensions store the disposal, transparency and delay for the next image; each image
 * descriptor is LZW-decoded into the pixel-index buffer and painted over the previous frame
 * according to the last disposal method. Each result becomes a Bitmap stored in a LinkRouter with
 * its delay. Every reader records failure in status, and the loops stop once hasError() is true.
 * Call decode() before getFrames() or getFrameCount().
 */
package calralia.core.layout;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.util.Vector;

/**
 * LZW GIF decoder
 *
 */
public final class GifDecoder {
  /**
   * One of the STATUS_* values. Readers set it to STATUS_FORMAT_ERROR instead of throwing, and the
   * block loop checks it after every step.
   */
  private int status;
  private InputStream input;

  private boolean hasGlobalColorTable;
  private int globalColorTableSize;
  private int[] globalColorTable;
  private int[] localColorTable;
  /**
   * Refers to the local or the global table itself, so the transparency entry zeroed during a
   * frame must be put back afterwards.
   */
  private int[] activeColorTable;

  private int backgroundColorIndex;
  private int backgroundColor;

  private int width; // full image width
  private int height; // full image height
  private int frameX; // frame position
  private int frameY;
  private int frameWidth;
  private int frameHeight;
  /**
   * The rectangle of the previous frame, which disposal method 2 clears on the next frame.
   */
  private int prevX;
  private int prevY;
  private int prevWidth;
  private int prevHeight;

  private Bitmap image;
  private Bitmap previousImage;

  private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

  // explicitly 256
  private final byte block[] = new byte[256];
  private int blockSize = 0;

  // last graphic control extension info
  private int disposalMethod = 0;
  private int lastDisposalMethod = 0;
  private boolean hasTransparency = false;
  private int delay = 0;
  private boolean hasLocalColorTable;
  private int localColorTableSize;
  private boolean interlaced;
  private int transparentIndex;
  /**
   * The background color in force when the previous frame was drawn; disposal method 2 fills the
   * cleared rectangle with it.
   */
  private int restoreColor;

  /**
   * LZW string table indexed by code: prefix holds the previous code and suffix the last byte of
   * each entry.
   */
  private short[] prefix;
  private byte[] suffix;
  private byte[] pixelStack;
  private byte[] pixels;

  private Vector<LinkRouter> frames;
  private int frameCount;

  public GifDecoder() {
  }

  /**
   * Returns the decoded frames
   */
  public final Vector<LinkRouter> getFrames() {
    return frames;
  }

  /**
   * Returns the number of frames
   */
  public final int getFrameCount() {
    return frameCount;
  }

  /**
   * Decodes GIF file
   *
   * @return STATUS_OK if decode succeeded; otherwise STATUS_FORMAT_ERROR or STATUS_OPEN_ERROR
   */
  public final int decode(InputStream inputStream) {
    try {
      // reset state before decoding
      status = STATUS_OK;
      frameCount = 0;
      frames = new Vector<LinkRouter>();
      globalColorTable = null;
      localColorTable = null;
      lastDisposalMethod = 0;
      previousImage = null;
      if (inputStream != null) {
        input = inputStream;
        readHeader();
        if (!hasError()) {
          readFrames();
          if (frameCount < 0) {
            status = STATUS_FORMAT_ERROR;
          }
        }
      } else {
        status = STATUS_OPEN_ERROR;
      }
    } catch (Exception e) {
      e.printStackTrace();
      status = STATUS_FORMAT_ERROR;
    } finally {
      try {
        if (inputStream != null) {
          // The stream passed in is always closed, whether decoding succeeded or failed.
          inputStream.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return status;
  }

  /**
   * Returns true if any problem has been recorded in the status
   */
  private boolean hasError() {
    if (status != STATUS_OK) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Reads a single byte from the input steam.
   */
  private int readByte() {
    int read = 0;
    try {
      // At end of stream InputStream.read() returns -1, which callers receive as a value; only an
      // exception sets the error status (and then 0 is returned).
      read = input.read();
    } catch (Exception e) {
      status = STATUS_FORMAT_ERROR;
    }
    return read;
  }

  /**
   * Reads the next variable length block from input.
   *
   * @return number of bytes stored in "block"
   */
  private int readBlock() {

    // A length of 0 marks the block terminator, and -1 (end of stream) also skips the read, so
    // callers get 0 in both cases.
    blockSize = readByte();

    int n = 0;

    if (blockSize > 0) {
      try {
        int count = 0;

        // read() may return fewer bytes than asked, so it loops until the block is full or the
        // stream ends.
        while (n < blockSize) {
          count = input.read(block, n, blockSize - n);
          if (count == -1) {
            break;
          }
          n += count;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      if (n < blockSize) {
        status = STATUS_FORMAT_ERROR;
      }
    }

    return n;
  }

  /**
   * Reads color table as array of ints.
   */
  private int[] readColorTable(int numColors) {

    // 3 bytes per color: r, g and b
    int nbytes = 3 * numColors;
    int[] colorTable = null;
    byte[] c = new byte[nbytes];
    int n = 0;
    try {
      while (n < nbytes) {
        int count = input.read(c, n, nbytes - n);
        if (count == -1) {
          break;
        }
        n += count;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (n < nbytes) {
      status = STATUS_FORMAT_ERROR;
    } else {
      // Always 256 entries, so any 8-bit pixel index is in range; entries past numColors stay 0,
      // which the composer treats as transparent.
      colorTable = new int[256]; // 256 explicitly
      int i = 0;
      int j = 0;

      while (i < numColors) {
        int r = ((int) c[j++]) & 0xff;
        int g = ((int) c[j++]) & 0xff;
        int b = ((int) c[j++]) & 0xff;
        // Builds an opaque ARGB value: bytes 0x12, 0x34, 0x56 give 0xff123456.
        colorTable[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
      }
    }

    return colorTable;
  }

  /**
   * Main file parser. Reads GIF content blocks.
   */
  private void readFrames() {

    boolean trailerRead = false;

    while (!trailerRead) {
      if (hasError()) {
        break;
      }
      int code = readByte();
      switch (code) {
      case 0x00: // padding
        break;
      case 0x21: // Identifies Extension
        code = readByte();
        switch (code) {
        case 0xf9: // graphics control extension
          readByte(); // 4
          int packed = readByte();
          // disposal method
          disposalMethod = (packed & 0x1c) >> 2;
          if (disposalMethod == 0) {
            disposalMethod = 1; // set disposal to default
          }
          hasTransparency = ((packed & 1) != 0);
          // The delay is stored in hundredths of a second, so 10 becomes 100 milliseconds.
          delay = readShort() * 10;
          // read transparent color index
          transparentIndex = readByte();
          readByte(); // block terminator
          break;
        case 0xff: // application extension
          readBlock();
          String app = "";
          // The application identifier and authentication code fill the first 11 bytes of the
          // extension's first sub-block.
          for (int i = 0; i < 11; i++) {
            app += (char) block[i];
          }
          if (app.equals("NETSCAPE2.0")) {
            readNetscapeExtension();
          } else {
            skipBlocks(); // don't care
          }
          break;
        default:
          skipBlocks();
          break;
        }
        break;
      case 0x2c:
        // image separator
        frameX = readShort();
        frameY = readShort();
        frameWidth = readShort();
        frameHeight = readShort();
        // At end of stream readShort gives -1 | (-1 << 8) = -1, so truncated input fails the sign
        // checks; the long products reject sizes whose pixel count would overflow an int.
        if (frameX < 0 || frameY < 0 || frameWidth < 0 || frameHeight < 0 || width < 0 || height < 0
            || (long) frameWidth * frameHeight > Integer.MAX_VALUE
            || (long) width * height > Integer.MAX_VALUE) {
          status = STATUS_FORMAT_ERROR;
          return;
        }
        int packed = readByte();
        hasLocalColorTable = (packed & 0x80) != 0; // 1 - local color table
        // 2 - interlace flag
        interlaced = ((packed & 0x40) != 0);

        // 3 - sort (ignore)
        // 4-5 - reserved
        localColorTableSize = 2 << (packed & 0x07); // 6-8 - local color table
        // size
        if (hasLocalColorTable) {
          localColorTable = readColorTable(localColorTableSize);
          activeColorTable = localColorTable;
        } else {
          activeColorTable = globalColorTable;
          // When the background index is also the transparent one, the background becomes 0 so
          // that disposal method 2 clears to transparent.
          if (backgroundColorIndex == transparentIndex) {
            backgroundColor = 0;
          }
        }

        if (activeColorTable == null) {
          status = STATUS_FORMAT_ERROR; // no color table defined
        }

        if (hasError()) {
          return;
        }

        // This also catches -1 from a truncated extension, because every table has 256 entries.
        if (transparentIndex < 0 || transparentIndex >= activeColorTable.length) {
          hasTransparency = false;
        }

        int savedTransparentColor = 0;

        if (hasTransparency) {
          savedTransparentColor = activeColorTable[transparentIndex];
          // Zeroing the entry makes the composer skip those pixels, so whatever lies below shows
          // through.
          activeColorTable[transparentIndex] = 0; // transparent color if given
        }

        int numPixels = (frameWidth * frameHeight);
        // allocate space if necessary
        if ((pixels == null) || (pixels.length < numPixels)) {
          pixels = new byte[numPixels]; // create new pixels array
        }

        if (prefix == null) {
          prefix = new short[MaxStackSize];
        }
        if (suffix == null) {
          suffix = new byte[MaxStackSize];
        }
        if (pixelStack == null) {
          pixelStack = new byte[MaxStackSize + 1];
        }

        // Decode LZW image data
        int dataSize = readByte();
        // The code table holds MaxStackSize entries, so the root size must keep clearCode below
        // 4096: a data size of 11 passes and 12 fails.
        if (dataSize < 0 || dataSize >= 31 || (1 << dataSize) >= MaxStackSize) {
          status = STATUS_FORMAT_ERROR;
          return;
        }
        // With data size 8: clear code 256, end code 257, first free code 258, and codes start 9
        // bits wide with mask 511.
        int clearCode = (1 << dataSize);
        int endOfImageCode = clearCode + 1;
        int availableCode = clearCode + 2; // Number of entries in the code
        // table
        int oldCode = -1;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;

        // The root codes stand for single pixel values.
        for (int current = 0; current < clearCode; current++) {
          prefix[current] = 0;
          suffix[current] = (byte) current;
        }

        // Decode GIF pixel stream
        int blockIndex = 0;
        int stackPointer = 0;
        int pixelCount = 0;
        int currentCode = 0;
        int charCode = 0;
        int byteSize = 0;
        int byteValue = 0;
        int bitPosition = 0;

        int index = 0;
        // Each pass emits one pixel from pixelStack; when the stack is empty, codes are read and
        // expanded into it first.
        while (index < numPixels) {
          if (stackPointer == 0) {
            // Bits are gathered least significant first: each new byte is added above the
            // bitPosition bits already held until a whole code is present.
            if (bitPosition < codeSize) {
              if (byteSize == 0) {
                byteSize = readBlock();
                // Running out of data ends the frame early; the pixels not decoded are zeroed
                // below.
                if (byteSize <= 0) {
                  index = numPixels;
                  break;
                }
                blockIndex = 0;
              }
              byteValue += ((int) block[blockIndex] & 0xff) << bitPosition;
              bitPosition += 8;
              blockIndex++;
              byteSize--;
              continue;
            }

            currentCode = byteValue & codeMask;
            byteValue >>= codeSize;
            bitPosition -= codeSize;

            // A code above the next free slot cannot be expanded, so it ends the frame just like
            // the end code does.
            if ((currentCode > availableCode) || (currentCode == endOfImageCode)) {
              index = numPixels;
              break;
            }
            if (currentCode == clearCode) {
              codeSize = dataSize + 1;
              codeMask = (1 << codeSize) - 1;
              availableCode = clearCode + 2;
              oldCode = -1;
              continue;
            }
            // The first code after a clear is a literal: it is output but adds no table entry.
            if (oldCode == -1) {
              pixelStack[stackPointer++] = suffix[currentCode];
              oldCode = currentCode;
              charCode = currentCode;
              continue;
            }

            int readCode = currentCode;

            // A code equal to the next free slot is not yet defined: its string is the previous
            // string plus that string's first byte, so that byte is pushed and the previous code
            // is expanded.
            if (currentCode == availableCode) {
              pixelStack[stackPointer++] = (byte) charCode;
              currentCode = oldCode;
            }

            // Walking the prefix chain pushes the suffixes last to first, and popping the stack
            // restores their order.
            while (currentCode > clearCode) {
              pixelStack[stackPointer++] = suffix[currentCode];
              currentCode = prefix[currentCode];
            }

            charCode = suffix[currentCode] & 0xff;

            // A full table ends the frame instead of writing past the arrays.
            if (availableCode >= MaxStackSize) {
              index = numPixels;
              break;
            }

            pixelStack[stackPointer++] = (byte) charCode;
            // The new entry is the previous string followed by the first byte of the current one.
            prefix[availableCode] = (short) oldCode;
            suffix[availableCode] = (byte) charCode;
            availableCode++;
            // The width grows when the next free code needs another bit: at 9 bits with mask 511,
            // availableCode 512 gives 512 & 511 = 0, so codeSize becomes 10 and the mask 511 + 512
            // = 1023.
            if (((availableCode & codeMask) == 0) && (availableCode < MaxStackSize)) {
              codeSize++;
              codeMask += availableCode;
            }
            // The code as read is kept, not the one substituted in the undefined-code case.
            oldCode = readCode;
          }

          // Pop a pixel off the pixel stack.
          stackPointer--;
          pixels[pixelCount++] = pixelStack[stackPointer];
          index++;
        }

        for (int i = pixelCount; i < numPixels; i++) {
          pixels[i] = 0; // clear missing pixels
        }

        // Consumes any remaining image sub-blocks up to and including the terminator.
        skipBlocks();
        if (hasError()) {
          return;
        }

        frameCount++;
        image = Bitmap.createBitmap(width, height, bitmapConfig);
        // The canvas starts all 0 (transparent) and is then seeded from the previous frame when a
        // disposal method applies.
        int[] currentFrame = new int[width * height];

        if (lastDisposalMethod > 0) {
          if (lastDisposalMethod == 3) {
            // For disposal method 3 the base is frames[frameCount - 3] once at least three frames
            // exist (frameCount 4 gives element 1), and no base otherwise.
            int n = frameCount - 2;
            if (n > 0) {
              n--;
              previousImage = (n < frameCount && n >= 0) ? frames.elementAt(n).image : null;
            } else {
              previousImage = null;
            }
          }

          if (previousImage != null) {
            previousImage.getPixels(currentFrame, 0, width, 0, 0, width, height);
            // Disposal method 2 first copies the previous image, then fills the previous frame's
            // rectangle with restoreColor, or with 0 when this frame has transparency.
            if (lastDisposalMethod == 2) {

              int c = 0;
              if (!hasTransparency) {
                c = restoreColor;
              }

              for (int i = 0; i < prevHeight; i++) {
                int row = prevY + i;
                if (row >= height) {
                  break;
                }
                int rowStart = row * width + prevX;
                // Clipped at the canvas's right edge so that a wide frame does not spill into the
                // next row.
                int rowEnd = rowStart + Math.min(prevWidth, width - prevX);

                for (int k = rowStart; k < rowEnd; k++) {
                  currentFrame[k] = c;
                }
              }
            }
          }
        }

        // Transfer pixels of image into data array
        int pass = 1;
        int inc = 8;
        int iLine = 0;
        for (int y1 = 0; y1 < frameHeight; y1++) {
          int y = y1;
          if (interlaced == true) {
            if (iLine >= frameHeight) {
              pass++;
              switch (pass) {
              case 2:
                iLine = 4;
                break;
              case 3:
                iLine = 2;
                inc = 4;
                break;
              case 4:
                iLine = 1;
                inc = 2;
                break;
              default:
                break;
              }
            }
            y = iLine;
            iLine += inc;
          }
          y += frameY;
          if (y < height) {
            int k = y * width;
            int dx = k + frameX;
            int dlim = dx + frameWidth;
            // Clips the row at the right edge of the canvas.
            if ((k + width) < dlim) {
              dlim = k + width; // past dest edge
            }
            int sx = y1 * frameWidth;
            while (dx < dlim) {
              int colorIndex = ((int) pixels[sx++]) & 0xff;
              int c = activeColorTable[colorIndex];
              // A value of 0 (the transparent entry or an unused slot) leaves the canvas pixel as
              // it was.
              if (c != 0) {
                currentFrame[dx] = c;
              }
              dx++;
            }
          }
        }

        image = Bitmap.createBitmap(currentFrame, width, height, bitmapConfig);
        frames.addElement(new LinkRouter(image, delay));
        if (hasTransparency) {
          // The table may be the shared global one, so the zeroed entry is put back before the
          // next frame.
          activeColorTable[transparentIndex] = savedTransparentColor;
        }

        // The disposal state applies to the next frame, so it is saved here along with this
        // frame's rectangle and background.
        lastDisposalMethod = disposalMethod;
        prevX = frameX;
        prevY = frameY;
        prevWidth = frameWidth;
        prevHeight = frameHeight;
        previousImage = image;
        restoreColor = backgroundColor;

        // clear state
        disposalMethod = 0;
        hasTransparency = false;
        delay = 0;
        localColorTable = null;
        break;
      case 0x3b: // gif trailer
        trailerRead = true;
        break;
      default:
        // An unknown block introducer cannot be skipped safely, so it sets the error status, which
        // ends the loop on its next pass.
        status = STATUS_FORMAT_ERROR;
        break;
      }
    }
  }

  /**
   * Reads GIF file header information.
   */
  private void readHeader() {

    String id = "";
    for (int i = 0; i < 6; i++) {
      id += (char) readByte();
    }

    // Only the signature is checked; the three version bytes that follow it are read but not
    // examined.
    if (!id.startsWith("GIF")) {
      status = STATUS_FORMAT_ERROR;
      return;
    }

    width = readShort();
    height = readShort();

    int packed = readByte();
    hasGlobalColorTable = (packed & 0x80) != 0; // 1 : global color table flag
    // 2-4 : color resolution
    // 5 : gct sort flag
    globalColorTableSize = 2 << (packed & 7); // 6-8 : gct size
    backgroundColorIndex = readByte(); // background color index
    readByte(); // pixel aspect ratio

    if (hasGlobalColorTable && !hasError()) {
      globalColorTable = readColorTable(globalColorTableSize);
      // The index is only used when it falls inside the table that was read.
      if (globalColorTable != null && backgroundColorIndex >= 0
          && backgroundColorIndex < globalColorTable.length) {
        backgroundColor = globalColorTable[backgroundColorIndex];
      }
    }
  }

  /**
   * Reads the blocks of the Netscape application extension; the iteration count is not kept.
   */
  private void readNetscapeExtension() {

    // Reads sub-blocks until the zero-length terminator, the end of the stream or an error.
    do {
      readBlock();
      if (block[0] == 1) {

        int b1 = ((int) block[1]) & 0xff;
        int b2 = ((int) block[2]) & 0xff;

      }
    } while (blockSize > 0 && !hasError());
  }

  /**
   * Reads next 16-bit value, LSB first
   */
  private int readShort() {
    // read 16-bit value, LSB first
    return readByte() | (readByte() << 8);
  }

  /**
   * Skips variable length blocks up to and including next zero length block.
   */
  private void skipBlocks() {
    // The loop stops on the zero-length terminator, at end of stream (readBlock then returns 0) or
    // after an error.
    do {
      readBlock();
    } while (blockSize > 0 && !hasError());
  }

  // File read status: No errors.
  private static final int STATUS_OK = 0;

  // File read status: Error decoding file (may be partially decoded)
  static final int STATUS_FORMAT_ERROR = 1;

  // File read status: Unable to open source.
  private static final int STATUS_OPEN_ERROR = 2;

  /**
   * Twelve-bit LZW codes never exceed 4095, so the code table has 4096 entries.
   */
  private static final int MaxStackSize = 4096;

}
