/*
 * Growable circular queue of shorts. write appends, doubling the array and compacting stored data
 * to index 0 when space runs short. read only copies values out and leaves readPos alone, so
 * consuming them takes a separate skip call with the same count. Equal read and write positions
 * mean empty, and writes always leave at least one slot unused.
 */
package com.zennolia.xsrmservice.detect;

public class ShortRingBuffer {
    private short[] data;
    private int readPos;
    private int writePos;

    public ShortRingBuffer(int size) {
        data = new short[size];
    }

    /**
     * Example with wrapped data: capacity 8, readPos 5, writePos 1 gives 8 - 4 = 4 values, in
     * slots 5, 6, 7, 0.
     */
    public int available() {
        if (readPos <= writePos) {
            return writePos - readPos;
        } else {
            return data.length - (readPos - writePos);
        }
    }


    /**
     * Zero or negative lengths skip nothing. Otherwise at most available() values are dropped and
     * that count is returned; this is how data returned by read gets consumed.
     */
    public int skip(int length) {
        if (length == 0) {
            return 0;
        }
        if (length < 0) {
            return 0;
        }
        int read = Math.min(available(), length);
        if (read > 0) {
            if (readPos <= writePos) {
                //没有转换数据区的情况
                readPos = readPos + read;
            } else {
                //转换数据区的情况
                int available = Math.min(data.length - readPos, read);
                readPos += available;
                // Example: capacity 8, readPos 5, writePos 1, skip 4. Three slots take readPos to
                // 8, then it wraps to 4 - 3 = 1, which equals writePos, so the buffer now reads as
                // empty.
                if (available < read) {
                    readPos = read - available;
                }
            }
        }
        return read;
    }

    /**
     * Returns 0 for an empty buff or a zero length before validating. The count is capped by
     * available() and by the space in buff after offset.
     */
    public int read(short[] buff, int offset, int length) {
        if (buff.length == 0) {
            return 0;
        }

        if (length == 0) {
            return 0;
        }
        if (offset < 0 || length < 0 || offset >= buff.length) {
            throw new IllegalArgumentException(
                    String.format("params error , offset = %s,length = %s,buff.length = %s", offset, length, buff.length));
        }

        int read = Math.min(available(), length);

        read = Math.min(buff.length - offset, read);
        if (read > 0) {
            if (readPos <= writePos) {
                //没有转换数据区的情况
                System.arraycopy(data, readPos, buff, offset, read);
            } else {
                //转换数据区的情况
                int available1 = Math.min(data.length - readPos, read);
                System.arraycopy(data, readPos, buff, offset, available1);
                // The wrapped case copies from readPos to the array end, then the remainder from
                // index 0.
                if (available1 < read) {
                    int available2 = read - available1;
                    System.arraycopy(data, 0, buff, offset + available1, available2);
                }
            }
        }

        return read;
    }

    public int write(short[] dataToWrite, int offset, int length) {
        if (dataToWrite == null || dataToWrite.length == 0) {
            return 0;
        }

        if (length == 0) {
            return 0;
        }
        if (offset < 0 || length < 0 || offset + length > dataToWrite.length) {
            throw new IllegalArgumentException(
                    String.format("params error , offset = %s,length = %s,data.length = %s", offset, length, dataToWrite.length));
        }

        // 数据空间不够
        int free;
        if (readPos <= writePos) {
            free = data.length - (writePos - readPos) - 1;
        } else {
            free = readPos - writePos - 1;
        }
        // Grows by doubling until the data fits. Example: capacity 4 with 2 used leaves free 1;
        // writing 6 needs 9, so the capacity goes 4, 8, 16.
        if (length > free) {
            int needSize = data.length + length - free;
            if (needSize > data.length) {

                int newSize = data.length;
                while (newSize < needSize) {
                    newSize *= 2;
                }
                short[] n = new short[newSize];
                // An empty buffer just resets both positions to 0. Otherwise the oldest value
                // moves to index 0, with wrapped data copied as tail then head, so readPos becomes
                // 0 and writePos becomes the stored count.
                if (readPos == writePos) {
                    readPos = 0;
                    writePos = 0;
                } else if (readPos < writePos) {
                    int nLength = writePos - readPos;
                    System.arraycopy(data, readPos, n, 0, nLength);
                    readPos = 0;
                    writePos = nLength + 0;
                } else {
                    int nLength1 = data.length - readPos;
                    System.arraycopy(data, readPos, n, 0, nLength1);
                    System.arraycopy(data, 0, n, nLength1, writePos - 0);
                    writePos += nLength1;
                    readPos = 0;
                }
                data = n;
            }
        }

        // Writing wraps past the array end to index 0 only when readPos <= writePos. When writePos
        // is behind readPos, the gap between them is already large enough.
        if (readPos <= writePos) {
            int write = Math.min(data.length - writePos, length);
            System.arraycopy(dataToWrite, offset, data, writePos, write);
            writePos += write;
            if (length > write) {
                int write2 = length - write;
                System.arraycopy(dataToWrite, offset + write, data, 0, write2);
                writePos = write2;
            }
        } else {
            System.arraycopy(dataToWrite, offset, data, writePos, length);
            writePos += length;
        }

        return length;
    }
}
