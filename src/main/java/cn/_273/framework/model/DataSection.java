/*
 * Groups records under titles in two parallel lists, where the title at index i names the section
 * at index i. The constructor puts each record into the section whose title is equal, creating one
 * at the title's first appearance, and can then reorder sections by title. insertSection later
 * adds a section or moves one. Getters read by section index straight from these lists.
 */
package cn._273.framework.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 分组数据：按标题把记录分组，供列表显示分组头与索引
 */
public class DataSection {

    public interface CreateTitleListener {
        String getTitleFromRecord(Object record);
    }

    /**
     * Every change must add or remove at the same index in both lists to keep titles matched with
     * sections.
     */
    private final ArrayList<String> mTitles = new ArrayList<String>();
    private final ArrayList<ArrayList<Object>> mSections = new ArrayList<ArrayList<Object>>();

    /**
     * @param records  记录
     * @param key      没有 listener 时，以记录中此键的值作为标题
     * @param listener 由记录得到分组标题
     * @param sorted   为 true 时分组按标题排序，否则按首次出现的顺序
     */
    public DataSection(List<Object> records, final String key, CreateTitleListener listener, boolean sorted) {
        for (Object record : records) {
            String title = listener != null ? listener.getTitleFromRecord(record)
                    : String.valueOf(((Map<?, ?>) record).get(key));
            // Titles are matched with equals by a linear search, so grouping costs records times
            // sections.
            int i = mTitles.indexOf(title);
            if (i < 0) {
                mTitles.add(title);
                mSections.add(new ArrayList<Object>());
                i = mTitles.size() - 1;
            }
            // Records keep their input order within each section.
            mSections.get(i).add(record);
        }
        if (sorted) {
            // Sorting indexes rather than titles lets each section move with its title: titles B,
            // A, C give the order 1, 0, 2 and then A, B, C.
            ArrayList<Integer> order = new ArrayList<Integer>();
            for (int i = 0; i < mTitles.size(); i++) order.add(i);
            final ArrayList<String> titles = new ArrayList<String>(mTitles);
            Collections.sort(order, new Comparator<Integer>() {
                public int compare(Integer a, Integer b) {
                    // String.compareTo orders by character code, so "Z" sorts before "a".
                    return titles.get(a).compareTo(titles.get(b));
                }
            });
            // Copies are taken because the clear calls below would empty the source lists.
            ArrayList<ArrayList<Object>> sections = new ArrayList<ArrayList<Object>>(mSections);
            mTitles.clear();
            mSections.clear();
            for (int i : order) {
                mTitles.add(titles.get(i));
                mSections.add(sections.get(i));
            }
        }
    }

    /**
     * 在 index 处放入标题为 title 的分组，record 为其第一条；已有同名分组时记录并入该组并移到 index
     */
    public void insertSection(String title, Object record, int index) {
        // With titles A, B, C, insertSection("C", r, 0) takes out C, puts r first in its records
        // and gives C, A, B.
        int i = mTitles.indexOf(title);
        ArrayList<Object> section;
        if (i >= 0) {
            mTitles.remove(i);
            section = mSections.remove(i);
        } else {
            section = new ArrayList<Object>();
        }
        section.add(0, record);
        // Clamped after any removal: -1 becomes 0, and an index past the end appends.
        index = Math.max(0, Math.min(index, mTitles.size()));
        mTitles.add(index, title);
        mSections.add(index, section);
    }

    public int getSectionCount() {
        return mTitles.size();
    }

    public String getTitle(int section) {
        return mTitles.get(section);
    }

    public List<Object> getRecords(int section) {
        // Returns the live list, so changes made by the caller alter the section.
        return mSections.get(section);
    }
}
