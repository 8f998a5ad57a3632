/*
 * Carries layout state that elements read while they draw. offsetFor turns a mapped index into a
 * signed sum of widths measured from currentIndex; currentIndex and previousIndex start at -1.
 */
package com.zennolia.xsrmservice.render;

public class Cursor {
    public int startX;
    public int endX;
    public boolean flagged;
    public int level;
    public double scale;
    public double pitch;
    public IndexState indexMap;
    public int currentIndex;
    public int previousIndex;

    public Cursor() {
        this.currentIndex = -1;
        this.previousIndex = -1;
    }

    /**
     * Returns 0 when there is no map, the key is absent or the mapped id equals currentIndex.
     * Example: currentIndex 2 and id 4 give indices[2] + indices[3]; id 0 gives -(indices[1] +
     * indices[0]).
     */
    public double offsetFor(int index) {
        if (this.indexMap == null) {
            return 0.0;
        }
        if (this.indexMap.indexMap.indexOfKey(index) < 0) {
            return 0.0;
        }
        double total = 0.0;
        int id = this.indexMap.indexMap.get(index);
        if (id < this.currentIndex) {
            int n2 = this.currentIndex - 1;
            while (n2 >= id) {
                total -= (double) this.indexMap.indices.get(n2).intValue();
                --n2;
            }
        }else if (id > this.currentIndex) {
            int n3 = this.currentIndex;
            while (n3 < id) {
                total += (double) this.indexMap.indices.get(n3).intValue();
                ++n3;
            }
        }
        return total;
    }
}
