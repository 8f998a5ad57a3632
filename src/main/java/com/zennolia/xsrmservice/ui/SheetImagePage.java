/*
 * Sets a ScoreView2 page's source rectangle from the image it will draw: either the system's
 * bitmap in a SoloPiece or the dimensions of a PixelBuffer. Both constructors then call
 * setScoreRect with the page position.
 */
package com.zennolia.xsrmservice.ui;

import android.content.Context;
import android.graphics.Bitmap;

import com.zennolia.xsrmservice.graphics.PixelBuffer;
import com.zennolia.xsrmservice.model.SoloPiece;

import java.util.List;

public class SheetImagePage extends ScoreView2 {
    public SheetImagePage(Context context, int systemIndex, int pageIndex, SoloPiece piece) {
        super(context, systemIndex, pageIndex, piece);
        // Only the SoloPiece form turns on background filling.
        this.fillBackground = true;
        SoloPiece sheetData = this.sheetData;
        if (sheetData != null) {
            List<Bitmap> bitmaps = sheetData.systemBitmaps;
            if (bitmaps != null) {
                int size = bitmaps.size();
                int system = this.system;
                // The bitmap is used only if the list has an entry at this system index and that
                // bitmap is present and not recycled; 3 bitmaps with system 3 skip it.
                // setScoreRect runs either way, and when the bitmap is skipped, sourceRect is not
                // set here.
                if (size > system) {
                    Bitmap bitmap = this.sheetData.systemBitmaps.get(system);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        this.sourceRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        this.setScoreRect(this.position);
                        return;
                    }
                }
            }
        }

        this.setScoreRect(this.position);
    }

    public SheetImagePage(Context context, int systemIndex, int pageIndex, PixelBuffer buffer) {
        super(context, systemIndex, pageIndex, buffer);
        PixelBuffer pixelData = this.pixelData;
        // With null pixel data, sourceRect is not set here.
        if (pixelData != null) {
            this.sourceRect.set(0, 0, pixelData.width, pixelData.height);
        }

        this.setScoreRect(this.position);
    }
}
