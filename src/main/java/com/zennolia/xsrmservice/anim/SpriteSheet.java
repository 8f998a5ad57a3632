/*
 * Loads an internal texture with linear filtering, cuts it into a grid of equal regions, and
 * builds AnimatedSprite objects from those regions. If loading throws, the texture stays null,
 * split returns false and the regions are never filled. createSprite therefore depends on a split
 * that has already succeeded.
 */
package com.zennolia.xsrmservice.anim;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class SpriteSheet {
    protected Texture texture;
    protected TextureRegion[] regions;
    public SpriteSheet(String assetPath) {
        try {
            texture = new Texture(Gdx.files.internal(assetPath));
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        } catch (Exception e) {
            texture = null;
        }
    }
    public void dispose() {
        if (texture != null) texture.dispose();
    }
    // Cuts the texture into a cols x rows grid, stored row by row.
    public boolean split(int cols, int rows) {
        if (texture == null) return false;
        // This is integer division: a 100-pixel-wide texture with 3 columns gives 33-pixel cells,
        // and the leftover pixel is dropped.
        int fw = texture.getWidth() / cols;
        int fh = texture.getHeight() / rows;
        TextureRegion[][] grid = TextureRegion.split(texture, fw, fh);
        regions = new TextureRegion[cols * rows];
        int k = 0;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                regions[k++] = grid[r][c];
            }
        }
        return true;
    }
    public AnimatedSprite createSprite(float frameDuration, double width, double height) {
        AnimatedSprite spr = new AnimatedSprite(frameDuration, regions);
        spr.width = width;
        spr.height = height;
        return spr;
    }
}
