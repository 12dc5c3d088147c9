/*
 * Holds one symbol category, with its id, category image and symbols as parsed from the symbol
 * asset, plus a static list of recently used symbols, newest first, that all groups share.
 */
package com.lorvolia.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SymbolGroup implements Serializable {

    private static final long serialVersionUID = 1L;
    private int id;
    private String categoryImage;
    private List<SymbolBean> symbolBeanList;
    /**
     * Static, so it is shared by the whole process and left out of any instance's serialized form.
     */
    public static ArrayList<SymbolBean> recentUseSymbolBeanList = new ArrayList<SymbolBean>();

    public SymbolGroup(int id, String categoryImage, List<SymbolBean> symbolBeanList) {
        this.id = id;
        this.categoryImage = categoryImage;
        this.symbolBeanList = symbolBeanList;
    }

    public int getId() {
        return id;
    }

    public String getBgImage() {
        return categoryImage;
    }

    public List<SymbolBean> getSymbolBeanList() {
        return symbolBeanList;
    }

    /**
     * Adds a symbol at the front only if no equal one is listed, so a reused symbol keeps its old
     * place. When the 22nd entry arrives, index 21, the oldest, is removed, keeping at most 21.
     */
    public static void saveRecentUse(SymbolBean symbolBean) {
        if (!recentUseSymbolBeanList.contains(symbolBean)) {
            recentUseSymbolBeanList.add(0, symbolBean);
            if (recentUseSymbolBeanList.size() > 21) {
                recentUseSymbolBeanList.remove(21);
            }
        }
    }
}
