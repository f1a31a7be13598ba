/*
 * Immutable section and row pair with value equality and a matching hash, so equal paths match as
 * map keys; DataListView uses row -1 for a section header.
 */
package cn._273.framework.util;

/**
 * 分组列表中的位置：分组序号与组内行号
 */
public class NSIndexPath {
    public final int section;
    public final int row;

    public NSIndexPath(int section, int row) {
        this.section = section;
        this.row = row;
    }

    public int getSection() {
        return section;
    }

    public int getRow() {
        return row;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NSIndexPath && ((NSIndexPath) o).section == section && ((NSIndexPath) o).row == row;
    }

    @Override
    public int hashCode() {
        return section * 31 + row;
    }

    @Override
    public String toString() {
        // Printed as section-row, e.g. section 2, row 5 gives 2-5.
        return section + "-" + row;
    }
}
