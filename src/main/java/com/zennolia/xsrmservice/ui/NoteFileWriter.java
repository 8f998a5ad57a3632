/*
 * Writes a list of audio chunks to disk as one flat run of 16-bit big-endian samples, in list
 * order and then sample order, with no header or per-chunk length. Output goes to a sibling path
 * with ".xss" swapped for ".xs_", and that file is renamed onto the target. The temporary file is
 * deleted whenever the rename did not happen, including after an exception.
 */
package com.zennolia.xsrmservice.ui;

import com.zennolia.xsrmservice.model.AudioChunk;
import com.zennolia.xsrmservice.model.ChartUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

class NoteFileWriter implements Runnable {
    final String filePath;
    final List noteList;

    NoteFileWriter(PracticeView2 view, String path, List notes) {
      this.filePath = path;
      this.noteList = notes;
    }

    @Override
    public void run() {
      String path = this.filePath;
      List notes = this.noteList;
      Date scratchDate = ChartUtils.scratchDate;
      FileOutputStream fileStream = null;
      File tempFile = null;
      boolean renamed = false;

      try {
         // Write to a temporary file first, then move it over the target path.
         String tempPath = path.replace(".xss", ".xs_");
         tempFile = new File(tempPath);
         fileStream = new FileOutputStream(tempFile);
         BufferedOutputStream bufferedStream = new BufferedOutputStream(fileStream);
         DataOutputStream dataStream = new DataOutputStream(bufferedStream);
         int count = notes.size();

         for(int i = 0; i < count; ++i) {
            AudioChunk chunk = (AudioChunk)notes.get(i);

            for(int j = 0; j < chunk.samples.length; ++j) {
               // writeShort keeps only the low 16 bits of the int value and writes the high byte
               // first.
               dataStream.writeShort((int)chunk.samples[j]);
            }
         }

         // Closing the outermost wrapper flushes the buffer and closes the file stream before the
         // rename, so the renamed file is complete; the second close in finally then has no
         // effect.
         bufferedStream.close();
         renamed = tempFile.renameTo(new File(path));
         if (!renamed) {
            System.err.println("Could not rename " + tempPath + " to " + path);
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         // Reached with the stream still open only when an exception skipped the close above.
         if (fileStream != null) {
            try {
               fileStream.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
         if (tempFile != null && !renamed) {
            tempFile.delete();
         }
      }

   }
}
